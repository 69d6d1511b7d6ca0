/*
 * Is set up through setters, then fed text and finished: feed stores the text, and finish checks
 * the exchange status before calling read. read builds a Node tree from the JSON with Gson and
 * collects the mapped values once. For each selected node it then builds a DataRow, sets it as the
 * context's current row and calls the handler. parse skips the status check and reads the given
 * text directly; the tree lives only for one read.
 */
package VelraBex;

import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Reads a JSON text as an element tree rooted at the root name, where an array repeats its key.
 * Each node the relative xpath selects ("/json/", "/json/elements/", a "*" step for every child)
 * becomes a row: its descendants flattened with '_' (a leaf node: its own value), its name as
 * repeatelementname, and the values of the mapped paths from anywhere in the document. The
 * handler sees each row as the context's current row.
 */
public class XPathReader {
   public static final int DEFAULT_MODE = 0;
   private final RequestContext context;
   /**
    * Stored lower-cased; read consults only repeatelementname.
    */
   private final Set<String> flags = new HashSet<String>();
   private XPathReaderListener handler;
   /**
    * Keys are paths and values are the column names they fill. It starts empty, so read works
    * without setXpathMapping.
    */
   private Hashtable mapping = new Hashtable();
   private String xpath;
   private String text = "";
   /**
    * Name given to the top JSON value, so paths begin with it, as in /json/elements/.
    */
   private String rootName = "json";
   // Kept as given: the reader reads the whole text at once.
   private boolean incremental, strict, mappingFlag, pushName, pushOrder;
   private String subXpath, contentType;
   private Hashtable aggregates;
   private int mode;

   public XPathReader(RequestContext context) {
      this.context = context;
   }

   public void setHandler(XPathReaderListener handler) {
      this.handler = handler;
   }

   public void setFlag(boolean on, String name) {
      if(on) {
         // Names are lower-cased both when set and when removed, so RepeatElementName and
         // repeatelementname are one flag.
         this.flags.add(name.toLowerCase());
      } else {
         this.flags.remove(name.toLowerCase());
      }
   }

   public void setXpathMapping(Hashtable mapping, String xpath, boolean flag) {
      this.mapping = mapping;
      this.xpath = xpath;
      this.mappingFlag = flag;
   }

   public void setRootName(String rootName) {
      this.rootName = rootName;
   }

   public void setIncremental(boolean incremental) {
      this.incremental = incremental;
   }

   public void setStrict(boolean strict) {
      this.strict = strict;
   }

   public void setSubRepeatElementXpath(String subXpath) {
      this.subXpath = subXpath;
   }

   public void setAggregates(Hashtable aggregates) {
      this.aggregates = aggregates;
   }

   public void setPushRepeatElementName(boolean pushName) {
      this.pushName = pushName;
   }

   public void setPushRepeatElementOrder(boolean pushOrder) {
      this.pushOrder = pushOrder;
   }

   public void setMode(int mode) {
      this.mode = mode;
   }

   public void setContentType(String contentType) {
      this.contentType = contentType;
   }

   public void feed(String text) throws ScriptLoadException {
      // Each call replaces the stored text rather than appending to it, so finish reads only the
      // last text fed.
      this.text = text;
   }

   public void finish() throws ScriptLoadException {
      // After a failed exchange (a 404 comes on to here) the fed text is the error body: no rows.
      if(ConnectionContext.of(this.context).status < 400) {
         this.read(this.text, this.xpath);
      }
   }

   public void parse(String text, String xpath) throws ScriptLoadException {
      this.read(text, xpath);
   }

