/*
 * Runs a paged REST query for one table. runQuery checks settings, picks either a fresh or a
 * stored continuation URL, fills settings for the processor and runs it with a
 * PagedRestRequestHandler and this object as the row listener. The processor calls processRow for
 * each parsed row, which maps columns, derives category, type, counts and time range values, and
 * either emits the row at once or queues it in pendingRows. After execute returns, runQuery writes
 * the queued rows to the output with the query parameters added. totalMode, statisticsPrefix and
 * queryParams are set in runQuery and read in processRow.
 */
package VelraBex;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;

/****
 * A table that queries LinkedIn organization data through the REST API.
 */

public class LinkedInQueryTable extends BaseQueryTable implements RowListener, QueryTable {
	/** Set when total page statistics are queried or a granularity parameter is present. */
	private boolean totalMode = false;

	/** Receives the "other:xpath" values of the table parameters. */
	private Hashtable<String, String> xpathOverrides = new Hashtable<String, String>();

	/** A hash table of the parameters. */
	private Hashtable queryParams = new Hashtable();

	/**
	 * Put before each column path in processRow for page statistics; empty for other tables.
	 */
	private String statisticsPrefix = "";
	private boolean pageStatistics = false;
	private boolean followerStatistics = false;

	/**
	 * Rows held back for time-bound requests and written to the output after execute returns.
	 */
	private List<DataRow> pendingRows = new ArrayList<DataRow>();

	private boolean tunneled = false;

	/**
	 * When set, processRow turns each row id into a "urn:li:geo:" value.
	 */
	private boolean geolocation = false;

	@Override
	public void runQuery(QueryContext querySpec) throws ScriptLoadException {
		initialize(querySpec);

		// This table needs CompanyId in the settings and fails before any request without it.
		if (TextUtil.equalsIgnoreCase(tableName, "OrganizationFollowerCount")) {
			if (TextUtil.isEmpty(settings.get("CompanyId")))
				throw Errors.create("",
						"Company Id is required for table [{0}]. Make sure you specified the Company Id in the connection string."
								+ " You can query the CompanyList table for a valid Company Id.",
						"OrganizationFollowerCount");

			requestBuilder.setCompanyId(settings.get("CompanyId"));
		}

		geolocation = TextUtil.equalsIgnoreCase(tableName, "geolocation");

		requestBuilder.setPageSize(settings.get("Pagesize"));

		// Granularity defaults to Month when none is set.
		requestBuilder.setGranularity(TextUtil.isEmpty(settings.get("granularity")) ? "Month" : settings.get("granularity"));

		String resultsSoFar = "0";
		String url;

		// The first page, and every call for the listed detail tables, uses a fresh URL built by
		// the request builder.
		if (TextUtil.isEmpty(processor.getState("rows@next")) || TextUtil.equalsIgnoreCase(tableName, "companydetails")
				|| TextUtil.equalsIgnoreCase(tableName, "companylocations") || TextUtil.equalsIgnoreCase(tableName, "CompanyUpdateStatistics")) {

			url = "https://api.linkedin.com" + "/rest/" + requestBuilder.buildPath();

		} else if (TextUtil.equalsIgnoreCase(tableName, "CompanyStatusUpdates") || TextUtil.equalsIgnoreCase(tableName, "Comments")
				|| TextUtil.equalsIgnoreCase(tableName, "CompanyUpdateStatistics") || TextUtil.equalsIgnoreCase(tableName, "CompanyList")) {
			// buildPath still runs, its result unused, before companyId and params are read from
			// the builder; the stored next URL is used as it is.
			requestBuilder.buildPath();
			url = processor.getState("rows@next");

		} else {
			requestBuilder.buildPath();

			// The next page value holds the url and the results so far, separated by '|'.
			String[] nextPage = TextUtil.split(processor.getState("rows@next"), "|");
			// Example: "u?start=10|10" gives url "u?start=10" and resultsSoFar "10".
			resultsSoFar = nextPage[1];
			url = nextPage[0];
		}

		companyId = requestBuilder.getCompanyId();

		if (!TextUtil.isEmpty(companyId)) {
			hasCompanyId = true;
		}

		queryParams = requestBuilder.getParams();

		prepare();

		for (QueryParameter parameter : parameterSet.getParameters()) {
			ParameterMapper.collect(parameter, xpathOverrides, "other:xpath");
		}

		// Stays "0" unless the split branch supplied a count.
		settings.set("resultsSoFar", resultsSoFar);

		settings.set("requesttype", "GET");
		settings.set("query:table", tableName);

		pageStatistics = TextUtil.equalsIgnoreCase(tableName, "CompanyPageStatistics");

		if (pageStatistics) {
			// The assignment records isTotal in totalMode for processRow. Totals read elements
			// directly and set category to totalpagestatistics in queryParams; otherwise a "*"
			// step reads one level deeper.
			if (totalMode = requestBuilder.isTotal()) {
				settings.set("relativexPath", "/json/elements/");
				statisticsPrefix = "totalpagestatistics_";
				queryParams.put("category", "totalpagestatistics");
			} else {
				settings.set("relativexPath", "/json/elements/*/");
				statisticsPrefix = "pagestatistics_";
			}
		} else {
			followerStatistics = TextUtil.equalsIgnoreCase(tableName, "CompanyFollowerStatistics");

			if (followerStatistics) {
				if (requestBuilder.isTimeBound()) {
					settings.set("relativexpath", "/json/elements/");
				} else {
					settings.set("relativexPath", "/json/elements/*/");
				}
			} else {
				// Other tables repeat on whatever relativexPath the settings already hold.
				settings.set("repeatElementXpath", settings.get("relativexPath"));
			}
		}

		settings.set("companyId", companyId);

		// Everything after "?" is the candidate post data; without a "?", indexOf gives -1 and the
		// whole URL is taken.
		String postdata = url.substring(url.indexOf("?") + 1);

		// Long requests send their query string as post data instead.
		tunneled = url.length() > 7500 || postdata.length() > 3500;

		// The URL keeps everything up to and including "?", and the query goes through
		// queryTunneling and postdata. Example: an 8000-character URL is tunneled however short
		// its query is.
		if (tunneled) {
			url = url.substring(0, url.indexOf("?") + 1);

			settings.set("queryTunneling", "true");

			settings.set("postdata", postdata);
		}

		settings.set("url", url);

		// Blocks while the processor pages through results, calling processRow for each row.
		processor.execute(new PagedRestRequestHandler(), settings, this);

		// Each queued row writes a names row and then a values row before nextRow.
		for (DataRow req : pendingRows) {
			putDefaultParams(req);

			querySpec.getOutput().add(req.getNames());
			querySpec.getOutput().add(req.getValues());
			querySpec.nextRow();
		}
	}

