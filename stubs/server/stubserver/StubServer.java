/*
 * Stand-in for the MobLink server, which turns web sites into the client's record stream and
 * cannot be had here. It reads the multipart body that unnamed.SessionRequest writes and computes
 * each reply from the request and from the files beside the pages folder: pages/NAME.html (or
 * .txt: first line the title, paragraphs split by blank lines) and accounts.txt
 * (user:password[:post|post...] a line). PageWriter writes the records.
 *
 *   java -cp target/test-classes stubserver.StubServer [port, 8765] [pages dir, stubs/server/pages]
 *
 * Commands (cmd): register (opt "id": new session key 37, "rp": theme 38), open (url: that page
 * file as a document, or 44 naming the url; "slow/URL": that page after SLOW_MS; "http-error/URL":
 * that page, or HTTP 404 with no records when it is missing; "post": its URL-encoded form fields, shown
 * decoded above the page), cmd (cn=synch: the "home" page; any
 * other cn: a page echoing the fields sent), login (usr/pwd: the user's page, or 44 with the client's bad-login
 * text), search (what/language: links to the pages holding the term), tweet (or any request with
 * an "action": text/action/image kept for the session's user, then the user's page). A request
 * whose cid is unknown (and is no register) gets 40 (expired session) then 42.
 * Streams of pages begin with 41 (data started) and end with 42; 44 ends an error stream.
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

public final class StubServer {
    static final String BOUNDARY = "----------V2ymHFg03ehbqgZCaKO6jy";
    private static final List<String> COMMON = Arrays.asList("tcm", "cid", "want_images", "ui_lang", "app",
            "init_session", "lac", "mcc", "mnc", "cellid", "cmd", "cn", "ignore");
    private static final List<String> BINARY = Arrays.asList("image", "photo", "img", "media", "file");
    /** How long a "slow/" url waits before its page is answered. */
    public static final long SLOW_MS = 3000;

    private final File pagesDir;
    private final File accountsFile;
    private final Map<String, Session> sessions = new ConcurrentHashMap<String, Session>();
    private final List<Post> posts = Collections.synchronizedList(new ArrayList<Post>());
    private HttpServer server;
    private ExecutorService executor;

    private static final class Session {
        final String app;
        volatile String user;

        Session(String app) {
            this.app = app == null ? "" : app;
        }
    }

    private static final class Post {
        final int id;
        final String author, text, action, imageSize;
        final long time = System.currentTimeMillis();

        Post(int id, String author, String text, String action, String imageSize) {
            this.id = id;
            this.author = author;
            this.text = text;
            this.action = action;
            this.imageSize = imageSize;
        }

        String recipient() {
            return action.startsWith("directMessage") ? action.substring(13).trim() : null;
        }
    }

    /** The parameters of each request answered so far, in order (what a client test looks at). */
    public final List<Map<String, String>> requests = java.util.Collections.synchronizedList(new java.util.ArrayList<Map<String, String>>());

    public StubServer(File pagesDir) {
        this.pagesDir = pagesDir.getAbsoluteFile();
        this.accountsFile = new File(this.pagesDir.getParentFile(), "accounts.txt");
        for (String[] account : accounts()) {
            if (account.length > 2) {
                for (String text : account[2].split("\\|")) {
                    if (!text.trim().isEmpty()) posts.add(new Post(posts.size() + 1, account[0], text.trim(), "tweet", null));
                }
            }
        }
    }

    /** Listens on 127.0.0.1 (port 0: a free one); returns the bound port. */
    public synchronized int start(int port) {
        try {
            server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        } catch (IOException e) {
            throw new UncheckedIOException("Cannot listen on 127.0.0.1:" + port, e);
        }
        executor = Executors.newFixedThreadPool(4);
        server.setExecutor(executor);
        server.createContext("/", this::handle);
        server.start();
        return server.getAddress().getPort();
    }

    public synchronized void stop() {
        if (server != null) {
            server.stop(0);
            executor.shutdownNow();
            server = null;
        }
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8765;
        File pages = new File(args.length > 1 ? args[1] : "stubs/server/pages");
        if (!pages.isDirectory()) throw new IOException("No pages folder: " + pages.getAbsolutePath());
        int bound = new StubServer(pages).start(port);
        System.out.println("MobLink stand-in server on http://127.0.0.1:" + bound + "/ (pages: " + pages.getPath() + ")");
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            byte[] body = readAll(exchange.getRequestBody());
            byte[] reply;
            String type = "application/octet-stream";
            if (!"POST".equals(exchange.getRequestMethod())) {
                reply = "MobLink stand-in server: POST a SessionRequest body.\n".getBytes(StandardCharsets.UTF_8);
                type = "text/plain; charset=utf-8";
            } else {
                reply = answer(body);
            }
            exchange.getResponseHeaders().set("Content-Type", type);
            exchange.sendResponseHeaders(reply == null ? HttpURLConnection.HTTP_NOT_FOUND : HttpURLConnection.HTTP_OK, reply == null ? -1 : reply.length);
            OutputStream out = exchange.getResponseBody();
            if (reply != null) out.write(reply);
            out.close();
        } finally {
            exchange.close();
        }
    }

    /** The reply records for one request body. */
    byte[] answer(byte[] body) throws IOException {
        Map<String, byte[]> raw = parts(body);
        Map<String, String> p = new HashMap<String, String>();
        for (Map.Entry<String, byte[]> e : raw.entrySet()) p.put(e.getKey(), text(e.getValue()));
        String cmd = get(p, "cmd"), lang = get(p, "ui_lang"), cid = get(p, "cid");
        // a back: link opens the site's start screen; the news sites and the portal start with a page of this server, so there it leaves
        String back = "<a href=\"back:\">" + (get(p, "app").matches("(EUSKALTEL_)?(WIKIPEDIA|TUENTI|FACEBOOK)|WIKIPEDIALXML|YOIGO|TWITTER")
                ? msg(lang, "Start screen", "Pantalla de inicio") : msg(lang, "Exit", "Salir")) + "</a>";
        requests.add(p);
        PageWriter w = new PageWriter(!"no".equals(p.get("want_images")));
        try {
            Session session = sessions.get(cid);
            if (cmd.equals("register")) {
                String opt = get(p, "opt");
                if (opt.contains("id")) {
                    String key = "k" + UUID.randomUUID().toString().replace("-", "").substring(0, 12);
                    sessions.put(key, new Session(p.get("app")));
                    w.sessionKey(key);
                } else if (session == null && !cid.isEmpty()) {
                    sessions.put(cid, new Session(p.get("app")));   // a kept key, after a restart
                }
                if (opt.contains("rp")) w.theme(number(get(p, "w")));
                w.event(PageWriter.END);
            } else if (session == null) {
                w.event(PageWriter.EXPIRED);
                w.event(PageWriter.END);
            } else if (cmd.equals("open")) {
                String url = get(p, "url");
                if (url.startsWith("slow/")) {          // a page that is slow to come: answered after SLOW_MS
                    sleep(SLOW_MS);
                    url = url.substring(5);
                }
                boolean httpError = url.startsWith("http-error/");
                if (httpError) url = url.substring(11);
                String html = page(url);
                String post = formText(get(p, "post"));
                if (html == null && httpError) {
                    System.out.println("cmd=open url=" + get(p, "url") + " -> HTTP 404");
                    return null;                        // a missing page under http-error/: HTTP 404, no records
                } else if (html == null) {
                    w.error(msg(lang, "Page not found: ", "P\u00e1gina no encontrada: ") + get(p, "url"));
                } else {
                    if (!post.isEmpty()) html = "<p><i>" + PageWriter.escape(msg(lang, "Sent: ", "Enviado: ") + post) + "</i></p>" + html;
                    page(w, html.replace("<a href=\"back:\">Back</a>", back));
                }
            } else if (cmd.equals("cmd") && get(p, "cn").equals("synch")) {
                String html = page("home");
                if (html == null) w.error(msg(lang, "Page not found: ", "P\u00e1gina no encontrada: ") + "home");
                else page(w, html);
            } else if (cmd.equals("cmd")) {
                StringBuilder h = new StringBuilder("<title>" + PageWriter.escape(get(p, "cn")) + "</title><h1>"
                        + PageWriter.escape(msg(lang, "Command ", "Orden ") + get(p, "cn")) + "</h1><ul>");
                for (String key : new java.util.TreeSet<String>(p.keySet())) {
                    if (!COMMON.contains(key)) h.append("<li><b>").append(PageWriter.escape(key)).append("</b> = ").append(PageWriter.escape(p.get(key))).append("</li>");
                }
                page(w, h.append("</ul><p>").append(back).append("</p>").toString());
            } else if (cmd.equals("login")) {
                String usr = get(p, "usr").trim();
                String[] account = null;
                for (String[] a : accounts()) if (a[0].equalsIgnoreCase(usr) && a.length > 1 && a[1].equals(get(p, "pwd"))) account = a;
                if (account == null) {
                    w.error(badLogin(lang));
                } else {
                    session.user = account[0];
                    page(w, userPage(session, get(p, "app").isEmpty() ? session.app : get(p, "app"), lang));
                }
            } else if (cmd.equals("search")) {
                page(w, searchPage(get(p, "what").trim(), get(p, "language"), lang));
            } else if (cmd.equals("tweet") || p.containsKey("action")) {
                if (session.user == null) {
                    w.error(msg(lang, "Sign in first", "Inicia sesi\u00f3n primero"));
                } else {
                    byte[] image = null;
                    for (String name : BINARY) if (image == null && raw.containsKey(name) && raw.get(name).length > 0) image = raw.get(name);
                    String size = image == null ? null : describe(image);
                    synchronized (posts) {
                        posts.add(new Post(posts.size() + 1, session.user, get(p, "text"), get(p, "action"), size));
                    }
                    page(w, userPage(session, get(p, "app").isEmpty() ? session.app : get(p, "app"), lang));
                }
            } else {
                w.error(msg(lang, "Unknown command: ", "Orden desconocida: ") + cmd);
            }
        } catch (RuntimeException e) {
            w.error("Stand-in server: " + e);
        }
        byte[] reply = w.toByteArray();
        System.out.println("cmd=" + cmd + " cn=" + get(p, "cn") + " url=" + get(p, "url") + " app=" + get(p, "app") + " -> " + reply.length + " bytes");
        return reply;
    }

    private static void page(PageWriter w, String html) throws IOException {
        w.event(PageWriter.STARTED);
        w.document(html);
        w.event(PageWriter.END);
    }

    /** The page file for an url as the client opens it (e.g. "deia.com", "marcalxml.com"), or null. */
    private String page(String url) throws IOException {
        String name = url.trim().toLowerCase(Locale.ROOT).replaceFirst("^https?://", "").replaceFirst("^www\\.", "").replaceFirst("/+$", "");
        for (String candidate : new String[] {name, name.replace("lxml", ""), name + ".com"}) {
            if (!candidate.matches("[a-z0-9._-]+") || candidate.contains("..")) continue;
            File html = new File(pagesDir, candidate + ".html"), txt = new File(pagesDir, candidate + ".txt");
            if (html.isFile()) return read(html);
            if (txt.isFile()) {
                String[] paragraphs = read(txt).trim().split("\\r?\\n\\s*\\r?\\n");
                StringBuilder h = new StringBuilder();
                String[] first = paragraphs[0].split("\\r?\\n", 2);
                h.append("<title>").append(PageWriter.escape(first[0])).append("</title><h1>").append(PageWriter.escape(first[0])).append("</h1>");
                if (first.length > 1) h.append("<p>").append(PageWriter.escape(first[1])).append("</p>");
                for (int i = 1; i < paragraphs.length; i++) h.append("<p>").append(PageWriter.escape(paragraphs[i])).append("</p>");
                return h.toString();
            }
        }
        return null;
    }

    private String searchPage(String term, String language, String lang) throws IOException {
        StringBuilder h = new StringBuilder("<title>" + PageWriter.escape(term) + "</title>");
        StringBuilder list = new StringBuilder();
        int found = 0;
        File[] files = pagesDir.listFiles();
        if (files != null) Arrays.sort(files);
        for (File f : files == null ? new File[0] : files) {
            String n = f.getName();
            if (!n.endsWith(".html") && !n.endsWith(".txt")) continue;
            String url = n.substring(0, n.lastIndexOf('.'));
            String content = page(url);
            if (term.isEmpty() || content == null || !PageWriter.plainText(content).toLowerCase().contains(term.toLowerCase())) continue;
            Matcher t = Pattern.compile("<title>(.*?)</title>", Pattern.DOTALL).matcher(content);
            list.append("<li><a href=\"").append(PageWriter.escape(url)).append("\">").append(t.find() ? t.group(1).trim() : url).append("</a></li>");
            found++;
        }
        h.append("<h1>").append(PageWriter.escape(msg(lang, "Search: ", "B\u00fasqueda: ") + term)).append("</h1>");
        if (!language.isEmpty()) h.append("<p><i>").append(PageWriter.escape(msg(lang, "Language: ", "Idioma: ") + language)).append("</i></p>");
        if (found == 0) return h.append("<p>").append(PageWriter.escape(msg(lang, "No page contains \"", "Ninguna p\u00e1gina contiene \"") + term + "\".")).append("</p>").toString();
        return h.append("<p>").append(found).append(msg(lang, " pages found", " p\u00e1ginas encontradas")).append("</p><ul>").append(list).append("</ul>").toString();
    }

    /** The signed-in user's page: their posts (tweets and replies) and a page of direct messages. */
    private String userPage(Session session, String app, String lang) {
        String user = session.user, e = PageWriter.escape(user);
        boolean twitter = app.toUpperCase(Locale.ROOT).contains("TWITTER");
        List<Post> mine = new ArrayList<Post>(), messages = new ArrayList<Post>();
        synchronized (posts) {
            for (Post p : posts) {
                if (p.recipient() != null && (p.author.equals(user) || p.recipient().equalsIgnoreCase(user))) messages.add(0, p);
                else if (p.recipient() == null && p.author.equals(user)) mine.add(0, p);
            }
        }
        SimpleDateFormat time = new SimpleDateFormat("HH:mm");
        StringBuilder h = new StringBuilder("<title>" + e + "</title><h1>" + e + "</h1><p>" + msg(lang, "Posts: ", "Mensajes: ") + mine.size() + "</p>");
        h.append("<ul>");
        if (twitter) h.append("<li><a href=\"tweet:tweet|\">").append(msg(lang, "New tweet", "Nuevo tweet")).append("</a></li>");
        h.append("<li><a href=\"#messages\">").append(msg(lang, "Direct messages", "Mensajes directos")).append(" (").append(messages.size()).append(")</a></li>");
        for (Post p : mine) {
            String info = "#" + p.id + ", " + time.format(new Date(p.time)) + (p.action.startsWith("in_reply_to") ? ", " + msg(lang, "reply to #", "respuesta a #") + p.action.substring(11).trim() : "")
                    + (p.imageSize == null ? "" : ", " + msg(lang, "image ", "imagen ") + p.imageSize);
            h.append("<li>").append(twitter ? "<a href=\"tweet:in_reply_to " + p.id + "|@" + e + " \">" : "").append(PageWriter.escape(p.text))
                    .append(twitter ? "</a>" : "").append("<br><i>").append(PageWriter.escape(info)).append("</i></li>");
        }
        h.append("</ul><div id=\"messages\" title=\"").append(msg(lang, "Direct messages", "Mensajes directos")).append(twitter || !messages.isEmpty() ? "\"><ul>" : "\">");
        for (String[] a : accounts()) {
            if (twitter && !a[0].equals(user)) h.append("<li><a href=\"tweet:directMessage ").append(PageWriter.escape(a[0])).append("|\">").append(msg(lang, "Write to @", "Escribir a @")).append(PageWriter.escape(a[0])).append("</a></li>");
        }
        for (Post p : messages) {
            boolean sent = p.author.equals(user);
            String other = PageWriter.escape(sent ? p.recipient() : p.author);
            h.append("<li>").append(twitter && !sent ? "<a href=\"tweet:directMessage " + other + "|\">" : "").append(sent ? msg(lang, "To @", "Para @") : msg(lang, "From @", "De @"))
                    .append(other).append(twitter && !sent ? "</a>" : "").append(": ").append(PageWriter.escape(p.text))
                    .append(p.imageSize == null ? "" : "<br><i>" + msg(lang, "image ", "imagen ") + PageWriter.escape(p.imageSize) + "</i>").append("</li>");
        }
        return h.append(twitter || !messages.isEmpty() ? "</ul>" : "").append(messages.isEmpty() ? "<p>" + msg(lang, "No messages.", "No hay mensajes.") + "</p>" : "").append("<p><a href=\"#main\">").append(e).append("</a></p></div>").toString();
    }

    /** The attached image's size: its bytes and, when the JDK can decode it, its width x height. */
    private static String describe(byte[] image) {
        String size = image.length + " bytes";
        try {
            BufferedImage img = ImageIO.read(new ByteArrayInputStream(image));
            if (img != null) size += ", " + img.getWidth() + "x" + img.getHeight();
        } catch (IOException | RuntimeException ignored) {
            // not an image format the JDK reads: the byte count is enough
        }
        return size;
    }

    private List<String[]> accounts() {
        List<String[]> list = new ArrayList<String[]>();
        try {
            for (String line : read(accountsFile).split("\\r?\\n")) {
                if (!line.trim().isEmpty() && !line.trim().startsWith("#")) list.add(line.trim().split(":", 3));
            }
        } catch (IOException e) {
            System.err.println("No accounts: " + e);
        }
        return list;
    }

    /** The client's own bad-login text (src/main/lang/LANG.txt, _bad_user_pwd_txt), so it can recognise it. */
    private String badLogin(String lang) throws IOException {
        String l = lang.isEmpty() ? "en" : lang;
        for (File d = pagesDir; d != null; d = d.getParentFile()) {
            File f = new File(d, "src/main/lang/" + l + ".txt");
            if (!f.isFile()) f = new File(d, "src/main/lang/en.txt");
            if (f.isFile()) {
                for (String line : read(f).split("\\r?\\n")) {
                    if (line.startsWith("_bad_user_pwd_txt=")) return line.substring(18).trim();
                }
            }
        }
        return msg(l, "Wrong username or password", "Usuario o contrase\u00f1a incorrectos");
    }

    private static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    private static String msg(String lang, String en, String es) {
        return "es".equals(lang) ? es : en;
    }

    /** The body's parts by name: split on the boundary (at the start of a line), each "name=KEY; type=txt\r\n\r\nVALUE\n". */
    static Map<String, byte[]> parts(byte[] body) {
        Map<String, byte[]> map = new HashMap<String, byte[]>();
        byte[] b = BOUNDARY.getBytes(StandardCharsets.US_ASCII);
        List<Integer> at = new ArrayList<Integer>();
        for (int i = indexOf(body, b, 0); i >= 0; i = indexOf(body, b, i + b.length)) if (i == 0 || body[i - 1] == '\n') at.add(i);
        for (int k = 0; k < at.size(); k++) {
            int start = at.get(k) + b.length, end = k + 1 < at.size() ? at.get(k + 1) : body.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') break;
            int headerEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.US_ASCII), start);
            if (headerEnd < 0 || headerEnd >= end) continue;
            Matcher name = Pattern.compile("name=\"?([^\";\\r\\n]+)").matcher(new String(body, start, headerEnd - start, StandardCharsets.UTF_8));
            if (!name.find()) continue;
            int next = k + 1 < at.size() ? at.get(k + 1) + b.length : body.length;
            boolean last = next + 1 < body.length && body[next] == '-' && body[next + 1] == '-';
            if (last && end - 2 >= headerEnd + 4 && body[end - 2] == '\r' && body[end - 1] == '\n') end -= 2;
            if (end - 1 >= headerEnd + 4 && body[end - 1] == '\n') end--;   // the line break that ends each value
            map.put(name.group(1).trim(), Arrays.copyOfRange(body, headerEnd + 4, end));
        }
        return map;
    }

    private static String text(byte[] value) {
        return new String(value, StandardCharsets.UTF_8);
    }

    /** A form body ("post" of open: key=value pairs joined by '&', URL-encoded) as the site reads it: each key and value decoded. */
    private static String formText(String post) throws IOException {
        StringBuilder s = new StringBuilder();
        for (String pair : post.split("&")) {
            if (pair.isEmpty()) continue;
            String[] kv = pair.split("=", 2);
            s.append(s.length() > 0 ? "&" : "").append(URLDecoder.decode(kv[0], "UTF-8"))
                    .append(kv.length > 1 ? "=" + URLDecoder.decode(kv[1], "UTF-8") : "");
        }
        return s.toString();
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = Math.max(0, from); i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) if (data[i + j] != pattern[j]) continue outer;
            return i;
        }
        return -1;
    }

    private static String get(Map<String, String> p, String key) {
        String v = p.get(key);
        return v == null ? "" : v;
    }

    private static int number(String s) {
        try {
            return Integer.parseInt(s.trim());
        } catch (NumberFormatException e) {
            return 176;
        }
    }

    private static String read(File f) throws IOException {
        return new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }
}
