/*
 * Stand-in for the MobLink server, which turns web sites into the client's record stream and
 * cannot be had here. This half writes the records that unnamed.StreamLoader reads (a tag byte,
 * then big-endian fields; str = int length + UTF-8, img = int length + bytes) and turns a page
 * file written in a small HTML subset into a document:
 *   <title>  the document title (36)            <div id=K title=T>  another page (35) of it
 *   <p> <h1> <h2> <br>  text runs (0), breaks (1), gaps (2)   <b> <i> <u>  bold / italic / underline
 *   <hr size=3 color=#rrggbb>  a rule (3)       <img src width height align>  image (5), then icon (4)
 *   <blockquote class=box|quote icon=WxH>  a framed block (19)
 *   <ul><li>  a list (16) with rows (18) on a page holding only the list, else lines of the flow;
 *               an <img> / <a> that opens a <li> is the row's icon / own action
 *   <a href>  a link container, by the href (the client follows each in TweetComposer.handleAction):
 *     #K               8  IdValueEntry(document id, page id, page count): another page of the document
 *     http(s)://...    7  LabeledFlag(url, 0): external link, opened by the phone after a confirmation
 *     tel:NUMBER       9  TextValue2(number): phone call (DeviceInfo.dial adds "tel:")
 *     sms:NUMBER?body=T 10 StringPair(number, body): SMS
 *     cmd:ID?k=v&...   15 MultiChoice(ID, keys, values): sent back as a CommandRequest (cmd, cn=ID)
 *     tweet:ACTION|TEXT 14 NamedPair(action, text): Twitter's compose form ("tweet", "in_reply_to N",
 *                         "directMessage USER", "re_tweet")
 *     back:  13 PlaceholderForm: the site's start screen, or leaving where that is this server's page
 *                         (StubServer labels it so)       exit:  11 EmptyEntry (leave the MIDlet)
 *     anything else    6  LabelEntry(url): another url through the server (cmd=open)
 * Every container (document, page, link, frame, list, row) is closed by 39 (ResetEvent).
 */
package stubserver;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

final class PageWriter {
    static final int KEY = 37, THEME = 38, CLOSE = 39, EXPIRED = 40, STARTED = 41, END = 42, ERROR = 44;

    private static final AtomicInteger NEXT_IMAGE = new AtomicInteger(1);
    private static final Pattern TOKEN = Pattern.compile("<(/?)([a-zA-Z0-9]+)([^>]*)>|<!--.*?-->|[^<]+|<", Pattern.DOTALL);
    private static final Pattern ATTR = Pattern.compile("([a-zA-Z]+)\\s*=\\s*(?:\"([^\"]*)\"|'([^']*)'|([^\\s>]+))");

    private final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    private final DataOutputStream out = new DataOutputStream(bytes);
    private final boolean images;

    // state of the document being written
    private final Map<String, Integer> pageIds = new HashMap<String, Integer>();
    private int documentId, pageCount, open, bold, italic, underline;
    private boolean lineStart, rowAnchor, listPage;

    /** A tag of the page file (text is kept as a String). */
    private static final class Tag {
        final String name;
        final boolean closing;
        final Map<String, String> attrs = new HashMap<String, String>();

        Tag(String name, boolean closing, String attrText) {
            this.name = name.toLowerCase();
            this.closing = closing;
            Matcher m = ATTR.matcher(attrText);
            while (m.find()) {
                String v = m.group(2) != null ? m.group(2) : m.group(3) != null ? m.group(3) : m.group(4);
                attrs.put(m.group(1).toLowerCase(), entities(v));
            }
        }

        String get(String key, String dflt) {
            String v = attrs.get(key);
            return v == null ? dflt : v;
        }
    }

    PageWriter(boolean images) {
        this.images = images;
    }

    byte[] toByteArray() {
        return bytes.toByteArray();
    }

    void event(int tag) throws IOException {
        out.write(tag);
    }

    void error(String message) throws IOException {
        out.write(ERROR);
        str(out, message);
    }

    void sessionKey(String key) throws IOException {
        out.write(KEY);
        str(out, key);
    }

