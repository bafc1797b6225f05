/*
 * Routes each request by method and path to a handler that reads and changes the in-memory maps,
 * then answers with JSON, a JSON:API document or an HTML page. Both listeners run on one daemon
 * thread, and each handler holds the instance lock. Unlike the backend it imitates, nothing
 * outlives the process: every start begins again from seed.json.
 */
package server;

import com.squareup.moshi.JsonAdapter;
import com.squareup.moshi.Moshi;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.stream.Collectors;

import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Local stand-in for the app's backend (a JSON:API site with a few custom endpoints), for the
 * tests and the start command. HTTP on localhost:8380 answers the API and the OneAll sign-in
 * page; HTTPS on localhost:8381 serves the images with the self-signed certificate in
 * stubs/server/localhost.p12. Data: stubs/server/seed.json, then what requests store, in memory.
 */
public class LocalServer {
    public static final String HOST = "http://localhost:8380/";
    private static final String FILES = "//localhost:8381/files/";
    private static final String DIR = "stubs/server/";
    private static final String PASSWORD = "changeit";
    private static final String JSON_API = "application/vnd.api+json";
    private static final String[] ASPECTS = {"ambience", "meals", "service", "variety"};
    private static final JsonAdapter<Object> JSON = new Moshi.Builder().build().adapter(Object.class).serializeNulls();
    private static LocalServer instance;

    /** Every JSON:API resource by id: seed data, users, reviews, place requests, uploaded images. */
    public final Map<String, Map<String, Object>> resources = new LinkedHashMap<>();
    /** Uploaded image bytes by file name (the last segment of their url). */
    public final Map<String, byte[]> files = new HashMap<>();
    /** Favourite node ids by "userUuid:type". */
    public final Map<String, Set<Long>> favorites = new HashMap<>();
    /** Mail addresses that asked for a password reset. */
    public final List<String> resetMails = new ArrayList<>();
    /** Request lines received: method, path and decoded query. */
    public final List<String> requests = Collections.synchronizedList(new ArrayList<>());
    /** Lifetime of the access tokens handed out from now on, in seconds. */
    public volatile int tokenSeconds = 300;

    private final Map<String, Object> questions;
    private final Map<String, Grant> accessTokens = new HashMap<>();
    private final Map<String, String> refreshTokens = new HashMap<>();
    /** OneAll connection token to {provider, email, given name, family name}. */
    private final Map<String, String[]> connections = new HashMap<>();
    /** OneAll identity token to the uuid of the user it is linked to. */
    private final Map<String, String> socialLinks = new HashMap<>();
    private final Map<String, byte[]> placeholders = new HashMap<>();
    /** The signed-in user of the request being answered. */
    private Map<String, Object> viewer;

    private record Grant(String user, long expires) {}

    private record Reply(int status, String type, byte[] body, String location) {}

    private LocalServer() throws IOException {
        Map<String, Object> seed = map(norm(JSON.fromJson(Files.readString(Path.of(DIR + "seed.json")))));
        for (Object resource : (List<?>) seed.get("resources")) {
            resources.put((String) map(resource).get("id"), map(resource));
        }
        questions = map(seed.get("questions"));
        ofType("node--pos").forEach(this::recount);
    }

    public static synchronized LocalServer start() {
        if (instance == null) {
            try {
                instance = new LocalServer();
                instance.listen();
            } catch (Exception e) {
                throw new IllegalStateException("The local server did not start", e);
            }
        }
        return instance;
    }

    public static void main(String[] args) throws InterruptedException {
        start();
        System.out.println("Local server at " + HOST + " (images at https:" + FILES + ")");
        Thread.currentThread().join();
    }

    /** Resources of one type, in seed and creation order. */
    public synchronized List<Map<String, Object>> ofType(String type) {
        return resources.values().stream().filter(r -> type.equals(r.get("type"))).collect(Collectors.toCollection(ArrayList::new));
    }

