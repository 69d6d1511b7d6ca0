/*
 * Holds what a REST-backed table needs while it runs a query: a private copy of the call settings,
 * a URL builder for the SELECT statement and one Column per script attribute. initialize must run
 * before prepare, because prepare reads the script columns through the context that initialize
 * stores. resolveLabel then looks up display names through a fresh processor and caches them on
 * the instance.
 */
package VelraBex;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * State shared by the REST tables: the settings of the call, the URL builder for its statement
 * and the script's columns.
 */
public abstract class BaseQueryTable {
   /**
    * A script column: alias is the attr name, name its other:resource (or empty) and path its
    * other:xPath (or empty). A wildcard column has no path and reads the row under its own name.
    */
   public static class Column {
      public String name;
      public String alias;
      public String path;
      public boolean wildcard;
   }

   private static final Map<String, String> labelPaths = Map.of("jobFunction", "functions", "industry", "industries", "seniority", "seniorities");
   protected DataRow settings;
   protected RestUrlBuilder requestBuilder;
   protected QueryProcessor processor;
   protected String tableName;
   protected String companyId;
   protected boolean hasCompanyId;
   protected QueryContext parameterSet;
   protected List<Column> columns = new ArrayList<Column>();
   private QueryContext context;
   private final Map<String, String> labels = new HashMap<String, String>();

   protected void initialize(QueryContext context) {
      this.context = context;
      // A copy, so values the table sets on its settings never reach the context's row.
      this.settings = new DataRow(context.getSettings());
      this.processor = context.getProcessor();
      this.tableName = context.getScript().getName();
      this.requestBuilder = new RestUrlBuilder(context.getStatement(), context.getMetadata(), OperationType.SELECT);
      this.requestBuilder.setConfig(context.getScript().getInfo());
   }

   protected void prepare() {
      this.parameterSet = this.context;
      for(ColumnInfo info : this.context.getScript().getColumns()) {
         Column column = new Column();
         column.alias = info.getName();
         column.name = CommonUtil.defaultIfEmpty(info.getProperty("other:resource"), "");
         column.path = CommonUtil.defaultIfEmpty(info.getProperty("other:xPath"), "");
         column.wildcard = column.path.isEmpty();
         this.columns.add(column);
      }
   }

   /**
    * The English name of a function, industry or seniority URN, read once per query; the URN
    * itself when the API has none.
    */
   protected String resolveLabel(String urn, String kind) throws ScriptLoadException {
      String label = this.labels.get(urn);
      if(label == null) {
         // A separate copy, so the url and request type set here leave both this.settings and the
         // context untouched.
         DataRow request = new DataRow(this.context.getSettings());
         request.set("url", "https://api.linkedin.com/rest/" + labelPaths.get(kind) + "/" + IdExtractor.extractId(urn));
         request.set("requesttype", "GET");
         request.set("relativexPath", "/json/");
         // A one-element array because the row callback can only change an effectively final
         // variable. It keeps the URN unless a row has a non-empty name_localized_en_US, and the
         // last such row wins.
         String[] found = {urn};
         new QueryProcessor(this.context).execute(new PagedRestRequestHandler(), request, row -> {
            if(!StringUtil.isNullOrEmpty(row.get("name_localized_en_US"))) {
               found[0] = row.get("name_localized_en_US");
            }
         });
         // The fallback URN is cached too, so a URN without a name is requested only once.
         this.labels.put(urn, label = found[0]);
      }
      return label;
   }
}