    /**
     * The theme: font size index (0 small, 1 medium: chosen from the screen width), two ints the
     * client keeps; rule styles (width %, thickness) for hr / hr size=3 / a full-width one; row
     * layouts (icon gap, % of the font height); frames for blockquote class=box (0) and quote (1),
     * 12 ints each in unnamed.BlockStyle's order: icon align, margins l t r b, border colour,
     * icon gap %, border width, paddings l t r b.
     */
    void theme(int screenWidth) throws IOException {
        out.write(THEME);
        int[] head = {screenWidth >= 240 ? 1 : 0, 20, 30};
        int[][] styles = {{90, 1}, {90, 3}, {100, 2}};
        int[] layouts = {50, 100};
        int[][] frames = {{2, 2, 2, 2, 2, 0x8899aa, 50, 1, 4, 3, 4, 3}, {0, 8, 2, 2, 2, 0xcccccc, 30, 2, 3, 2, 3, 2}};
        for (int v : head) out.writeInt(v);
        out.writeInt(styles.length);
        for (int[] s : styles) { out.writeInt(s[0]); out.writeInt(s[1]); }
        out.writeInt(layouts.length);
        for (int v : layouts) out.writeInt(v);
        out.writeInt(frames.length);
        for (int[] f : frames) for (int v : f) out.writeInt(v);
    }

    /** The page file as a document (36), its pages (35) and their content, closed by 39s. */
    void document(String html) throws IOException {
        List<Object> tokens = tokenize(html);
        String title = "";
        List<List<Object>> pages = new ArrayList<List<Object>>();
        List<String> names = new ArrayList<String>();
        List<Object> main = new ArrayList<Object>();
        List<Object> current = main;
        int divDepth = 0;
        for (int i = 0; i < tokens.size(); i++) {
            Object t = tokens.get(i);
            if (t instanceof Tag && ((Tag) t).name.equals("title") && !((Tag) t).closing) {
                StringBuilder sb = new StringBuilder();
                while (++i < tokens.size() && tokens.get(i) instanceof String) sb.append(tokens.get(i));
                title = sb.toString().replaceAll("\\s+", " ").trim();
            } else if (t instanceof Tag && ((Tag) t).name.equals("div")) {
                Tag tag = (Tag) t;
                if (!tag.closing && divDepth++ == 0 && tag.attrs.containsKey("id")) {
                    current = new ArrayList<Object>();
                    pages.add(current);
                    names.add(tag.get("title", tag.get("id", "")));
                    pageIds.put(tag.get("id", ""), pages.size());
                } else if (tag.closing && divDepth > 0 && --divDepth == 0) {
                    current = main;
                }
            } else {
                current.add(t);
            }
        }
        if (hasContent(main) || pages.isEmpty()) {
            pages.add(0, main);
            names.add(0, title);
            for (Map.Entry<String, Integer> e : pageIds.entrySet()) e.setValue(e.getValue() + 1);
            pageIds.put("main", 1);
        }
        documentId = html.hashCode() & 0x7fffffff;    // the same document keeps its id: back switches its pages in place
        pageCount = pages.size();
        out.write(36);
        out.writeInt(documentId);
        str(out, title);
        for (int p = 0; p < pages.size(); p++) {
            out.write(35);
            out.writeInt(p + 1);
            str(out, names.get(p));
            out.write(0);                  // not transient
            out.write(p == 0 ? 1 : 0);      // the default page, shown first
            open = bold = italic = underline = 0;
            lineStart = true;
            listPage = listOnly(pages.get(p));
            render(pages.get(p));
            while (open-- > 0) out.write(CLOSE);
            out.write(CLOSE);
        }
        out.write(CLOSE);
    }

    private static boolean hasContent(List<Object> tokens) {
        for (Object t : tokens) {
            if (t instanceof Tag || ((String) t).trim().length() > 0) return true;
        }
        return false;
    }

    /**
     * The client shows a page holding a list (16) as that list alone (TextFlowLayout.paint
     * draws the flow only while the page's ResultList is hidden), so a <ul> is written as a list
     * only on a page that holds nothing else; elsewhere its items are lines of the flow.
     */
    static boolean listOnly(List<Object> tokens) {
        int depth = 0;
        boolean list = false;
        for (Object t : tokens) {
            boolean ul = t instanceof Tag && ((Tag) t).name.equals("ul");
            if (ul) depth += ((Tag) t).closing ? -1 : 1;
            list |= ul;
            if (!ul && depth <= 0 && (t instanceof Tag || ((String) t).trim().length() > 0)) return false;
        }
        return list;
    }