	@Override
	public void processRow(DataRow src) throws ScriptLoadException {
		String repeatElement = src.get("repeatelementname");

		// A timeRange repeat element counts only when the request is time bound.
		boolean timeRange = TextUtil.equalsIgnoreCase(repeatElement, "timeRange");
		
		if (timeRange && !requestBuilder.isTimeBound())
			timeRange = false;

		if (geolocation)
			src.set("id", "urn:li:geo:" + src.get("id"));
		
		boolean totalPageStatistics = false;
		
		// For per-element page statistics, organization rows are dropped, and time range rows only
		// store UsageStartTime and UsageEndTime in queryParams for the rows after them; the rest
		// get category and type.
		if (pageStatistics && !totalMode) {
			if (TextUtil.equalsIgnoreCase(repeatElement, "organization"))
				return;
			
			if (timeRange) {
				putUsageTimeRange(src);
				return;
			}
			
			// totalPageStatistics rows read column paths without the prefix.
			totalPageStatistics = TextUtil.equalsIgnoreCase(repeatElement, "totalPageStatistics");
			putFollowerType(src);
		} 
		
		// IsCurrent is true when the row has no end month year value.
		processor.setValue("IsCurrent", TextUtil.valueOf(TextUtil.isEmpty(src.get("endmonthyear_year"))));
		
		if (followerStatistics) {
			// Without a time bound, counts come from the followercounts columns. With one, they
			// come from followergains, category is followerGains, the usage window comes from the
			// processor's current row, and the row is emitted at once rather than queued.
			if (!requestBuilder.isTimeBound())
				putFollowerCounts(src);
			else {
				src.set("organicfollowercount", src.get("followergains_organicfollowergain"));
				src.set("paidfollowercount", src.get("followergains_paidfollowergain"));
				src.set("category", "followerGains");
				
				processor.setValue("UsageStartTime", processor.getCurrentRow().get("timerange_start"));
				processor.setValue("UsageEndTime", processor.getCurrentRow().get("timerange_end"));
				
				processor.emitRow();
			}
			
		} else {
			
			for(BaseQueryTable.Column column : columns) {
				String repname = column.name;
				String repalias = column.alias;
				// Example: path "views/all" with prefix "pagestatistics_" gives
				// "pagestatistics_views/all", which becomes "pagestatistics_views_all" when the
				// column has no name.
				String fullRepname = (totalPageStatistics ? "" : statisticsPrefix) + column.path;
				boolean isWildcard = column.wildcard;
				
				String companyId = src.get("company_id");

				if (!TextUtil.isEmpty(companyId))
					src.set("CommentCompanyId", companyId);

				/*
				 * Without an explicit column name, the value is read from the column
				 * named after the path with '/' replaced by '_'.
				 */
				
				if (TextUtil.isEmpty(repname) && !isWildcard)
					repname = TextUtil.replace(fullRepname, "/", "_");

				// Wildcard columns without a name fall back to the alias, so the value is copied
				// onto itself.
				if (TextUtil.isEmpty(repname))
					repname = repalias;

				src.set(repalias, src.get(repname));
			}

			// A granularity parameter switches totalMode on, and it stays set for later rows;
			// while totalMode is off, each row gets granularity Month.
			if (queryParams.containsKey("granularity"))
				totalMode = true;

			if (!totalMode)
				processor.setValue("granularity", "Month");
			
			if (requestBuilder.isTimeBound())
				pendingRows.add(src);
			else
				processor.emitRow();
		}

		// Parameters are written into the row after it has been emitted or queued, and queued rows
		// receive them again in runQuery. Rows that returned early get none.
		putDefaultParams(src);

	}
	
