// LinkedInApiStub: stand-in for LinkedIn's REST API (api.linkedin.com/rest/) and OAuth server
// (www.linkedin.com/oauth/v2/), for tests and the example. HTTPS on 127.0.0.1:443 with a key made by
// keytool into target/stub-keystore.p12 on first start. Every answer is computed from
// stubs/linkedin-data.json and the request; licence activation is always refused.
// Start from the repo root: java -cp "target/dependency/*" stubs/LinkedInApiStub.java
import com.google.gson.*;
import com.sun.net.httpserver.*;
import java.io.*;
import java.net.*;
import java.nio.file.*;
import java.security.KeyStore;
import java.time.LocalDate;
import java.util.*;
import java.util.regex.*;
import javax.net.ssl.*;
import static java.nio.charset.StandardCharsets.UTF_8;

public class LinkedInApiStub {
	static final long DAY = 86400000L, ALL = Long.MAX_VALUE;
	static JsonObject data, tokens, refreshTokens;
	static final Map<String, String[]> codes = new HashMap<>();

	record Reply(int status, JsonElement body) {}

	public static void main(String[] args) throws Exception {
		data = JsonParser.parseString(Files.readString(Path.of("stubs/linkedin-data.json"))).getAsJsonObject();
		tokens = map("tokens");
		refreshTokens = map("refreshTokens");
		File file = new File("target/stub-keystore.p12");
		char[] pass = "changeit".toCharArray();
		if (!file.exists()) {
			file.getParentFile().mkdirs();
			Process p = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "keytool").toString(), "-genkeypair",
					"-alias", "stub", "-keyalg", "RSA", "-validity", "3650", "-dname", "CN=api.linkedin.com",
					"-ext", "SAN=dns:api.linkedin.com,dns:www.linkedin.com,dns:localhost", "-storetype", "PKCS12",
					"-keystore", file.getPath(), "-storepass", "changeit").inheritIO().start();
			if (p.waitFor() != 0) throw new IOException("keytool failed");
		}
		KeyStore ks = KeyStore.getInstance("PKCS12");
		try (InputStream in = new FileInputStream(file)) {
			ks.load(in, pass);
		}
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(ks, pass);
		SSLContext ssl = SSLContext.getInstance("TLS");
		ssl.init(kmf.getKeyManagers(), null, null);
		HttpsServer server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 443), 0);
		server.setHttpsConfigurator(new HttpsConfigurator(ssl));
		server.createContext("/", LinkedInApiStub::handle);
		server.start();
		System.out.println("LinkedIn stand-in listening on https://127.0.0.1:443");
	}

	// An unknown id answers 404 with an empty body, a bad request 400.
	static void handle(HttpExchange x) throws IOException {
		Reply r;
		try {
			r = route(x);
		} catch (NoSuchElementException | IndexOutOfBoundsException e) {
			r = reply(404, null);
		} catch (IllegalArgumentException e) {
			r = reply(400, error(400, e.getMessage()));
		} catch (Exception e) {
			r = reply(500, error(500, e.toString()));
		}
		byte[] b = r.body == null ? new byte[0] : r.body.toString().getBytes(UTF_8);
		if (r.body != null)
			x.getResponseHeaders().set("Content-Type", "application/json");
		x.sendResponseHeaders(r.status, b.length == 0 ? -1 : b.length);
		try (OutputStream out = x.getResponseBody()) {
			out.write(b);
		}
	}

	static Reply route(HttpExchange x) throws IOException {
		String path = x.getRequestURI().getPath(), raw = x.getRequestURI().getRawPath(), method = x.getRequestMethod();
		String query = x.getRequestURI().getRawQuery(), body = new String(x.getRequestBody().readAllBytes(), UTF_8);
		if (path.contains("/licence/")) return reply(403, error(403, "Licence activation refused."));
		if (method.equals("POST") && "GET".equalsIgnoreCase(x.getRequestHeaders().getFirst("X-HTTP-Method-Override"))) {
			method = "GET";
			query = body;
		}
		Map<String, String> q = parse(query);
		if (path.equals("/oauth/v2/authorization") && method.equals("GET")) return authorize(q, x);
		if (path.equals("/oauth/v2/accessToken") && method.equals("POST")) return token(parse(body));
		if (!path.startsWith("/rest/")) throw new NoSuchElementException();
		// No header but Authorization is read here, so a request without LinkedIn-Version is not
		// refused, unlike LinkedIn's versioned /rest/ API, which requires that header.
		String auth = x.getRequestHeaders().getFirst("Authorization");
		// Only tokens from the data file or issued by token() are known. They never expire here,
		// unlike LinkedIn's access tokens, which lapse after expires_in seconds.
		JsonElement token = auth == null ? null : tokens.get(auth.replaceFirst("^Bearer ", ""));
		if (token == null) return reply(401, error(401, auth == null ? "Empty oauth2 access token" : "Invalid access token"));
		String[] seg = path.substring(6).split("/");
		String id = seg.length > 1 ? idOf(seg[1]) : "";
		switch (seg[0]) {
		case "me": return profile(token.getAsString(), q);
		case "people": return profile(seg[1].replaceAll("^\\(id:|\\)$", ""), q);
		case "organizationAcls": return acls(token.getAsString(), q, raw);
		case "organizations": return reply(200, get(map("organizations"), id));
		case "organizationalEntityFollowerStatistics": return statistics(q, "organizationalEntity", "followers", "followerGains");
		case "organizationPageStatistics": return statistics(q, "organization", "pages", "totalPageStatistics");
		case "organizationalEntityShareStatistics": return shares(q);
		case "posts": return posts(q, raw);
		case "socialActions": return comments(seg, q, raw);
		case "geo": return geo(q);
		case "networkSizes": return networkSize(id, q);
		case "functions": case "industries": case "seniorities":
			return reply(200, obj("id", Long.parseLong(id), "name", obj("localized", obj("en_US", get(map(seg[0]), id)))));
		default: throw new NoSuchElementException();
		}
	}

	// Codes are single-use and bound to the client and redirect_uri.
	static Reply authorize(Map<String, String> q, HttpExchange x) {
		// Issues a code at once, with no member sign-in or consent page, unlike LinkedIn's
		// authorization endpoint, which first has the member sign in and approve the app.
		String client = q.get("client_id"), redirect = q.get("redirect_uri"), state = q.get("state");
		if (!map("clients").has("" + client)) return oauthError(400, "invalid_client", "Unknown client_id " + client);
		if (!"code".equals(q.get("response_type")) || redirect == null)
			return oauthError(400, "invalid_request", "response_type=code and redirect_uri are required");
		String code = UUID.randomUUID().toString();
		codes.put(code, new String[] { client, redirect });
		x.getResponseHeaders().set("Location", redirect + (redirect.contains("?") ? "&" : "?") + "code=" + code + (state == null ? "" : "&state=" + enc(state)));
		return reply(302, null);
	}

	// Issued tokens act for the client's member; refresh tokens stay valid.
	static Reply token(Map<String, String> f) {
		String grant = "" + f.get("grant_type"), client = f.get("client_id"), refresh = f.get("refresh_token");
		JsonObject c = map("clients").getAsJsonObject("" + client);
		boolean known = c != null && c.get("secret").getAsString().equals(f.get("client_secret"));
		if (grant.equals("refresh_token")) {
			JsonElement owner = refreshTokens.get("" + refresh);
			if (owner == null) return oauthError(400, "invalid_grant", "Unknown refresh_token");
			if (client != null && !(known && owner.getAsString().equals(client)))
				return oauthError(401, "invalid_client", "Client authentication failed");
			c = map("clients").getAsJsonObject(owner.getAsString());
		} else if (!grant.matches("authorization_code|client_credentials"))
			return oauthError(400, "unsupported_grant_type", "Unsupported grant_type " + grant);
		else if (!known) return oauthError(401, "invalid_client", "Client authentication failed");
		else if (grant.equals("client_credentials"))
			refresh = null;
		else {
			// Codes never expire here, unlike LinkedIn's, which are short-lived.
			String[] code = codes.remove("" + f.get("code"));
			if (code == null || !code[0].equals(client) || !code[1].equals(f.get("redirect_uri")))
				return oauthError(400, "invalid_grant", "Unknown or used code, or another client or redirect_uri");
			refreshTokens.addProperty(refresh = UUID.randomUUID().toString(), client);
		}
		String access = UUID.randomUUID().toString();
		tokens.add(access, c.get("member"));
		JsonObject o = obj("access_token", access, "expires_in", 5184000);
		if (refresh != null)
			o.addProperty("refresh_token", refresh);
		return reply(200, o);
	}

	// Without a projection, all fields but positions.
	static Reply profile(String member, Map<String, String> q) {
		JsonObject out = new JsonObject();
		String projection = q.get("projection");
		List<String> keep = projection == null ? null : Arrays.asList(projection.replaceAll("[()]", "").split(","));
		get(map("members"), member).getAsJsonObject().entrySet().forEach(e -> {
			if (keep == null ? !e.getKey().equals("positions") : keep.contains(e.getKey()))
				out.add(e.getKey(), e.getValue());
		});
		return reply(200, out);
	}

	// The member's ACLs, filtered by role and state when given.
	static Reply acls(String member, Map<String, String> q, String path) {
		List<JsonElement> list = new ArrayList<>();
		for (JsonElement e : data.getAsJsonArray("acls")) {
			JsonObject a = e.getAsJsonObject();
			if (a.get("roleAssignee").getAsString().equals("urn:li:person:" + member)
					&& List.of("role", "state").stream().allMatch(k -> q.get(k) == null || q.get(k).equals(a.get(k).getAsString())))
				list.add(a);
		}
		return reply(200, page(list, q, path));
	}

	static Reply posts(Map<String, String> q, String path) {
		List<JsonElement> list = new ArrayList<>(postsOf(organization(q, "author")));
		list.sort(Comparator.comparingLong(e -> -e.getAsJsonObject().get("createdAt").getAsLong()));
		return reply(200, page(list, q, path));
	}

	static Reply comments(String[] seg, Map<String, String> q, String path) {
		if (seg.length != 3 || !seg[2].equals("comments") || postsOf(null).stream().noneMatch(p -> p.get("id").getAsString().equals(seg[1])))
			throw new NoSuchElementException();
		List<JsonElement> list = new ArrayList<>();
		JsonArray c = map("comments").getAsJsonArray(seg[1]);
		if (c != null)
			c.forEach(list::add);
		return reply(200, page(list, q, path));
	}

	// One page of a collection; its prev and next links (next last) keep the other parameters.
	static JsonObject page(List<JsonElement> all, Map<String, String> q, String path) {
		int start = Integer.parseInt(q.getOrDefault("start", "0")), count = Integer.parseInt(q.getOrDefault("count", "10"));
		JsonArray elements = new JsonArray(), links = new JsonArray();
		for (int i = start; i < Math.min(all.size(), start + count); i++)
			elements.add(all.get(i));
		if (start > 0)
			links.add(link("prev", path, q, Math.max(0, start - count), count));
		if (count > 0 && start + count < all.size())
			links.add(link("next", path, q, start + count, count));
		return obj("elements", elements, "paging", obj("start", start, "count", count, "total", all.size(), "links", links));
	}

	static JsonObject link(String rel, String path, Map<String, String> q, int start, int count) {
		Map<String, String> m = new LinkedHashMap<>(q);
		m.put("start", "" + start);
		m.put("count", "" + count);
		StringJoiner s = new StringJoiner("&", path + "?", "");
		m.forEach((k, v) -> s.add(enc(k) + "=" + enc(v)));
		return obj("rel", rel, "href", s.toString());
	}

	// Lifetime: one element (with no follower gains). Time-bound: one per interval.
	static Reply statistics(Map<String, String> q, String param, String kind, String timed) {
		String org = organization(q, param);
		JsonObject s = stats(kind, org);
		List<long[]> intervals = intervals(q);
		JsonArray elements = new JsonArray();
		if (intervals == null) {
			JsonObject e = sum(s, 0, ALL).getAsJsonObject();
			if (kind.equals("followers"))
				e.remove(timed);
			e.addProperty(param, org);
			elements.add(e);
		} else
			for (long[] i : intervals)
				elements.add(obj(param, org, "timeRange", obj("start", i[0], "end", i[1]), timed, sum(s.get(timed), i[0], i[1])));
		return reply(200, obj("elements", elements));
	}

	// One element per shares[n] / ugcPosts[n] of the organization (or all its posts) and interval.
	static Reply shares(Map<String, String> q) {
		String org = organization(q, "organizationalEntity");
		List<String[]> targets = new ArrayList<>();
		q.forEach((k, v) -> {
			if (k.matches("(shares|ugcPosts)\\[\\d+\\]"))
				targets.add(new String[] { k.startsWith("s") ? "share" : "ugcPost", v });
		});
		if (targets.isEmpty())
			targets.add(null);
		List<long[]> intervals = intervals(q);
		JsonArray elements = new JsonArray();
		for (String[] t : targets) {
			List<String> ids = new ArrayList<>();
			for (JsonObject p : postsOf(org))
				if (t == null || p.get("id").getAsString().equals(t[1]))
					ids.add(p.get("id").getAsString());
			if (ids.isEmpty() && t != null) continue;
			for (long[] i : intervals == null ? List.of(new long[] { 0, ALL }) : intervals) {
				JsonObject total = new JsonObject();
				for (String id : ids)
					sum(map("shareStats").get(id), i[0], i[1]).getAsJsonObject().entrySet().forEach(s ->
						total.addProperty(s.getKey(), count(total, s.getKey()) + s.getValue().getAsLong()));
				long shown = count(total, "impressionCount");
				long engaged = count(total, "clickCount") + count(total, "likeCount") + count(total, "commentCount") + count(total, "shareCount");
				total.addProperty("engagement", shown == 0 ? 0.0 : (double) engaged / shown);
				JsonObject e = obj("organizationalEntity", org, "totalShareStatistics", total);
				if (t != null)
					e.addProperty(t[0], t[1]);
				if (intervals != null)
					e.add("timeRange", obj("start", i[0], "end", i[1]));
				elements.add(e);
			}
		}
		return reply(200, obj("elements", elements));
	}

	// Names in the asked locale, else en_US; unknown ids are left out.
	static Reply geo(Map<String, String> q) {
		String locale = q.getOrDefault("locale", ""), language = find(locale, "language:(\\w+)"), country = find(locale, "country:(\\w+)");
		String wanted = (language == null ? "en" : language) + "_" + (country == null ? "US" : country);
		JsonObject results = new JsonObject();
		for (String id : need(q, "ids").replaceAll("^List\\(|\\)$", "").split(",")) {
			JsonObject names = map("geo").getAsJsonObject(id = idOf(id).trim());
			if (names != null) {
				String loc = names.has(wanted) ? wanted : "en_US";
				JsonObject l = obj("country", loc.substring(3), "language", loc.substring(0, 2));
				results.add(id, obj("id", Long.parseLong(id), "defaultLocalizedName", obj("locale", l, "value", names.get(loc))));
			}
		}
		return reply(200, obj("results", results));
	}

	// Every follower has one seniority, so the followers are the sum over the seniorities.
	static Reply networkSize(String id, Map<String, String> q) {
		if (!"COMPANY_FOLLOWED_BY_MEMBER".equals(q.get("edgeType")))
			throw new IllegalArgumentException("Unsupported edgeType " + q.get("edgeType"));
		get(map("organizations"), id);
		long size = 0;
		JsonArray bySeniority = stats("followers", id).getAsJsonArray("followerCountsBySeniority");
		for (JsonElement e : bySeniority == null ? new JsonArray() : bySeniority)
			for (JsonElement n : e.getAsJsonObject().getAsJsonObject("followerCounts").asMap().values())
				size += n.getAsLong();
		return reply(200, obj("firstDegreeSize", size));
	}

	// The asked intervals (from timeIntervals=(...) or timeIntervals.x=... in the map's text), null
	// for lifetime. Times in s or ms, answers in ms; DAY by default, the data's window for a missing bound.
	static List<long[]> intervals(Map<String, String> q) {
		String t = q.toString(), unit = find(t, "timeGranularityType[:=](\\w+)"), start = find(t, "[(,.]start[:=](\\d+)"), end = find(t, "[(,.]end[:=](\\d+)");
		if (!t.contains("timeIntervals")) return null;
		boolean month = "MONTH".equals(unit);
		if (unit != null && !month && !unit.equals("DAY"))
			throw new IllegalArgumentException("timeGranularityType must be DAY or MONTH");
		long a = start == null ? day("statsFrom") : ms(start), b = end == null ? day("statsTo") : ms(end);
		List<long[]> list = new ArrayList<>();
		while (a < b) {
			LocalDate d = LocalDate.ofEpochDay(Math.floorDiv(a, DAY));
			long next = Math.min((month ? d.withDayOfMonth(1).plusMonths(1) : d.plusDays(1)).toEpochDay() * DAY, b);
			list.add(new long[] { a, next });
			a = next;
		}
		return list;
	}

	// The data with each array of daily numbers (from statsFrom on) summed over the days in [a, b).
	static JsonElement sum(JsonElement e, long a, long b) {
		if (e == null) return new JsonObject();
		if (e.isJsonObject()) {
			JsonObject o = new JsonObject();
			e.getAsJsonObject().entrySet().forEach(x -> o.add(x.getKey(), sum(x.getValue(), a, b)));
			return o;
		}
		if (!e.isJsonArray()) return e;
		JsonArray arr = e.getAsJsonArray(), out = new JsonArray();
		if (arr.size() == 0 || !arr.get(0).isJsonPrimitive() || !arr.get(0).getAsJsonPrimitive().isNumber()) {
			arr.forEach(x -> out.add(sum(x, a, b)));
			return out;
		}
		long total = 0, from = day("statsFrom");
		for (int i = 0; i < arr.size(); i++)
			if (from + i * DAY >= a - Math.floorMod(a, DAY) && from + i * DAY < b)
				total += arr.get(i).getAsLong();
		return new JsonPrimitive(total);
	}

	static long day(String name) {
		return LocalDate.parse(data.get(name).getAsString()).toEpochDay() * DAY;
	}

	static long ms(String v) {
		long t = Long.parseLong(v);
		return t < 100000000000L ? t * 1000 : t;
	}

	static long count(JsonObject o, String name) {
		return o.has(name) ? o.get(name).getAsLong() : 0;
	}

	static String find(String text, String regex) {
		Matcher m = Pattern.compile(regex).matcher(text);
		return m.find() ? m.group(1) : null;
	}

	static String need(Map<String, String> q, String name) {
		if (q.get(name) == null) throw new IllegalArgumentException(name + " is required");
		return q.get(name);
	}

	static String organization(Map<String, String> q, String param) {
		get(map("organizations"), idOf(need(q, param)));
		return q.get(param);
	}

	static JsonObject stats(String kind, String org) {
		JsonObject o = map(kind).getAsJsonObject(idOf(org));
		return o == null ? new JsonObject() : o;
	}

	// All posts, or those of one author (an organization id or URN).
	static List<JsonObject> postsOf(String org) {
		List<JsonObject> list = new ArrayList<>();
		for (JsonElement p : data.getAsJsonArray("posts"))
			if (org == null || p.getAsJsonObject().get("author").getAsString().equals("urn:li:organization:" + idOf(org)))
				list.add(p.getAsJsonObject());
		return list;
	}

	static String idOf(String urn) {
		return urn.substring(urn.lastIndexOf(':') + 1);
	}

	static JsonObject map(String name) {
		return data.getAsJsonObject(name);
	}

	static JsonElement get(JsonObject o, String key) {
		if (!o.has(key)) throw new NoSuchElementException();
		return o.get(key);
	}

	static Reply reply(int status, JsonElement body) {
		return new Reply(status, body);
	}

	static JsonObject error(int status, String message) {
		return obj("message", message, "status", status);
	}

	static Reply oauthError(int status, String error, String description) {
		return reply(status, obj("error", error, "error_description", description));
	}

	static JsonObject obj(Object... pairs) {
		JsonObject o = new JsonObject();
		for (int i = 0; i < pairs.length; i += 2) {
			Object v = pairs[i + 1];
			o.add((String) pairs[i], v instanceof JsonElement ? (JsonElement) v : v instanceof Number ? new JsonPrimitive((Number) v) : new JsonPrimitive(v.toString()));
		}
		return o;
	}

	static Map<String, String> parse(String s) {
		Map<String, String> m = new LinkedHashMap<>();
		for (String p : s == null ? new String[0] : s.split("&")) {
			int i = p.indexOf('=');
			if (!p.isEmpty())
				m.put(URLDecoder.decode(i < 0 ? p : p.substring(0, i), UTF_8), i < 0 ? "" : URLDecoder.decode(p.substring(i + 1), UTF_8));
		}
		return m;
	}

	static String enc(String s) {
		return URLEncoder.encode(s, UTF_8);
	}
}
