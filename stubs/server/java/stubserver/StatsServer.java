/*
 * Serves one handler on both listeners: handle reads the query and form fields into one map, with
 * body fields overwriting query fields of the same name, then routes by path to api for JSON,
 * banner for generated PNGs, apk for the update archive or page for HTML, turning a null answer
 * into 404 and any exception into 500. Within api, the system-key, login, version, site index and
 * site list calls need no token, and every other call looks up the sign field among the tokens
 * that login issued, answering the expired message when it is unknown. Both listeners share one
 * instance, so the token map and suggestion list are synchronized, and stop works only after start
 * has set both listeners.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Stand-in for the app's own server (www.stats-portal.example, www.stats-data.example, www.datasite.example,
 * data-portal.example, stats.example), used by the tests and the start command. It listens on 127.0.0.1:80 (http)
 * and :443 (https, certificate in stubs/server.jks) and answers every host name alike. Each answer is computed from
 * stubs/data.json (sites, menus, areas, accounts, system keys, app version) and the request's form or query
 * fields; logins, tokens, changed passwords and suggestions live in memory.
 */
public class StatsServer implements HttpHandler {
    private static final int PAGE_SIZE = 20;
    private static final String EXPIRED = "身份信息已过期，请重新登陆！";

    private final JsonObject data;
    private final Map<String, String> tokens = Collections.synchronizedMap(new HashMap<String, String>());
    private final List<String> suggestions = Collections.synchronizedList(new ArrayList<String>());
    private HttpServer http;
    private HttpsServer https;

    private StatsServer(JsonObject data) {
        this.data = data;
    }

