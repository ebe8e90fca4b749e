/*
 * Stand-in for the radio's own server, which does not exist here: a small HTTP server on 127.0.0.1
 * that answers what ApiFactory.GeneralService asks and serves both streams, computed from the
 * request and from its data in stubs/server/data. Tests and the start command run it; it is no
 * part of the app.
 */
package ru.meldatro.radio.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.LocalTime;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;

/**
 * Loads radio.json once, then serves on a free loopback port with a cached thread pool, with one
 * handler routing by path. Each request is logged first, then its query and form-body parameters
 * are merged with body values overriding, and while failing is set the answer is 503. The JSON
 * routes page news newest-first below lastid and pick the current track from the second of the day
 * (or the time field) modulo the playlist's total seconds. They also record likes per device,
 * rewrite banner and picture names into URLs on the request's Host, and compare userversion with
 * currentVersion; a JSONException or RuntimeException becomes 400. The two stream paths send
 * 2048-byte chunks every 50 ms until stop clears mRunning or the client disconnects, and the
 * recorded requests, stream headers, likes and last tags are exposed for reading.
 */
public class RadioServer implements HttpHandler {

    public static final File DATA_DIR = new File("stubs/server/data");

    private final JSONObject mData;
    private final HttpServer mServer;
    /** While set, the server is down: every request gets 503. */
    public volatile boolean failing;
    /** The time of day that picks the current track; null follows the clock. */
    public volatile LocalTime time;
    /** The app version that the version check calls current. */
    public volatile String currentVersion;
    /** Likes by device id, then by "artist - track": 1 for a like, 0 for a dislike. */
    private final Map<String, Map<String, Integer>> mLikes = new ConcurrentHashMap<>();
    /** "METHOD path" of every request, and "path Referer User-Agent" of every stream request. */
    private final List<String> mRequests = new CopyOnWriteArrayList<>();
    private final List<String> mStreamRequests = new CopyOnWriteArrayList<>();
    private volatile JSONObject mLastTags;
    private volatile boolean mRunning = true;

    public RadioServer() throws IOException, JSONException {
        mData = new JSONObject(new String(Files.readAllBytes(new File(DATA_DIR, "radio.json").toPath()), StandardCharsets.UTF_8));
        currentVersion = mData.getString("version");
        mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        mServer.createContext("/", this);
        mServer.setExecutor(Executors.newCachedThreadPool());
        mServer.start();
    }

    public String getUrl() {
        return "http://127.0.0.1:" + mServer.getAddress().getPort() + "/";
    }

    /** Points ApiFactory and RadioPlayer at this server through their settings. */
    public void pointAppHere() {
        System.setProperty("radio.api.url", getUrl());
        System.setProperty("radio.stream128.url", getUrl() + "stream128app.mp3?radiostatistica=android");
        System.setProperty("radio.stream64.url", getUrl() + "stream64.aacp");
    }

    public void stop() {
        mRunning = false;
        mServer.stop(0);
    }

    public Map<String, Integer> likesOf(String deviceId) {
        Map<String, Integer> likes = mLikes.get(deviceId);
        return likes == null ? Collections.<String, Integer>emptyMap() : likes;
    }

    public List<String> requests() {
        return mRequests;
    }

    public List<String> streamRequests() {
        return mStreamRequests;
    }

