/*
 * Maps a table name to the REST path templates tried for it, in order. ScriptDefinition reads
 * their {placeholders} as columns the request already sends. Two helpers turn ids into the URN
 * forms those paths take.
 */
package VelraBex;

import java.util.Hashtable;

/**
 * The REST paths (under /rest/) of each table; the first template whose placeholders are all given wins.
 */
public class ResourceMapper {
   private static final Hashtable<String, String[]> paths = new Hashtable<String, String[]>();

   static {
      // Listed in priority order: a given id picks the people path, and without one the "me" path
      // is used.
      paths.put("profile", new String[]{"people/(id:{id})", "me"});
      paths.put("positions", new String[]{"me?projection=(id,positions)"});
      paths.put("companylist", new String[]{"organizationAcls?q=roleAssignee"});
      paths.put("companydetails", new String[]{"organizations/{companyId}"});
      paths.put("companylocations", new String[]{"organizations/{companyId}"});
      paths.put("companyfollowerstatistics", new String[]{"organizationalEntityFollowerStatistics?q=organizationalEntity&organizationalEntity={companyId}"});
      paths.put("companypagestatistics", new String[]{"organizationPageStatistics?q=organization&organization={companyId}"});
      paths.put("companyupdatestatistics", new String[]{"organizationalEntityShareStatistics?q=organizationalEntity&organizationalEntity={companyId}"});
      paths.put("companystatusupdates", new String[]{"posts?author={companyId}&q=author"});
      paths.put("comments", new String[]{"socialActions/{updateId}/comments"});
      // Without both locale placeholders, the plain ids template is the fallback.
      paths.put("geolocation", new String[]{"geo?ids={id}&locale=(language:{localelanguage},country:{localecountry})", "geo?ids={id}"});
      paths.put("organizationfollowercount", new String[]{"networkSizes/{companyId}?edgeType=COMPANY_FOLLOWED_BY_MEMBER"});
   }

   public static String[] getPaths(String table) {
      // Lookup is by lower-cased name, so "Profile" finds "profile". An unknown table gives an
      // empty array rather than null.
      String[] found = paths.get(table.toLowerCase());
      return found == null ? new String[0] : found;
   }

   public static String toCompanyUrn(String id) {
      // For example, "12345" becomes "urn:li:organization:12345", while an id that already starts
      // with "urn:" is kept as it is.
      return id.startsWith("urn:") ? id : "urn:li:organization:" + id;
   }

   // "1,urn:li:geo:2" gives "List(1,2)".
   public static String toGeoUrn(String ids) {
      StringBuilder list = new StringBuilder("List(");
      for(String id : TextUtil.split(ids, ",")) {
         // The builder starts as the five characters "List(", so only the ids after the first get
         // a leading comma.
         list.append(list.length() > 5 ? "," : "").append(IdExtractor.extractId(id.trim()));
      }
      return list.append(")").toString();
   }
}