    /** Starts both listeners; stubs/ is found relative to the working directory or through -Dstubs.dir. */
    public static StatsServer start() throws Exception {
        File dir = new File(System.getProperty("stubs.dir", "stubs"));
        InputStreamReader in = new InputStreamReader(new FileInputStream(new File(dir, "data.json")), StandardCharsets.UTF_8);
        StatsServer server = new StatsServer(new JsonParser().parse(in).getAsJsonObject());
        in.close();

        KeyStore ks = KeyStore.getInstance("JKS");
        InputStream ksIn = new FileInputStream(new File(dir, "server.jks"));
        ks.load(ksIn, "changeit".toCharArray());
        ksIn.close();
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, "changeit".toCharArray());
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);

        server.http = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
        server.https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        server.https.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.http.createContext("/", server);
        server.https.createContext("/", server);
        server.http.start();
        server.https.start();
        return server;
    }

    public void stop() {
        http.stop(0);
        https.stop(0);
    }

    public static void main(String[] args) throws Exception {
        start();
        System.out.println("StatsServer listening on 127.0.0.1:80 and :443");
        Thread.currentThread().join();
    }

    @Override
    public void handle(HttpExchange ex) {
        try {
            String path = ex.getRequestURI().getPath();
            Map<String, String> f = fields(ex);
            int api = path.lastIndexOf("/Api/");
            if (api >= 0) {
                JsonObject answer = api(path.substring(api + 5), f);
                send(ex, answer == null ? 404 : 200, "application/json; charset=utf-8",
                        String.valueOf(answer).getBytes(StandardCharsets.UTF_8));
            } else if (path.startsWith("/Uploads/banner/")) {
                send(ex, 200, "image/png", banner(path));
            } else if (path.equals(url(data.getAsJsonObject("version"), "download_url"))) {
                send(ex, 200, "application/vnd.android.package-archive", apk());
            } else if (path.startsWith("/Home/")) {
                String html = page(path, f);
                send(ex, html == null ? 404 : 200, "text/html; charset=utf-8",
                        String.valueOf(html).getBytes(StandardCharsets.UTF_8));
            } else {
                send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            }
        } catch (Exception e) {
            e.printStackTrace();
            try {
                send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
            } catch (Exception ignored) {
                ex.close();
            }
        }
    }

    /** The answer of one API call (the path after "/Api/"), or null for an unknown call. */
    private JsonObject api(String call, Map<String, String> f) {
        switch (call) {
            case "SiteAuth/checkSystem":
                return checkSystem(f.get("sysKey"));
            case "SiteAuth/login":
                return login(f.get("username"), f.get("password"), f.get("sysKey"));
            case "SiteAuth/updateVersion":
                JsonArray versions = new JsonArray();
                versions.add(data.get("version"));
                return rest(versions);
            case "Site/getSiteIndex":
                return siteIndex(f.get("areacode"));
            case "SiteManage/getSites":
                JsonArray sites = new JsonArray();
                for (JsonElement e : data.getAsJsonArray("sites")) {
                    JsonObject s = e.getAsJsonObject();
                    if (!str(s, "pid").isEmpty()) {
                        JsonObject site = new JsonObject();
                        for (String k : new String[]{"id", "pid", "code", "name"}) {
                            site.add(k, s.get(k));
                        }
                        sites.add(site);
                    }
                }
                return rest(sites);
        }
        String user = tokens.get(f.get("sign"));
        if (user == null) {
            return fail(EXPIRED);
        }
        switch (call) {
            case "SiteManage/suggest":
                return suggest(user, f.get("content"));
            case "SiteManage/changePassword":
                return changePassword(user, f.get("oldpwd"), f.get("newpwd"));
            case "SiteManage/getAreaSelectList":
                return rest(areas(f.get("sid"), false));
            case "SiteManage/getAreaIntroSelect":
                JsonObject cat = find(data.getAsJsonArray("menus"), f.get("catid"));
                if (cat == null) {
                    return fail("栏目不存在");
                }
                JsonArray intro = new JsonArray();
                for (JsonElement e : areas(f.get("sid"), true)) {
                    JsonObject area = e.getAsJsonObject();
                    JsonObject m = menu(cat, area.get("sid").getAsString());
                    m.add("pid", area.get("pid"));
                    m.add("name", area.get("name"));
                    m.add("areaid", area.get("id"));
                    intro.add(m);
                }
                return rest(intro);
            case "SiteManage/searchDictList":
                JsonArray words = new JsonArray();
                for (JsonElement e : data.getAsJsonArray("hotwords")) {
                    JsonObject w = new JsonObject();
                    w.addProperty("id", "hot" + words.size());
                    w.addProperty("sid", f.get("sid"));
                    w.add("name", e);
                    w.addProperty("type", "20032");
                    w.addProperty("url", str(data, "searchUrl") + encode(e.getAsString()));
                    words.add(w);
                }
                return rest(words);
            case "SiteManage/searchList":
                return rest(search(f));
            case "EachSiteNews/getCat":
                return siteCat(f.get("sid"), f.get("catId"));
            case "SiteMenu/getMenuList":
            case "SiteMenu/getCustomList":
            case "Site/getSiteInfoList":
            case "Site/getCityInfoList":
                return menus(f, false);
            case "SiteMenu/getMenuData":
            case "SiteMenu/getThenList":
                return menus(f, true);
        }
        return null;
    }

    private JsonObject checkSystem(String key) {
        if (!hasKey(key)) {
            return user("0", "系统标识不正确，请重新输入");
        }
        JsonObject answer = user("1", "验证成功");
        answer.addProperty("key", key);
        return answer;
    }

    private JsonObject login(String username, String password, String key) {
        if (!hasKey(key)) {
            return user("0", "系统标识无效，请重新验证");
        }
        JsonObject account = account(username);
        if (account == null || !str(account, "password").equals(password)) {
            return user("0", "用户名或密码错误");
        }
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, username);
        JsonObject answer = user("1", "登录成功");
        answer.addProperty("token", token);
        answer.add("userid", account.get("userid"));
        answer.add("isUrban", account.get("isUrban"));
        answer.addProperty("key", key);
        return answer;
    }

    private JsonObject suggest(String user, String content) {
        if (content == null || content.trim().isEmpty()) {
            return user("0", "请填写反馈内容");
        }
        suggestions.add(user + ": " + content);
        return user("1", "提交成功，感谢您的反馈");
    }

    private JsonObject changePassword(String user, String oldpwd, String newpwd) {
        JsonObject account = account(user);
        if (!str(account, "password").equals(oldpwd)) {
            return user("0", "原密码不正确");
        }
        if (newpwd == null || newpwd.isEmpty()) {
            return user("0", "新密码不能为空");
        }
        account.addProperty("password", newpwd);
        return user("1", "密码修改成功，请重新登录");
    }

    private JsonObject siteIndex(String areacode) {
        JsonObject site = null;
        for (JsonElement e : data.getAsJsonArray("sites")) {
            if (str(e.getAsJsonObject(), "code").equals(areacode)) {
                site = e.getAsJsonObject();
            }
        }
        if (site == null) {
            return fail("站点不存在");
        }
        String sid = str(site, "id");
        JsonArray menus = data.getAsJsonArray("menus");
        JsonArray flash = new JsonArray();
        for (JsonElement e : site.getAsJsonArray("banners")) {
            JsonObject b = e.getAsJsonObject();
            JsonObject m = menu(find(menus, str(b, "id")), sid);
            JsonObject banner = new JsonObject();
            banner.add("id", m.get("id"));
            banner.add("title", m.get("name"));
            banner.addProperty("description", b.has("description") ? str(b, "description") : str(site, "name") + str(m, "name"));
            banner.add("imgurl", b.get("imgurl"));
            banner.add("url", m.get("url"));
            flash.add(banner);
        }
        JsonArray list = new JsonArray();
        for (JsonElement id : site.getAsJsonArray("menus")) {
            list.add(menu(find(menus, id.getAsString()), sid));
        }
        JsonObject answer = ok();
        answer.addProperty("sid", sid);
        answer.addProperty("sitename", str(site, "name") + "统计");
        answer.add("flashList", flash);
        answer.add("menulist", list);
        return answer;
    }

    private JsonObject siteCat(String sid, String catId) {
        JsonObject site = find(data.getAsJsonArray("sites"), sid);
        if (site == null) {
            return fail("站点不存在");
        }
        JsonObject answer = ok();
        // the site's own first column when the caller names none or one the site does not show
        String catid = site.getAsJsonArray("menus").get(0).getAsString();
        for (JsonElement id : site.getAsJsonArray("menus")) {
            if (id.getAsString().equals(catId)) {
                catid = catId;
            }
        }
        answer.addProperty("catid", catid);
        return answer;
    }

    /**
     * Items under the column "catid" (or "id"), filtered by sid, year, month and areaid; as a tree (all levels, the
     * column's own children re-rooted at "0", branches left empty by the filter dropped) or as one level, sorted by
     * "sort" (asc/desc on year and month) and cut to "page" when those fields are sent.
     */
    private JsonObject menus(Map<String, String> f, boolean tree) {
        String catid = f.containsKey("catid") ? f.get("catid") : f.get("id");
        if (find(data.getAsJsonArray("menus"), catid) == null) {
            return fail("栏目不存在");
        }
        List<JsonObject> items = new ArrayList<>();
        collect(catid, f, tree, items);
        final String sort = f.get("sort");
        if ("asc".equals(sort) || "desc".equals(sort)) {
            Collections.sort(items, new Comparator<JsonObject>() {
                @Override
                public int compare(JsonObject a, JsonObject b) {
                    int d = Integer.compare(period(a), period(b));
                    return "asc".equals(sort) ? d : -d;
                }
            });
        }
        JsonArray out = new JsonArray();
        for (JsonObject item : cut(items, f)) {
            if (tree && item.get("pid").getAsString().equals(catid)) {
                item.addProperty("pid", "0");
            }
            out.add(item);
        }
        return rest(out);
    }

    private void collect(String pid, Map<String, String> f, boolean tree, List<JsonObject> out) {
        JsonArray menus = data.getAsJsonArray("menus");
        for (JsonElement e : menus) {
            JsonObject m = e.getAsJsonObject();
            if (str(m, "pid").equals(pid) && matches(m, f, "sid") && matches(m, f, "year")
                    && matches(m, f, "month") && matches(m, f, "areaid")) {
                int at = out.size();
                out.add(menu(m, f.get("sid")));
                if (tree) {
                    collect(str(m, "id"), f, true, out);
                    if (out.size() == at + 1 && hasChildren(str(m, "id"))) {
                        out.remove(at);
                    }
                }
            }
        }
    }

    private JsonArray search(Map<String, String> f) {
        String q = f.get("q");
        String sid = f.get("sid");
        List<JsonObject> found = new ArrayList<>();
        for (JsonElement e : data.getAsJsonArray("menus")) {
            JsonObject m = e.getAsJsonObject();
            if (q != null && !q.isEmpty() && str(m, "name").toLowerCase().contains(q.toLowerCase())
                    && matches(m, Collections.singletonMap("sid", sid), "sid")) {
                found.add(menu(m, sid));
            }
        }
        JsonArray out = new JsonArray();
        for (JsonObject m : cut(found, f)) {
            out.add(m);
        }
        return out;
    }

    /** The items of the request's "page" (PAGE_SIZE a page) when it sends one, else all of them. */
    private static List<JsonObject> cut(List<JsonObject> items, Map<String, String> f) {
        if (!f.containsKey("page")) {
            return items;
        }
        int from = (Integer.parseInt(f.get("page")) - 1) * PAGE_SIZE;
        return items.subList(Math.min(from, items.size()), Math.min(from + PAGE_SIZE, items.size()));
    }

    /** Areas of site sid ("0": all of them), the whole tree or only its top level (pid "8"). */
    private JsonArray areas(String sid, boolean top) {
        JsonArray out = new JsonArray();
        for (JsonElement e : data.getAsJsonArray("areas")) {
            JsonObject a = e.getAsJsonObject();
            if (("0".equals(sid) || str(a, "sid").equals(sid)) && (!top || str(a, "pid").equals("8"))) {
                out.add(a);
            }
        }
        return out;
    }

    /**
     * A menu as the app reads it. Unless the data says otherwise, a menu with children is a directory (type 2001,
     * its tree at treeUrl) and one without is a table page (type 20021, at pageUrl + id).
     */
    private JsonObject menu(JsonObject m, String sid) {
        JsonObject o = m.deepCopy();
        boolean dir = hasChildren(str(m, "id"));
        if (!o.has("sid") && sid != null) {
            o.addProperty("sid", sid);
        }
        if (!o.has("type")) {
            o.addProperty("type", dir ? "2001" : "20021");
        }
        if (!o.has("url")) {
            o.addProperty("url", dir ? str(data, "treeUrl") : str(data, "pageUrl") + str(m, "id"));
        }
        return o;
    }

    /** A menu passes a filter field the request leaves empty or the menu does not carry; the city (sid 0) sees all. */
    private static boolean matches(JsonObject m, Map<String, String> f, String key) {
        String v = f.get(key);
        return v == null || v.isEmpty() || !m.has(key) || str(m, key).equals(v) || key.equals("sid") && v.equals("0");
    }

    private boolean hasChildren(String id) {
        for (JsonElement e : data.getAsJsonArray("menus")) {
            if (str(e.getAsJsonObject(), "pid").equals(id)) {
                return true;
            }
        }
        return false;
    }

    private static int period(JsonObject m) {
        return number(str(m, "year")) * 100 + number(str(m, "month"));
    }

    private static int number(String s) {
        return s.isEmpty() ? 0 : Integer.parseInt(s);
    }

    /** Web pages: a menu's page (its name, period and the items under it) and a search page. */
    private String page(String path, Map<String, String> f) {
        JsonArray menus = data.getAsJsonArray("menus");
        StringBuilder body = new StringBuilder();
        String title;
        if (path.equals("/Home/Page/show")) {
            JsonObject m = find(menus, f.get("id"));
            if (m == null) {
                return null;
            }
            title = str(m, "name");
            if (m.has("year")) {
                body.append("<p>统计时期：").append(str(m, "year")).append("年")
                        .append(m.has("month") ? str(m, "month") + "月" : "").append("</p>");
            }
            for (JsonElement e : menus) {
                if (str(e.getAsJsonObject(), "pid").equals(f.get("id"))) {
                    body.append(link(e.getAsJsonObject()));
                }
            }
        } else if (path.equals("/Home/Search/index")) {
            title = "搜索：" + f.get("q");
            for (JsonElement e : search(f)) {
                body.append(link(e.getAsJsonObject()));
            }
        } else {
            return null;
        }
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + escape(title) + "</title></head><body><h1>"
                + escape(title) + "</h1>" + body + "</body></html>";
    }

    private String link(JsonObject m) {
        return "<p><a href=\"" + escape(str(data, "pageUrl") + str(m, "id")) + "\">" + escape(str(m, "name")) + "</a></p>";
    }

    private static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    /** A banner image: a solid colour taken from the file name, with a lighter band. */
    private static byte[] banner(String path) throws Exception {
        BufferedImage img = new BufferedImage(640, 320, BufferedImage.TYPE_INT_RGB);
        Color c = Color.getHSBColor((path.hashCode() & 0xff) / 255f, 0.5f, 0.8f);
        for (int y = 0; y < img.getHeight(); y++) {
            int rgb = y > 220 && y < 260 ? c.brighter().getRGB() : c.getRGB();
            for (int x = 0; x < img.getWidth(); x++) {
                img.setRGB(x, y, rgb);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }

    /** The update package: an archive naming the version it stands for. */
    private byte[] apk() throws Exception {
        JsonObject v = data.getAsJsonObject("version");
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ZipOutputStream zip = new ZipOutputStream(out);
        zip.putNextEntry(new ZipEntry("assets/version.txt"));
        zip.write(("versionCode=" + str(v, "version_code") + "\nversionName=" + str(v, "version_name") + "\n")
                .getBytes(StandardCharsets.UTF_8));
        zip.closeEntry();
        zip.close();
        return out.toByteArray();
    }

    private boolean hasKey(String key) {
        for (JsonElement e : data.getAsJsonArray("keys")) {
            if (e.getAsString().equals(key)) {
                return true;
            }
        }
        return false;
    }

    private JsonObject account(String username) {
        for (JsonElement e : data.getAsJsonArray("accounts")) {
            if (str(e.getAsJsonObject(), "username").equals(username)) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    private static JsonObject find(JsonArray list, String id) {
        for (JsonElement e : list) {
            if (str(e.getAsJsonObject(), "id").equals(id)) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    private static String str(JsonObject o, String key) {
        return o.has(key) ? o.get(key).getAsString() : "";
    }

    /** The path of a full URL in the data. */
    private static String url(JsonObject o, String key) {
        return java.net.URI.create(str(o, key)).getPath();
    }

    /** Answer of the login calls: result is the string "1" or "0". */
    private static JsonObject user(String result, String msg) {
        JsonObject o = new JsonObject();
        o.addProperty("result", result);
        o.addProperty("msg", msg);
        return o;
    }

    private static JsonObject ok() {
        JsonObject o = new JsonObject();
        o.addProperty("result", 1);
        o.addProperty("msg", "");
        return o;
    }

    private static JsonObject rest(JsonArray list) {
        JsonObject o = new JsonObject();
        o.addProperty("result", list.size() > 0 ? 1 : 0);
        o.addProperty("msg", list.size() > 0 ? "" : "暂无数据");
        o.add("data", list);
        return o;
    }

    private static JsonObject fail(String msg) {
        JsonObject o = rest(new JsonArray());
        o.addProperty("msg", msg);
        return o;
    }

    private static String encode(String s) {
        try {
            return URLEncoder.encode(s, "UTF-8");
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** The query string's fields, then the form-encoded body's (UTF-8). */
    private static Map<String, String> fields(HttpExchange ex) throws Exception {
        Map<String, String> f = new HashMap<>();
        parse(ex.getRequestURI().getRawQuery(), f);
        InputStream in = ex.getRequestBody();
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) > 0; ) {
            body.write(buf, 0, n);
        }
        parse(new String(body.toByteArray(), StandardCharsets.UTF_8), f);
        return f;
    }

    private static void parse(String s, Map<String, String> f) throws Exception {
        if (s == null || s.isEmpty()) {
            return;
        }
        for (String pair : s.split("&")) {
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            f.put(URLDecoder.decode(k, "UTF-8"), eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws Exception {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length);
        OutputStream out = ex.getResponseBody();
        out.write(body);
        out.close();
    }
}