	private void putUsageTimeRange(DataRow src)
			throws ScriptLoadException {
		queryParams.put("UsageStartTime", src.get("start"));
		queryParams.put("UsageEndTime", src.get("end"));
	}

	/**
	 * Copies every queryParams entry into the row, overwriting values with the same name.
	 */
	private void putDefaultParams(DataRow src)
			throws ScriptLoadException {
		for (Enumeration keys = queryParams.keys(); keys.hasMoreElements();) {
			String key = (String) keys.nextElement();
			src.set(key, (String) queryParams.get(key));
		}
	}

	private void putFollowerCounts(DataRow nextRow)
			throws ScriptLoadException {
		nextRow.set("organicfollowercount", nextRow.get("followercounts_organicfollowercount"));
		nextRow.set("paidfollowercount", nextRow.get("followercounts_paidfollowercount"));

		putFollowerType(nextRow);

		// The row is emitted only when the source organic count column is present.
		if (nextRow.get("followercounts_organicfollowercount") != null)
			processor.emitRow();
	}

	/**
	 * Category is the repeat element name. An association-type row without associationType gets
	 * TOTAL, and geo rows take their geo value. The first present of associationType, country,
	 * function, industry, region, seniority and staffCountRange then overrides that; function,
	 * industry and seniority are passed through resolveLabel.
	 */
	private void putFollowerType(DataRow nextRow)
			throws ScriptLoadException {
		nextRow.set("category", nextRow.get("repeatelementname"));

		if (TextUtil.equalsIgnoreCase(nextRow.get("repeatelementname"), "followerCountsByAssociationType")
				&& nextRow.get("associationType") == null)
			nextRow.set("type", "TOTAL");
		else if (TextUtil.contains(new String[] { "followerCountsByGeo", "followerCountsByGeoCountry" },
				nextRow.get("repeatelementname"), true))
			nextRow.set("type", nextRow.get("geo"));

		if (nextRow.get("associationType") != null)
			nextRow.set("type", nextRow.get("associationType"));
		else if (nextRow.get("country") != null)
			nextRow.set("type", nextRow.get("country"));
		else if (nextRow.get("function") != null)
			nextRow.set("Type", resolveLabel(nextRow.get("function"), "jobFunction"));
		else if (nextRow.get("industry") != null)
			nextRow.set("Type", resolveLabel(nextRow.get("industry"), "industry"));
		else if (nextRow.get("region") != null)
			nextRow.set("type", nextRow.get("region"));
		else if (nextRow.get("seniority") != null)
			nextRow.set("Type", resolveLabel(nextRow.get("seniority"), "seniority"));
		else if (nextRow.get("staffCountRange") != null)
			nextRow.set("type", nextRow.get("staffCountRange"));
	}

	@Override
	public String describe() {
		return null;
	}
}
