/*
 * STAND-IN for the servers the app talks to, which can't be had here: the magazine site
 * (www.magazine.example, magazine.example), the journal site (www.journal.example, its sign-in
 * over HTTPS) and the ad server (www.adserver.example). One plain HTTP server on port 80 and one
 * HTTPS server on port 443 of this machine; the app's JVM reaches them through
 * -Djdk.net.hosts.file=stubs/hosts. Every answer is computed from the data files in stubs/data,
 * in the XML the app's parsers read; comments posted and banner actions reported are kept in
 * memory while it runs (GET /actions lists the actions).
 *
 * Usage: java ru.vellavio.stubs.StubServers <data dir> <PKCS12 keystore> [<http port> <https port>]
 */
package ru.vellavio.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringWriter;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

public class StubServers {
    private final File dataDir;
    private final List<Element> articles, rubrics, issues, videos, comments, users, banners;
    private final List<String> actions = new ArrayList<>();
    private final Map<String, Integer> rotation = new HashMap<>();
    private int nextCommentId = 10000;

    public StubServers(File dataDir) throws Exception {
        this.dataDir = dataDir;
        articles = load("articles.xml");
        rubrics = load("rubrics.xml");
        issues = load("issues.xml");
        videos = load("videos.xml");
        comments = load("comments.xml");
        users = load("users.xml");
        banners = load("banners.xml");
    }

    public static void main(String[] args) throws Exception {
        StubServers stubs = new StubServers(new File(args[0]));
        int httpPort = args.length > 2 ? Integer.parseInt(args[2]) : 80;
        int httpsPort = args.length > 3 ? Integer.parseInt(args[3]) : 443;
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", httpPort), 50);
        http.createContext("/", stubs::handle);
        http.setExecutor(Executors.newFixedThreadPool(8));
        HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", httpsPort), 50);
        https.setHttpsConfigurator(new HttpsConfigurator(sslContext(args[1])));
        https.createContext("/", stubs::handle);
        https.setExecutor(Executors.newFixedThreadPool(2));
        http.start();
        https.start();
        System.out.println("stub servers on " + httpPort + " and " + httpsPort);
    }

    private static SSLContext sslContext(String keystore) throws Exception {
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(keystore)) {
            ks.load(in, "changeit".toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, "changeit".toCharArray());
        SSLContext ctx = SSLContext.getInstance("TLS");
        ctx.init(kmf.getKeyManagers(), null, null);
        return ctx;
    }

