package bookserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the book server, on this machine: it answers the app's ApiClient from the books in
 * its data folder (data/books.json) and keeps each user's shelf in memory. It is the billing side
 * too: a chapter with a price answers unpaid unless markBought, which only tests call, says otherwise,
 * or a reward video unlocked it: the ad network reports a finished video with the app's signed
 * params, checked with the same signature.
 * Start: mvn -q compile exec:java -Dexec.mainClass=bookserver.BookServer [-Dexec.args="port dataDir"]
 */
public class BookServer {
    private final JsonObject data;
    private final Map<Integer, JsonObject> books = new HashMap<>();
    private final Map<String, Set<Integer>> shelves = new ConcurrentHashMap<>();
    private final Set<String> bought = ConcurrentHashMap.newKeySet();
    private final Map<String, Integer> unlocksUsed = new ConcurrentHashMap<>();
    private HttpServer server;

    public BookServer(File dataDir) throws IOException {
        data = JsonParser.parseString(new String(Files.readAllBytes(new File(dataDir, "books.json").toPath()),
                StandardCharsets.UTF_8)).getAsJsonObject();
        for (JsonElement book : data.getAsJsonArray("books")) {
            books.put(book.getAsJsonObject().get("siteBookID").getAsInt(), book.getAsJsonObject());
        }
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8790;
        BookServer server = new BookServer(new File(args.length > 1 ? args[1] : "stubs/bookserver/data"));
        System.out.println("book server on http://localhost:" + server.start(port) + "/");
    }

    /**
     * Listens on the loopback address; port 0 takes a free one. Returns the port.
     */
    public int start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.start();
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /**
     * Billing's side of a purchase: the user has paid for the chapter.
     */
    public void markBought(String userId, String deviceId, int chapterId) {
        bought.add(userId + "/" + deviceId + "/" + chapterId);
    }

