// Stand-in for the app's backend and ad servers: serves the sample files of data/ beside it, makes its own audio and images, and records every POST.

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

import javax.imageio.ImageIO;

/**
 * One small server on localhost for the app's runs on this machine. Start it from the project root with
 * {@code java stubs/server/StandInServer.java [port] [data folder]}; the port is 8089 unless given, and
 * the data folder is stubs/server/data. Each GET is answered with a file of the data folder (see
 * {@link #route}), with audio made here ({@code /media/}, {@code /live/}) or with a plain image made here
 * ({@code /img/}). Each POST is written whole to a file in stubs/server/received/ and answered with 200.
 */
public class StandInServer {

    /** The server's own address as the sample files name it; replaced with the address the client asked for. */
    private static final String SELF = "http://localhost:8089";
    /** Samples per second of the generated audio: 16 bit, mono. */
    private static final int RATE = 22050;
    /** Length of a media file in seconds; the podcast samples give this duration and its size in bytes. */
    private static final int MEDIA_SECONDS = 6;
    /** Audio bytes between two ICY metadata blocks of a live stream. */
    private static final int ICY_METAINT = 8192;

    private static Path data;
    private static Path received;
    private static final AtomicInteger sessions = new AtomicInteger();

    public static void main(String[] args) throws IOException {
        System.setProperty("java.awt.headless", "true");
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8089;
        data = Paths.get(args.length > 1 ? args[1]
                : Files.isDirectory(Paths.get("stubs/server/data")) ? "stubs/server/data" : "data").toAbsolutePath();
        received = data.resolveSibling("received");

        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", StandInServer::handle);
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
        System.out.println("Stand-in server on http://localhost:" + port + "/ serving " + data);
    }

    private static void handle(HttpExchange exchange) {
        try {
            String path = exchange.getRequestURI().getPath();
            System.out.println(exchange.getRequestMethod() + " " + exchange.getRequestURI());
            if ("POST".equals(exchange.getRequestMethod())) {
                record(exchange, path);
            } else if (path.startsWith("/live/")) {
                live(exchange, path.substring("/live/".length()));
            } else if (path.startsWith("/media/")) {
                media(exchange, path.substring("/media/".length()));
            } else if (path.startsWith("/img/")) {
                send(exchange, 200, "image/png", image(path.substring("/img/".length())));
            } else if (path.startsWith("/track/")) {
                send(exchange, 200, null, new byte[0]);
            } else if (path.startsWith("/podcast/")) {
                // The ad SDK's podcast host: a redirect to the media with a listening session, whose ads /metadata lists.
                exchange.getResponseHeaders().set("Location", base(exchange) + "/media/"
                        + path.substring("/podcast/".length()) + "?listeningSessionID=" + sessions.incrementAndGet());
                send(exchange, 302, null, new byte[0]);
            } else {
                file(exchange, route(path, query(exchange.getRequestURI().getRawQuery())));
            }
        } catch (Exception e) {
            System.out.println("  stopped: " + e);
        } finally {
            exchange.close();
        }
    }

    /**
     * Maps a GET to its file in the data folder. Paths that have no rule of their own name their file
     * directly, e.g. /nowplaying.json, /web/terms.html, /rmsi/vast.xml, /soltebex/vast.xml.
     */
    private static String route(String path, Map<String, String> query) {
        // day playlist (ServerInterface): one file a channel c; none (404) for a channel without a sample
        if (path.equals("/backend/get/get-playlist-day.php")) {
            return "playlist-day_" + query.getOrDefault("c", "") + ".json";
        }
        // data server (DataManager) and car radio API (CarRadioApi): one file a typ, podcast episodes per subtyp
        if (path.startsWith("/backend/get")) {
            String subtyp = query.getOrDefault("subtyp", "");
            return "backend/" + query.getOrDefault("typ", "") + (subtyp.isEmpty() ? "" : "_" + subtyp) + ".json";
        }
        // cover lookup (MainActivity and CarRadioApi)
        if (path.equals("/songCover.php")) {
            return "cover.json";
        }
        // display ad SDK: ad request, then its dispatcher under the same base
        if (path.startsWith("/v2.13/adrequest-adn/")) {
            return "soltebex/ad.json";
        }
        if (path.startsWith("/v2.13/")) {
            return "soltebex/dispatcher.json";
        }
        // audio ad SDK: ad requests of each protocol, and the ad breaks of a podcast session
        if (path.startsWith("/vast/4.0/request") || path.equals("/www/delivery/swfIndex.php") || path.equals("/daastIndex")) {
            return "obleno/vast.xml";
        }
        if (path.equals("/metadata")) {
            return "obleno/podcast-metadata.xml";
        }
        return path.substring(1);
    }