    private void listen() throws Exception {
        ExecutorService executor = Executors.newSingleThreadExecutor(runnable -> {
            Thread thread = new Thread(runnable, "local-server");
            thread.setDaemon(true);
            return thread;
        });
        HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 8380), 0);
        HttpsServer https = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 8381), 0);
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(DIR + "localhost.p12")) {
            keyStore.load(in, PASSWORD.toCharArray());
        }
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(keyStore, PASSWORD.toCharArray());
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(keys.getKeyManagers(), null, null);
        https.setHttpsConfigurator(new HttpsConfigurator(ssl));
        for (HttpServer server : List.of(http, https)) {
            server.createContext("/", this::handle);
            server.setExecutor(executor);
            // Started from the daemon thread, so that the dispatcher threads are daemons too.
            executor.submit(server::start).get();
        }
    }

    private void handle(HttpExchange exchange) throws IOException {
        String method = exchange.getRequestMethod();
        String path = exchange.getRequestURI().getPath();
        String query = exchange.getRequestURI().getRawQuery();
        requests.add(method + " " + path + (query == null ? "" : "?" + decode(query)));
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        Reply reply;
        synchronized (this) {
            try {
                viewer = signedIn(exchange.getRequestHeaders().getFirst("Authorization"));
                reply = route(method, path, params(query), body);
            } catch (Exception e) {
                e.printStackTrace();
                reply = fail(path, 400, "Bad request: " + e);
            }
        }
        if (reply.type != null) exchange.getResponseHeaders().set("Content-Type", reply.type);
        if (reply.location != null) exchange.getResponseHeaders().set("Location", reply.location);
        exchange.sendResponseHeaders(reply.status, reply.body.length == 0 ? -1 : reply.body.length);
        exchange.getResponseBody().write(reply.body);
        exchange.close();
    }

    private Reply route(String method, String path, Map<String, List<String>> query, String body) throws IOException {
        if (path.startsWith("/files/")) return file(path.substring(7));
        if (path.startsWith("/oneall/")) return oneAll(path.substring(8), query);
        String[] p = path.split("/");
        String rest = p.length < 3 ? "" : String.join("/", Arrays.copyOfRange(p, 2, p.length));
        String call = method + " " + rest;
        if (call.equals("POST oauth/token")) return token(params(body));
        if (call.equals("POST user/password")) return resetPassword(read(body));
        if (call.equals("POST user/register")) return register(read(body), path);
        if (call.equals("GET api/registration-profiles")) return json(200, questions);
        if (call.startsWith("GET api/otg/search/") && p.length == 6) return search(p[5], query);
        if (call.startsWith("GET jsonapi/") && !rest.startsWith("jsonapi/user/") && p.length >= 5) {
            String type = p[3] + "--" + p[4];
            if (p.length == 5) return collection(type, query);
            Map<String, Object> resource = resources.get(p[5]);
            if (resource == null || !type.equals(resource.get("type"))) return fail(path, 404, "The requested resource was not found.");
            return doc(200, resource, first(query, "include"));
        }
        if (viewer == null) return fail(path, 401, "A valid access token is required.");
        String user = (String) viewer.get("id");
        if (call.equals("GET api/user/current")) return json(200, Map.of("uuid", user));
        if (call.equals("POST jsonapi/comment/review")) return postReview(data(body), first(query, "filter[entity_id.uuid][value]"), path);
        if (call.equals("POST jsonapi/file/image")) return upload(data(body), path);
        if (call.equals("POST jsonapi/pos_request/pos_request")) return addPlace(data(body), path);
        if (rest.startsWith("jsonapi/user/user/") && p.length == 6) {
            if (!p[5].equals(user)) return fail(path, 403, "The current user is not allowed to access this user.");
            return method.equals("PATCH") ? updateUser(data(body), path) : doc(200, viewer, first(query, "include"));
        }
        if (method.equals("PATCH") && p.length == 4 && p[2].equals("user")) {
            if (!p[3].equals(String.valueOf(attrs(viewer).get("uid")))) return fail(path, 403, "The current user may not change this account.");
            return updatePassword(read(body), path);
        }
        if (call.equals("POST social-link")) return link(params(body), path);
        if (call.startsWith("GET api/favorites/") && p.length == 5) {
            List<Object> pois = new ArrayList<>();
            for (Long nid : favorites.getOrDefault(user + ":" + p[4], Set.of())) pois.add(poi(node(nid)));
            return json(200, pois);
        }
        if (rest.equals("api/favorites") && (method.equals("POST") || method.equals("DELETE"))) {
            Map<String, Object> request = read(body);
            Map<String, Object> node = node(request.get("node_id"));
            String type = String.valueOf(request.get("type"));
            if (node == null || rels(node, "field_pos_specific_" + type).isEmpty()) {
                return fail(path, 404, "No place " + request.get("node_id") + " of type " + type + ".");
            }
            Set<Long> set = favorites.computeIfAbsent(user + ":" + type, k -> new LinkedHashSet<>());
            if (method.equals("POST")) set.add((Long) attrs(node).get("nid"));
            else set.remove(attrs(node).get("nid"));
            return json(200, Map.of());
        }
        return fail(path, 404, "No route for " + method + " " + path + ".");
    }

    // --- OAuth and the OneAll stand-in

    private Reply token(Map<String, List<String>> form) {
        String grant = first(form, "grant_type");
        Map<String, Object> user;
        if ("email_password".equals(grant)) {
            user = byMail(first(form, "email"));
            if (user == null || user.get("pass") == null || !user.get("pass").equals(first(form, "password"))) {
                return oauthError("invalid_grant", "The user credentials were incorrect.");
            }
        } else if ("refresh_token".equals(grant)) {
            String id = refreshTokens.remove(String.valueOf(first(form, "refresh_token")));
            if (id == null) return oauthError("invalid_grant", "The refresh token is invalid.");
            user = resources.get(id);
        } else if ("oneall_extended".equals(grant)) {
            String[] connection = connections.remove(String.valueOf(first(form, "oneall_token")));
            if (connection == null) return oauthError("invalid_grant", "The connection token is invalid.");
            String identity = uuid(connection[0] + ":" + connection[1]);
            if (!socialLinks.containsKey(identity)) return json(200, Map.of("http_data", JSON.toJson(profile(connection, identity))));
            user = resources.get(socialLinks.get(identity));
        } else {
            return oauthError("unsupported_grant_type", "The grant type " + grant + " is not supported.");
        }
        String access = UUID.randomUUID().toString(), refresh = UUID.randomUUID().toString();
        accessTokens.put(access, new Grant((String) user.get("id"), System.currentTimeMillis() + tokenSeconds * 1000L));
        refreshTokens.put(refresh, (String) user.get("id"));
        return json(200, Map.of("token_type", "Bearer", "access_token", access, "refresh_token", refresh, "expires_in", tokenSeconds));
    }

    private Map<String, Object> signedIn(String authorization) {
        Grant grant = authorization == null ? null : accessTokens.get(authorization.replaceFirst("^Bearer ", ""));
        return grant == null || grant.expires < System.currentTimeMillis() ? null : resources.get(grant.user);
    }

    /** The OneAll user data that the oneall_extended grant answers for an identity not yet linked. */
    private static Map<String, Object> profile(String[] connection, String identity) {
        Map<String, Object> id = new LinkedHashMap<>();
        id.put("identity_token", identity);
        id.put("provider", connection[0]);
        id.put("emails", List.of(Map.of("value", connection[1])));
        id.put("name", Map.of("givenName", connection[2], "familyName", connection[3]));
        id.put("loginLocation", Map.of("country", Map.of("iso_alpha2", "CH")));
        Map<String, Object> user = Map.of("user_token", uuid(connection[1]), "identity", id);
        return Map.of("response", Map.of("result", Map.of("data", Map.of("user", user))));
    }

    /** The sign-in page: a form, whose submit (or a GET with email) redirects to callback_uri. */
    private Reply oneAll(String provider, Map<String, List<String>> query) {
        String callback = first(query, "callback_uri"), email = first(query, "email");
        if (callback == null) return new Reply(400, "text/plain", bytes("callback_uri is missing"), null);
        if (email == null || !email.contains("@")) {
            String page = "<!DOCTYPE html><html><head><meta name=\"viewport\" content=\"width=device-width\"><title>Sign in</title></head>"
                    + "<body><h1>Sign in with " + escape(provider) + "</h1><form method=\"get\">"
                    + "<input type=\"hidden\" name=\"nonce\" value=\"" + escape(first(query, "nonce")) + "\">"
                    + "<input type=\"hidden\" name=\"callback_uri\" value=\"" + escape(callback) + "\">"
                    + "<p><input type=\"email\" name=\"email\" placeholder=\"Email\" required></p>"
                    + "<p><input name=\"given_name\" placeholder=\"First name\"> <input name=\"family_name\" placeholder=\"Last name\"></p>"
                    + "<p><button type=\"submit\">Sign in</button></p></form></body></html>";
            return new Reply(200, "text/html; charset=utf-8", bytes(page), null);
        }
        String given = first(query, "given_name"), family = first(query, "family_name");
        String token = UUID.randomUUID().toString();
        connections.put(token, new String[]{provider, email, given == null || given.isEmpty() ? email.split("@")[0] : given, family == null ? "" : family});
        return new Reply(302, null, new byte[0], callback + (callback.contains("?") ? "&" : "?") + "connection_token=" + token);
    }

    private Reply link(Map<String, List<String>> form, String path) {
        String identity = first(form, "identity_token");
        if (identity == null || first(form, "provider_name") == null) return fail(path, 400, "provider_name and identity_token are required.");
        socialLinks.put(identity, (String) viewer.get("id"));
        return json(200, Map.of());
    }

    // --- Accounts

    private Reply register(Map<String, Object> body, String path) {
        String name = value(body, "name"), mail = value(body, "mail"), pass = value(body, "pass");
        if (name == null || name.isBlank()) return fail(path, 422, "You must enter a username.");
        if (mail == null || !mail.contains("@")) return fail(path, 422, "The email address is not valid.");
        if (pass == null || pass.isEmpty()) return fail(path, 422, "You must enter a password.");
        String taken = taken(name, mail, null);
        if (taken != null) return fail(path, 422, taken);
        Map<String, Object> attributes = new LinkedHashMap<>();
        attributes.put("uid", next("uid"));
        for (String key : List.of("name", "field_account_name", "field_account_surname", "field_account_gender", "field_country",
                "field_account_county", "field_crm_profiles")) {
            attributes.put(key, value(body, key));
        }
        Map<String, Object> user = resource("user--user", attributes, new LinkedHashMap<>(Collections.singletonMap("user_picture", null)));
        user.put("mail", mail);
        user.put("pass", pass);
        return json(200, Map.of("uid", List.of(Map.of("value", attributes.get("uid"))), "uuid", List.of(Map.of("value", user.get("id")))));
    }

    private Reply resetPassword(Map<String, Object> body) {
        Object mail = body.get("mail");
        if (byMail(mail) == null) return json(400, Map.of("message", "Unrecognized username or email address."));
        // No mail goes out, unlike the backend's password reset; the address is only kept in
        // resetMails.
        resetMails.add((String) mail);
        return json(200, Map.of());
    }

    private Reply updatePassword(Map<String, Object> body, String path) {
        Map<String, Object> pass = map(((List<?>) body.get("pass")).get(0));
        if (!viewer.get("pass").equals(pass.get("existing"))) {
            return fail(path, 422, "Your current password is missing or incorrect; it's required to change the Password.");
        }
        if (!(pass.get("value") instanceof String value) || value.isEmpty()) return fail(path, 422, "The new password is empty.");
        viewer.put("pass", value);
        return json(200, Map.of());
    }

    private Reply updateUser(Map<String, Object> data, String path) {
        Map<String, Object> changes = new LinkedHashMap<>(attrs(data));
        changes.keySet().removeAll(List.of("uid", "uuid", "pass"));
        Object mail = changes.remove("mail");
        String taken = taken((String) changes.get("name"), (String) mail, (String) viewer.get("id"));
        if (taken != null) return fail(path, 422, taken);
        if (mail != null) viewer.put("mail", mail);
        attrs(viewer).putAll(changes);
        Map<String, Object> relationships = compact(data);
        if (relationships.containsKey("user_picture")) map(viewer.get("relationships")).put("user_picture", relationships.get("user_picture"));
        return doc(200, viewer, null);
    }

    private String taken(String name, String mail, String self) {
        for (Map<String, Object> user : ofType("user--user")) {
            if (user.get("id").equals(self)) continue;
            if (name != null && name.equalsIgnoreCase((String) attrs(user).get("name"))) return "The username " + name + " is already taken.";
            if (mail != null && mail.equalsIgnoreCase((String) user.get("mail"))) return "The email address " + mail + " is already taken.";
        }
        return null;
    }

    private Map<String, Object> byMail(Object mail) {
        return ofType("user--user").stream().filter(u -> mail != null && mail.toString().equalsIgnoreCase((String) u.get("mail"))).findFirst().orElse(null);
    }

    // --- Places, reviews, images

    private Reply search(String type, Map<String, List<String>> query) {
        String keyword = first(query, "keyword"), distance = first(query, "latlong[distance][from]");
        double[] from = first(query, "latlong[value]") == null ? null : latLng(first(query, "latlong[value]"));
        Map<String, Set<String>> filters = new HashMap<>();
        query.forEach((key, values) -> {
            for (String v : key.startsWith("f[") ? values : List.<String>of()) {
                filters.computeIfAbsent(v.split(":", 2)[0], k -> new HashSet<>()).add(v.split(":", 2)[1]);
            }
        });
        List<Map<String, Object>> hits = new ArrayList<>();
        Map<String, Map<String, Object>> groups = new LinkedHashMap<>();
        for (String kind : List.of("category", "brand", "votes")) groups.put(kind, new TreeMap<>());
        for (Map<String, Object> pos : ofType("node--pos")) {
            Map<String, Object> a = attrs(pos);
            if (rels(pos, "field_pos_specific_" + type).isEmpty()) continue;
            String text = a.get("title") + " " + a.get("field_pos_city") + " " + a.get("field_description_" + type);
            if (keyword != null && !text.toLowerCase().contains(keyword.trim().toLowerCase())) continue;
            if (from != null && distance != null && km(from, pos) > Double.parseDouble(distance)) continue;
            Map<String, Map<String, String>> facets = facets(pos);
            // Facet values come before the f[n] filters, so the offered values don't shrink with the filter.
            facets.forEach((kind, values) -> values.forEach((value, name) -> {
                Object entry = name == null ? value : Map.of("entity_id", value, "display_value", name);
                if (groups.containsKey(kind)) groups.get(kind).put(value, Map.of("values", Map.of("value", entry)));
            }));
            // Values of one kind are alternatives; every kind filtered on must match.
            if (filters.entrySet().stream().allMatch(f -> !Collections.disjoint(f.getValue(), facets.getOrDefault(f.getKey(), Map.of()).keySet()))) {
                hits.add(pos);
            }
        }
        String sort = String.valueOf(first(query, "sort"));
        Comparator<Map<String, Object>> order = sort.equals("sort_title") ? Comparator.comparing(r -> ((String) attrs(r).get("title")).toLowerCase())
                : sort.equals("field_votes") ? Comparator.comparing(r -> number(attrs(r).get("field_votes")))
                : Comparator.comparing(r -> from == null ? 0 : km(from, r));
        hits.sort("desc".equals(first(query, "order")) ? order.reversed() : order);
        List<Object> facets = List.of(List.of(Map.of("field_pos_category", groups.get("category").values())),
                List.of(Map.of("field_pos_brand", groups.get("brand").values())), List.of(Map.of("field_votes", groups.get("votes").values())));
        int size = integer(first(query, "items_per_page"), 50), start = Math.min(hits.size(), integer(first(query, "page"), 0) * size);
        List<Object> results = hits.subList(start, Math.min(hits.size(), start + size)).stream().map(this::poi).collect(Collectors.toList());
        return json(200, Map.of("search_results", results, "facets", facets));
    }

    /** Facet values of a place by kind (category, brand, products, votes): value to display name. */
    private Map<String, Map<String, String>> facets(Map<String, Object> pos) {
        Map<String, Map<String, String>> facets = new HashMap<>();
        for (String[] kind : new String[][]{{"category", "field_pos_category"}, {"brand", "field_pos_brand_ref"}, {"products", "field_pos_product"}}) {
            for (String id : rels(pos, kind[1])) {
                Map<String, Object> a = attrs(resources.get(id));
                Object number = a.containsKey("tid") ? a.get("tid") : a.get("nid");
                Object name = a.containsKey("name") ? a.get("name") : a.get("title");
                facets.computeIfAbsent(kind[0], k -> new HashMap<>()).put(String.valueOf(number), (String) name);
            }
        }
        Object votes = attrs(pos).get("field_votes");
        if (votes != null) facets.put("votes", Collections.singletonMap(String.valueOf((long) Math.floor(number(votes))), null));
        return facets;
    }

    /** A place as the search and the favourites list send it. */
    private Map<String, Object> poi(Map<String, Object> pos) {
        Map<String, Object> a = attrs(pos), poi = new LinkedHashMap<>();
        List<String> images = rels(pos, "field_images_collected");
        poi.put("uuid", pos.get("id"));
        poi.put("id", a.get("nid"));
        poi.put("t", a.get("title"));
        poi.put("ll", a.get("field_pos_latlong"));
        poi.put("v", a.get("field_votes") == null ? null : String.valueOf(a.get("field_votes")));
        poi.put("img", images.isEmpty() ? null : url(resources.get(images.get(0))));
        poi.put("co", a.get("field_pos_country"));
        poi.put("ci", a.get("field_pos_city"));
        poi.put("cc", String.valueOf(a.get("field_comment_count")));
        poi.put("url", "/node/" + a.get("nid"));
        return poi;
    }

    private Reply collection(String type, Map<String, List<String>> query) {
        List<Map<String, Object>> list = ofType(type);
        String node = first(query, "filter[entity_id.uuid][value]");
        // Only this node filter and the categories filter below are applied. Any other filter
        // parameter is ignored, where the backend's JSON:API would filter on it.
        if (node != null) list.removeIf(r -> !node.equals(r.get("node")));
        List<String> categories = query.get("filter[categories][condition][value][]");
        if (categories != null) list.removeIf(r -> Collections.disjoint(rels(r, "field_products"), categories));
        String sort = first(query, "sort") != null ? first(query, "sort") : type.equals("comment--review") ? "-changed" : null;
        if (sort != null) {
            String key = sort.replaceFirst("^-", "");
            // Values are compared as numbers, so text attributes all count as 0 and keep their
            // order. JSON:API sorting in the backend also orders text.
            Comparator<Map<String, Object>> order = Comparator.comparing(r -> number(attrs(r).get(key)));
            list.sort(sort.startsWith("-") ? order.reversed() : order);
        }
        int offset = Math.min(list.size(), integer(first(query, "page[offset]"), 0));
        return doc(200, list.subList(offset, Math.min(list.size(), offset + integer(first(query, "page[limit]"), 50))), first(query, "include"));
    }

    private Reply postReview(Map<String, Object> data, String uuid, String path) {
        Map<String, Object> a = new LinkedHashMap<>(attrs(data));
        Map<String, Object> pos = a.get("entity_id") != null ? node(a.get("entity_id")) : resources.get(uuid);
        if (pos == null || !"node--pos".equals(pos.get("type"))) return fail(path, 422, "entity_id: The referenced place does not exist.");
        a.put("changed", System.currentTimeMillis() / 1000);
        Map<String, Object> relationships = new LinkedHashMap<>();
        relationships.put("uid", viewer.get("id"));
        relationships.put("field_images", compact(data).getOrDefault("field_images", List.of()));
        Map<String, Object> review = resource("comment--review", a, relationships);
        review.put("node", pos.get("id"));
        recount(pos);
        return doc(201, review, null);
    }

    /** Sets a place's votes, vote aspects, recommendation share and review count from its reviews. */
    private void recount(Map<String, Object> pos) {
        List<Map<String, Object>> reviews = ofType("comment--review");
        reviews.removeIf(r -> !pos.get("id").equals(r.get("node")));
        Map<String, Object> a = attrs(pos);
        a.put("field_comment_count", (long) reviews.size());
        a.put("field_votes", average(reviews, "field_votes"));
        for (String aspect : ASPECTS) a.put("field_vote_" + aspect, average(reviews, "field_vote_" + aspect));
        long recommended = reviews.stream().filter(r -> Boolean.TRUE.equals(attrs(r).get("field_recommendation"))).count();
        a.put("field_recommendations", reviews.isEmpty() ? null : Math.round(100.0 * recommended / reviews.size()) * 1.0);
    }

    private static Double average(List<Map<String, Object>> reviews, String key) {
        List<Double> values = reviews.stream().map(r -> attrs(r).get(key)).filter(v -> v instanceof Number)
                .map(LocalServer::number).collect(Collectors.toList());
        return values.isEmpty() ? null : Math.round(10 * values.stream().mapToDouble(Double::doubleValue).average().getAsDouble()) / 10.0;
    }

    private Reply upload(Map<String, Object> data, String path) {
        Map<String, Object> a = attrs(data);
        if (!(a.get("data") instanceof String base64) || !(a.get("uri") instanceof String uri)) return fail(path, 422, "data and uri are required.");
        byte[] bytes = Base64.getMimeDecoder().decode(base64);
        if (bytes.length == 0) return fail(path, 422, "The image data is empty.");
        long fid = next("fid");
        String name = fid + "-" + uri.substring(uri.lastIndexOf('/') + 1).replaceAll("[^A-Za-z0-9._-]", "_");
        files.put(name, bytes);
        return doc(201, resource("file--image", new LinkedHashMap<>(Map.of("fid", fid, "uri", "public://" + name)), new LinkedHashMap<>()), null);
    }

    private Reply addPlace(Map<String, Object> data, String path) {
        Map<String, Object> a = new LinkedHashMap<>(attrs(data));
        if (!(a.get("name") instanceof String name) || name.isBlank()) return fail(path, 422, "name: This value should not be null.");
        return doc(201, resource("pos_request--pos_request", a, new LinkedHashMap<>(Map.of("uid", viewer.get("id")))), null);
    }

    private Reply file(String name) throws IOException {
        byte[] bytes = files.get(name);
        if (bytes == null && resources.values().stream().anyMatch(r -> ("public://" + name).equals(attrs(r).get("uri")))) {
            // Seed images have no bytes here. A one-colour square is made from the name once and
            // cached, in place of the real picture.
            bytes = placeholders.computeIfAbsent(name, LocalServer::placeholder);
        }
        if (bytes == null) return new Reply(404, "text/plain", bytes("Not found"), null);
        // The type is judged from the first byte alone: JPEG data starts with 0xFF, and anything
        // else is labelled PNG.
        return new Reply(200, bytes[0] == (byte) 0xFF ? "image/jpeg" : "image/png", bytes, null);
    }

    /** A square PNG of one colour, picked from the name, for seed images. */
    private static byte[] placeholder(String name) {
        BufferedImage image = new BufferedImage(120, 120, BufferedImage.TYPE_INT_RGB);
        int[] pixels = new int[120 * 120];
        Arrays.fill(pixels, 0x606060 + (name.hashCode() & 0x7F7F7F));
        image.setRGB(0, 0, 120, 120, pixels, 0, 120);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(image, "png", out);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return out.toByteArray();
    }

    // --- JSON:API documents

    private Map<String, Object> resource(String type, Map<String, Object> attributes, Map<String, Object> relationships) {
        Map<String, Object> r = new LinkedHashMap<>();
        r.put("type", type);
        r.put("id", UUID.randomUUID().toString());
        r.put("attributes", attributes);
        r.put("relationships", relationships);
        resources.put((String) r.get("id"), r);
        return r;
    }

    @SuppressWarnings("unchecked")
    private Reply doc(int status, Object data, String include) {
        List<Map<String, Object>> list = data instanceof List ? (List<Map<String, Object>>) data : List.of(map(data));
        Map<String, Map<String, Object>> included = new LinkedHashMap<>();
        for (String path : include == null ? new String[0] : include.split(",")) {
            List<Map<String, Object>> level = list;
            for (String field : path.split("\\.")) {
                List<Map<String, Object>> next = new ArrayList<>();
                for (Map<String, Object> r : level) for (String id : rels(r, field)) next.add(resources.get(id));
                next.forEach(r -> included.put((String) r.get("id"), r));
                level = next;
            }
        }
        list.forEach(r -> included.remove(r.get("id")));
        Map<String, Object> doc = new LinkedHashMap<>();
        doc.put("data", data instanceof List ? list.stream().map(this::out).collect(Collectors.toList()) : out(map(data)));
        doc.put("included", included.values().stream().map(this::out).collect(Collectors.toList()));
        return new Reply(status, JSON_API, bytes(JSON.toJson(doc)), null);
    }

    /** A stored resource as JSON:API sends it: uuid attribute, relationship linkage, image urls. */
    private Map<String, Object> out(Map<String, Object> r) {
        Map<String, Object> o = new LinkedHashMap<>(), a = new LinkedHashMap<>(attrs(r)), relationships = new LinkedHashMap<>();
        o.put("type", r.get("type"));
        o.put("id", r.get("id"));
        a.put("uuid", r.get("id"));
        if (r == viewer) a.put("mail", r.get("mail"));
        if ("file--image".equals(r.get("type"))) {
            a.put("url", url(r));
            // Both derivatives point at the unscaled original, whereas the backend's image styles
            // serve resized copies.
            o.put("meta", Map.of("derivatives", Map.of("app_thumbnail", url(r), "app_detail", url(r))));
        }
        o.put("attributes", a);
        map(r.get("relationships")).forEach((name, value) -> {
            List<Object> linkage = rels(r, name).stream()
                    .map(id -> (Object) Map.of("type", resources.get(id).get("type"), "id", id)).collect(Collectors.toList());
            relationships.put(name, Collections.singletonMap("data", value instanceof List ? linkage : linkage.isEmpty() ? null : linkage.get(0)));
        });
        o.put("relationships", relationships);
        return o;
    }

    /** The related ids of a stored resource, only those that exist. */
    private List<String> rels(Map<String, Object> r, String name) {
        Object value = map(r.get("relationships")).get(name);
        List<?> ids = value instanceof List ? (List<?>) value : value == null ? List.of() : List.of(value);
        return ids.stream().map(String::valueOf).filter(resources::containsKey).collect(Collectors.toList());
    }

    /** Relationships of a request's resource object as stored: an id, a list of ids or null. */
    private static Map<String, Object> compact(Map<String, Object> data) {
        Map<String, Object> relationships = new LinkedHashMap<>();
        map(data.get("relationships")).forEach((name, value) -> {
            Object linkage = map(value).get("data");
            relationships.put(name, linkage instanceof List ? ((List<?>) linkage).stream().map(l -> map(l).get("id")).collect(Collectors.toList())
                    : linkage == null ? null : map(linkage).get("id"));
        });
        return relationships;
    }

    private static String url(Map<String, Object> image) {
        return FILES + String.valueOf(attrs(image).get("uri")).replace("public://", "");
    }

    private Map<String, Object> node(Object nid) {
        return ofType("node--pos").stream().filter(n -> String.valueOf(attrs(n).get("nid")).equals(String.valueOf(nid))).findFirst().orElse(null);
    }

    private long next(String key) {
        return resources.values().stream().mapToLong(r -> attrs(r).get(key) instanceof Long n ? n : 0).max().orElse(0) + 1;
    }

    private double km(double[] from, Map<String, Object> pos) {
        double[] to = latLng((String) attrs(pos).get("field_pos_latlong"));
        double lat = Math.toRadians(to[0] - from[0]), lng = Math.toRadians(to[1] - from[1]);
        double h = Math.pow(Math.sin(lat / 2), 2) + Math.cos(Math.toRadians(from[0])) * Math.cos(Math.toRadians(to[0])) * Math.pow(Math.sin(lng / 2), 2);
        return 12742 * Math.asin(Math.sqrt(h));
    }

    // --- Replies and parsing

    private static Reply json(int status, Object body) {
        return new Reply(status, "application/json", bytes(JSON.toJson(body)), null);
    }

    private static Reply oauthError(String error, String message) {
        return json(400, Map.of("error", error, "message", message));
    }

    /** An error body that ApiError reads: JSON:API errors under /jsonapi/, else a message. */
    private static Reply fail(String path, int status, String message) {
        if (!path.contains("/jsonapi/")) return json(status, Map.of("message", message));
        Map<String, Object> error = Map.of("status", String.valueOf(status), "detail", message);
        return new Reply(status, JSON_API, bytes(JSON.toJson(Map.of("errors", List.of(error)))), null);
    }

    private static Map<String, Object> read(String body) throws IOException {
        return map(norm(JSON.fromJson(body)));
    }

    private static Map<String, Object> data(String body) throws IOException {
        return map(read(body).get("data"));
    }

    /** The first value of a field sent as [{"value": …}], or null. */
    private static String value(Map<String, Object> body, String key) {
        List<?> list = (List<?>) body.get(key);
        Object value = list == null || list.isEmpty() ? null : map(list.get(0)).get("value");
        return value == null ? null : value.toString();
    }

    private static Map<String, List<String>> params(String raw) {
        Map<String, List<String>> params = new LinkedHashMap<>();
        if (raw != null && !raw.isEmpty()) {
            for (String pair : raw.split("&")) {
                String[] kv = pair.split("=", 2);
                params.computeIfAbsent(decode(kv[0]), k -> new ArrayList<>()).add(kv.length > 1 ? decode(kv[1]) : "");
            }
        }
        return params;
    }

    private static String first(Map<String, List<String>> params, String key) {
        List<String> values = params.get(key);
        return values == null ? null : values.get(0);
    }

    /** JSON numbers without a fraction become Long, so ids and times are written as integers. */
    private static Object norm(Object value) {
        if (value instanceof Double d && d == Math.rint(d) && !d.isInfinite()) return d.longValue();
        if (value instanceof Map<?, ?> m) {
            Map<String, Object> copy = new LinkedHashMap<>();
            m.forEach((k, v) -> copy.put((String) k, norm(v)));
            return copy;
        }
        if (value instanceof List<?> l) return l.stream().map(LocalServer::norm).collect(Collectors.toCollection(ArrayList::new));
        return value;
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> map(Object value) {
        return value instanceof Map ? (Map<String, Object>) value : new LinkedHashMap<>();
    }

    private static Map<String, Object> attrs(Map<String, Object> r) {
        return map(r.get("attributes"));
    }

    private static double number(Object value) {
        return value instanceof Number n ? n.doubleValue() : 0;
    }

    private static int integer(String value, int fallback) {
        return value == null || value.isEmpty() ? fallback : Integer.parseInt(value);
    }

    private static double[] latLng(String value) {
        String[] parts = value.split(",");
        return new double[]{Double.parseDouble(parts[0].trim()), Double.parseDouble(parts[1].trim())};
    }

    private static String uuid(String name) {
        return UUID.nameUUIDFromBytes(name.getBytes(StandardCharsets.UTF_8)).toString();
    }

    private static String decode(String value) {
        return URLDecoder.decode(value, StandardCharsets.UTF_8);
    }

    private static String escape(String value) {
        return value == null ? "" : value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private static byte[] bytes(String text) {
        return text.getBytes(StandardCharsets.UTF_8);
    }
}