    private void render(List<Object> tokens) throws IOException {
        for (int i = 0; i < tokens.size(); i++) {
            Object t = tokens.get(i);
            if (t instanceof String) {
                Object next = i + 1 < tokens.size() ? tokens.get(i + 1) : null;
                boolean beforeBlock = next == null || next instanceof Tag && ((Tag) next).name.matches("p|h[1-3]|br|hr|ul|li|blockquote");
                if (!beforeBlock || ((String) t).trim().length() > 0) text((String) t);
                continue;
            }
            Tag tag = (Tag) t;
            String n = tag.name;
            boolean heading = n.equals("h1") || n.equals("h2") || n.equals("h3");
            if (!tag.closing && n.matches("hr|blockquote") && !lineStart) lineBreak();   // after an image: the client ends a line only on a break
            if (n.equals("b") || n.equals("strong")) bold += tag.closing ? -1 : 1;
            else if (n.equals("i") || n.equals("em")) italic += tag.closing ? -1 : 1;
            else if (n.equals("u")) underline += tag.closing ? -1 : 1;
            else if (n.equals("br")) lineBreak();
            else if (n.equals("p") || heading) {
                if (!lineStart) lineBreak();
                if (heading) bold += tag.closing ? -1 : 1;
                if (tag.closing) { out.write(2); out.writeInt(50); }
            } else if (n.equals("hr")) {
                out.write(3);
                out.writeInt(tag.get("size", "1").equals("3") ? 1 : 0);
                out.writeInt(colour(tag.get("color", "#999999")));
                lineStart = true;
            } else if (n.equals("img") && !tag.closing) {
                int id = image(tag.get("src", "image"), size(tag.get("width", "32")), size(tag.get("height", "24")));
                out.write(4);
                icon(out, id, size(tag.get("width", "32")), size(tag.get("height", "24")), align(tag.get("align", "left")), tag.get("src", ""));
                lineStart = false;
            } else if (n.equals("a")) {
                if (tag.closing && rowAnchor) {
                    rowAnchor = false;
                } else if (tag.closing) {
                    if (open > 0) { out.write(CLOSE); open--; }
                } else {
                    link(out, tag.get("href", ""));
                    open++;
                }
            } else if (n.equals("blockquote")) {
                if (tag.closing) {
                    if (open > 0) { out.write(CLOSE); open--; }
                } else {
                    String icon = tag.get("icon", "");
                    int w = icon.isEmpty() ? 0 : size(icon.replaceAll("x.*", "")), h = icon.isEmpty() ? 0 : size(icon.replaceAll(".*x", ""));
                    int id = icon.isEmpty() ? 0 : image("frame-icon", w, h);
                    out.write(19);
                    out.writeInt(tag.get("class", "box").equals("quote") ? 1 : 0);
                    out.write(icon.isEmpty() ? 0 : 1);
                    if (!icon.isEmpty()) { out.write(4); icon(out, id, w, h, (byte) 0, "frame-icon"); }
                    out.write(0);
                    open++;
                }
                lineStart = true;
            } else if ((n.equals("ul") || n.equals("li")) && !listPage) {
                if (!lineStart) lineBreak();
            } else if (n.equals("ul")) {
                if (tag.closing) {
                    if (open > 0) { out.write(CLOSE); open--; }
                } else {
                    out.write(16);
                    out.write(0);
                    open++;
                }
                lineStart = true;
            } else if (n.equals("li")) {
                if (tag.closing) {
                    if (open > 0) { out.write(CLOSE); open--; }
                } else {
                    int next = i + 1;
                    while (next < tokens.size() && tokens.get(next) instanceof String && ((String) tokens.get(next)).trim().isEmpty()) next++;
                    Tag img = next < tokens.size() && tokens.get(next) instanceof Tag && ((Tag) tokens.get(next)).name.equals("img") ? (Tag) tokens.get(next) : null;
                    int imageId = img == null ? 0 : image(img.get("src", "image"), size(img.get("width", "32")), size(img.get("height", "24")));
                    if (img != null) next++;   // an image opening the item is the row's icon
                    while (next < tokens.size() && tokens.get(next) instanceof String && ((String) tokens.get(next)).trim().isEmpty()) next++;
                    if (img != null) i = next - 1;
                    Tag anchor = next < tokens.size() && tokens.get(next) instanceof Tag && ((Tag) tokens.get(next)).name.equals("a")
                            && !((Tag) tokens.get(next)).closing ? (Tag) tokens.get(next) : null;
                    out.write(18);
                    out.writeInt(0);                    // row layout 0
                    out.writeBoolean(anchor != null);   // the row's own action
                    if (anchor != null) {
                        link(out, anchor.get("href", ""));
                        rowAnchor = true;
                        i = next;
                    }
                    out.writeBoolean(img != null);      // the row's icon
                    if (img != null) {
                        out.write(4);
                        icon(out, imageId, size(img.get("width", "32")), size(img.get("height", "24")), (byte) 0, img.get("src", ""));
                    }
                    out.writeBoolean(false);            // no background colour
                    out.writeBoolean(anchor != null);   // selectable (MenuItem.isFocusable)
                    out.writeBoolean(false);            // the icon narrows every line, not just the first
                    out.writeInt(-1);                   // rows: as many as the text needs
                    open++;
                }
                lineStart = true;
            }
        }
    }