   private void read(String text, String xpath) throws ScriptLoadException {
      // Text that does not parse gives no tree, so no rows and no error.
      Node doc = tree(text, this.rootName);
      if(doc == null) {
         return;
      }
      List<String[]> mapped = new ArrayList<String[]>();
      // Every mapped path is evaluated once against the whole document, before any row is made, so
      // each row gets the same mapped values. A path that matches two nodes yields two values for
      // one name.
      for(Object path : this.mapping.keySet()) {
         for(Node n : select(doc, (String) path)) {
            if(n.value != null) {
               mapped.add(new String[]{(String) this.mapping.get(path), n.value});
            }
         }
      }
      // A null xpath selects the root element itself.
      for(Node n : select(doc, xpath == null ? this.rootName : xpath)) {
         DataRow row = new DataRow();
         // A leaf's own value goes under its own name; for an object node, flatten supplies the
         // columns.
         if(n.value != null) {
            row.set(n.name, n.value);
         }
         flatten(n, "", row);
         if(this.flags.contains("repeatelementname")) {
            row.set("repeatelementname", n.name);
         }
         for(String[] m : mapped) {
            // add keeps every value under a name, so the prev and next links give two values, at
            // index 0 and 1.
            row.add(m[0], m[1]);
         }
         // The handler gets the row only through the context, so it must take the row before
         // returning; the next row replaces it.
         this.context.setCurrentRow(row);
         this.handler.handlePage(this.context);
      }
   }

   // The first value at the path ("json/message") of a JSON text, or null.
   static String find(String text, String path) {
      Node doc = tree(text, "json");
      for(Node n : doc == null ? List.<Node>of() : select(doc, path)) {
         if(n.value != null) {
            return n.value;
         }
      }
      return null;
   }

   private static Node tree(String text, String root) {
      // Unnamed node above the root, so the first step of a path matches the root's name.
      Node doc = new Node("");
      try {
         add(doc, root, JsonParser.parseString(text));
      } catch(JsonParseException e) {
         return null;
      }
      return doc;
   }

   private static void add(Node parent, String name, JsonElement e) {
      // An array gets no node of its own: each item is added under the array's key. tags:[a,b]
      // gives two sibling tags nodes, and a top-level array gives several root nodes.
      if(e.isJsonArray()) {
         for(JsonElement item : e.getAsJsonArray()) {
            add(parent, name, item);
         }
      } else if(!e.isJsonNull()) {
         Node n = new Node(name);
         parent.kids.add(n);
         if(e.isJsonObject()) {
            for(Map.Entry<String, JsonElement> m : e.getAsJsonObject().entrySet()) {
               add(n, m.getKey(), m.getValue());
            }
         } else {
            // Primitives keep Gson's string form: the number 1 becomes 1 and true becomes true.
            n.value = e.getAsString();
         }
      }
   }

   private static List<Node> select(Node doc, String xpath) {
      List<Node> nodes = List.of(doc);
      // Empty steps from leading, trailing or doubled slashes are skipped, so /json/elements/ and
      // json/elements select alike. * matches any child, and names match ignoring case.
      for(String step : xpath.split("/")) {
         if(step.isEmpty()) {
            continue;
         }
         List<Node> next = new ArrayList<Node>();
         for(Node n : nodes) {
            for(Node k : n.kids) {
               if(step.equals("*") || step.equalsIgnoreCase(k.name)) {
                  next.add(k);
               }
            }
         }
         nodes = next;
      }
      return nodes;
   }

   private static void flatten(Node node, String prefix, DataRow row) {
      for(Node k : node.kids) {
         // Nested names join with _, so message.text becomes message_text. Each value is added
         // under its full path, and repeats keep all values, so parts_n holds 1 and 2.
         String name = prefix.isEmpty() ? k.name : prefix + "_" + k.name;
         if(k.value != null) {
            row.add(name, k.value);
         }
         flatten(k, name, row);
      }
   }

   /**
    * A value is set only for primitives, so object nodes have a null value and leaves have no
    * kids.
    */
   private static final class Node {
      final String name;
      final List<Node> kids = new ArrayList<Node>();
      String value;

      Node(String name) {
         this.name = name;
      }
   }
}
