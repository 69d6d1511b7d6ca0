/*
 * Turns a parsed SELECT statement into a REST request path. buildPath rejects any other operation.
 * It then lower-cases the table name into the resource and walks the WHERE tree, sorting each
 * comparison into query parameters, filter conditions, company filters, a company id or start and
 * end dates. buildUrl then assembles the URL with the appended filters and paging, and
 * applyPlaceholders fills in the date and granularity placeholders. All of this state lives in
 * fields that nothing resets. setConfig, setGranularity and setPageSize must be called before
 * buildPath to take effect, because the build reads those fields.
 */
package VelraBex;

import java.sql.Types;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;

public class RestUrlBuilder extends BaseQueryBuilder {
   /**
    * Only a case-insensitive "Month" shifts exclusive date bounds by a month; any other value
    * shifts them by a day. The value also replaces {granularity} in the path.
    */
   private String granularity = "Month";
   private ArrayList<String> selectedFields = new ArrayList<>();
   /**
    * Once any matched column is an aggregate this stays true; later columns do not reset it.
    */
   private Boolean hasAggregate;
   private SelectStatement request;
   private OperationType operation;
   private TableMetadata metadata;
   private List<QueryParameter> parameters;
   private List<FilterCondition> filters;
   private List<FilterCondition> companyFilters;
   private String companyId;
   private String resource;
   private String startDate;
   private String endDate;
   private ConnectionProperties config;
   private int pageSize;
   private boolean timeGranularitySet;
   private boolean dateRangeSet;
   /**
    * Maps lower-cased column names to their raw filter values for columns that carry the
    * other:mirrortooutput property; getParams exposes it.
    */
   private Hashtable columnMappings;

   Hashtable getParams() {
      return this.columnMappings;
   }

   public boolean isTimeGranularitySet() {
      return this.timeGranularitySet;
   }

   public boolean isDateRangeSet() {
      return this.dateRangeSet;
   }

   /**
    * The two flags are set only by buildUrl for the page and follower statistics resources, so
    * this is false until buildPath has run; isTotal returns the same value.
    */
   public boolean isTimeBound() {
      return this.timeGranularitySet || this.dateRangeSet;
   }

   public boolean isTotal() {
      return this.isTimeBound();
   }

   public RestUrlBuilder(SelectStatement request, TableMetadata metadata, OperationType operation) {
      this.hasAggregate = Boolean.valueOf(false);
      this.parameters = new ArrayList<>();
      this.filters = new ArrayList<>();
      this.companyFilters = new ArrayList<>();
      this.companyId = "";
      this.resource = "";
      this.startDate = "";
      this.endDate = "";
      // The default page size of 50 applies unless setPageSize is called before buildPath.
      this.pageSize = 50;
      this.timeGranularitySet = false;
      this.dateRangeSet = false;
      this.columnMappings = new Hashtable();
      this.request = request;
      this.metadata = metadata;
      this.operation = operation;
   }

   void setGranularity(String granularity) {
      this.granularity = granularity;
   }

   String getCompanyId() {
      return this.companyId;
   }

   public void setCompanyId(String value) {
      this.companyId = value;
   }

   public String buildPath() throws ScriptLoadException {
      String qs;
      if(this.operation == OperationType.SELECT) {
         qs = this.prepareQuery();
         qs = this.applyPlaceholders(qs);
         return qs;
      } else {
         throw ErrorFactory.create("500", "The SQL statement \'{0}\' is not supported.");
      }
   }

   private String prepareQuery() throws ScriptLoadException {
      // The resource is stored lower-cased, and every later resource check also compares it
      // case-insensitively.
      this.resource = this.request.getTableName().toLowerCase();
      if(this.request.getWhereClause() != null) {
         this.collectFilters(this.request.getWhereClause());
      }

      return this.buildUrl();
   }