    private void text(String raw) throws IOException {
        String t = entities(raw.replaceAll("\\s+", " "));
        if (lineStart) t = t.replaceAll("^\\s+", "");
        if (t.isEmpty()) return;
        int style = (bold > 0 ? 2 : 0) | (underline > 0 ? 4 : 0) | (italic > 0 ? 8 : 0);
        out.write(0);
        str(out, t);
        out.write(style == 0 ? 1 : style);
        lineStart = false;
    }

    private void lineBreak() throws IOException {
        out.write(1);
        lineStart = true;
    }

    private void link(DataOutputStream o, String href) throws IOException {
        String lower = href.toLowerCase();
        int q = href.indexOf('?');
        if (href.startsWith("#")) {
            Integer page = pageIds.get(href.substring(1));
            o.write(8);
            o.writeInt(documentId);
            o.writeInt(page == null ? 1 : page);
            o.writeInt(pageCount);
        } else if (lower.startsWith("http://") || lower.startsWith("https://")) {
            o.write(7);
            str(o, href);
            o.write(0);
        } else if (lower.startsWith("tel:")) {
            o.write(9);
            str(o, href.substring(4));
        } else if (lower.startsWith("sms:")) {
            Map<String, String> query = query(q < 0 ? "" : href.substring(q + 1), null, null);
            o.write(10);
            str(o, href.substring(4, q < 0 ? href.length() : q));
            str(o, query.containsKey("body") ? query.get("body") : "");
        } else if (lower.startsWith("cmd:")) {
            List<String> keys = new ArrayList<String>(), values = new ArrayList<String>();
            query(q < 0 ? "" : href.substring(q + 1), keys, values);
            o.write(15);
            str(o, href.substring(4, q < 0 ? href.length() : q));
            o.writeShort(keys.size());
            for (int k = 0; k < keys.size(); k++) { str(o, keys.get(k)); str(o, values.get(k)); }
        } else if (lower.startsWith("tweet:")) {
            int bar = href.indexOf('|');
            o.write(14);
            str(o, href.substring(6, bar < 0 ? href.length() : bar));
            str(o, bar < 0 ? "" : href.substring(bar + 1));
        } else if (lower.startsWith("back:")) {
            o.write(13);
        } else if (lower.startsWith("exit:")) {
            o.write(11);
        } else {
            o.write(6);
            str(o, href);
        }
    }

    /** Sends the image (5) when the client wants images; returns its id for the icon (4). */
    private int image(String src, int w, int h) throws IOException {
        int id = NEXT_IMAGE.getAndIncrement();
        if (images) {
            byte[] png = png(w, h, colourOf(src));
            out.write(5);
            out.writeInt(id);
            out.writeInt(png.length);
            out.write(png);
        }
        return id;
    }

    private static void icon(DataOutputStream o, int id, int w, int h, byte align, String src) throws IOException {
        o.writeInt(id);
        o.writeInt(w);
        o.writeInt(h);
        o.write(align);
        o.writeInt(colourOf(src));
    }

    private static int colourOf(String src) {
        int hash = src.hashCode() * 0x9E3779B1;
        return 0x404040 | (hash & 0xbfbfbf);
    }

