/*
 * Stand-in for the Slooshaj feed server and the radio stations' streams. Serves, from the stations
 * data file stubs/server/stations.xml (system property stubserver.stations overrides the path):
 *   GET /iphone_services/radio_list.aspx   RSS feed (rss/channel/item) read through models.api.Rss
 *   GET /radio_stations.xml                older feed (root/radioStation) read by BaseFeedParser
 *   GET /need_update?lastUpdate=dd/MM/yyyy "true" when a station changed after that day, else "false"
 *   GET /stream/<id>                       endless ICY stream, paced at the station's bitrate
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import javax.xml.parsers.DocumentBuilderFactory;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Answers the app's feed requests and plays its radio streams from one local process, with the
 * stations read from a data file instead of a live catalogue. Every stream link in both feeds
 * points back at this server. Each stream sends a repeating byte pattern in place of encoded
 * audio, paced to the station's bitrate, and its titles only cycle through a few numbered songs.
 * Static hooks let tests hold the RSS feed or make it fail.
 */
public class StubServer {
    public static final int DEFAULT_PORT = 8866;
    static final int METAINT = 8192;
    static final long SONG_MILLIS = 5000;
    static final int SONGS = 3;

    private static StubServer running;
    private static boolean feedHeld;

    /**
     * Holds the RSS feed's answers until called with false. Robolectric runs a slow first
     * onCreate and the looper between lifecycle steps, which a device doesn't: MainActivity's
     * first-run download callback expects the pager's fragments to be laid out by then.
     */
    public static synchronized void holdFeed(boolean hold) {
        feedHeld = hold;
        StubServer.class.notifyAll();
    }

    private static volatile int feedStatus = 200;

    /** Makes the RSS feed answer with this HTTP status; any other than 200 comes without the feed, as from a failing server. */
    public static void feedStatus(int status) {
        feedStatus = status;
    }

    static class Station {
        String id, title, description, vrsta, bitrate, fav, link2, link3;
        Date changed;
    }

