/*
 * Finds the machine's instance id by reading two local paths in turn.
 */
package VelraBex;

public class CloudInfo {
   // The EC2 instance id (i-0123abcd...) as the machine shows it locally: the board asset tag on
   // Nitro hosts, else cloud-init's record. Null elsewhere.
   public static String getInstanceId() {
      for(String path : new String[] {"/sys/devices/virtual/dmi/id/board_asset_tag", "/var/lib/cloud/data/instance-id"}) {
         String id = NodeInfo.read(path);
         // The pattern rejects any other content, so the next path is tried.
         if(id != null && id.matches("i-[0-9a-f]{8,17}")) {
            return id;
         }
      }

      return null;
   }
}
