/*
 * Stand-in for the app's API server, for running and testing the app off the network: a small
 * HTTP server on 127.0.0.1 that answers the app's GET endpoints with JSON computed per request
 * from stubs/api-data.json, and serves the placeholder images in stubs/api-images/.
 *
 * Endpoints:
 *   /mainpage                                    main collections with their subList, and banners
 *   /collection                                  main collections
 *   /collection/{tid}                            sub-collections of a main collection, or the
 *                                                pictures of a sub-collection; unknown tid: 404
 *   /hot?num=N                                   the N most used tags (default 10)
 *   /searchresource/{word}/page/{p}/amount/{n}   pictures whose tags or sub-collection title
 *                                                contain the word, page p of n per page
 *   /img/...                                     picture, thumbnail, cover and banner images
 *   /page/{name}                                 the small web pages named in the data file
 * Anything else answers 404. While setDown(true) is in effect every request answers 500.
 *
 * Image and page URLs in the replies are built from the Host header of the request, so the JSON
 * holds no fixed host.
 */
package cn.garlania.kichikumoji.stub;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ApiServer {

    /**
     * Directory holding api-data.json and api-images/. Relative paths are resolved against the
     * working directory, which is the project directory under Maven.
     */
    public static final String STUB_DIR_PROPERTY = "apistub.dir";
    private static final String DEFAULT_STUB_DIR = "stubs";

    private static final String JSON_TYPE = "application/json; charset=utf-8";
    private static final int DEFAULT_HOT_NUM = 10;

    private final HttpServer server;
    private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    private final Data data;

    private final Map<Integer, Main> mains = new HashMap<>();
    private final Map<Integer, Sub> subs = new HashMap<>();
    // Image path, e.g. "/img/pic/1003.gif", to the file in api-images/ that it serves.
    private final Map<String, String> imageFiles = new HashMap<>();
    private final Map<String, byte[]> imageBytes = new HashMap<>();

    private final Map<String, Integer> counts = new ConcurrentHashMap<>();
    private volatile boolean down;

    /**
     * Starts a server on 127.0.0.1 with the data in the directory named by the system property
     * apistub.dir, or "stubs". Port 0 picks a free port.
     */
    public static ApiServer start(int port) throws IOException {
        return start(port, Paths.get(System.getProperty(STUB_DIR_PROPERTY, DEFAULT_STUB_DIR)));
    }

    public static ApiServer start(int port, Path stubDir) throws IOException {
        ApiServer apiServer = new ApiServer(port, stubDir);
        apiServer.server.start();
        return apiServer;
    }

    private ApiServer(int port, Path stubDir) throws IOException {
        try (Reader reader = Files.newBufferedReader(stubDir.resolve("api-data.json"), StandardCharsets.UTF_8)) {
            data = gson.fromJson(reader, Data.class);
        }
        index();
        for (String file : new ArrayList<>(imageFiles.values())) {
            if (!imageBytes.containsKey(file)) {
                imageBytes.put(file, Files.readAllBytes(stubDir.resolve("api-images").resolve(file)));
            }
        }
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
    }

    /** For example "http://127.0.0.1:41234", without a trailing slash. */
    public String getBaseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /** While down, every request answers HTTP 500 (it is still counted). */
    public void setDown(boolean down) {
        this.down = down;
    }

    /**
     * Number of requests so far whose path starts with pathPrefix, e.g. "/mainpage" or
     * "/searchresource/". Paths are compared with percent escapes decoded ('+' stays '+').
     */
    public int requestCount(String pathPrefix) {
        int sum = 0;
        for (Map.Entry<String, Integer> entry : counts.entrySet()) {
            if (entry.getKey().startsWith(pathPrefix)) {
                sum += entry.getValue();
            }
        }
        return sum;
    }

    // ---- data ----

    /** Fills the lookup maps, derives parent ids and checks the data. */
    private void index() throws IOException {
        for (Main main : data.collections) {
            main.parentId = "0";
            addCollection(main);
            mains.put(main.tid, main);
            for (Sub sub : main.subs) {
                sub.parentId = String.valueOf(main.tid);
                addCollection(sub);
                subs.put(sub.tid, sub);
                if (sub.banner) {
                    imageFiles.put(subBannerPath(sub), "banner.png");
                }
                for (Pic pic : sub.pictures) {
                    if (!pic.type.equals("png") && !pic.type.equals("gif")) {
                        throw new IOException("picture " + pic.eid + " has type " + pic.type);
                    }
                    if (imageFiles.put(picPath(pic), "pic." + pic.type) != null) {
                        throw new IOException("duplicate eid " + pic.eid);
                    }
                    imageFiles.put(thumbPath(pic), "pic.png");
                }
            }
        }
        for (Banner banner : data.banners) {
            if (banner.collection != null && !subs.containsKey(banner.collection)) {
                throw new IOException("banner " + banner.bid + " names unknown sub-collection " + banner.collection);
            }
            imageFiles.put(bannerPath(banner), "banner.png");
        }
    }

    private void addCollection(CollectionData collection) throws IOException {
        if (mains.containsKey(collection.tid) || subs.containsKey(collection.tid)) {
            throw new IOException("duplicate tid " + collection.tid);
        }
        imageFiles.put(coverPath(collection), "pic.png");
    }

    private static String picPath(Pic pic) {
        return "/img/pic/" + pic.eid + "." + pic.type;
    }

    private static String thumbPath(Pic pic) {
        return "/img/thumb/" + pic.eid + ".png";
    }

    private static String coverPath(CollectionData collection) {
        return "/img/cover/" + collection.tid + ".png";
    }

    private static String subBannerPath(Sub sub) {
        return "/img/subbanner/" + sub.tid + ".png";
    }

    private static String bannerPath(Banner banner) {
        return "/img/banner/" + banner.bid + ".png";
    }

    // ---- requests ----

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            counts.merge(path, 1, Integer::sum);
            if (down) {
                sendText(ex, 500, "server is down");
            } else if (!ex.getRequestMethod().equals("GET")) {
                sendText(ex, 405, "only GET");
            } else {
                route(ex, ex.getRequestURI().getRawPath());
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            sendText(ex, 500, "error: " + e);
        } finally {
            ex.close();
        }
    }

    private void route(HttpExchange ex, String rawPath) throws IOException {
        String base = baseOf(ex);
        String[] parts = rawPath.split("/", -1);
        if (rawPath.equals("/mainpage")) {
            sendJson(ex, mainpage(base));
        } else if (rawPath.equals("/collection")) {
            sendJson(ex, collectionList(base));
        } else if (parts.length == 3 && parts[1].equals("collection")) {
            JsonObject reply = collectionItem(base, parts[2]);
            if (reply == null) {
                sendText(ex, 404, "no collection " + parts[2]);
            } else {
                sendJson(ex, reply);
            }
        } else if (rawPath.equals("/hot")) {
            int num = hotNum(ex.getRequestURI().getRawQuery());
            if (num < 0) {
                sendText(ex, 400, "num must be a number 0 or above");
            } else {
                sendJson(ex, hot(num));
            }
        } else if (parts.length == 7 && parts[1].equals("searchresource")
                && parts[3].equals("page") && parts[5].equals("amount")) {
            int page = positive(parts[4]);
            int amount = positive(parts[6]);
            String word;
            try {
                word = URLDecoder.decode(parts[2], "UTF-8");
            } catch (IllegalArgumentException e) {
                word = null;
            }
            if (page < 1 || amount < 1 || word == null) {
                sendText(ex, 400, "bad search request");
            } else {
                sendJson(ex, search(base, word, page, amount));
            }
        } else if (imageFiles.containsKey(rawPath)) {
            String file = imageFiles.get(rawPath);
            String type = file.endsWith(".gif") ? "image/gif" : "image/png";
            send(ex, 200, type, imageBytes.get(file));
        } else if (parts.length == 3 && parts[1].equals("page") && data.pages.containsKey(parts[2])) {
            sendPage(ex, data.pages.get(parts[2]));
        } else {
            sendText(ex, 404, "not found");
        }
    }

    /** The address the client used, so the links it gets back reach this server. */
    private String baseOf(HttpExchange ex) {
        String host = ex.getRequestHeaders().getFirst("Host");
        return host == null || host.isEmpty() ? getBaseUrl() : "http://" + host;
    }

    // ---- replies ----

    private JsonObject mainpage(String base) {
        JsonArray list = new JsonArray();
        for (Main main : data.collections) {
            JsonObject item = collectionJson(base, main);
            JsonArray subList = new JsonArray();
            for (Sub sub : main.subs) {
                subList.add(collectionJson(base, sub));
            }
            item.add("subList", subList);
            list.add(item);
        }
        JsonArray baList = new JsonArray();
        for (Banner banner : data.banners) {
            JsonObject item = new JsonObject();
            item.addProperty("bid", banner.bid);
            item.addProperty("link", base + bannerPath(banner));
            if (banner.url != null) {
                item.addProperty("url", banner.url.startsWith("/") ? base + banner.url : banner.url);
            }
            if (banner.collection != null) {
                item.add("collection", collectionJson(base, subs.get(banner.collection)));
            }
            baList.add(item);
        }
        JsonObject reply = new JsonObject();
        reply.addProperty("Count", list.size());
        reply.add("List", list);
        reply.add("baList", baList);
        return reply;
    }

    private JsonObject collectionList(String base) {
        JsonArray list = new JsonArray();
        for (Main main : data.collections) {
            list.add(collectionJson(base, main));
        }
        JsonObject reply = new JsonObject();
        reply.addProperty("Count", list.size());
        reply.add("List", list);
        return reply;
    }

    /** Null when tid names no collection. */
    private JsonObject collectionItem(String base, String tid) {
        int id = positive(tid);
        JsonObject reply = new JsonObject();
        reply.addProperty("requestID", String.valueOf(id));
        if (mains.containsKey(id)) {
            JsonArray list = new JsonArray();
            for (Sub sub : mains.get(id).subs) {
                list.add(collectionJson(base, sub));
            }
            reply.addProperty("Count", list.size());
            reply.add("subcollection", list);
        } else if (subs.containsKey(id)) {
            Sub sub = subs.get(id);
            JsonArray list = new JsonArray();
            for (Pic pic : sub.pictures) {
                list.add(pictureJson(base, pic));
            }
            reply.addProperty("Count", list.size());
            reply.addProperty("bannerLink", sub.banner ? base + subBannerPath(sub) : "");
            reply.add("picList", list);
        } else {
            return null;
        }
        return reply;
    }

    private JsonObject hot(int num) {
        Map<String, Integer> uses = new HashMap<>();
        for (Main main : data.collections) {
            for (Sub sub : main.subs) {
                for (Pic pic : sub.pictures) {
                    for (String tag : pic.tags) {
                        uses.merge(tag, 1, Integer::sum);
                    }
                }
            }
        }
        List<String> tags = new ArrayList<>(uses.keySet());
        // Most used first; equal counts in name order.
        tags.sort((a, b) -> uses.get(a).equals(uses.get(b)) ? a.compareTo(b) : uses.get(b) - uses.get(a));
        JsonArray list = new JsonArray();
        for (String tag : tags.subList(0, Math.min(num, tags.size()))) {
            JsonObject item = new JsonObject();
            item.addProperty("content", tag);
            list.add(item);
        }
        JsonObject reply = new JsonObject();
        reply.addProperty("Count", list.size());
        reply.add("hotTagList", list);
        return reply;
    }

    private JsonObject search(String base, String word, int page, int amount) {
        String needle = word.toLowerCase(Locale.ROOT);
        List<Pic> found = new ArrayList<>();
        for (Main main : data.collections) {
            for (Sub sub : main.subs) {
                boolean titleMatches = sub.title.toLowerCase(Locale.ROOT).contains(needle);
                for (Pic pic : sub.pictures) {
                    if (titleMatches || tagsContain(pic, needle)) {
                        found.add(pic);
                    }
                }
            }
        }
        long from = (long) (page - 1) * amount;
        JsonArray piclist = new JsonArray();
        for (long i = from; i < found.size() && i < from + amount; i++) {
            piclist.add(pictureJson(base, found.get((int) i)));
        }
        JsonObject reply = new JsonObject();
        reply.addProperty("totalCount", String.valueOf(found.size()));
        reply.addProperty("count", piclist.size());
        reply.add("piclist", piclist);
        return reply;
    }

    private static boolean tagsContain(Pic pic, String needle) {
        for (String tag : pic.tags) {
            if (tag.toLowerCase(Locale.ROOT).contains(needle)) {
                return true;
            }
        }
        return false;
    }

    private static JsonObject collectionJson(String base, CollectionData collection) {
        JsonObject item = new JsonObject();
        item.addProperty("tid", collection.tid);
        item.addProperty("parent_id", collection.parentId);
        item.addProperty("thumlink", base + coverPath(collection));
        item.addProperty("title", collection.title);
        item.addProperty("content", collection.content);
        item.addProperty("update_time", collection.update_time);
        return item;
    }

    private static JsonObject pictureJson(String base, Pic pic) {
        JsonObject item = new JsonObject();
        item.addProperty("eid", pic.eid);
        item.addProperty("type", pic.type);
        item.addProperty("link", base + picPath(pic));
        item.addProperty("thumlink", base + thumbPath(pic));
        item.addProperty("update_time", pic.update_time);
        return item;
    }

    // ---- helpers ----

    /** The num parameter of /hot, DEFAULT_HOT_NUM when absent, -1 when not a number 0 or above. */
    private static int hotNum(String rawQuery) {
        if (rawQuery == null) {
            return DEFAULT_HOT_NUM;
        }
        for (String param : rawQuery.split("&")) {
            if (param.startsWith("num=")) {
                try {
                    return Math.max(-1, Integer.parseInt(param.substring(4)));
                } catch (NumberFormatException e) {
                    return -1;
                }
            }
        }
        return DEFAULT_HOT_NUM;
    }

    /** The number in text when it is a whole number above 0, otherwise -1. */
    private static int positive(String text) {
        try {
            int n = Integer.parseInt(text);
            return n > 0 ? n : -1;
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    private void sendJson(HttpExchange ex, JsonElement reply) throws IOException {
        send(ex, 200, JSON_TYPE, gson.toJson(reply).getBytes(StandardCharsets.UTF_8));
    }

    private static void sendText(HttpExchange ex, int code, String text) throws IOException {
        send(ex, code, "text/plain; charset=utf-8", text.getBytes(StandardCharsets.UTF_8));
    }

    private static void sendPage(HttpExchange ex, Page page) throws IOException {
        String html = "<!DOCTYPE html>\n<html><head><meta charset=\"utf-8\"><title>" + escape(page.title)
                + "</title></head>\n<body><h1>" + escape(page.title) + "</h1><p>" + escape(page.text)
                + "</p></body></html>\n";
        send(ex, 200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    // ---- the shape of api-data.json ----

    private static class Data {
        List<Banner> banners;
        Map<String, Page> pages = new LinkedHashMap<>();
        List<Main> collections;
    }

    /** A main collection or a sub-collection. */
    private static class CollectionData {
        int tid;
        String title;
        String content;
        String update_time;
        transient String parentId;
    }

    private static class Main extends CollectionData {
        List<Sub> subs;
    }

    private static class Sub extends CollectionData {
        boolean banner;
        List<Pic> pictures;
    }

    private static class Pic {
        int eid;
        String type;
        List<String> tags;
        String update_time;
    }

    private static class Banner {
        int bid;
        String url;
        Integer collection;
    }

    private static class Page {
        String title;
        String text;
    }

    // ---- running by hand ----

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        ApiServer apiServer = start(port);
        System.out.println(apiServer.getBaseUrl());
    }
}