    private List<Element> load(String name) throws Exception {
        Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new File(dataDir, name));
        List<Element> list = new ArrayList<>();
        NodeList nodes = doc.getDocumentElement().getChildNodes();
        for (int i = 0; i < nodes.getLength(); i++) {
            if (nodes.item(i) instanceof Element) {
                list.add((Element) nodes.item(i));
            }
        }
        return list;
    }

    // ---- requests

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            Map<String, String> params = pathParams(path);
            if ("POST".equals(ex.getRequestMethod())) {
                params.putAll(form(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
            }
            if (ex.getRequestURI().getRawQuery() != null) {
                params.putAll(form(ex.getRequestURI().getRawQuery()));
            }
            if (path.startsWith("/images/")) {
                File file = new File(dataDir, path.substring(1));
                if (!file.getCanonicalPath().startsWith(dataDir.getCanonicalPath()) || !file.isFile()) {
                    reply(ex, 404, "text/plain", "not found".getBytes());
                } else {
                    reply(ex, 200, "image/png", Files.readAllBytes(file.toPath()));
                }
                return;
            }
            String body;
            if (path.startsWith("/iphone/show/article-list/mag-id/")) {
                body = issueArticles(params);
            } else if (path.startsWith("/iphone/show/article-list/")) {
                body = news(params);
            } else if (path.startsWith("/iphone/show/article/id/")) {
                body = article(params);
            } else if (path.startsWith("/iphone/show/heading-list")) {
                body = rubricList();
            } else if (path.startsWith("/iphone/show/archive-list/year/")) {
                body = archive(Integer.parseInt(params.get("year")));
            } else if (path.startsWith("/iphone/show/video-list/")) {
                body = videoList(params);
            } else if (path.startsWith("/iphone/show/comments-list/")) {
                body = commentList(Integer.parseInt(params.get("source-id")));
            } else if (path.equals("/iphone/add/comments")) {
                body = addComment(params);
            } else if (path.equals("/iphone/do/auth")) {
                body = auth(params);
            } else if (path.equals("/banner")) {
                body = banner(params.get("place"));
            } else if (path.equals("/action")) {
                synchronized (actions) {
                    actions.add(params.get("place") + " " + params.get("banner") + " " + params.get("action"));
                }
                body = "<root><success>1</success></root>";
            } else if (path.equals("/actions")) {
                synchronized (actions) {
                    reply(ex, 200, "text/plain; charset=utf-8", String.join("\n", actions).getBytes(StandardCharsets.UTF_8));
                }
                return;
            } else {
                reply(ex, 404, "text/plain", "not found".getBytes());
                return;
            }
            reply(ex, 200, "text/xml; charset=utf-8", body.getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            e.printStackTrace();
            reply(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    private static void reply(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(body);
        }
    }

    /** "/iphone/show/article-list/count/20/heading-id/3" gives count=20, heading-id=3. */
    private static Map<String, String> pathParams(String path) {
        Map<String, String> params = new HashMap<>();
        String[] parts = path.split("/");
        for (int i = 1; i + 1 < parts.length; i++) {
            params.put(parts[i], parts[i + 1]);
        }
        return params;
    }

    private static Map<String, String> form(String body) {
        Map<String, String> params = new HashMap<>();
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                params.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return params;
    }

    // ---- answers

    private static String text(Element e, String child) {
        NodeList list = e.getElementsByTagName(child);
        return list.getLength() == 0 ? "" : list.item(0).getTextContent();
    }

    private static long num(Element e, String child) {
        String t = text(e, child).trim();
        return t.isEmpty() ? 0 : Long.parseLong(t);
    }

    private static long param(Map<String, String> params, String name, long otherwise) {
        return params.containsKey(name) ? Long.parseLong(params.get(name)) : otherwise;
    }

    private static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    private static String tag(String name, Object value) {
        return "<" + name + ">" + esc(String.valueOf(value)) + "</" + name + ">";
    }

    private static final String[] LIST_FIELDS = {"id", "type", "mag_id", "mag_str", "author", "theme_id",
            "theme_name", "h1", "h2", "brief", "preview_img", "date_add", "views", "comments"};

    private String listItem(Element a, String type) {
        StringBuilder sb = new StringBuilder("<item>");
        for (String f : LIST_FIELDS) {
            sb.append(tag(f, f.equals("type") ? type : f.equals("comments") ? commentsOf(a) : text(a, f)));
        }
        return sb.append("</item>").toString();
    }

    private int commentsOf(Element article) {
        int count = 0;
        synchronized (comments) {
            for (Element c : comments) {
                if (text(c, "source_id").equals(text(article, "id"))) {
                    count++;
                }
            }
        }
        return count;
    }

    /** Site news, newest first: of theme heading-id, after date-from, before date-to, at most count. */
    private String news(Map<String, String> p) {
        long count = param(p, "count", 20), heading = param(p, "heading-id", 0);
        long from = param(p, "date-from", 0), to = param(p, "date-to", Long.MAX_VALUE);
        List<Element> list = new ArrayList<>();
        for (Element a : articles) {
            long date = num(a, "date_add");
            if (num(a, "mag_id") == 0 && (heading == 0 || num(a, "theme_id") == heading) && date > from && date < to) {
                list.add(a);
            }
        }
        list.sort(Comparator.comparingLong((Element a) -> num(a, "date_add")).reversed());
        StringBuilder sb = new StringBuilder("<root>");
        for (int i = 0; i < list.size() && i < count; i++) {
            sb.append(listItem(list.get(i), text(list.get(i), "type")));
        }
        return sb.append("</root>").toString();
    }

    /** An issue's articles by page: teasers (type 2), full texts (type 4) when the passcode path is given. */
    private String issueArticles(Map<String, String> p) {
        long magId = Long.parseLong(p.get("mag-id"));
        String type = p.containsKey("passcode") && "4".equals(p.get("type")) ? "4" : "2";
        List<Element> list = new ArrayList<>();
        for (Element a : articles) {
            if (num(a, "mag_id") == magId) {
                list.add(a);
            }
        }
        list.sort(Comparator.comparingLong(a -> num(a, "mag_str")));
        StringBuilder sb = new StringBuilder("<root>");
        for (Element a : list) {
            sb.append(listItem(a, type));
        }
        return sb.append("</root>").toString();
    }

    /** One article with its images; an issue's article has its full text only with the passcode path. */
    private String article(Map<String, String> p) {
        String id = p.get("id");
        for (Element a : articles) {
            if (text(a, "id").equals(id)) {
                boolean teaser = num(a, "mag_id") != 0 && !(p.containsKey("passcode") && "4".equals(p.get("type")));
                String item = listItem(a, teaser ? "2" : num(a, "mag_id") != 0 ? "4" : text(a, "type"));
                StringBuilder sb = new StringBuilder(item.substring(0, item.length() - "</item>".length()));
                sb.append(tag("full", teaser ? text(a, "brief") + "-=WAJer7421AJRsa=-Полный текст доступен в купленном номере." : text(a, "full")));
                sb.append("<images>");
                NodeList images = a.getElementsByTagName("image");
                for (int i = 0; i < images.getLength(); i++) {
                    Element img = (Element) images.item(i);
                    sb.append("<image>").append(tag("preview", text(img, "preview"))).append(tag("full", text(img, "full")))
                            .append(tag("name", text(img, "name"))).append(tag("description", text(img, "description")))
                            .append("</image>");
                }
                return sb.append("</images></item></root>").insert(0, "<root>").toString();
            }
        }
        return "<root></root>";
    }

    private String rubricList() {
        StringBuilder sb = new StringBuilder("<root>");
        for (Element r : rubrics) {
            long id = num(r, "id");
            int inArticles = 0, inVideo = 0;
            for (Element a : articles) {
                if (id == 1 || num(a, "theme_id") == id) inArticles++;
            }
            for (Element v : videos) {
                if (id == 1 || num(v, "theme_id") == id) inVideo++;
            }
            sb.append("<item>").append(tag("id", id)).append(tag("sort_number", text(r, "sort_number")))
                    .append(tag("name", text(r, "name"))).append(tag("in_articles_total", inArticles))
                    .append(tag("in_blogs_total", 0)).append(tag("in_community_total", 0))
                    .append(tag("in_video_total", inVideo)).append("</item>");
        }
        return sb.append("</root>").toString();
    }

    /** The issues of a year, newest first; the data gives each issue's year as years before this one. */
    private String archive(int year) {
        int thisYear = Calendar.getInstance().get(Calendar.YEAR);
        List<Element> list = new ArrayList<>();
        for (Element i : issues) {
            if (thisYear - num(i, "years_ago") == year) {
                list.add(i);
            }
        }
        list.sort(Comparator.comparingLong((Element i) -> num(i, "month_id")).reversed());
        StringBuilder sb = new StringBuilder("<root>");
        for (Element i : list) {
            sb.append("<item>").append(tag("id", text(i, "id"))).append(tag("mag_number", text(i, "mag_number")))
                    .append(tag("date", text(i, "month") + " " + year)).append(tag("year_digit", year))
                    .append(tag("month_id", text(i, "month_id"))).append(tag("cover_preview", text(i, "cover_preview")))
                    .append(tag("cover_full", text(i, "cover_full"))).append("<announces>");
            NodeList announces = i.getElementsByTagName("announce");
            for (int a = 0; a < announces.getLength(); a++) {
                sb.append(tag("announce", announces.item(a).getTextContent()));
            }
            sb.append("</announces></item>");
        }
        return sb.append("</root>").toString();
    }

    private static final String[] VIDEO_FIELDS = {"id", "theme_id", "theme_name", "source_id", "source_type",
            "source_h1", "video_name", "video_desc", "video_file", "video_file_low", "video_duration", "preview_img",
            "rating", "views", "date_add"};

    private String videoList(Map<String, String> p) {
        long offset = param(p, "offset", 0), count = param(p, "count", 10), heading = param(p, "heading-id", 0);
        List<Element> list = new ArrayList<>();
        for (Element v : videos) {
            if (heading == 0 || num(v, "theme_id") == heading) {
                list.add(v);
            }
        }
        list.sort(Comparator.comparingLong((Element v) -> num(v, "date_add")).reversed());
        StringBuilder sb = new StringBuilder("<root>");
        for (long i = offset; i < list.size() && i < offset + count; i++) {
            sb.append("<item>");
            for (String f : VIDEO_FIELDS) {
                sb.append(tag(f, text(list.get((int) i), f)));
            }
            sb.append("</item>");
        }
        return sb.append("</root>").toString();
    }

    private static final String[] COMMENT_FIELDS = {"id", "date_add", "user_id", "user_nick", "rating",
            "source_id", "source_type", "comment"};

    private String commentList(int sourceId) {
        List<Element> list = new ArrayList<>();
        synchronized (comments) {
            for (Element c : comments) {
                if (num(c, "source_id") == sourceId) {
                    list.add(c);
                }
            }
        }
        list.sort(Comparator.comparingLong((Element c) -> num(c, "date_add")).reversed());
        StringBuilder sb = new StringBuilder("<root>");
        for (Element c : list) {
            sb.append("<item>");
            for (String f : COMMENT_FIELDS) {
                sb.append(tag(f, text(c, f)));
            }
            sb.append("</item>");
        }
        return sb.append("</root>").toString();
    }

    private Element user(String field, String value) {
        for (Element u : users) {
            if (text(u, field).equals(value)) {
                return u;
            }
        }
        return null;
    }

    /** Stores a comment: a member's nick comes from user_id, a guest's from user_nick. */
    private String addComment(Map<String, String> p) throws Exception {
        String userId = p.getOrDefault("user_id", "");
        Element member = userId.isEmpty() ? null : user("id", userId);
        String nick = member != null ? text(member, "nick") : p.getOrDefault("user_nick", "");
        String comment = p.getOrDefault("comment", "");
        if (!userId.isEmpty() && member == null) {
            return "<root><error>Пользователь не найден.</error></root>";
        }
        if (nick.trim().isEmpty() || comment.trim().isEmpty()) {
            return "<root><error>Заполнены не все поля.</error></root>";
        }
        Document doc = comments.get(0).getOwnerDocument();
        Element c = doc.createElement("comment");
        String[] values = {String.valueOf(nextCommentId++), String.valueOf(System.currentTimeMillis() / 1000),
                member != null ? userId : "0", nick, "0", p.getOrDefault("source_id", "0"),
                p.getOrDefault("source_type", "1"), comment};
        for (int i = 0; i < COMMENT_FIELDS.length; i++) {
            Element f = doc.createElement(COMMENT_FIELDS[i]);
            f.setTextContent(values[i]);
            c.appendChild(f);
        }
        synchronized (comments) {
            comments.add(c);
        }
        return "<root><user><success>1</success></user></root>";
    }

    /** Sign-in: login and pass checked against the users in the data. */
    private String auth(Map<String, String> p) {
        Element u = user("login", p.getOrDefault("login", ""));
        if (u == null || !text(u, "pass").equals(p.get("pass"))) {
            return "<root><error>Неправильный логин, пароль или код.</error></root>";
        }
        return "<root><user>" + tag("id", text(u, "id")) + tag("login", text(u, "login"))
                + tag("nick", text(u, "nick")) + "</user></root>";
    }

    /** The banners of a place in turn; a place without banners gets an empty root. */
    private String banner(String place) throws Exception {
        List<Element> list = new ArrayList<>();
        for (Element b : banners) {
            if (place != null && b.getAttribute("places").contains(place)) {
                list.add(b);
            }
        }
        if (list.isEmpty()) {
            return "<root></root>";
        }
        int turn;
        synchronized (rotation) {
            turn = rotation.merge(place, 1, Integer::sum) - 1;
        }
        Element chosen = (Element) list.get(turn % list.size()).cloneNode(true);
        chosen.removeAttribute("places");
        Transformer t = TransformerFactory.newInstance().newTransformer();
        t.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
        StringWriter out = new StringWriter();
        t.transform(new DOMSource(chosen), new StreamResult(out));
        return "<root>" + out.toString().replace("\n", " ").replace("\r", "") + "</root>";
    }
}
