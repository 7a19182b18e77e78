/*
 * Stand-in for the app's backend, which can't be had: a small HTTP server on this machine, run
 * beside the app by the tests and the start example (not compiled into the app). It keeps accounts
 * and SMS codes in memory, prints each code on its output in place of the SMS, serves the game
 * catalogue of games.tsv and draws the placeholder pictures that the catalogue names. Every answer
 * is {success, data, errorcode}, as the app reads it.
 */
package stubserver;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import javax.imageio.ImageIO;

/**
 * Answers each request in one synchronized handler, which also shares a lock with lastCode, so
 * requests and code lookups run one at a time over the in-memory maps. The constructor fills the
 * catalogue from games.tsv before the server exists, and start must be called before url is handed
 * to the app. Register and forgetPassword succeed only after validateCode has stored a matching
 * code for that phone, and new accounts take user ids counting up from 1000. Login compares the
 * request's token with the password stored at register or reset. Picture colours follow the game
 * name's hash and, for tutorial pages, the page number.
 */
public class StubServer {

    /** Covers keep the app's 1.481 width-to-height ratio; tutorial pages are 540 x 800. */
    public static final int COVER_W = 444, COVER_H = 300, PAGE_W = 540, PAGE_H = 800;

    private final Gson gson = new Gson();
    private final SecureRandom random = new SecureRandom();
    private final Map<String, String[]> accounts = new HashMap<>(); // phone -> {userid, password MD5}
    private final Map<String, String> codes = new HashMap<>(); // phone -> last code sent
    private final Map<String, String[]> games = new LinkedHashMap<>(); // name -> {type, pages}
    private final HttpServer server;
    private int nextUserId = 1000;

    /** Listens on this machine's loopback; port 0 takes a free one. */
    public StubServer(int port) throws IOException {
        try (BufferedReader in = new BufferedReader(new InputStreamReader(
                StubServer.class.getResourceAsStream("/games.tsv"), StandardCharsets.UTF_8))) {
            for (String line; (line = in.readLine()) != null; ) {
                String[] f = line.split("\t");
                if (!line.startsWith("#") && f.length == 3) games.put(f[1], new String[]{f[0], f[2]});
            }
        }
        server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext("/", this::handle);
    }

    public StubServer start() {
        server.start();
        return this;
    }

    public void stop() {
        server.stop(0);
    }

    /** The base URL that the app's qzm.server setting takes. */
    public String url() {
        return "http://localhost:" + server.getAddress().getPort() + "/";
    }

    /** The last code sent to the phone: what the user reads in the SMS. */
    public synchronized String lastCode(String phone) {
        return codes.get(phone);
    }

