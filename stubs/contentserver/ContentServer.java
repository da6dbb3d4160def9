/*
 * Stand-in for the app's content server (the hosts files.example, downloads.example and
 * audio-host.example under /quran/QuranMemorization), which can't be had here. It answers
 * GET .../PagesAndroid/pageNNN.png (pages 1 to 604) with a plain page image made for that page,
 * in the 1920:3106 proportions of the mushaf's pages and showing its page number, and
 * GET .../Sounds/RECITER/SSS/SSSAAA.mp3 (hosary, menshawy, afasy; a real surah and ayah) with a
 * short silent MP3 clip made for that ayah. Anything else gets 404. It serves whatever host the URL
 * names, so the app's own URLs reach it when the HTTP proxy (http.proxyHost and http.proxyPort of
 * the JVM, or a device's proxy) points at it. Run alone: java contentserver.ContentServer PORT
 */
package contentserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

public class ContentServer {

    private static final int[] AYAT = {7, 286, 200, 176, 120, 165, 206, 75, 129, 109, 123, 111, 43,
            52, 99, 128, 111, 110, 98, 135, 112, 78, 118, 64, 77, 227, 93, 88, 69, 60, 34, 30, 73, 54,
            45, 83, 182, 88, 75, 85, 54, 53, 89, 59, 37, 35, 38, 29, 18, 45, 60, 49, 62, 55, 78, 96, 29,
            22, 24, 13, 14, 11, 11, 18, 12, 12, 30, 52, 52, 44, 28, 28, 20, 56, 40, 31, 50, 40, 46, 42,
            29, 19, 36, 25, 22, 17, 19, 26, 30, 20, 15, 21, 11, 8, 8, 19, 5, 8, 8, 11, 11, 8, 3, 9, 5, 4,
            7, 3, 6, 3, 5, 4, 5, 6};
    private static final Pattern PAGE = Pattern.compile(".*/PagesAndroid/page(\\d{3})\\.png");
    private static final Pattern SOUND =
            Pattern.compile(".*/Sounds/(hosary|menshawy|afasy)/(\\d{3})/(\\d{3})(\\d{3})\\.mp3");
    // segments a to g of each digit, lit or not
    private static final String[] DIGITS = {"1111110", "0110000", "1101101", "1111001", "0110011",
            "1011011", "1011111", "1110000", "1111111", "1111011"};

    public static void main(String[] args) throws IOException {
        start(Integer.parseInt(args[0]));
    }

    /**
     * Starts serving on the port (0 picks a free one); server.getAddress().getPort() tells it.
     */
    public static HttpServer start(int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(port), 0);
        server.setExecutor(Executors.newCachedThreadPool());
        server.createContext("/", ContentServer::handle);
        server.start();
        return server;
    }

    private static void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        byte[] body = null;
        String type = null;
        Matcher page = PAGE.matcher(path);
        Matcher sound = SOUND.matcher(path);
        if (page.matches()) {
            int number = Integer.parseInt(page.group(1));
            if (number >= 1 && number <= 604) {
                body = pageImage(number);
                type = "image/png";
            }
        } else if (sound.matches() && sound.group(2).equals(sound.group(3))) {
            int surah = Integer.parseInt(sound.group(2));
            int ayah = Integer.parseInt(sound.group(4));
            if (surah >= 1 && surah <= 114 && ayah >= 1 && ayah <= AYAT[surah - 1]) {
                body = clip(sound.group(1) + " " + sound.group(2) + sound.group(4), ayah);
                type = "audio/mpeg";
            }
        }
        int status = 200;
        if (body == null) {
            status = 404;
            body = "not found".getBytes(StandardCharsets.UTF_8);
            type = "text/plain";
        }
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /**
     * A 960 x 1553 page (half of 1920 x 3106): a frame, fifteen text lines and the page number.
     */
    static byte[] pageImage(int number) throws IOException {
        BufferedImage image = new BufferedImage(960, 1553, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(new Color(0xFFF8E1));
        g.fillRect(0, 0, 960, 1553);
        g.setColor(new Color(0x8D6E63));
        g.fillRect(30, 30, 900, 10);
        g.fillRect(30, 1513, 900, 10);
        g.setColor(new Color(0xD7CCC8));
        for (int line = 0; line < 15; line++)
            g.fillRect(50, 100 + line * 90, 860, 40);
        String digits = Integer.toString(number);
        int x = (960 - digits.length() * 140) / 2;
        g.setColor(new Color(0x3E2723));
        for (char c : digits.toCharArray()) {
            drawDigit(g, DIGITS[c - '0'], x, 640);
            x += 140;
        }
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    private static void drawDigit(Graphics2D g, String segments, int x, int y) {
        int[][] boxes = {{10, 0, 80, 16}, {84, 8, 16, 96}, {84, 120, 16, 96}, {10, 208, 80, 16},
                {0, 120, 16, 96}, {0, 8, 16, 96}, {10, 104, 80, 16}};
        for (int i = 0; i < 7; i++)
            if (segments.charAt(i) == '1')
                g.fillRect(x + boxes[i][0], y + boxes[i][1], boxes[i][2], boxes[i][3]);
    }

    /**
     * An ID3 tag titled with the reciter, surah and ayah, then 20 to 39 silent MPEG-1 Layer III
     * frames (32 kbit/s, 44.1 kHz, mono), about half a second to a second.
     */
    static byte[] clip(String title, int ayah) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] text = title.getBytes(StandardCharsets.ISO_8859_1);
        int frameSize = 10 + 1 + text.length;
        out.write('I');
        out.write('D');
        out.write('3');
        out.write(new byte[] {3, 0, 0, 0, 0, (byte) (frameSize >> 7), (byte) (frameSize & 0x7F)}, 0, 7);
        out.write(new byte[] {'T', 'I', 'T', '2', 0, 0, 0, (byte) (text.length + 1), 0, 0, 0}, 0, 11);
        out.write(text, 0, text.length);
        byte[] frame = new byte[104];
        frame[0] = (byte) 0xFF;
        frame[1] = (byte) 0xFB;
        frame[2] = (byte) 0x10;
        frame[3] = (byte) 0xC0;
        for (int i = 0; i < 20 + ayah % 20; i++)
            out.write(frame, 0, frame.length);
        return out.toByteArray();
    }
}
