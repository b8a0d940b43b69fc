/*
 * Stand-in for the library's backend server, which can't be had here. It keeps what it receives
 * in memory and prints one line per accepted request. Run it with: java stubs/ApiServer.java PORT
 *
 * POST .../device/add  the device JSON, kept under its "android_device_id" (a new one replaces it)
 * POST .../event/add   a batch {"events": [...]}, whose events are appended
 * POST .../push/free   {"google_api_key", "gcm_id", "json"}, kept
 * Routes match the end of the path, so any API folder works. 200 with an empty body on success,
 * 400 when the body is not the JSON that the route expects, 404 elsewhere.
 */

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ApiServer {

    private static final Map<Object, Object> devices = new LinkedHashMap<>();
    private static final List<Object> events = new ArrayList<>();
    private static final List<Object> pushes = new ArrayList<>();

    public static void main(final String[] args) throws IOException {
        final int port = Integer.parseInt(args[0]);
        final HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", ApiServer::handle);
        server.start();
        System.out.println("ApiServer listening on http://127.0.0.1:" + port + "/");
    }

    private static synchronized void handle(final HttpExchange exchange) throws IOException {
        final String path = exchange.getRequestURI().getPath();
        int status = 404;
        if ("POST".equals(exchange.getRequestMethod())) {
            Object json;
            try {
                json = new Json(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)).parse();
            } catch (final IllegalArgumentException e) {
                json = null;
            }
            final Map<?, ?> body = json instanceof Map ? (Map<?, ?>) json : null;
            if (path.endsWith("/device/add")) {
                status = addDevice(body);
            } else if (path.endsWith("/event/add")) {
                status = addEvents(body);
            } else if (path.endsWith("/push/free")) {
                status = pushFree(body);
            }
        }
        exchange.sendResponseHeaders(status, -1);
        exchange.close();
    }

    private static int addDevice(final Map<?, ?> device) {
        if (device == null || !(device.get("android_device_id") instanceof String)) {
            return 400;
        }
        devices.put(device.get("android_device_id"), device);
        print("device/add", "android_device_id=" + device.get("android_device_id")
                + " android_app_gcm_id=" + device.get("android_app_gcm_id"));
        return 200;
    }

    private static int addEvents(final Map<?, ?> batch) {
        if (batch == null || !(batch.get("events") instanceof List)) {
            return 400;
        }
        final List<?> received = (List<?>) batch.get("events");
        events.addAll(received);
        final StringBuilder kinds = new StringBuilder();
        for (final Object event : received) {
            kinds.append(event instanceof Map ? " " + ((Map<?, ?>) event).get("kind_key") : "");
        }
        print("event/add", "events=" + received.size() + kinds);
        return 200;
    }

    private static int pushFree(final Map<?, ?> push) {
        if (push == null || !(push.get("google_api_key") instanceof String)
                || !(push.get("gcm_id") instanceof String) || !(push.get("json") instanceof String)) {
            return 400;
        }
        pushes.add(push);
        print("push/free", "gcm_id=" + push.get("gcm_id"));
        return 200;
    }

    private static void print(final String route, final String what) {
        System.out.println(route + " " + what + " | devices=" + devices.size() + " events=" + events.size()
                + " pushes=" + pushes.size());
    }

    /**
     * A small JSON reader: objects become maps, arrays lists, numbers doubles.
     */
    private static final class Json {

        private static final Pattern NUMBER = Pattern.compile("-?\\d+(\\.\\d+)?([eE][+-]?\\d+)?");

        private final String text;
        private int at;

        Json(final String text) {
            this.text = text;
        }

        Object parse() {
            final Object value = value();
            space();
            if (at != text.length()) {
                throw new IllegalArgumentException("Text after the JSON value at " + at);
            }
            return value;
        }

        private Object value() {
            space();
            if (take('{')) {
                final Map<String, Object> object = new LinkedHashMap<>();
                if (!take('}')) {
                    do {
                        space();
                        final String key = string();
                        expect(':');
                        object.put(key, value());
                    } while (take(','));
                    expect('}');
                }
                return object;
            }
            if (take('[')) {
                final List<Object> array = new ArrayList<>();
                if (!take(']')) {
                    do {
                        array.add(value());
                    } while (take(','));
                    expect(']');
                }
                return array;
            }
            if (at < text.length() && text.charAt(at) == '"') {
                return string();
            }
            for (final String word : new String[]{"true", "false", "null"}) {
                if (text.startsWith(word, at)) {
                    at += word.length();
                    return "null".equals(word) ? null : Boolean.valueOf(word);
                }
            }
            final Matcher number = NUMBER.matcher(text).region(at, text.length());
            if (!number.lookingAt()) {
                throw new IllegalArgumentException("No JSON value at " + at);
            }
            at = number.end();
            return Double.valueOf(number.group());
        }

        private String string() {
            expect('"');
            final StringBuilder string = new StringBuilder();
            while (at < text.length() && text.charAt(at) != '"') {
                char c = text.charAt(at++);
                if (c == '\\' && at < text.length()) {
                    c = text.charAt(at++);
                    switch (c) {
                        case 'b': c = '\b'; break;
                        case 'f': c = '\f'; break;
                        case 'n': c = '\n'; break;
                        case 'r': c = '\r'; break;
                        case 't': c = '\t'; break;
                        case 'u':
                            c = (char) Integer.parseInt(text.substring(at, Math.min(at + 4, text.length())), 16);
                            at += 4;
                            break;
                        default: break;
                    }
                }
                string.append(c);
            }
            expect('"');
            return string.toString();
        }

        private void space() {
            while (at < text.length() && Character.isWhitespace(text.charAt(at))) {
                at++;
            }
        }

        private boolean take(final char c) {
            space();
            if (at < text.length() && text.charAt(at) == c) {
                at++;
                return true;
            }
            return false;
        }

        private void expect(final char c) {
            if (!take(c)) {
                throw new IllegalArgumentException("Expected '" + c + "' at " + at);
            }
        }
    }
}