    private synchronized void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        Map<String, String> q = query(ex.getRequestURI().getRawQuery());
        JsonObject body = "POST".equals(ex.getRequestMethod())
                ? gson.fromJson(new InputStreamReader(ex.getRequestBody(), StandardCharsets.UTF_8), JsonObject.class)
                : new JsonObject();
        Object answer;
        switch (path) {
            case "/user/validateCode":
                String code;
                do code = String.format("%04d", random.nextInt(10000)); while (code.equals(codes.get(q.get("phone"))));
                codes.put(q.get("phone"), code);
                System.out.println("SMS to " + q.get("phone") + " (" + ("0".equals(q.get("isRegister")) ? "register" : "reset")
                        + "): your code is " + code);
                answer = ok(null);
                break;
            case "/user/isValidPhone":
                answer = accounts.containsKey(q.get("phone")) ? error("-110") : ok(null);
                break;
            case "/user/register":
            case "/user/forgetPassword":
                answer = setPassword(body, path.endsWith("register"));
                break;
            case "/user/login":
                String[] account = accounts.get(str(body, "loginId"));
                if (account == null) answer = error("1104");
                else if (!account[1].equals(str(body, "token"))) answer = error("1105");
                else answer = loginData(account);
                break;
            case "/game/list":
                answer = ok(gameList(q.get("type"), "http://" + ex.getRequestHeaders().getFirst("Host") + "/img/"));
                break;
            default:
                if (path.startsWith("/img/")) {
                    sendPicture(ex, path);
                    return;
                }
                send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
                return;
        }
        send(ex, 200, "application/json; charset=utf-8", gson.toJson(answer).getBytes(StandardCharsets.UTF_8));
    }

    private Object setPassword(JsonObject body, boolean register) {
        String phone = str(body, "phone");
        if (phone == null || codes.get(phone) == null || !codes.get(phone).equals(str(body, "code"))) return error("1901");
        if (register && accounts.containsKey(phone)) return error("-110");
        if (!register && !accounts.containsKey(phone)) return error("1104");
        String[] account = register ? new String[]{String.valueOf(nextUserId++), null} : accounts.get(phone);
        account[1] = str(body, "password");
        accounts.put(phone, account);
        return loginData(account);
    }

    private Map<String, Object> loginData(String[] account) {
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("userid", account[0]);
        data.put("token", UUID.randomUUID().toString());
        data.put("nickname", "");
        data.put("headbig", "");
        return ok(data);
    }

    private List<Map<String, Object>> gameList(String type, String imgBase) {
        List<Map<String, Object>> list = new ArrayList<>();
        for (Map.Entry<String, String[]> game : games.entrySet()) {
            if (!game.getValue()[0].equals(type)) continue;
            List<String> pages = new ArrayList<>();
            for (int i = 1; i <= Integer.parseInt(game.getValue()[1]); i++) {
                pages.add(imgBase + "page/" + game.getKey() + "/" + i + ".png");
            }
            Map<String, Object> info = new LinkedHashMap<>();
            info.put("imgUrl", imgBase + "cover/" + game.getKey() + ".png");
            info.put("imgList", pages);
            list.add(info);
        }
        return list;
    }

    /** /img/cover/NAME.png or /img/page/NAME/N.png: one solid colour per game and page. */
    private void sendPicture(HttpExchange ex, String path) throws IOException {
        String[] p = path.substring("/img/".length()).replace(".png", "").split("/");
        boolean cover = p[0].equals("cover") && p.length == 2;
        if (p.length < 2 || !games.containsKey(p[1]) || !(cover || p.length == 3)) {
            send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            return;
        }
        BufferedImage img = cover ? new BufferedImage(COVER_W, COVER_H, BufferedImage.TYPE_INT_RGB)
                : new BufferedImage(PAGE_W, PAGE_H, BufferedImage.TYPE_INT_RGB);
        float hue = ((p[1].hashCode() & 0xff) + (cover ? 0 : 40 * Integer.parseInt(p[2]))) / 255f;
        java.awt.Graphics g = img.getGraphics();
        g.setColor(Color.getHSBColor(hue, 0.5f, 0.9f));
        g.fillRect(0, 0, img.getWidth(), img.getHeight());
        g.dispose();
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(img, "png", png);
        send(ex, 200, "image/png", png.toByteArray());
    }

    private static Map<String, Object> ok(Object data) {
        Map<String, Object> res = new LinkedHashMap<>();
        res.put("success", true);
        res.put("data", data);
        return res;
    }

    private static Map<String, Object> error(String errorcode) {
        Map<String, Object> res = new LinkedHashMap<>();
        res.put("success", false);
        res.put("errorcode", errorcode);
        return res;
    }

    private static String str(JsonObject o, String key) {
        return o != null && o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : null;
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> q = new HashMap<>();
        if (raw == null) return q;
        for (String pair : raw.split("&")) {
            int i = pair.indexOf('=');
            if (i > 0) q.put(pair.substring(0, i), URLDecoder.decode(pair.substring(i + 1), StandardCharsets.UTF_8));
        }
        return q;
    }

    private static void send(HttpExchange ex, int status, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }
}