    /** Sends a data file, with the server's own address in it as the client asked for it; 404 when there is none. */
    private static void file(HttpExchange exchange, String name) throws IOException {
        Path file = data.resolve(name);
        if (name.isEmpty() || !Files.isRegularFile(file)) {
            send(exchange, 404, "text/plain", ("no sample " + name).getBytes(StandardCharsets.UTF_8));
            return;
        }
        String text = new String(Files.readAllBytes(file), StandardCharsets.UTF_8).replace(SELF, base(exchange));
        String type = name.endsWith(".json") ? "application/json" : name.endsWith(".xml") ? "text/xml" : "text/html";
        send(exchange, 200, type + "; charset=utf-8", text.getBytes(StandardCharsets.UTF_8));
    }

    /** Writes what a POST brought (its line, content type and body) to one file and answers 200 with no body. */
    private static void record(HttpExchange exchange, String path) throws IOException {
        byte[] body = exchange.getRequestBody().readAllBytes();
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        Files.createDirectories(received);
        Path file = received.resolve(System.currentTimeMillis() + path.replace('/', '_') + ".txt");
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(("POST " + exchange.getRequestURI() + "\nContent-Type: " + type + "\n\n").getBytes(StandardCharsets.UTF_8));
        out.write(body);
        Files.write(file, out.toByteArray());
        String form = type != null && type.startsWith("application/x-www-form-urlencoded")
                ? ": " + query(new String(body, StandardCharsets.UTF_8)) : "";
        System.out.println("  recorded " + body.length + " bytes in " + file.getFileName() + form);
        exchange.sendResponseHeaders(200, -1);
    }