    private final int port;
    private final List<Station> stations = new ArrayList<>();
    private final HttpServer server;
    private final ExecutorService pool = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "stubserver");
        t.setDaemon(true);
        return t;
    });

    public StubServer(int port) throws Exception {
        this.port = port;
        load(new File(System.getProperty("stubserver.stations", "stubs/server/stations.xml")));
        // Listens only on the loopback address, so unlike the real feed server and stations it
        // can't be reached from another machine.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 50);
        server.setExecutor(pool);
        server.createContext("/", ex -> send(ex, 404, "text/plain", "not found"));
        // A held feed answers once released, as a slow network would (see holdFeed).
        server.createContext("/iphone_services/radio_list.aspx", ex -> {
            synchronized (StubServer.class) {
                while (feedHeld) {
                    try {
                        StubServer.class.wait();
                    } catch (InterruptedException e) {
                        Thread.currentThread().interrupt();
                        break;
                    }
                }
            }
            if (feedStatus != 200) {
                send(ex, feedStatus, "text/plain", "server error");
                return;
            }
            send(ex, 200, "text/xml; charset=utf-8", rss());
        });
        server.createContext("/radio_stations.xml", ex -> send(ex, 200, "text/xml; charset=utf-8", oldFeed()));
        server.createContext("/need_update", this::needUpdate);
        server.createContext("/stream/", this::stream);
    }

    public static synchronized StubServer start() {
        return start(DEFAULT_PORT);
    }

    public static synchronized StubServer start(int port) {
        if (running != null) return running;
        try {
            final StubServer s = new StubServer(port);
            // The dispatcher thread inherits daemon status from the thread that starts it.
            Thread t = new Thread(s.server::start);
            t.setDaemon(true);
            t.start();
            t.join();
            running = s;
            return s;
        } catch (java.net.BindException e) {
            // Another stub server (say, a standalone one from main) already serves this port.
            return null;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + port + "/";
    }

    public static void main(String[] args) throws Exception {
        StubServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT);
        System.out.println("StubServer serving at " + s.baseUrl());
        Thread.currentThread().join();
    }

    private void load(File file) throws Exception {
        SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd");
        NodeList list = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(file)
                .getElementsByTagName("station");
        for (int i = 0; i < list.getLength(); i++) {
            Element e = (Element) list.item(i);
            Station s = new Station();
            s.id = e.getAttribute("id");
            s.title = e.getAttribute("title");
            s.vrsta = e.getAttribute("vrsta");
            s.bitrate = e.getAttribute("bitrate");
            s.fav = e.getAttribute("fav");
            s.link2 = e.getAttribute("link2");
            s.link3 = e.getAttribute("link3");
            s.changed = day.parse(e.getAttribute("changed"));
            NodeList d = e.getElementsByTagName("description");
            s.description = d.getLength() > 0 ? d.item(0).getTextContent().trim() : "";
            stations.add(s);
        }
    }

    private String link1(Station s) {
        return baseUrl() + "stream/" + s.id;
    }

    private static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
                .replace("\"", "&quot;").replace("'", "&apos;");
    }

    private static void el(StringBuilder b, String name, String value) {
        b.append("<").append(name).append(">").append(esc(value)).append("</").append(name).append(">");
    }

    String rss() {
        SimpleDateFormat rfc822 = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss Z", Locale.US);
        StringBuilder b = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<rss version=\"2.0\"><channel>");
        el(b, "title", "Slooshaj");
        for (Station s : stations) {
            b.append("\n<item>");
            el(b, "id", s.id);
            el(b, "title", s.title);
            el(b, "description", s.description);
            el(b, "vrsta", s.vrsta);
            // Unlike a real station entry, link1 is always this server's own stream path for the
            // station id.
            el(b, "link1", link1(s));
            el(b, "link2", s.link2);
            el(b, "link3", s.link3);
            el(b, "bitRate", s.bitrate);
            el(b, "fav", s.fav);
            el(b, "pubDate", rfc822.format(s.changed));
            el(b, "user", "0");
            b.append("</item>");
        }
        return b.append("\n</channel></rss>\n").toString();
    }

    String oldFeed() {
        StringBuilder b = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<root>");
        for (Station s : stations) {
            b.append("\n<radioStation>");
            el(b, "name", s.title);
            el(b, "description", s.description);
            el(b, "type", s.vrsta);
            el(b, "link1", link1(s));
            el(b, "link2", s.link2);
            el(b, "link3", s.link3);
            el(b, "bitRate", s.bitrate);
            el(b, "fav", s.fav);
            b.append("</radioStation>");
        }
        return b.append("\n</root>\n").toString();
    }

    private void needUpdate(HttpExchange ex) throws IOException {
        String last = null;
        String query = ex.getRequestURI().getRawQuery();
        if (query != null) {
            for (String p : query.split("&")) {
                if (p.startsWith("lastUpdate=")) last = URLDecoder.decode(p.substring(11), "UTF-8");
            }
        }
        SimpleDateFormat fmt = new SimpleDateFormat("dd/MM/yyyy");
        fmt.setLenient(false);
        Date since;
        try {
            since = fmt.parse(last == null ? "" : last);
        } catch (ParseException e) {
            send(ex, 400, "text/plain", "bad lastUpdate");
            return;
        }
        boolean changed = false;
        for (Station s : stations) changed |= s.changed.after(since);
        send(ex, 200, "text/plain", Boolean.toString(changed));
    }

    private static void send(HttpExchange ex, int code, String type, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, bytes.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(bytes);
        }
    }

    private void stream(HttpExchange ex) throws IOException {
        String id = ex.getRequestURI().getPath().substring("/stream/".length());
        Station st = null;
        for (Station s : stations) if (s.id.equals(id)) st = s;
        if (st == null) {
            send(ex, 404, "text/plain", "no such station");
            return;
        }
        boolean meta = "1".equals(ex.getRequestHeaders().getFirst("Icy-MetaData"));
        int kbps = Integer.parseInt(st.bitrate);
        ex.getResponseHeaders().set("Content-Type", "audio/mpeg");
        ex.getResponseHeaders().set("icy-br", st.bitrate);
        // The title's UTF-8 bytes, one ISO-8859-1 character each: the JDK refuses other characters.
        ex.getResponseHeaders().set("icy-name", new String(st.title.getBytes(StandardCharsets.UTF_8), StandardCharsets.ISO_8859_1));
        if (meta) ex.getResponseHeaders().set("icy-metaint", Integer.toString(METAINT));
        ex.sendResponseHeaders(200, 0);
        byte[] pattern = new byte[4096];
        // These are filler bytes, not encoded audio, despite the audio/mpeg type; the same 4096
        // bytes repeat for as long as the client reads.
        for (int i = 0; i < pattern.length; i++) pattern[i] = (byte) (i * 31 + 7);
        int bytesPerSec = kbps * 1000 / 8;
        int chunk = Math.max(1, bytesPerSec / 20);
        long start = System.nanoTime();
        long sent = 0;
        int untilMeta = METAINT, pos = 0;
        String lastTitle = null;
        OutputStream os = ex.getResponseBody();
        try {
            while (!Thread.currentThread().isInterrupted()) {
                for (int left = chunk; left > 0; ) {
                    int n = Math.min(Math.min(left, pattern.length - pos), meta ? untilMeta : Integer.MAX_VALUE);
                    os.write(pattern, pos, n);
                    pos = (pos + n) % pattern.length;
                    left -= n;
                    untilMeta -= n;
                    if (meta && untilMeta == 0) {
                        // Titles are invented: the song number steps through 1, 2 and 3, moving on
                        // every five seconds of the request's life. For example, 12 s in gives
                        // 12000 / 5000 = 2, and 2 % 3 + 1 = 3.
                        long song = (System.nanoTime() - start) / 1000000 / SONG_MILLIS % SONGS + 1;
                        String title = st.title + " - Song " + song;
                        os.write(metaBlock(title.equals(lastTitle) ? null : title));
                        lastTitle = title;
                        untilMeta = METAINT;
                    }
                }
                os.flush();
                sent += chunk;
                long waitMs = (start + sent * 1000000000L / bytesPerSec - System.nanoTime()) / 1000000;
                if (waitMs > 0) Thread.sleep(waitMs);
            }
        } catch (IOException | InterruptedException e) {
            // the client went away
        } finally {
            ex.close();
        }
    }

    static byte[] metaBlock(String title) {
        if (title == null) return new byte[]{0};
        byte[] text = ("StreamTitle='" + title + "';").getBytes(StandardCharsets.UTF_8);
        int n = (text.length + 15) / 16;
        byte[] block = new byte[1 + n * 16];
        block[0] = (byte) n;
        System.arraycopy(text, 0, block, 1, text.length);
        return block;
    }
}