    /** The tags of the last gettags2 answer. */
    public JSONObject lastTags() {
        return mLastTags;
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        mRequests.add(exchange.getRequestMethod() + " " + path);
        Map<String, String> params = parse(exchange.getRequestURI().getRawQuery());
        params.putAll(parse(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
        String base = "http://" + exchange.getRequestHeaders().getFirst("Host") + "/";
        if (failing) {
            send(exchange, 503, "text/plain", "down".getBytes(StandardCharsets.UTF_8));
            return;
        }
        try {
            switch (path) {
                case "/getnews/":
                    respond(exchange, 200, news(params.get("lastid")));
                    break;
                case "/gettags2/":
                    mLastTags = currentTags(base);
                    respond(exchange, 200, mLastTags);
                    break;
                case "/likes":
                    mLikes.computeIfAbsent(params.get("deviceid"), device -> new ConcurrentHashMap<>())
                            .put(params.get("artist") + " - " + params.get("track"), Integer.parseInt(params.get("like")));
                    respond(exchange, 200, new JSONObject().put("result", "ok"));
                    break;
                case "/getbanners/":
                    respond(exchange, 200, banners(base));
                    break;
                case "/getversion/":
                    respond(exchange, 200, new JSONObject().put("actual", currentVersion.equals(params.get("userversion")) ? 1 : 0));
                    break;
                case "/stream128app.mp3":
                case "/stream64.aacp":
                    stream(exchange, path);
                    break;
                default:
                    File picture = new File(DATA_DIR, path.substring(1));
                    if (path.startsWith("/pictures/") && picture.isFile()) {
                        send(exchange, 200, "image/png", Files.readAllBytes(picture.toPath()));
                    } else {
                        send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
                    }
            }
        } catch (JSONException | RuntimeException e) {
            send(exchange, 400, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    /** Newest first, a page at a time; lastid asks for the page after that item. */
    private JSONObject news(String lastId) throws JSONException {
        List<JSONObject> items = new ArrayList<>();
        JSONArray all = mData.getJSONArray("news");
        for (int i = 0; i < all.length(); i++) {
            JSONObject item = all.getJSONObject(i);
            if (lastId == null || item.getLong("id") < Long.parseLong(lastId)) {
                items.add(item);
            }
        }
        Collections.sort(items, (a, b) -> Long.compare(b.optLong("id"), a.optLong("id")));
        int pageSize = mData.getInt("news_page_size");
        JSONArray page = new JSONArray();
        for (JSONObject item : items.subList(0, Math.min(pageSize, items.size()))) {
            page.put(item);
        }
        return new JSONObject().put("has_more", items.size() > pageSize).put("news", page);
    }

    /** The playlist plays round the clock from midnight, each track for its seconds. */
    private JSONObject currentTags(String base) throws JSONException {
        JSONArray playlist = mData.getJSONArray("playlist");
        int total = 0;
        for (int i = 0; i < playlist.length(); i++) {
            total += playlist.getJSONObject(i).getInt("seconds");
        }
        int second = (time == null ? LocalTime.now() : time).toSecondOfDay() % total;
        JSONObject entry = playlist.getJSONObject(0);
        for (int i = 0; i < playlist.length(); i++) {
            entry = playlist.getJSONObject(i);
            second -= entry.getInt("seconds");
            if (second < 0) {
                break;
            }
        }
        JSONObject tags = new JSONObject(entry.toString());
        tags.remove("seconds");
        for (String picture : new String[] {"cover", "photo"}) {
            if (tags.has(picture)) {
                tags.put(picture, base + "pictures/" + tags.getString(picture));
            }
        }
        return tags;
    }

    private JSONObject banners(String base) throws JSONException {
        JSONArray banners = new JSONArray(mData.getJSONArray("banners").toString());
        for (int i = 0; i < banners.length(); i++) {
            JSONObject banner = banners.getJSONObject(i);
            banner.put("bpic", base + "pictures/" + banner.getString("bpic"));
        }
        return new JSONObject().put("banners", banners);
    }

    /** A steady byte stream, about 40 kB a second, until the listener hangs up. */
    private void stream(HttpExchange exchange, String path) throws IOException {
        mStreamRequests.add(path + " " + exchange.getRequestHeaders().getFirst("Referer")
                + " " + exchange.getRequestHeaders().getFirst("User-Agent"));
        exchange.getResponseHeaders().set("Content-Type", path.endsWith(".mp3") ? "audio/mpeg" : "audio/aacp");
        exchange.sendResponseHeaders(200, 0);
        byte[] chunk = new byte[2048];
        try (OutputStream out = exchange.getResponseBody()) {
            for (int n = 0; mRunning; n++) {
                chunk[n % chunk.length] = (byte) n;
                out.write(chunk);
                out.flush();
                Thread.sleep(50);
            }
        } catch (IOException | InterruptedException hungUp) {
            // the listener went away
        }
    }

    private static void respond(HttpExchange exchange, int code, JSONObject body) throws IOException {
        send(exchange, code, "application/json; charset=utf-8", body.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int code, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static Map<String, String> parse(String form) {
        Map<String, String> params = new HashMap<>();
        if (form != null && !form.isEmpty()) {
            for (String pair : form.split("&")) {
                int eq = pair.indexOf('=');
                String name = eq < 0 ? pair : pair.substring(0, eq);
                String value = eq < 0 ? "" : pair.substring(eq + 1);
                params.put(URLDecoder.decode(name, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
            }
        }
        return params;
    }
}