    /** A w x h RGB PNG: a box of the colour with a darker frame and diagonal, made here. */
    static byte[] png(int w, int h, int rgb) throws IOException {
        ByteArrayOutputStream raw = new ByteArrayOutputStream();
        int dark = (rgb >> 1) & 0x7f7f7f;
        for (int y = 0; y < h; y++) {
            raw.write(0);
            for (int x = 0; x < w; x++) {
                boolean edge = x == 0 || y == 0 || x == w - 1 || y == h - 1 || x * h / w == y;
                int c = edge ? dark : rgb;
                raw.write(c >> 16);
                raw.write(c >> 8);
                raw.write(c);
            }
        }
        ByteArrayOutputStream idat = new ByteArrayOutputStream();
        DeflaterOutputStream z = new DeflaterOutputStream(idat);
        raw.writeTo(z);
        z.close();
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        DataOutputStream d = new DataOutputStream(png);
        d.write(new byte[] {(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
        ByteArrayOutputStream ihdr = new ByteArrayOutputStream();
        DataOutputStream hd = new DataOutputStream(ihdr);
        hd.writeInt(w);
        hd.writeInt(h);
        hd.write(new byte[] {8, 2, 0, 0, 0});
        chunk(d, "IHDR", ihdr.toByteArray());
        chunk(d, "IDAT", idat.toByteArray());
        chunk(d, "IEND", new byte[0]);
        return png.toByteArray();
    }

    private static void chunk(DataOutputStream d, String type, byte[] data) throws IOException {
        byte[] t = type.getBytes(StandardCharsets.US_ASCII);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        d.writeInt(data.length);
        d.write(t);
        d.write(data);
        d.writeInt((int) crc.getValue());
    }

    private static void str(DataOutputStream o, String s) throws IOException {
        byte[] b = s.getBytes(StandardCharsets.UTF_8);
        o.writeInt(b.length);
        o.write(b);
    }

    private static int size(String s) {
        try {
            return Math.max(1, Math.min(400, Integer.parseInt(s.trim())));
        } catch (NumberFormatException e) {
            return 24;
        }
    }

    private static byte align(String a) {
        return (byte) (a.equals("right") ? 1 : a.equals("center") ? 2 : 0);
    }

    private static int colour(String c) {
        try {
            return Integer.parseInt(c.replace("#", ""), 16);
        } catch (NumberFormatException e) {
            return 0x999999;
        }
    }

    /** Decodes k=v&k2=v2 (URL-encoded) into the lists and a map. */
    private static Map<String, String> query(String q, List<String> keys, List<String> values) throws UnsupportedEncodingException {
        Map<String, String> map = new HashMap<String, String>();
        for (String pair : q.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String k = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
            String v = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
            map.put(k, v);
            if (keys != null) { keys.add(k); values.add(v); }
        }
        return map;
    }

    static List<Object> tokenize(String html) {
        List<Object> tokens = new ArrayList<Object>();
        Matcher m = TOKEN.matcher(html);
        while (m.find()) {
            if (m.group(2) != null) tokens.add(new Tag(m.group(2), !m.group(1).isEmpty(), m.group(3)));
            else if (!m.group().startsWith("<!--")) tokens.add(m.group());
        }
        return tokens;
    }

    /** The text of a page file without its tags (for search). */
    static String plainText(String html) {
        StringBuilder sb = new StringBuilder();
        for (Object t : tokenize(html)) sb.append(t instanceof String ? entities((String) t) : " ");
        return sb.toString().replaceAll("\\s+", " ");
    }

    static String entities(String s) {
        if (s.indexOf('&') < 0) return s;
        Matcher m = Pattern.compile("&(#?)([a-zA-Z0-9]+);").matcher(s);
        StringBuffer sb = new StringBuffer();
        while (m.find()) {
            String name = m.group(2), r;
            if (!m.group(1).isEmpty()) {
                r = String.valueOf((char) (name.startsWith("x") ? Integer.parseInt(name.substring(1), 16) : Integer.parseInt(name)));
            } else {
                r = name.equals("amp") ? "&" : name.equals("lt") ? "<" : name.equals("gt") ? ">" : name.equals("quot") ? "\""
                        : name.equals("nbsp") ? "\u00a0" : m.group();
            }
            m.appendReplacement(sb, Matcher.quoteReplacement(r));
        }
        m.appendTail(sb);
        return sb.toString();
    }

    static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