    /** A WAV file of MEDIA_SECONDS, whole or the byte range asked for (players seek, downloads need the length). */
    private static void media(HttpExchange exchange, String name) throws IOException {
        byte[] pcm = tone(name, RATE * MEDIA_SECONDS);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(wavHeader(pcm.length));
        out.write(pcm);
        byte[] wav = out.toByteArray();
        exchange.getResponseHeaders().set("Accept-Ranges", "bytes");
        String range = exchange.getRequestHeaders().getFirst("Range");
        if (range == null || !range.startsWith("bytes=")) {
            send(exchange, 200, "audio/wav", wav);
            return;
        }
        String[] bounds = range.substring("bytes=".length()).split("-", 2);
        int from = bounds[0].isEmpty() ? wav.length - Integer.parseInt(bounds[1]) : Integer.parseInt(bounds[0]);
        int to = bounds[0].isEmpty() || bounds[1].isEmpty() ? wav.length - 1 : Math.min(Integer.parseInt(bounds[1]), wav.length - 1);
        exchange.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + wav.length);
        byte[] part = new byte[to - from + 1];
        System.arraycopy(wav, from, part, 0, part.length);
        send(exchange, 206, "audio/wav", part);
    }

    /**
     * An endless live stream: the tone looped in real time behind a WAV header of the largest length.
     * A client that asks with {@code Icy-MetaData: 1} gets the ICY headers and, every ICY_METAINT audio
     * bytes, a StreamTitle from data/icy-titles.txt that changes every 30 seconds.
     */
    private static void live(HttpExchange exchange, String name) throws IOException {
        byte[] second = tone(name, RATE);
        boolean icy = "1".equals(exchange.getRequestHeaders().getFirst("Icy-MetaData"));
        exchange.getResponseHeaders().set("Content-Type", "audio/wav");
        if (icy) {
            exchange.getResponseHeaders().set("icy-metaint", String.valueOf(ICY_METAINT));
            exchange.getResponseHeaders().set("icy-name", name);
            exchange.getResponseHeaders().set("icy-genre", "Pop");
            exchange.getResponseHeaders().set("icy-br", String.valueOf(RATE * 16 / 1000));
            exchange.getResponseHeaders().set("icy-pub", "1");
        }
        exchange.sendResponseHeaders(200, 0);
        OutputStream out = icy ? new IcyOutputStream(exchange.getResponseBody()) : exchange.getResponseBody();
        out.write(wavHeader(Integer.MAX_VALUE - 36));
        long start = System.currentTimeMillis();
        for (long sent = 0; ; sent++) {
            out.write(second);
            out.flush();
            long wait = start + sent * 1000 - System.currentTimeMillis();
            if (wait > 0) {
                try {
                    Thread.sleep(wait);
                } catch (InterruptedException e) {
                    return;
                }
            }
        }
    }

    /** Puts an ICY metadata block after every ICY_METAINT bytes of audio. */
    private static class IcyOutputStream extends FilterOutputStream {
        private int untilMeta = ICY_METAINT;

        IcyOutputStream(OutputStream out) {
            super(out);
        }

        @Override
        public void write(byte[] b, int off, int len) throws IOException {
            while (len > 0) {
                int n = Math.min(len, untilMeta);
                out.write(b, off, n);
                off += n;
                len -= n;
                untilMeta -= n;
                if (untilMeta == 0) {
                    byte[] meta = ("StreamTitle='" + title() + "';").getBytes(StandardCharsets.UTF_8);
                    int blocks = (meta.length + 15) / 16;
                    out.write(blocks);
                    out.write(meta);
                    out.write(new byte[blocks * 16 - meta.length]);
                    untilMeta = ICY_METAINT;
                }
            }
        }

        private static String title() throws IOException {
            List<String> titles = Files.readAllLines(data.resolve("icy-titles.txt"), StandardCharsets.UTF_8);
            return titles.get((int) (System.currentTimeMillis() / 30000 % titles.size())).replace("'", "");
        }
    }

    /** 16-bit mono sine samples; the name picks the pitch, so streams and files sound apart. */
    private static byte[] tone(String name, int samples) {
        double hertz = 220 + 55 * Math.floorMod(name.hashCode(), 8);
        byte[] pcm = new byte[samples * 2];
        for (int i = 0; i < samples; i++) {
            short value = (short) (8000 * Math.sin(2 * Math.PI * hertz * i / RATE));
            pcm[2 * i] = (byte) value;
            pcm[2 * i + 1] = (byte) (value >> 8);
        }
        return pcm;
    }

    private static byte[] wavHeader(int dataLength) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.writeBytes("RIFF".getBytes(StandardCharsets.US_ASCII));
        littleEndian(out, 36 + dataLength, 4);
        out.writeBytes("WAVEfmt ".getBytes(StandardCharsets.US_ASCII));
        littleEndian(out, 16, 4);
        littleEndian(out, 1, 2); // PCM
        littleEndian(out, 1, 2); // mono
        littleEndian(out, RATE, 4);
        littleEndian(out, RATE * 2, 4);
        littleEndian(out, 2, 2);
        littleEndian(out, 16, 2);
        out.writeBytes("data".getBytes(StandardCharsets.US_ASCII));
        littleEndian(out, dataLength, 4);
        return out.toByteArray();
    }

    private static void littleEndian(ByteArrayOutputStream out, int value, int bytes) {
        for (int i = 0; i < bytes; i++) {
            out.write(value >> (8 * i));
        }
    }

    /** A plain placeholder: one solid square whose colour comes from the name, so each picture looks different. */
    private static byte[] image(String name) throws IOException {
        BufferedImage picture = new BufferedImage(128, 128, BufferedImage.TYPE_INT_RGB);
        Graphics2D graphics = picture.createGraphics();
        graphics.setColor(Color.getHSBColor(Math.floorMod(name.hashCode(), 360) / 360f, 0.6f, 0.8f));
        graphics.fillRect(0, 0, 128, 128);
        graphics.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(picture, "png", out);
        return out.toByteArray();
    }

    /** The address the client used to reach this server, such as http://localhost:8089. */
    private static String base(HttpExchange exchange) {
        String host = exchange.getRequestHeaders().getFirst("Host");
        return host == null ? SELF : "http://" + host;
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> result = new HashMap<>();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                String[] parts = pair.split("=", 2);
                result.put(URLDecoder.decode(parts[0], StandardCharsets.UTF_8),
                        parts.length > 1 ? URLDecoder.decode(parts[1], StandardCharsets.UTF_8) : "");
            }
        }
        return result;
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        if (type != null) {
            exchange.getResponseHeaders().set("Content-Type", type);
        }
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        exchange.getResponseBody().write(body);
    }
}
