/*
 * Loads a script's XML text from the registry by name and suffix and parses it into a DOM. read
 * then turns the rsb:info element into properties, typed columns and input parameters.
 * ScriptRunner keeps the root to walk the steps, binds WHERE values through getInputs and shapes
 * rows with getResultColumns. getSentColumns tells which WHERE comparisons the request has already
 * applied.
 */
package VelraBex;

import java.io.StringReader;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import javax.xml.parsers.DocumentBuilderFactory;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;

/**
 * A table (.RSD) or procedure (.RSB) script of the registry, parsed: its info, columns, inputs and
 * outputs, and the steps ScriptRunner walks.
 */
public class ScriptDefinition extends CacheValue {
   /**
    * Package-visible so ScriptRunner can walk the script steps under it.
    */
   final Element root;
   private final boolean procedure;
   private String name;
   private final ConnectionProperties info = new ConnectionProperties();
   private final List<ColumnInfo> columns = new ArrayList<ColumnInfo>();
   private final List<ColumnInfo> inputColumns = new ArrayList<ColumnInfo>();
   private final List<ColumnInfo> outputs = new ArrayList<ColumnInfo>();
   private final List<QueryParameter> inputs = new ArrayList<QueryParameter>();
   private TableMetadata metadata;

   private ScriptDefinition(Element root, boolean procedure) {
      this.root = root;
      this.procedure = procedure;
   }

   public static ScriptDefinition load(String name, boolean procedure) throws SQLException {
      String text;
      try {
         // Tables use the .RSD suffix and procedures .RSB, so "companydetails" as a table reads
         // companydetails.RSD.
         text = ScriptRegistry.forLinkedIn().getScript(name + (procedure ? ".RSB" : ".RSD"));
      } catch (ScriptLoadException e) {
         throw new SQLException(e.getMessage(), e);
      }
      if(text == null) {
         // A null text means no such script, reported with the kind that was asked for.
         throw new SQLException((procedure ? "Unknown procedure: " : "Unknown table: ") + name);
      }
      ScriptDefinition script;
      try {
         // Namespace-unaware: the xs: and other: prefixes are not declared.
         script = new ScriptDefinition(DocumentBuilderFactory.newInstance().newDocumentBuilder()
               .parse(new InputSource(new StringReader(text))).getDocumentElement(), procedure);
      } catch (Exception e) {
         throw new SQLException("The script of " + name + " cannot be read: " + e.getMessage(), e);
      }
      // Runs only after a successful parse, so a script that fails to parse never yields a
      // half-read definition.
      script.read();
      return script;
   }

   private void read() {
      // Only the first rsb:info element counts. Every one of its attributes, title included,
      // becomes an info property.
      Element infoElement = (Element)this.root.getElementsByTagName("rsb:info").item(0);
      NamedNodeMap attributes = infoElement.getAttributes();
      for(int i = 0; i < attributes.getLength(); i++) {
         this.info.setProperty(attributes.item(i).getNodeName(), attributes.item(i).getNodeValue());
      }
      this.name = infoElement.getAttribute("title");
      for(Node n = infoElement.getFirstChild(); n != null; n = n.getNextSibling()) {
         if(n instanceof Element) {
            Element e = (Element)n;
            // Each child element is read as both a column and an input. xs:type maps through
            // sqlType, and 2000 is passed as the default column size.
            ColumnInfo column = new ColumnInfo(e.getAttribute("name"), sqlType(e.getAttribute("xs:type")), StringUtil.toInt(e.getAttribute("columnsize"), 2000));
            QueryParameter input = new QueryParameter(column.getName(), null);
            attributes = e.getAttributes();
            for(int i = 0; i < attributes.getLength(); i++) {
               // Attributes keep their full prefixed names, other: ones included, which is how
               // getSentColumns finds other:filtername.
               column.setProperty(attributes.item(i).getNodeName(), attributes.item(i).getNodeValue());
               input.setAttribute(attributes.item(i).getNodeName(), attributes.item(i).getNodeValue());
            }
            // Elements with any other tag are read but kept nowhere.
            if(e.getTagName().equals("attr")) {
               this.columns.add(column);
            } else if(e.getTagName().equals("output")) {
               this.outputs.add(column);
            } else if(e.getTagName().equals("input")) {
               this.inputColumns.add(column);
               this.inputs.add(input);
            }
         }
      }
      List<ColumnInfo> all = new ArrayList<ColumnInfo>(this.columns);
      all.addAll(this.inputColumns);
      // Input columns follow the attr columns, so inputs come last in the metadata's column order.
      this.metadata = new TableMetadata(all.toArray(new ColumnInfo[0]));
   }

   private static int sqlType(String type) {
      // Case-insensitive, so "DateTime" gives TIMESTAMP. A missing xs:type arrives as an empty
      // string and, like any unknown name, gives VARCHAR.
      switch(type.toLowerCase()) {
      case "integer":
         return Types.INTEGER;
      case "double":
         return Types.DOUBLE;
      case "decimal":
         return Types.DECIMAL;
      case "boolean":
         return Types.BOOLEAN;
      case "datetime":
         return Types.TIMESTAMP;
      case "date":
         return Types.DATE;
      default:
         return Types.VARCHAR;
      }
   }

   public String getName() {
      return this.name;
   }

   public ConnectionProperties getInfo() {
      return this.info;
   }

   public ColumnInfo[] getColumns() {
      // Returns a new array on each call, so callers cannot change the stored list through it.
      return this.columns.toArray(new ColumnInfo[0]);
   }

   public List<QueryParameter> getInputs() {
      return this.inputs;
   }

   public ColumnInfo[] getResultColumns() {
      // A procedure's result is its outputs and a table's result is its attr columns; inputs are
      // never part of either.
      return (this.procedure ? this.outputs : this.columns).toArray(new ColumnInfo[0]);
   }

   // The columns and the inputs, so that a WHERE on an input reaches the URL builder.
   public TableMetadata getMetadata() {
      return this.metadata;
   }

   /**
    * The columns whose WHERE comparisons the request already applied: filters, mirrored and
    * internal-name columns, inputs, and the placeholders of the table's paths.
    */
   public Set<String> getSentColumns() {
      // Case-insensitive set, so names that repeat or differ only in case count once.
      Set<String> sent = new TreeSet<String>(String.CASE_INSENSITIVE_ORDER);
      for(ColumnInfo column : this.columns) {
         // Any one of the three properties being non-empty is enough to count the column.
         for(String property : new String[]{"other:filtername", "other:mirrortooutput", "other:internalcolumnname"}) {
            if(!StringUtil.isNullOrEmpty(column.getProperty(property))) {
               sent.add(column.getName());
            }
         }
      }
      for(QueryParameter input : this.inputs) {
         sent.add(input.name);
      }
      // For example, "geo?ids={id}&locale=(language:{localelanguage},country:{localecountry})"
      // adds id, localelanguage and localecountry.
      Pattern placeholder = Pattern.compile("\\{(\\w+)\\}");
      // Looked up by title, so a title that matches no mapped table adds no placeholders.
      for(String path : ResourceMapper.getPaths(this.name)) {
         Matcher m = placeholder.matcher(path);
         while(m.find()) {
            sent.add(m.group(1));
         }
      }
      return sent;
   }
}
