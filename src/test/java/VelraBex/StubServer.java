/*
 * Lets tests share one stub server process and read one result column through the driver.
 */
package VelraBex;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * Starts the LinkedIn stand-in (stubs/LinkedInApiStub.java) once per JVM as a child process on the
 * test classpath, waits until it listens on 127.0.0.1:443, and stops it at JVM exit.
 */
public class StubServer {
   public static final String URL_PREFIX = "jdbc:linkedin:OAuthAccessToken=stub-token";
   private static Process process;

   /**
    * Synchronized and guarded by process, so concurrent or repeated calls launch at most one child
    * per JVM.
    */
   public static synchronized void start() throws Exception {
      if(process != null) {
         return;
      }
      String java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
      new File("target").mkdirs();
      // Runs the stub's single source file with the same JDK and the test classpath, so it finds
      // Gson. The relative paths require the working directory to be the project root, and all the
      // child's output goes to target/stub.log.
      process = new ProcessBuilder(java, "-cp", System.getProperty("java.class.path"), "stubs/LinkedInApiStub.java")
         .redirectErrorStream(true).redirectOutput(new File("target/stub.log")).start();
      Runtime.getRuntime().addShutdownHook(new Thread(process::destroy));
      // A stand-in already listening (e.g. started by hand) serves as well; this child then exits.
      for(long end = System.currentTimeMillis() + 60000; !listening(); Thread.sleep(100)) {
         // Fails when the child exits before the port opens, or after 60 seconds.
         if(!process.isAlive() || System.currentTimeMillis() > end) {
            throw new IllegalStateException("The LinkedIn stand-in did not start; see target/stub.log");
         }
      }
   }

   // The values of one column of a query's result, row by row.
   public static List<String> column(String url, String sql, String column) throws SQLException {
      List<String> values = new ArrayList<>();
      try(Connection c = DriverManager.getConnection(url); ResultSet rs = c.createStatement().executeQuery(sql)) {
         while(rs.next()) {
            values.add(rs.getString(column));
         }
      }
      return values;
   }

   /**
    * Only makes a plain TCP connect to loopback port 443; no TLS handshake or HTTP request is
    * sent.
    */
   private static boolean listening() {
      try(Socket socket = new Socket(InetAddress.getLoopbackAddress(), 443)) {
         return true;
      } catch(IOException e) {
         return false;
      }
   }
}
