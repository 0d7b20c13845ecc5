/*
 * Replacement for the app's server (/YJGL/app/*.do), which is not part of the project: a small
 * working server on the JDK's HTTP server, with its state in memory. It listens on 127.0.0.1
 * port 80 (http) and 443 (https, keystore stubs/server.p12). SMS codes go to its log in place of
 * an SMS gateway. See README.md, "stubs/".
 */
package stubserver;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsExchange;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class StubServer {

    /** The two reply types, as the app's C.Type has them. */
    static final String CHAT_FROM = "from";
    static final String CHAT_TO = "to";
    static final String[] HELP_TITLES = {"生活求助", "医疗求助", "交通求助", "治安求助", "寻人寻物"};
    static final String PROTOCOL = "用户协议\n1. 本应用用于紧急求救、预警发布和互助求助，请勿发布虚假信息。\n"
            + "2. 发送求救时，您的位置将发送给您的紧急联系人及相关部门。\n3. 请妥善保管您的账号。";

    static class User {
        String id, sjhm, loginname, name, password, email, gzdw, jzdz, portrait = "";
        double xaxis, yaxis;
        List<Map<String, String>> contacts = new ArrayList<>();
    }

    /** An emergency, alarm or help request. */
    static class Post {
        String id, publisher, type, title, content, pubtime, clzt = "未处理", clyj = "";
        boolean help;
        double xaxis, yaxis;
        List<String> images;
        List<Reply> replies = new ArrayList<>();
    }

    static class Reply {
        String id, writer, helper, content, location, replytime;
        double xaxis, yaxis;
        List<String> images;
        Set<String> readBy = new HashSet<>();
    }

    private static final Gson gson = new Gson();
    private static final SecureRandom random = new SecureRandom();
    private static boolean started;
    /** Run alone (main), the log goes to standard output too. */
    private static boolean console;

    private final Map<String, User> users = new LinkedHashMap<>();
    private final Map<String, String> loginCodes = new HashMap<>();
    private final Map<String, String> registerCodes = new HashMap<>();
    private final List<Post> emergencies = new ArrayList<>();
    private final List<Post> alarms = new ArrayList<>();
    private final List<Post> helps = new ArrayList<>();
    private final Map<String, byte[]> files = new HashMap<>();
    private int nextId = 1;

    public static void main(String[] args) throws Exception {
        console = true;
        start();
        System.out.println("stub server on 127.0.0.1:80 and :443");
    }

    /** Starts the server once in this JVM; a port already bound means it runs already. */
    public static synchronized void start() throws Exception {
        if (started) {
            return;
        }
        started = true;
        StubServer app = new StubServer();
        InetAddress local = InetAddress.getByName("127.0.0.1");
        try {
            HttpServer http = HttpServer.create(new InetSocketAddress(local, 80), 50);
            http.createContext("/", app::handle);
            http.setExecutor(Executors.newFixedThreadPool(4));
            http.start();
            HttpsServer https = HttpsServer.create(new InetSocketAddress(local, 443), 50);
            https.setHttpsConfigurator(new HttpsConfigurator(sslContext()));
            https.createContext("/", app::handle);
            https.setExecutor(Executors.newFixedThreadPool(2));
            https.start();
        } catch (BindException e) {
            log("ports already bound: " + e.getMessage());
        }
    }

    private static SSLContext sslContext() throws Exception {
        char[] password = "changeit".toCharArray();
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(System.getProperty("javax.net.ssl.trustStore", "stubs/server.p12"))) {
            keyStore.load(in, password);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keyStore, password);
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(kmf.getKeyManagers(), null, null);
        return context;
    }

    /** Writes to the log file (property stub.server.log), and to standard output when alone. */
    static synchronized void log(String line) {
        if (console) {
            System.out.println("[stub server] " + line);
        }
        try (FileWriter out = new FileWriter(System.getProperty("stub.server.log", "target/stub-server.log"), true)) {
            out.write(line + "\n");
        } catch (IOException e) {
            System.out.println("[stub server] log file: " + e);
        }
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        byte[] body = exchange.getRequestBody().readAllBytes();
        byte[] answer;
        String contentType = "application/json; charset=utf-8";
        int status = 200;
        try {
            if (path.startsWith("/YJGL/app/") && path.endsWith(".do")) {
                Map<String, String> params = new HashMap<>();
                List<byte[]> uploads = new ArrayList<>();
                parseForm(exchange.getRequestURI().getRawQuery(), params);
                String type = exchange.getRequestHeaders().getFirst("Content-Type");
                if (type != null && type.startsWith("multipart/form-data")) {
                    parseMultipart(body, type.substring(type.indexOf("boundary=") + 9), params, uploads);
                } else {
                    parseForm(new String(body, StandardCharsets.UTF_8), params);
                }
                String name = path.substring(10, path.length() - 3);
                Object result;
                synchronized (this) {
                    result = call(name, params, uploads);
                }
                if (result == null) {
                    status = 404;
                    result = result("0", "未知接口 " + name);
                }
                answer = (result instanceof String ? (String) result : gson.toJson(result)).getBytes(StandardCharsets.UTF_8);
                if (result instanceof String) {
                    contentType = "text/plain; charset=utf-8";
                }
                String scheme = exchange instanceof HttpsExchange ? "https://" : "http://";
                log(exchange.getRequestMethod() + " " + scheme + exchange.getRequestHeaders().getFirst("Host") + path
                        + " " + params.keySet() + " -> " + status);
            } else {
                synchronized (this) {
                    answer = files.get(path.replaceFirst("^/YJGL", ""));
                }
                contentType = "image/jpeg";
                if (answer == null) {
                    status = 404;
                    answer = new byte[0];
                }
            }
        } catch (RuntimeException e) {
            log("error on " + path + ": " + e);
            status = 500;
            answer = gson.toJson(result("0", "服务器错误")).getBytes(StandardCharsets.UTF_8);
        }
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(status, answer.length == 0 ? -1 : answer.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(answer);
        }
    }

    private Object call(String name, Map<String, String> p, List<byte[]> uploads) {
        User me = users.get(p.get("clientId"));
        switch (name) {
            case "getLoginCode":
                return smsCode(loginCodes, p.get("sjhm"), "登录");
            case "getRegisterCode":
                return smsCode(registerCodes, p.get("sjhm"), "注册");
            case "loginOn":
                return loginOn(p);
            case "register":
                return register(p);
            case "protocol":
                return PROTOCOL;
            case "getTitles":
                return HELP_TITLES;
            case "upload":
                return upload(uploads);
        }
        if (me == null) {
            return result("0", "请先登录");
        }
        switch (name) {
            case "userInfo":
                return userJson(me);
            case "saveUserInfo":
                me.loginname = p.get("loginName");
                me.name = p.get("name");
                me.email = p.get("email");
                me.gzdw = p.get("gzdw");
                me.sjhm = p.get("sjhm");
                me.jzdz = p.get("jzdz");
                return result("1", "保存成功");
            case "updatePassword":
                if (!String.valueOf(me.password).equals(p.get("password_old"))) {
                    return result("0", "原密码错误");
                }
                me.password = p.get("password");
                return result("1", "密码修改成功");
            case "uploadPortrait": {
                Map<String, Object> r = upload(uploads);
                me.portrait = ((List<?>) r.get("paths")).get(0).toString();
                return r;
            }
            case "gatherLocation":
                me.xaxis = num(p.get("xAxis"), me.xaxis);
                me.yaxis = num(p.get("yAxis"), me.yaxis);
                return result("1", "位置已上报");
            case "getContactList":
                return me.contacts;
            case "saveContact": {
                List<Map<String, String>> contacts = gson.fromJson(p.get("contactJson"),
                        new TypeToken<List<Map<String, String>>>() { }.getType());
                for (Map<String, String> contact : contacts) {
                    contact.putIfAbsent("id", newId());
                }
                me.contacts = contacts;
                return result("1", "保存成功");
            }
            case "sendEmergency":
                return publish(emergencies, me, p, "求救信息已发送");
            case "sendAlarm":
                return publish(alarms, me, p, "预警发布成功");
            case "askForHelp":
                return publish(helps, me, p, "求助发布成功");
            case "getEmergencyList":
                return emergencyList(me, p);
            case "getMyEmergencyList":
                return page(listOf(emergencies, me, p, true), p);
            case "getAlarmList":
                return page(listOf(alarms, me, p, false), p);
            case "getMyAlarmList":
                return page(listOf(alarms, me, p, true), p);
            case "getHelpList":
                return page(listOf(helps, me, p, false), p);
            case "getMyHelpList":
                return page(listOf(helps, me, p, true), p);
            case "replyForHelp":
                return reply(find(helps, p.get("helpId")), me, p);
            case "replyForAlarm":
                return reply(find(alarms, p.get("alarmId")), me, p);
            case "replyForEmergency":
                return reply(find(emergencies, p.get("emergencyId")), me, p);
            case "getHelpReplyList":
                return replyList(find(helps, p.get("helpId")), me, p.get("helper"), p);
            case "getAlarmReplyList":
                return replyList(find(alarms, p.get("alarmId")), me, null, p);
            case "getEmergencyReplyList":
                return replyList(find(emergencies, p.get("emergencyId")), me, null, p);
            case "getAllHelpReplyList":
                return replyList(find(helps, p.get("helpId")), me, "", p);
            case "getHelperList":
                return helperList(find(helps, p.get("helpId")), me, p);
            case "getHelpInfo": {
                Post help = find(helps, p.get("id"));
                Map<String, Object> info = new LinkedHashMap<>();
                info.put("content", help.content);
                info.put("imagelist", help.images);
                return info;
            }
            default:
                return null;
        }
    }

    // ---------------------------------------------------------------- users and codes

    private Map<String, Object> smsCode(Map<String, String> codes, String phone, String purpose) {
        if (phone == null || phone.isEmpty()) {
            return result("0", "请输入手机号");
        }
        String code = String.format("%06d", random.nextInt(1000000));
        codes.put(phone, code);
        log("SMS " + purpose + " code for " + phone + ": " + code);
        return result("1", "验证码已发送");
    }

    private Map<String, Object> loginOn(Map<String, String> p) {
        User user = byPhone(p.get("sjhm"));
        if (user == null) {
            return result("0", "该手机号未注册");
        }
        String code = loginCodes.get(user.sjhm);
        if (code == null || !code.equals(p.get("loginCode"))) {
            return result("0", "验证码错误");
        }
        loginCodes.remove(user.sjhm);
        Map<String, Object> r = result("1", "登录成功");
        Map<String, Object> appuser = userJson(user);
        appuser.remove("xaxis");
        appuser.remove("yaxis");
        r.put("appuser", appuser);
        return r;
    }

    private Map<String, Object> register(Map<String, String> p) {
        String phone = p.get("sjhm");
        String code = registerCodes.get(phone);
        if (code == null || !code.equals(p.get("registerCode"))) {
            return result("0", "验证码错误");
        }
        if (byPhone(phone) != null) {
            return result("0", "该手机号已注册");
        }
        registerCodes.remove(phone);
        User user = new User();
        user.id = newId();
        user.sjhm = phone;
        user.loginname = p.get("loginName");
        user.name = p.get("name");
        user.password = p.get("password");
        user.jzdz = p.get("jzdz");
        user.gzdw = p.get("gzdw");
        user.xaxis = num(p.get("xAxis"), 0);
        user.yaxis = num(p.get("yAxis"), 0);
        users.put(user.id, user);
        return result("1", "注册成功");
    }

    private User byPhone(String phone) {
        for (User user : users.values()) {
            if (user.sjhm != null && user.sjhm.equals(phone)) {
                return user;
            }
        }
        return null;
    }

    private Map<String, Object> userJson(User u) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("id", u.id);
        m.put("sjhm", u.sjhm);
        m.put("loginname", u.loginname);
        m.put("name", u.name);
        m.put("email", u.email);
        m.put("gzdw", u.gzdw);
        m.put("jzdz", u.jzdz);
        m.put("portrait", u.portrait);
        m.put("xaxis", u.xaxis);
        m.put("yaxis", u.yaxis);
        return m;
    }

    private Map<String, Object> upload(List<byte[]> uploads) {
        if (uploads.isEmpty()) {
            return result("0", "没有上传文件");
        }
        List<String> paths = new ArrayList<>();
        for (byte[] data : uploads) {
            String path = "/upload/" + newId() + ".jpg";
            files.put(path, data);
            paths.add(path);
        }
        Map<String, Object> r = result("1", "上传成功");
        r.put("paths", paths);
        return r;
    }

    // ---------------------------------------------------------------- posts

    private Map<String, Object> publish(List<Post> posts, User me, Map<String, String> p, String detail) {
        Post post = new Post();
        post.id = newId();
        post.publisher = me.id;
        post.type = p.get("type");
        post.title = p.get("title");
        post.content = p.get("content");
        post.pubtime = now();
        post.help = posts == helps;
        post.xaxis = num(p.get("xAxis"), me.xaxis);
        post.yaxis = num(p.get("yAxis"), me.yaxis);
        post.images = images(p);
        posts.add(0, post);
        return result("1", detail);
    }

    /**
     * The family (or friend) emergencies the asker may see: those whose type names that relation,
     * from users whose contact list holds the asker's phone under it. No type means either.
     */
    private List<Map<String, Object>> emergencyList(User me, Map<String, String> p) {
        List<String> relations = p.get("type") == null ? Arrays.asList("family", "friend")
                : Arrays.asList(p.get("type"));
        List<Post> visible = new ArrayList<>();
        for (Post post : emergencies) {
            User publisher = users.get(post.publisher);
            List<String> types = Arrays.asList(String.valueOf(post.type).split(","));
            for (String relation : relations) {
                if (types.contains(relation) && holds(publisher, me.sjhm, relation) && matches(post, p)) {
                    visible.add(post);
                    break;
                }
            }
        }
        return page(items(visible, me, p), p);
    }

    private static boolean holds(User publisher, String phone, String relation) {
        for (Map<String, String> contact : publisher.contacts) {
            if (relation.equals(contact.get("relation")) && phone != null && phone.equals(contact.get("tel"))) {
                return true;
            }
        }
        return false;
    }

    private List<Map<String, Object>> listOf(List<Post> posts, User me, Map<String, String> p, boolean mine) {
        List<Post> chosen = new ArrayList<>();
        for (Post post : posts) {
            if ((!mine || post.publisher.equals(me.id)) && matches(post, p)) {
                chosen.add(post);
            }
        }
        return items(chosen, me, p);
    }

    /** A keyword, where given, must stand in the title or the content. */
    private static boolean matches(Post post, Map<String, String> p) {
        String keyword = p.get("keyword");
        return keyword == null || keyword.isEmpty()
                || (post.title != null && post.title.contains(keyword))
                || (post.content != null && post.content.contains(keyword));
    }

    private List<Map<String, Object>> items(List<Post> posts, User me, Map<String, String> p) {
        List<Map<String, Object>> items = new ArrayList<>();
        for (Post post : posts) {
            User publisher = users.get(post.publisher);
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("id", post.id);
            m.put("type", post.type);
            m.put("title", post.title);
            m.put("content", post.content);
            m.put("publisher", post.publisher);
            m.put("publisher_xm", publisher.name);
            m.put("name", publisher.name);
            m.put("portrait", publisher.portrait);
            m.put("pubtime", post.pubtime);
            m.put("clzt", post.clzt);
            m.put("clyj", post.clyj);
            m.put("xaxis", post.xaxis);
            m.put("yaxis", post.yaxis);
            m.put("distance", distance(me, p, post.xaxis, post.yaxis));
            m.put("count_unread", unread(post, me, null));
            m.put("count_reply", post.replies.size());
            items.add(m);
        }
        return items;
    }

    private static List<Map<String, Object>> page(List<Map<String, Object>> items, Map<String, String> p) {
        int pageNum = (int) num(p.get("pageNum"), 1);
        int pageSize = (int) num(p.get("pageSize"), items.size());
        int from = Math.min(items.size(), Math.max(0, (pageNum - 1) * pageSize));
        return new ArrayList<>(items.subList(from, Math.min(items.size(), from + pageSize)));
    }

    private static Post find(List<Post> posts, String id) {
        for (Post post : posts) {
            if (post.id.equals(id)) {
                return post;
            }
        }
        throw new IllegalArgumentException("no such id " + id);
    }

    // ---------------------------------------------------------------- replies

    private Map<String, Object> reply(Post post, User me, Map<String, String> p) {
        Reply reply = new Reply();
        reply.id = newId();
        reply.writer = me.id;
        // In a help, each helper has an exchange with the publisher; the publisher's reply
        // without a helper goes to every helper.
        reply.helper = me.id.equals(post.publisher) ? p.get("helper") : me.id;
        reply.content = p.get("content");
        reply.location = p.get("location");
        reply.images = images(p);
        reply.replytime = now();
        reply.xaxis = num(p.get("xAxis"), me.xaxis);
        reply.yaxis = num(p.get("yAxis"), me.yaxis);
        reply.readBy.add(me.id);
        post.replies.add(reply);
        return result("1", "回复成功");
    }

    /**
     * Whether the asker sees the reply. Only helps limit it: a helper sees their exchange with the
     * publisher; the publisher sees one helper's exchange (helper given) or all (helper null or
     * ""). The publisher's replies to no one stand in every exchange.
     */
    private static boolean sees(Post post, Reply reply, User me, String helper) {
        if (!post.help) {
            return true;
        }
        if (!me.id.equals(post.publisher)) {
            return me.id.equals(reply.helper) || reply.helper == null && reply.writer.equals(post.publisher);
        }
        return helper == null || helper.isEmpty() || helper.equals(reply.helper) || reply.helper == null;
    }

    private int unread(Post post, User me, String helperOnly) {
        int count = 0;
        for (Reply reply : post.replies) {
            if (!reply.readBy.contains(me.id) && sees(post, reply, me, null)
                    && (helperOnly == null || helperOnly.equals(reply.helper))) {
                count++;
            }
        }
        return count;
    }

    /**
     * The thread as the asker sees it; with type=timerTask only what the asker has not fetched.
     * The whole help's list (helper "") marks nothing as fetched.
     */
    private List<Map<String, Object>> replyList(Post post, User me, String helper, Map<String, String> p) {
        boolean onlyNew = "timerTask".equals(p.get("type"));
        List<Map<String, Object>> list = new ArrayList<>();
        for (Reply reply : post.replies) {
            if (!sees(post, reply, me, helper) || onlyNew && reply.readBy.contains(me.id)) {
                continue;
            }
            if (!"".equals(helper)) {
                reply.readBy.add(me.id);
            }
            User writer = users.get(reply.writer);
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("id", reply.id);
            m.put("helpid", post.id);
            m.put("content", reply.content);
            m.put("location", reply.location);
            m.put("imagelist", reply.images);
            m.put("replytime", reply.replytime);
            m.put("replyer", reply.writer);
            m.put("replyer_xm", writer.name);
            m.put("hfzxm", writer.name);
            m.put("portrait", writer.portrait);
            m.put("type", reply.writer.equals(me.id) ? CHAT_TO : CHAT_FROM);
            list.add(m);
        }
        return list;
    }

    /** One row per helper of the help: last reply, unread count, distance and position. */
    private List<Map<String, Object>> helperList(Post help, User me, Map<String, String> p) {
        Map<String, Map<String, Object>> rows = new LinkedHashMap<>();
        for (Reply reply : help.replies) {
            if (reply.writer.equals(help.publisher)) {
                continue;
            }
            User helper = users.get(reply.writer);
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("replyer", helper.id);
            m.put("replyer_xm", helper.name);
            m.put("portrait", helper.portrait);
            m.put("last_reply", reply.content != null ? reply.content : reply.location != null ? "[位置]" : "[图片]");
            m.put("xaxis", reply.xaxis);
            m.put("yaxis", reply.yaxis);
            m.put("distance", distance(me, p, reply.xaxis, reply.yaxis));
            m.put("count_unread", unread(help, me, helper.id));
            rows.remove(helper.id);
            rows.put(helper.id, m);
        }
        return new ArrayList<>(rows.values());
    }

    // ---------------------------------------------------------------- helpers

    /** Straight-line distance as text, from the asker's position (given, else last gathered). */
    static String distance(User me, Map<String, String> p, double lat, double lng) {
        double fromLat = Math.toRadians(num(p.get("xAxis"), me.xaxis));
        double fromLng = Math.toRadians(num(p.get("yAxis"), me.yaxis));
        double toLat = Math.toRadians(lat);
        double a = Math.pow(Math.sin((toLat - fromLat) / 2), 2)
                + Math.cos(fromLat) * Math.cos(toLat) * Math.pow(Math.sin((Math.toRadians(lng) - fromLng) / 2), 2);
        double metres = 2 * 6371000 * Math.asin(Math.sqrt(a));
        return metres < 1000 ? Math.round(metres) + "米" : String.format("%.1f公里", metres / 1000);
    }

    /** The comma list imagePath, where given. */
    private static List<String> images(Map<String, String> p) {
        String paths = p.get("imagePath");
        return paths == null || paths.isEmpty() ? new ArrayList<>() : Arrays.asList(paths.split(","));
    }

    private static double num(String value, double fallback) {
        try {
            return value == null ? fallback : Double.parseDouble(value);
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    private String newId() {
        return String.valueOf(nextId++);
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    private static Map<String, Object> result(String code, String detail) {
        Map<String, Object> r = new LinkedHashMap<>();
        r.put("code", code);
        r.put("detail", detail);
        return r;
    }

    private static void parseForm(String text, Map<String, String> params) {
        if (text == null || text.isEmpty()) {
            return;
        }
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                params.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
    }

    /** Fields become params, parts with a file name become uploads. */
    private static void parseMultipart(byte[] body, String boundary, Map<String, String> params, List<byte[]> uploads) {
        byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int start = indexOf(body, delimiter, 0);
        while (start >= 0) {
            int headersStart = start + delimiter.length + 2;
            int next = indexOf(body, delimiter, headersStart);
            if (next < 0) {
                break;
            }
            int headersEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), headersStart);
            String headers = new String(body, headersStart, headersEnd - headersStart, StandardCharsets.UTF_8);
            ByteArrayOutputStream content = new ByteArrayOutputStream();
            content.write(body, headersEnd + 4, next - 2 - (headersEnd + 4));
            String name = headers.replaceAll("(?s).*name=\"([^\"]*)\".*", "$1");
            if (headers.contains("filename=")) {
                uploads.add(content.toByteArray());
            } else {
                params.put(name, new String(content.toByteArray(), StandardCharsets.UTF_8));
            }
            start = next;
        }
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = from; i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }
}