   private void collectFilters(Expression expression) throws ScriptLoadException {
      // AND and OR are walked the same way, so each comparison in either branch is collected.
      // Other logical operators add nothing.
      if(expression instanceof LogicalExpression) {
         LogicalExpression logical = (LogicalExpression)expression;
         if(logical.getOperator() == LogicalOperator.And) {
            this.collectFilters(logical.getLeft());
            this.collectFilters(logical.getRight());
         } else if(logical.getOperator() == LogicalOperator.Or) {
            this.collectFilters(logical.getLeft());
            this.collectFilters(logical.getRight());
         }
      } else if(expression instanceof ComparisonExpression) {
         ComparisonExpression comparison = (ComparisonExpression)expression;
         ComparisonOperator oper = comparison.getOperator();
         FilterOperand column = new FilterOperand();
         FilterOperand value = new FilterOperand();
         // A comparison that parseComparison cannot split into a column and a value is skipped
         // silently. The column is resolved through the other:internalcolumnname property.
         if(QueryHelper.parseComparison(comparison, column, value, this.metadata, oper, "other:internalcolumnname")) {
            String columnName = column.getText();
            String fieldValue = value.getText();
            ColumnInfo fieldDef = column.getColumnInfo();
            // The mirrored value is captured before the company, profile, geolocation and date
            // rewriting below changes fieldValue.
            if(!StringUtil.isNullOrEmpty(fieldDef.getProperty("other:mirrortooutput"))) {
               this.columnMappings.put(columnName.toLowerCase(), fieldValue);
            }

            if(StringUtil.equalsIgnoreCase(columnName, "companyId")) {
               // config is read here, so setConfig must come first. other:extractcompanyid wins
               // over other:extractcompanyurn; with neither set the raw value is kept. A later
               // companyId comparison overwrites an earlier one.
               if(StringUtil.toBoolean(this.config.getProperty("other:extractcompanyid"), false)) {
                  fieldValue = IdExtractor.extractId(fieldValue);
               } else if(StringUtil.toBoolean(this.config.getProperty("other:extractcompanyurn"), false)) {
                  fieldValue = ResourceMapper.toCompanyUrn(fieldValue);
               }

               this.companyId = fieldValue;
            }

            if(StringUtil.equalsIgnoreCase(this.resource, "companylist") && (StringUtil.equalsIgnoreCase(columnName, "state") || StringUtil.equalsIgnoreCase(columnName, "role"))) {
               this.companyFilters.add(new FilterCondition(columnName, fieldValue, oper, fieldDef));
            }

            if(StringUtil.equalsIgnoreCase(this.resource, "profile") && StringUtil.equalsIgnoreCase(columnName, "id")) {
               fieldValue = IdExtractor.extractId(fieldValue);
            }

            if(StringUtil.equalsIgnoreCase(this.resource, "geolocation") && StringUtil.equalsIgnoreCase(columnName, "id")) {
               // An empty single value means the comparison carried a list, and the list's text is
               // converted instead.
               if(StringUtil.isNullOrEmpty(fieldValue)) {
                  fieldValue = ResourceMapper.toGeoUrn(StringUtil.toText(value.getValues()));
               } else {
                  fieldValue = ResourceMapper.toGeoUrn(fieldValue);
               }
            }

            if(!this.hasAggregate.booleanValue()) {
               this.hasAggregate = Boolean.valueOf(fieldDef.isAggregate());
            }

            if(fieldDef.getDataType() == Types.TIMESTAMP || fieldDef.getDataType() == Types.DATE) {
               boolean toTimestamp = StringUtil.toBoolean(fieldDef.getProperty("other:totimestamp"), false);
               // The value is replaced by its epoch as text. Appending "000" multiplies it by 1000
               // unless the column sets other:totimestamp. For example, with EQUAL an epoch of
               // 1700000000 becomes "1700000000000", which is stored as both startDate and
               // endDate.
               fieldValue = DateValue.parse(fieldValue, false, true).getEpoch() + "";
               if(oper.equals(ComparisonOperator.EQUAL)) {
                  if(!toTimestamp) {
                     fieldValue = fieldValue + "000";
                  }

                  this.startDate = fieldValue;
                  this.endDate = fieldValue;
               } else if(oper.equals(ComparisonOperator.BIGGER)) {
                  // A strict > moves the start one granularity step later, and < moves the end one
                  // step earlier, so each bound excludes the compared value. The filter value
                  // itself is not shifted. Operators not listed here leave the dates unset and add
                  // no "000".
                  this.startDate = this.offsetForward(fieldValue, this.granularity).getEpoch() + (toTimestamp ? "" : "000");
                  if(!toTimestamp) {
                     fieldValue = fieldValue + "000";
                  }
               } else if(oper.equals(ComparisonOperator.SMALLER)) {
                  this.endDate = this.offsetBackward(fieldValue, this.granularity).getEpoch() + (toTimestamp ? "" : "000");
                  if(!toTimestamp) {
                     fieldValue = fieldValue + "000";
                  }
               } else if(oper.equals(ComparisonOperator.BIGGER_EQUAL)) {
                  // >= and <= keep the compared value as the bound, parsing the epoch text again.
                  this.startDate = DateValue.parse(fieldValue, false, true).getEpoch() + (toTimestamp ? "" : "000");
                  if(!toTimestamp) {
                     fieldValue = fieldValue + "000";
                  }
               } else if(oper.equals(ComparisonOperator.SMALLER_EQUAL)) {
                  this.endDate = DateValue.parse(fieldValue, false, true).getEpoch() + (toTimestamp ? "" : "000");
                  if(!toTimestamp) {
                     fieldValue = fieldValue + "000";
                  }
               }
            }

            // Columns with other:filtername become filter conditions under that name; all other
            // columns become plain query parameters.
            if(!StringUtil.isNullOrEmpty(fieldDef.getProperty("other:filtername"))) {
               String name = fieldDef.getProperty("other:filtername");
               if(!StringUtil.equalsIgnoreCase(fieldDef.getName(), "ugcpostid") && !StringUtil.equalsIgnoreCase(fieldDef.getName(), "shareid")) {
                  this.filters.add(new FilterCondition(name, fieldValue, oper, fieldDef));
               } else if(oper == ComparisonOperator.IN) {
                  List<String> listValues = value.getValues();

                  for(int i = 0; i < listValues.size(); ++i) {
                     this.filters.add(new FilterCondition(name + "[" + i + "]", StringUtil.urlEncode(listValues.get(i)), oper, fieldDef));
                  }
               } else {
                  name = name + "[0]";
                  fieldValue = StringUtil.urlEncode(fieldValue);
                  this.filters.add(new FilterCondition(name, fieldValue, oper, fieldDef));
               }
            } else {
               this.addParameter(columnName, fieldValue);
            }
         }
      }

   }

