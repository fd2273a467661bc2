/*
 * Stand-in for the app's content server (the "/index.php?s=/api/..." routes it calls, and the
 * image, video and apk files its answers point to). It serves stubs/server/data: content.json and
 * the placeholder files under files/. Every answer is computed from that data and the request.
 */
package com.velvitix.mzkk.server;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ContentServer {
    /** Section ids of category/index, as the Find screen tells them apart. */
    private static final String SECTION_TAGS = "10001";
    private static final String SECTION_MOTES = "10002";
    private static final String SECTION_STREETS = "10003";

    private final HttpServer server;
    private final File dataDir;
    private final JsonObject data;

    private ContentServer(int port, File dataDir) throws IOException {
        this.dataDir = dataDir;
        try (Reader reader = new InputStreamReader(
                Files.newInputStream(new File(dataDir, "content.json").toPath()), StandardCharsets.UTF_8)) {
            data = new Gson().fromJson(reader, JsonObject.class);
        }
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                answer(exchange);
            }
        });
    }

    /**
     * Starts a server on 127.0.0.1 (port 0 picks a free one) over the data directory named by the
     * system property "server.data" (default stubs/server/data, relative to the working directory).
     */
    public static ContentServer start(int port) throws IOException {
        ContentServer contentServer = new ContentServer(port,
                new File(System.getProperty("server.data", "stubs/server/data")));
        contentServer.server.start();
        return contentServer;
    }

    /** The data every answer is computed from; a test may change it, as another data file would. */
    public JsonObject getData() {
        return data;
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws IOException {
        ContentServer contentServer = start(Integer.parseInt(System.getProperty("server.port", "8080")));
        System.out.println("Content server on http://127.0.0.1:" + contentServer.getPort());
    }

    private void answer(HttpExchange exchange) throws IOException {
        System.out.println(exchange.getRequestMethod() + " " + exchange.getRequestURI());
        String path = exchange.getRequestURI().getPath();
        if (path.startsWith("/files/")) {
            File file = new File(dataDir, path.substring(1));
            if (!file.isFile()) {
                send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            } else {
                send(exchange, 200, contentType(file.getName()), Files.readAllBytes(file.toPath()));
            }
            return;
        }
        JsonObject body;
        if ("/index.php".equals(path)) {
            // The address the request came to is the base of every address in the answer.
            String host = "http://" + exchange.getRequestHeaders().getFirst("Host");
            body = api(query(exchange.getRequestURI().getRawQuery()), host);
        } else {
            body = error("未知地址");
        }
        send(exchange, 200, "application/json; charset=utf-8", body.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] bytes) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static String contentType(String name) {
        if (name.endsWith(".png")) return "image/png";
        if (name.endsWith(".mp4")) return "video/mp4";
        if (name.endsWith(".apk")) return "application/vnd.android.package-archive";
        return "application/octet-stream";
    }

    /** Decodes "a=1&b=x" into a map; "s=/api/goods/lists" keeps its slashes. */
    private static Map<String, String> query(String raw) throws IOException {
        Map<String, String> params = new HashMap<>();
        if (raw == null) return params;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            params.put(URLDecoder.decode(key, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
        }
        return params;
    }

    private JsonObject api(Map<String, String> q, String host) {
        String route = q.containsKey("s") ? q.get("s").replaceFirst("^/?api/", "") : "";
        switch (route) {
            case "version/check":
                return versionCheck(host);
            case "index/config": {
                JsonObject values = new JsonObject();
                values.add("values", data.get("config"));
                return ok(values);
            }
            case "goods/choose": {
                List<JsonObject> list = new ArrayList<>();
                for (JsonObject g : goods()) {
                    if (g.get("choice").getAsInt() == 1) list.add(g);
                }
                return goodsPage(list, q, host, false, false);
            }
            case "goods/hots": {
                List<JsonObject> list = goods();
                list.sort(new Comparator<JsonObject>() {
                    @Override
                    public int compare(JsonObject a, JsonObject b) {
                        return b.get("hot").getAsInt() - a.get("hot").getAsInt();
                    }
                });
                return goodsPage(list, q, host, false, false);
            }
            case "goods/news":
                return goodsPage(newestFirst(goods()), q, host, false, false);
            case "goods/streets": {
                List<JsonObject> list = new ArrayList<>();
                for (JsonObject g : goods()) {
                    if (g.has("street_id")) list.add(g);
                }
                return goodsPage(newestFirst(list), q, host, true, false);
            }
            case "goods/lists":
                return goodsPage(newestFirst(filter(q)), q, host, true, false);
            case "goods/video": {
                List<JsonObject> list = new ArrayList<>();
                for (JsonObject g : goods()) {
                    if (g.has("goods_video")) list.add(g);
                }
                return goodsPage(newestFirst(list), q, host, false, true);
            }
            case "goods/detail":
                return detail(q, host);
            case "category/index":
                return categoryIndex(host);
            case "category/taglist":
                return albumPage("tags", "category_tag_id", q, host);
            case "category/motelist":
                return albumPage("motes", "mote_id", q, host);
            case "app/lists":
                return appPage(q, host);
            default:
                return error("未知接口: " + route);
        }
    }

    private JsonObject versionCheck(String host) {
        JsonObject version = data.getAsJsonObject("version");
        JsonObject info = new JsonObject();
        info.addProperty("version_code", version.get("version_code").getAsString());
        info.addProperty("info", version.get("info").getAsString());
        info.addProperty("status", version.get("status").getAsString());
        info.add("file", image(host, version.get("file").getAsString(), false));
        info.addProperty("version_host", host);
        JsonArray list = new JsonArray();
        list.add(info);
        JsonObject result = new JsonObject();
        result.add("list", list);
        return ok(result);
    }

    /** goods/lists: the goods of a tag, a model, a street, or whose name holds the search text. */
    private List<JsonObject> filter(Map<String, String> q) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject g : goods()) {
            if (q.containsKey("category_tag_id") && !hasTag(g, q.get("category_tag_id"))) continue;
            if (q.containsKey("mote_id") && !q.get("mote_id").equals(g.get("mote_id").getAsString())) continue;
            if (q.containsKey("street_id") && !(g.has("street_id") && q.get("street_id").equals(g.get("street_id").getAsString()))) continue;
            if (q.containsKey("search") && !g.get("goods_name").getAsString().contains(q.get("search"))) continue;
            list.add(g);
        }
        return list;
    }

    private static boolean hasTag(JsonObject g, String tagId) {
        for (JsonElement id : g.getAsJsonArray("category_tag_ids")) {
            if (id.getAsString().equals(tagId)) return true;
        }
        return false;
    }

    /**
     * A page of goods with the models of that page in "motes" (the home feeds join them by
     * mote_id). Street lists and goods/lists also carry each goods' model and image list inline.
     * The video list gives goods_image plain and goods_video Base64-encoded.
     */
    private JsonObject goodsPage(List<JsonObject> all, Map<String, String> q, String host, boolean inline, boolean video) {
        List<JsonObject> slice = new ArrayList<>();
        JsonObject list = page(all, q, slice);
        JsonArray items = new JsonArray();
        Map<String, JsonObject> motes = new LinkedHashMap<>();
        for (JsonObject g : slice) {
            JsonObject item = goodsItem(g, host, video);
            JsonObject mote = mote(g.get("mote_id").getAsString(), host);
            if (mote != null) motes.put(g.get("mote_id").getAsString(), mote);
            if (inline) {
                if (mote != null) item.add("mote", mote);
                JsonArray images = new JsonArray();
                for (JsonElement name : g.getAsJsonArray("images")) {
                    images.add(image(host, name.getAsString(), true));
                }
                item.add("image", images);
            }
            items.add(item);
        }
        list.add("data", items);
        JsonObject result = new JsonObject();
        result.add("list", list);
        JsonArray moteArray = new JsonArray();
        for (JsonObject mote : motes.values()) moteArray.add(mote);
        result.add("motes", moteArray);
        return ok(result);
    }

    private JsonObject goodsItem(JsonObject g, String host, boolean video) {
        JsonObject item = new JsonObject();
        JsonArray images = g.getAsJsonArray("images");
        String cover = url(host, images.get(0).getAsString());
        item.addProperty("goods_id", g.get("goods_id").getAsString());
        item.addProperty("goods_name", g.get("goods_name").getAsString());
        item.addProperty("goods_image", video ? cover : base64(cover));
        item.addProperty("image_count", String.valueOf(images.size()));
        item.addProperty("create_time", g.get("create_time").getAsString());
        item.addProperty("mote_id", g.get("mote_id").getAsString());
        if (video) item.addProperty("goods_video", base64(url(host, g.get("goods_video").getAsString())));
        if (g.has("street_id")) {
            JsonObject street = find("streets", "street_id", g.get("street_id").getAsString());
            JsonObject s = new JsonObject();
            s.addProperty("street_id", street.get("street_id").getAsString());
            s.addProperty("name", street.get("name").getAsString());
            s.add("image", image(host, street.get("image").getAsString(), true));
            item.add("street", s);
        }
        return item;
    }

    /** goods/detail: the goods' images, the HD files ("x_hd.png" beside "x.png") when isHd is 1. */
    private JsonObject detail(Map<String, String> q, String host) {
        JsonObject g = find("goods", "goods_id", q.get("goods_id"));
        if (g == null) return error("商品不存在");
        boolean hd = "1".equals(q.get("isHd"));
        JsonArray images = new JsonArray();
        for (JsonElement name : g.getAsJsonArray("images")) {
            String file = name.getAsString();
            images.add(image(host, hd ? file.replace(".png", "_hd.png") : file, true));
        }
        JsonObject detail = new JsonObject();
        detail.addProperty("goods_id", g.get("goods_id").getAsString());
        detail.add("image", images);
        JsonObject result = new JsonObject();
        result.add("detail", detail);
        return ok(result);
    }

    /** category/index: tags, models, and streets plus the shorts entry, the first few of each. */
    private JsonObject categoryIndex(String host) {
        JsonObject sections = data.getAsJsonObject("sections");
        int size = sections.get("size").getAsInt();
        JsonArray categoryList = new JsonArray();
        categoryList.add(section(SECTION_TAGS, sections.get("tags").getAsString(), "tags", "category_tag_id", size, host));
        categoryList.add(section(SECTION_MOTES, sections.get("motes").getAsString(), "motes", "mote_id", size, host));
        JsonObject streets = section(SECTION_STREETS, sections.get("streets").getAsString(), "streets", "street_id", size, host);
        JsonObject shorts = new JsonObject();
        shorts.addProperty("name", sections.get("shorts").getAsString());
        shorts.add("image", image(host, sections.get("shorts_image").getAsString(), true));
        streets.getAsJsonArray("subCategoryList").add(shorts);
        categoryList.add(streets);
        JsonObject result = new JsonObject();
        result.add("categoryList", categoryList);
        return ok(result);
    }

    private JsonObject section(String id, String name, String kind, String idKey, int size, String host) {
        JsonArray items = new JsonArray();
        for (JsonElement e : data.getAsJsonArray(kind)) {
            if (items.size() == size) break;
            JsonObject source = e.getAsJsonObject();
            JsonObject item = new JsonObject();
            item.addProperty(idKey, source.get(idKey).getAsString());
            item.addProperty("name", source.get("name").getAsString());
            item.add("image", image(host, source.get("image").getAsString(), true));
            items.add(item);
        }
        JsonObject section = new JsonObject();
        section.addProperty("category_id", id);
        section.addProperty("name", name);
        section.add("subCategoryList", items);
        return section;
    }

    /** category/taglist and category/motelist: each entry with its album count (goods of it). */
    private JsonObject albumPage(String kind, String idKey, Map<String, String> q, String host) {
        List<JsonObject> all = new ArrayList<>();
        for (JsonElement e : data.getAsJsonArray(kind)) all.add(e.getAsJsonObject());
        List<JsonObject> slice = new ArrayList<>();
        JsonObject list = page(all, q, slice);
        JsonArray items = new JsonArray();
        for (JsonObject source : slice) {
            String id = source.get(idKey).getAsString();
            Map<String, String> byId = new HashMap<>();
            byId.put(idKey, id);
            JsonObject item = new JsonObject();
            item.addProperty(idKey, id);
            item.addProperty("name", source.get("name").getAsString());
            if (source.has("type")) item.addProperty("type", source.get("type").getAsString());
            item.addProperty("info", source.get("info").getAsString());
            item.addProperty("albumNum", String.valueOf(filter(byId).size()));
            item.add("image", image(host, source.get("image").getAsString(), true));
            items.add(item);
        }
        list.add("data", items);
        JsonObject result = new JsonObject();
        result.add("list", list);
        return ok(result);
    }

    /**
     * app/lists: addresses are plain. All apps share one placeholder apk; the package in the query
     * keeps each app's download address its own (the list matches downloads by address).
     */
    private JsonObject appPage(Map<String, String> q, String host) {
        List<JsonObject> all = new ArrayList<>();
        for (JsonElement e : data.getAsJsonArray("apps")) all.add(e.getAsJsonObject());
        List<JsonObject> slice = new ArrayList<>();
        JsonObject list = page(all, q, slice);
        JsonArray items = new JsonArray();
        for (JsonObject app : slice) {
            JsonObject item = new JsonObject();
            item.addProperty("name", app.get("name").getAsString());
            item.addProperty("info", app.get("info").getAsString());
            item.add("image", image(host, app.get("image").getAsString(), false));
            item.addProperty("packages", app.get("packages").getAsString());
            item.addProperty("url", url(host, app.get("file").getAsString()) + "?package=" + app.get("packages").getAsString());
            items.add(item);
        }
        list.add("data", items);
        JsonObject result = new JsonObject();
        result.add("list", list);
        return ok(result);
    }

    /**
     * Puts the rows of the requested page ("page", from 1; "listRows", default the data's
     * "list_rows" or 10) into slice and
     * returns the list head with current_page and last_page as text. A page past the end is empty.
     */
    private JsonObject page(List<JsonObject> all, Map<String, String> q, List<JsonObject> slice) {
        int page = q.containsKey("page") ? Integer.parseInt(q.get("page")) : 1;
        int rows = q.containsKey("listRows") ? Integer.parseInt(q.get("listRows"))
                : data.has("list_rows") ? data.get("list_rows").getAsInt() : 10;
        int from = (page - 1) * rows;
        if (from < all.size()) slice.addAll(all.subList(from, Math.min(all.size(), from + rows)));
        JsonObject list = new JsonObject();
        list.addProperty("current_page", String.valueOf(page));
        list.addProperty("last_page", String.valueOf(Math.max(1, (all.size() + rows - 1) / rows)));
        return list;
    }

    private List<JsonObject> goods() {
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement e : data.getAsJsonArray("goods")) list.add(e.getAsJsonObject());
        return list;
    }

    /** create_time is "yyyy-MM-dd HH:mm:ss", so text order is time order. */
    private static List<JsonObject> newestFirst(List<JsonObject> list) {
        list.sort(new Comparator<JsonObject>() {
            @Override
            public int compare(JsonObject a, JsonObject b) {
                return b.get("create_time").getAsString().compareTo(a.get("create_time").getAsString());
            }
        });
        return list;
    }

    private JsonObject find(String kind, String idKey, String id) {
        for (JsonElement e : data.getAsJsonArray(kind)) {
            JsonObject o = e.getAsJsonObject();
            if (o.get(idKey).getAsString().equals(id)) return o;
        }
        return null;
    }

    /** A model as the app reads it: mote_id, name, type ("0" model, "1" star) and head image. */
    private JsonObject mote(String moteId, String host) {
        JsonObject source = find("motes", "mote_id", moteId);
        if (source == null) return null;
        JsonObject mote = new JsonObject();
        mote.addProperty("mote_id", moteId);
        mote.addProperty("name", source.get("name").getAsString());
        mote.addProperty("type", source.get("type").getAsString());
        mote.add("image", image(host, source.get("image").getAsString(), true));
        return mote;
    }

    /** {"file_path": address}, Base64-encoded where the app decodes it. */
    private static JsonObject image(String host, String file, boolean encoded) {
        JsonObject image = new JsonObject();
        String url = url(host, file);
        image.addProperty("file_path", encoded ? base64(url) : url);
        return image;
    }

    private static String url(String host, String file) {
        return host + "/files/" + file;
    }

    private static String base64(String text) {
        return Base64.getEncoder().encodeToString(text.getBytes(StandardCharsets.UTF_8));
    }

    private static JsonObject ok(JsonObject result) {
        JsonObject body = new JsonObject();
        body.addProperty("code", "1");
        body.addProperty("msg", "success");
        body.add("data", result);
        return body;
    }

    private static JsonObject error(String msg) {
        JsonObject body = new JsonObject();
        body.addProperty("code", "0");
        body.addProperty("msg", msg);
        return body;
    }
}