    private void handle(HttpExchange exchange) throws IOException {
        Map<String, String> query = new HashMap<>();
        String rawQuery = exchange.getRequestURI().getRawQuery();
        if (rawQuery != null) {
            for (String pair : rawQuery.split("&")) {
                int eq = pair.indexOf('=');
                query.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        String user = query.get("userId") + "/" + query.get("deviceId");
        JsonElement answer;
        try {
            answer = answer(exchange.getRequestURI().getPath(), query, body, user);
        } catch (RuntimeException e) {
            answer = null;
        }
        byte[] bytes = answer == null ? new byte[0] : answer.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(answer == null ? 404 : 200, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private JsonElement answer(String path, Map<String, String> query, String body, String user) {
        switch (path) {
            case "/shelf/sync":
                return syncShelf(user, JsonParser.parseString(body).getAsJsonObject());
            case "/shelf/action":
                Set<Integer> shelf = shelf(user);
                int bookId = Integer.parseInt(query.get("bookId"));
                if ("add".equals(query.get("action")) && books.containsKey(bookId)) {
                    shelf.add(bookId);
                } else if ("del".equals(query.get("action"))) {
                    shelf.remove(bookId);
                }
                return ok();
            case "/books/updates":
                return updates(query.get("books"));
            case "/books/sources":
            case "/ad/shown":
            case "/track":
                return ok();
            case "/catalogue":
                return catalogue(Integer.parseInt(query.get("bookId")));
            case "/recommend":
                return recommend(Integer.parseInt(query.get("bookId")), JsonParser.parseString(query.get("shelf")).getAsJsonArray());
            case "/video/unlock":
                return unlock(JsonParser.parseString(body).getAsJsonObject());
            case "/chapter":
                return chapter(user, Integer.parseInt(query.get("bookId")), Integer.parseInt(query.get("chapterId")));
            default:
                return null;
        }
    }

    private static JsonObject ok() {
        JsonObject ok = new JsonObject();
        ok.addProperty("code", 1);
        return ok;
    }

    /**
     * A new user's shelf is the data's "shelf".
     */
    private Set<Integer> shelf(String user) {
        return shelves.computeIfAbsent(user, key -> {
            Set<Integer> shelf = new LinkedHashSet<>();
            for (JsonElement id : data.getAsJsonArray("shelf")) {
                shelf.add(id.getAsInt());
            }
            return Collections.synchronizedSet(shelf);
        });
    }

    /**
     * The uploaded books join the user's shelf, the removed ("|7|42") leave it; answers the shelf.
     */
    private JsonArray syncShelf(String user, JsonObject upload) {
        Set<Integer> shelf = shelf(user);
        for (JsonElement id : upload.getAsJsonArray("books")) {
            if (books.containsKey(id.getAsInt())) {
                shelf.add(id.getAsInt());
            }
        }
        for (String id : upload.get("removed").getAsString().split("\\|")) {
            if (!id.isEmpty()) {
                shelf.remove(Integer.parseInt(id));
            }
        }
        JsonArray answer = new JsonArray();
        synchronized (shelf) {
            for (int id : shelf) {
                answer.add(bookInfo(books.get(id)));
            }
        }
        return answer;
    }

    private static JsonObject bookInfo(JsonObject book) {
        JsonObject info = new JsonObject();
        for (String key : new String[] {"siteBookID", "name", "author", "copyrightName", "imageUrl", "source", "tips"}) {
            info.add(key, book.get(key));
        }
        info.addProperty("chapterCount", book.getAsJsonArray("chapters").size());
        return info;
    }

    /**
     * "id:count;..." in, the ids (as strings) of the books that have more chapters than that out.
     */
    private JsonArray updates(String counts) {
        JsonArray updated = new JsonArray();
        for (String entry : counts.split(";")) {
            if (entry.isEmpty()) {
                continue;
            }
            String[] idAndCount = entry.split(":");
            JsonObject book = books.get(Integer.parseInt(idAndCount[0]));
            if (book != null && book.getAsJsonArray("chapters").size() > Integer.parseInt(idAndCount[1])) {
                updated.add(idAndCount[0]);
            }
        }
        return updated;
    }

    /**
     * Chapter ids run on from the book id: book 1000's chapters are 1001, 1002, ... A chapter with a
     * price that the user has not bought answers code 2 with its pay info and the opening paragraph.
     */
    private JsonObject chapter(String user, int bookId, int chapterId) {
        JsonObject book = books.get(bookId);
        JsonArray chapters = book.getAsJsonArray("chapters");
        int index = chapterId - bookId - 1;
        JsonObject answer = new JsonObject();
        if (index < 0 || index >= chapters.size()) {
            answer.addProperty("code", 0);
            return answer;
        }
        JsonObject chapter = chapters.get(index).getAsJsonObject();
        String previous = index == 0 ? "firstpage" : String.valueOf(chapterId - 1);
        String next = index == chapters.size() - 1 ? "lastpage" : String.valueOf(chapterId + 1);
        int price = chapter.get("price").getAsInt();
        if (price > 0 && !bought.contains(user + "/" + chapterId)) {
            JsonObject account = data.getAsJsonObject("account");
            JsonObject payInfo = new JsonObject();
            payInfo.addProperty("chapterId", chapterId);
            payInfo.add("title", chapter.get("title"));
            payInfo.addProperty("content", chapter.get("content").getAsString().split("\n")[0]);
            payInfo.addProperty("preChapterId", previous);
            payInfo.addProperty("nextChapterId", next);
            payInfo.addProperty("price", price);
            for (String key : new String[] {"balance", "unlockTotal", "unlockPer", "isOpenVideo", "rechargeUrl", "vipUrl"}) {
                payInfo.add(key, account.get(key));
            }
            payInfo.addProperty("unlockUsed", unlocksUsed.getOrDefault(user, 0));
            payInfo.add("isVipFree", book.get("vipFree"));
            answer.addProperty("code", 2);
            answer.add("payInfo", payInfo);
            return answer;
        }
        JsonObject content = new JsonObject();
        content.add("title", chapter.get("title"));
        content.add("content", chapter.get("content"));
        content.addProperty("previousChapterId", previous);
        content.addProperty("nextChapterId", next);
        content.addProperty("vip", price > 0);
        answer.addProperty("code", 1);
        answer.add("chapter", content);
        return answer;
    }

    private JsonArray catalogue(int bookId) {
        JsonArray catalogue = new JsonArray();
        JsonArray chapters = books.get(bookId).getAsJsonArray("chapters");
        for (int i = 0; i < chapters.size(); i++) {
            JsonObject entry = new JsonObject();
            entry.addProperty("chapterId", bookId + i + 1);
            entry.add("title", chapters.get(i).getAsJsonObject().get("title"));
            entry.add("price", chapters.get(i).getAsJsonObject().get("price"));
            catalogue.add(entry);
        }
        return catalogue;
    }

    /**
     * Every book but the one read and those on the shelf, with the data's start chapter and step.
     */
    private JsonObject recommend(int bookId, JsonArray shelf) {
        JsonObject answer = data.getAsJsonObject("recommend").deepCopy();
        JsonArray list = new JsonArray();
        for (JsonElement element : data.getAsJsonArray("books")) {
            JsonObject book = element.getAsJsonObject();
            int id = book.get("siteBookID").getAsInt();
            if (id == bookId || shelf.contains(book.get("siteBookID"))) {
                continue;
            }
            JsonObject bean = new JsonObject();
            bean.addProperty("bookId", id);
            bean.add("bookName", book.get("name"));
            bean.add("bookCover", book.get("imageUrl"));
            for (String key : new String[] {"author", "classifySecondName", "readers", "copyrightName", "source", "tips"}) {
                bean.add(key, book.get(key));
            }
            bean.add("bookIntro", book.get("intro"));
            bean.addProperty("jumpUrl", "/h5/book?bookId=" + id);
            bean.addProperty("firstChapterId", String.valueOf(id + 1));
            list.add(bean);
        }
        answer.add("list", list);
        return answer;
    }

    static String md5(String text) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * The ad network's report of a finished unlock video: the params are signed over their sorted
     * fields with the app's secret. A good report, while unlocks remain, opens unlockPer chapters
     * from the reported one and uses up one unlock; anything else answers 404.
     */
    private JsonObject unlock(JsonObject params) {
        Map<String, String> sorted = new TreeMap<>();
        for (Map.Entry<String, JsonElement> entry : params.entrySet()) {
            if (!entry.getKey().equals("sign")) {
                sorted.put(entry.getKey(), entry.getValue().getAsString());
            }
        }
        StringBuilder joined = new StringBuilder();
        for (Map.Entry<String, String> entry : sorted.entrySet()) {
            joined.append('&').append(entry.getKey()).append('=').append(entry.getValue());
        }
        String user = sorted.get("userId") + "/" + sorted.get("deviceId");
        JsonObject account = data.getAsJsonObject("account");
        int used = unlocksUsed.getOrDefault(user, 0);
        if (!md5(joined.substring(1) + "&secret=YOUR_SIGN_SECRET").equals(params.get("sign").getAsString())
                || used >= account.get("unlockTotal").getAsInt()) {
            return null;
        }
        unlocksUsed.put(user, used + 1);
        int chapterId = Integer.parseInt(sorted.get("chapterId"));
        for (int i = 0; i < account.get("unlockPer").getAsInt(); i++) {
            bought.add(user + "/" + (chapterId + i));
        }
        return ok();
    }
}