   /**
    * Names match case-insensitively, so a repeated column overwrites the earlier value and the
    * last comparison wins.
    */
   private void addParameter(String name, String value) {
      Iterator<QueryParameter> iterator = this.parameters.iterator();

      while(iterator.hasNext()) {
         QueryParameter parameter = iterator.next();
         if(StringUtil.equalsIgnoreCase(parameter.name, name)) {
            parameter.value = value;
            return;
         }
      }

      this.parameters.add(new QueryParameter(name, value));
   }

   /**
    * Both offset helpers re-parse the epoch text produced in collectFilters and move it by one
    * month or one day, depending on the granularity.
    */
   private DateValue offsetForward(String fieldValue, String granularity) throws ScriptLoadException {
      DateValue date = DateValue.parse(fieldValue, false, true);
      if(StringUtil.equalsIgnoreCase(granularity, "Month")) {
         date.addMonths(1);
      } else {
         date.addDays(1);
      }

      return date;
   }

   private DateValue offsetBackward(String fieldValue, String granularity) throws ScriptLoadException {
      DateValue date = DateValue.parse(fieldValue, false, true);
      if(StringUtil.equalsIgnoreCase(granularity, "Month")) {
         date.addMonths(-1);
      } else {
         date.addDays(-1);
      }

      return date;
   }

