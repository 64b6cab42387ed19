// Stand-in for the app's content server (the real one can't be had): a small HTTP server that
// answers RetrofitApiClient's requests from catalog.tsv and serves the thumbnails, the songs and the bundle
// and template zips it names. Run: java stubs/contentserver/ContentServer.java [port] [dataDir]
package contentserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class ContentServer implements HttpHandler {

    /** One line of catalog.tsv: kind, id, name, parent (code or category id), then key=value pairs. */
    static class Entry {
        String kind, id, name, parent;
        Map<String, String> extra = new LinkedHashMap<>();
    }

    private final File dataDir;
    private final List<Entry> entries = new ArrayList<>();
    /** Download counts by "counter/<kind>?id=<id>" request, as "<kind>/<id>". */
    public final Map<String, Integer> counters = new java.util.concurrent.ConcurrentHashMap<>();
    private HttpServer server;

    public ContentServer(File dataDir) throws IOException {
        this.dataDir = dataDir;
        for (String line : new String(Files.readAllBytes(new File(dataDir, "catalog.tsv").toPath()), StandardCharsets.UTF_8).split("\n")) {
            if (line.trim().isEmpty() || line.startsWith("#")) continue;
            String[] f = line.split("\t");
            Entry e = new Entry();
            e.kind = f[0];
            e.id = f[1];
            e.name = f[2];
            e.parent = f[3];
            for (int i = 4; i < f.length; i++) {
                int eq = f[i].indexOf('=');
                e.extra.put(eq < 0 ? f[i] : f[i].substring(0, eq), eq < 0 ? "true" : f[i].substring(eq + 1));
            }
            entries.add(e);
        }
    }

    /** Starts on the port (0 = any free port) of 127.0.0.1 and returns the port. */
    public int start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this);
        server.start();
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        ContentServer s = new ContentServer(new File(args.length > 1 ? args[1] : "stubs/contentserver"));
        System.out.println("Content server on http://127.0.0.1:" + s.start(port) + "/");
    }

    @Override
    public void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        Map<String, String> q = query(ex.getRequestURI().getRawQuery());
        String base = "http://" + ex.getRequestHeaders().getFirst("Host") + "/";
        byte[] body = null;
        String type = "application/json";
        if (path.equals("/theme")) {
            body = theme(q.get("id"), base);
        } else if (path.equals("/category")) {
            body = category(q.get("code"), q.get("id"), base);
        } else if (path.equals("/banner")) {
            body = banner(q.get("id"), base);
        } else if (path.equals("/sounds")) {
            body = sounds(base);
        } else if (path.startsWith("/files/sound/") && path.endsWith(".mp3")) {
            Entry song = find("sound", new File(path).getName().replace(".mp3", ""));
            body = song == null ? null : Files.readAllBytes(new File(dataDir, song.extra.get("file")).toPath());
            type = "audio/mpeg";
        } else if (path.startsWith("/counter/") && q.containsKey("id")) {
            String key = path.substring("/counter/".length()) + "/" + q.get("id");
            body = json("{\"count\":" + counters.merge(key, 1, Integer::sum) + "}");
        } else if (path.startsWith("/files/thumb/")) {
            File f = new File(dataDir, "thumb/" + new File(path).getName());
            body = f.isFile() ? Files.readAllBytes(f.toPath()) : null;
            type = "image/png";
        } else if (path.startsWith("/files/zip/") && path.endsWith(".zip")) {
            body = zip(find("item", new File(path).getName().replace(".zip", "")));
            type = "application/zip";
        }
        ex.getResponseHeaders().set("Content-Type", type);
        if (body == null) {
            ex.sendResponseHeaders(404, -1);
        } else {
            ex.sendResponseHeaders(200, body.length);
            try (OutputStream out = ex.getResponseBody()) {
                out.write(body);
            }
        }
        ex.close();
    }

    /** Categories whose parent is the id, and the items marked trending among them. */
    byte[] theme(String id, String base) {
        StringBuilder data = new StringBuilder();
        StringBuilder trending = new StringBuilder();
        for (Entry c : entries) {
            if (!c.kind.equals("category") || !c.parent.equals(id)) continue;
            append(data, "{\"id\":" + str(c.id) + ",\"name\":" + str(c.name) + ",\"parent_id\":" + str(c.parent) + "}");
            for (Entry i : entries) {
                if (i.kind.equals("item") && i.parent.equals(c.id) && i.extra.containsKey("trending")) append(trending, item(i, base));
            }
        }
        return data.length() == 0 ? null : json("{\"data\":[" + data + "],\"trending\":[" + trending + "]}");
    }

    /** The items of the category id under code (none for an id code doesn't hold); 404 for an unknown code. */
    byte[] category(String code, String id, String base) {
        if (theme(code, base) == null) return null;
        Entry c = find("category", id);
        if (c != null && !c.parent.equals(code)) return null;
        StringBuilder data = new StringBuilder();
        for (Entry i : entries) {
            if (i.kind.equals("item") && i.parent.equals(id)) append(data, item(i, base));
        }
        return json("{\"data\":[" + data + "]}");
    }

    /** The song categories (parent "sounds"), each with the names and urls of its songs. */
    byte[] sounds(String base) {
        StringBuilder data = new StringBuilder();
        for (Entry c : entries) {
            if (!c.kind.equals("category") || !c.parent.equals("sounds")) continue;
            StringBuilder songs = new StringBuilder();
            for (Entry i : entries) {
                if (i.kind.equals("sound") && i.parent.equals(c.id)) append(songs, "{\"name\":" + str(i.name) + ",\"url\":" + str(base + "files/sound/" + i.id + ".mp3") + "}");
            }
            append(data, "{\"name\":" + str(c.name) + ",\"songs\":[" + songs + "]}");
        }
        return json("{\"data\":[" + data + "]}");
    }

    byte[] banner(String id, String base) {
        StringBuilder slider = new StringBuilder();
        for (Entry a : entries) {
            if (a.kind.equals("app") && a.parent.equals(id)) {
                append(slider, "{\"icon\":" + str(base + "files/thumb/" + a.extra.get("icon")) + ",\"link\":" + str(a.extra.get("link")) + "}");
            }
        }
        return slider.length() == 0 ? null : json("{\"slider\":[" + slider + "]}");
    }

    String item(Entry i, String base) {
        StringBuilder s = new StringBuilder("{\"id\":" + str(i.id) + ",\"name\":" + str(i.name)
                + ",\"theme_key\":" + str(i.id) + ",\"thumb\":" + str(base + "files/thumb/" + i.extra.get("thumb"))
                + ",\"zip\":" + str(base + "files/zip/" + i.id + ".zip"));
        for (Map.Entry<String, String> e : i.extra.entrySet()) {
            if (!e.getKey().equals("thumb") && !e.getKey().equals("trending")) s.append(",").append(str(e.getKey())).append(":").append(str(e.getValue()));
        }
        return s.append("}").toString();
    }

    /** A template zip holds <name>/<key>.unity3d and <name>/song.mp3; a bundle zip its <key>.unity3d. */
    byte[] zip(Entry i) throws IOException {
        if (i == null) return null;
        boolean template = i.extra.containsKey("images");
        String dir = template ? i.name + "/" : "";
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            zip.putNextEntry(new ZipEntry(dir + i.id + ".unity3d"));
            zip.write(Files.readAllBytes(new File(dataDir, "scene.unity3d").toPath()));
            if (template) {
                zip.putNextEntry(new ZipEntry(dir + "song.mp3"));
                zip.write(Files.readAllBytes(new File(dataDir, "song.mp3").toPath()));
            }
        }
        return bytes.toByteArray();
    }

    Entry find(String kind, String id) {
        for (Entry e : entries) {
            if (e.kind.equals(kind) && e.id.equals(id)) return e;
        }
        return null;
    }

    static void append(StringBuilder list, String value) {
        list.append(list.length() == 0 ? "" : ",").append(value);
    }

    static String str(String s) {
        return "\"" + s.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }

    static byte[] json(String s) {
        return s.getBytes(StandardCharsets.UTF_8);
    }

    static Map<String, String> query(String raw) throws IOException {
        Map<String, String> q = new HashMap<>();
        if (raw == null) return q;
        for (String p : raw.split("&")) {
            int eq = p.indexOf('=');
            if (eq > 0) q.put(URLDecoder.decode(p.substring(0, eq), "UTF-8"), URLDecoder.decode(p.substring(eq + 1), "UTF-8"));
        }
        return q;
    }
}
