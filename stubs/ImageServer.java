/*
 * Stand-in for the app's image server (API root, image root and render root in one), which can't
 * be had here. Run: java stubs/ImageServer.java [port]   (default 8090, on 127.0.0.1)
 * and start the app with -Dfentaro.server=http://127.0.0.1:PORT/.
 *
 * POST airia/facetrans/uploadimage and uploadsticker (multipart: userID, imageID, userName,
 * imageFlag, commond, imageFile, optional landmarks) keep the uploaded image under its imageID and
 * answer {"succeed":0,"content":{"imageID":…,"faceImage":"faces/<imageID>.jpg"}}; an empty
 * imageFile or one that is no image gets a non-zero succeed and a message in content.
 * POST airia/facetrans/styleimage and styleimagesticker (form: userID, imageID, commond) render an
 * image it holds: the stand-in rendering is the upload handed back, served under
 * "renders/<imageID>_<commond>.jpg"; an unknown imageID gets a non-zero succeed and a message.
 * GET of faces/… and renders/… returns the stored image. Everything is kept in memory.
 */

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

public class ImageServer {

    private static final Map<String, byte[]> UPLOADS = new ConcurrentHashMap<>();
    private static final Map<String, byte[]> SERVED = new ConcurrentHashMap<>();

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8090;
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", ImageServer::handle);
        server.start();
        System.out.println("Stand-in image server on http://127.0.0.1:" + port + "/");
    }

    private static void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().substring(1);
        byte[] body = exchange.getRequestBody().readAllBytes();
        System.out.println(exchange.getRequestMethod() + " /" + path + " (" + body.length + " bytes)");
        try {
            if (exchange.getRequestMethod().equals("GET") && SERVED.containsKey(path)) {
                send(exchange, 200, "image/jpeg", SERVED.get(path));
            } else if (path.equals("airia/facetrans/uploadimage") || path.equals("airia/facetrans/uploadsticker")) {
                upload(exchange, multipart(exchange.getRequestHeaders().getFirst("Content-Type"), body));
            } else if (path.equals("airia/facetrans/styleimage") || path.equals("airia/facetrans/styleimagesticker")) {
                style(exchange, form(new String(body, StandardCharsets.UTF_8)));
            } else {
                send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(exchange, 400, "text/plain", String.valueOf(e.getMessage()).getBytes(StandardCharsets.UTF_8));
        }
    }

    private static void upload(HttpExchange exchange, Map<String, byte[]> parts) throws IOException {
        String imageID = text(parts.get("imageID"));
        byte[] image = parts.get("imageFile");
        if (imageID.isEmpty()) {
            answer(exchange, 2, "缺少图片编号～");
        } else if (image == null || image.length == 0 || ImageIO.read(new ByteArrayInputStream(image)) == null) {
            answer(exchange, 1, "图片读取失败，请换一张试试～");
        } else {
            System.out.println("  " + imageID + " for command " + text(parts.get("commond"))
                    + (parts.containsKey("landmarks") ? ", landmarks " + text(parts.get("landmarks")) : ""));
            UPLOADS.put(imageID, image);
            String faceImage = "faces/" + imageID + ".jpg";
            SERVED.put(faceImage, image);
            answer(exchange, imageID, faceImage);
        }
    }

    private static void style(HttpExchange exchange, Map<String, String> fields) throws IOException {
        String imageID = fields.getOrDefault("imageID", "");
        byte[] image = UPLOADS.get(imageID);
        if (image == null) {
            answer(exchange, 3, "图片已过期，请重新上传～");
        } else {
            String faceImage = "renders/" + imageID + "_" + fields.getOrDefault("commond", "") + ".jpg";
            SERVED.put(faceImage, image);
            answer(exchange, imageID, faceImage);
        }
    }

    private static void answer(HttpExchange exchange, String imageID, String faceImage) throws IOException {
        json(exchange, "{\"succeed\":0,\"content\":{\"imageID\":" + quote(imageID)
                + ",\"faceImage\":" + quote(faceImage) + "}}");
    }

    private static void answer(HttpExchange exchange, int succeed, String message) throws IOException {
        json(exchange, "{\"succeed\":" + succeed + ",\"content\":" + quote(message) + "}");
    }

    private static void json(HttpExchange exchange, String json) throws IOException {
        send(exchange, 200, "application/json; charset=utf-8", json.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] bytes) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static String quote(String s) {
        return "\"" + s.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }

    private static String text(byte[] bytes) {
        return bytes == null ? "" : new String(bytes, StandardCharsets.UTF_8);
    }

    private static Map<String, String> form(String body) {
        Map<String, String> fields = new HashMap<>();
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                fields.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return fields;
    }

    /** The parts of a multipart/form-data body by name. */
    private static Map<String, byte[]> multipart(String contentType, byte[] body) {
        Matcher m = Pattern.compile("boundary=\"?([^\";]+)").matcher(String.valueOf(contentType));
        if (!m.find()) {
            throw new IllegalArgumentException("no multipart boundary");
        }
        byte[] delimiter = ("--" + m.group(1)).getBytes(StandardCharsets.ISO_8859_1);
        Map<String, byte[]> parts = new HashMap<>();
        int start = indexOf(body, delimiter, 0);
        while (start >= 0) {
            int headersStart = start + delimiter.length + 2;
            int next = indexOf(body, delimiter, headersStart);
            if (next < 0) {
                break;
            }
            byte[] separator = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
            int headersEnd = indexOf(body, separator, headersStart);
            String headers = new String(body, headersStart, headersEnd - headersStart, StandardCharsets.UTF_8);
            Matcher name = Pattern.compile("name=\"([^\"]*)\"").matcher(headers);
            if (name.find()) {
                int from = headersEnd + separator.length;
                byte[] value = new byte[next - 2 - from];
                System.arraycopy(body, from, value, 0, value.length);
                parts.put(name.group(1), value);
            }
            start = next;
        }
        return parts;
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