   private String buildUrl() throws ScriptLoadException {
      String[] resources = ResourceMapper.getPaths(this.resource);
      QueryParameter companyParameter = new QueryParameter("companyId", this.companyId);
      // The companyId parameter is added only when a company id was found and no parameter of that
      // name already exists.
      if(this.needsCompanyId()) {
         this.parameters.add(companyParameter);
      }

      StringBuilder sb = new StringBuilder(QueryHelper.buildResourceUrl(this.parameters, resources, true, false, !StringUtil.equalsIgnoreCase(this.resource, "geolocation")));
      if(this.companyFilters.size() > 0) {
         Iterator<FilterCondition> companyFilterIterator = this.companyFilters.iterator();

         while(companyFilterIterator.hasNext()) {
            FilterCondition filter = companyFilterIterator.next();
            // Company filter values are appended exactly as collected, with no encoding here.
            sb.append("&").append(filter.getName()).append("=").append(filter.getValue());
         }
      }

      if(this.filters.size() > 0) {
         Iterator<FilterCondition> filterIterator;
         FilterCondition filter;
         // For companyupdatestatistics each filter is appended as &name=value. The granularity
         // filter must be MONTH or DAY in any case and is sent upper-cased.
         if(StringUtil.equalsIgnoreCase(this.resource, "companyupdatestatistics")) {
            filterIterator = this.filters.iterator();

            while(filterIterator.hasNext()) {
               filter = filterIterator.next();
               if(StringUtil.equalsIgnoreCase(filter.getName(), "timeIntervals.timeGranularityType")) {
                  if(!StringUtil.equalsIgnoreCase(filter.getValue().toUpperCase(), "MONTH") && !StringUtil.equalsIgnoreCase(filter.getValue().toUpperCase(), "DAY")) {
                     throw ErrorFactory.create("500", "Supported values for TimeGranularity are: MONTH and DAY");
                  }

                  sb.append("&").append(filter.getName()).append("=").append(filter.getValue().toUpperCase());
               } else {
                  sb.append("&").append(filter.getName()).append("=").append(filter.getValue());
               }
            }
         } else if(StringUtil.equalsIgnoreCase(this.resource, "CompanyPageStatistics") || StringUtil.equalsIgnoreCase(this.resource, "CompanyFollowerStatistics")) {
            // The page and follower statistics resources pack their filters into one group. A DAY
            // granularity with start S and end E gives
            // &timeIntervals=(timegranularityType:DAY,timeRange:(start:S,end:E)). Filters other
            // than granularity, start and end are left out. For any resource not handled by these
            // branches, the collected filters are not appended at all.
            sb.append("&timeIntervals=(");
            String timeRange = "";
            filterIterator = this.filters.iterator();

            while(filterIterator.hasNext()) {
               filter = filterIterator.next();
               if(StringUtil.equalsIgnoreCase(filter.getName(), "timegranularityType")) {
                  if(!StringUtil.equalsIgnoreCase(filter.getValue().toUpperCase(), "MONTH") && !StringUtil.equalsIgnoreCase(filter.getValue().toUpperCase(), "DAY")) {
                     throw ErrorFactory.create("500", "Supported values for TimeGranularity are: MONTH and DAY");
                  }

                  sb.append(filter.getName() + ":" + filter.getValue().toUpperCase());
                  this.timeGranularitySet = true;
               } else if(StringUtil.equalsIgnoreCase(filter.getName(), "start") || StringUtil.equalsIgnoreCase(filter.getName(), "end")) {
                  timeRange = timeRange + (StringUtil.isNullOrEmpty(timeRange)?"timeRange:(":",");
                  timeRange = timeRange + filter.getName() + ":" + filter.getValue();
                  this.dateRangeSet = true;
               }
            }

            if(!StringUtil.isNullOrEmpty(timeRange)) {
               // A comma is added only when something already follows the opening parenthesis. The
               // time range is buffered separately, so it always comes after the granularity,
               // whatever order the filters were collected in.
               timeRange = (sb.lastIndexOf("(") == sb.length() - 1?"":",") + timeRange + ")";
               sb.append(timeRange);
            }

            sb.append(")");
         }
      }

      // Paging always starts at 0; getPagingSuffix joins with "&" when the URL already has a "?",
      // and with "?" otherwise.
      sb.append(this.getPagingSuffix(sb.toString()));
      return sb.toString();
   }

   private boolean needsCompanyId() {
      // An empty or null company id never adds the parameter.
      if(StringUtil.isNullOrEmpty(this.companyId)) {
         return false;
      } else {
         Iterator<QueryParameter> iterator = this.parameters.iterator();

         while(iterator.hasNext()) {
            QueryParameter param = iterator.next();
            if(StringUtil.equalsIgnoreCase(param.name, "companyId")) {
               return false;
            }
         }

         return true;
      }
   }

   public void setPageSize(String pageSizeStr) {
      try {
         // Results are clamped to 1..100: zero or below, including the -1 fallback, becomes 1, and
         // "250" becomes 100. An exception sets 100.
         this.pageSize = StringUtil.toInt(pageSizeStr, -1);
         if(this.pageSize <= 0) {
            this.pageSize = 1;
         } else if(this.pageSize > 100) {
            this.pageSize = 100;
         }
      } catch (Exception e) {
         this.pageSize = 100;
      }

   }

   private String getPagingSuffix(String query) {
      return query.contains("?")?"&start=0&count=" + this.pageSize:"?start=0&count=" + this.pageSize;
   }

   private String applyPlaceholders(String query) throws ScriptLoadException {
      // Nothing is replaced unless both '{' and '}' occur.
      int start = query.indexOf('{');
      int end = query.indexOf('}');
      if(start != -1 && end != -1) {
         // The contains checks look for the bare word, and replace is a no-op when the braced form
         // is absent. An empty startDate defaults to one year before now, and an empty endDate to
         // now, both with "000" appended.
         if(query.contains("startdate")) {
            if(StringUtil.isNullOrEmpty(this.startDate)) {
               DateValue dt = DateValue.now();
               dt.addYears(-1);
               query = query.replace("{startdate}", dt.getEpoch() + "000");
            } else {
               query = query.replace("{startdate}", this.startDate);
            }
         }

         if(query.contains("enddate")) {
            if(StringUtil.isNullOrEmpty(this.endDate)) {
               query = query.replace("{enddate}", DateValue.now().getEpoch() + "000");
            } else {
               query = query.replace("{enddate}", this.endDate);
            }
         }

         if(query.contains("granularity")) {
            query = query.replace("{granularity}", this.granularity);
         }

         QueryHelper.checkPlaceholders(new String[]{query});
      }

      return query;
   }

   public void setConfig(ConnectionProperties config) {
      this.config = config;
   }
}
