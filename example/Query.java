/*
 * Runs the query in the second argument against the JDBC URL in the first argument. It prints a
 * header of column labels, then one tab-separated line per row. The try block closes the result
 * set, the statement and the connection in that order, also on error.
 */
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.Statement;

// Runs one SQL text through DriverManager and prints the column names, then each row, tab-separated.
// java -cp "target/classes:target/dependency/*" <the -D settings> example/Query.java URL SQL
public class Query {
   public static void main(String[] args) throws Exception {
      try(Connection c = DriverManager.getConnection(args[0]); Statement s = c.createStatement(); ResultSet rs = s.executeQuery(args[1])) {
         ResultSetMetaData md = rs.getMetaData();
         StringBuilder line = new StringBuilder();
         for(int i = 1; i <= md.getColumnCount(); i++) {
            line.append(i > 1 ? "\t" : "").append(md.getColumnLabel(i));
         }
         System.out.println(line);
         while(rs.next()) {
            line.setLength(0);
            for(int i = 1; i <= md.getColumnCount(); i++) {
               // A SQL NULL prints as the text null.
               line.append(i > 1 ? "\t" : "").append(rs.getString(i));
            }
            System.out.println(line);
         }
      }
   }
}
