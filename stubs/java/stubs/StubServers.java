/*
 * Stand-in for the three servers the app talks to, none of which can be had here: it starts the
 * main server (MainServerStub), the chatbot-expert server (ChatbotExpertStub) and the chatflow
 * engine (ChatflowEngineStub) on 127.0.0.1:18080, the addresses that src/main/res/values/strings.xml
 * names. Their users, courses, experts and intents are read from stubs/data.json.
 */
package stubs;

import com.evnerix.dsu_abookn.kisa;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StubServers {
    public static final int PORT = 18080;
    static JSONObject data;
    private static HttpServer server;

    /** Starts the three stand-ins unless they run already; what they were told before a stop is kept. */
    public static synchronized void start() throws IOException, JSONException {
        if (server != null) return;
        if (data == null) data = new JSONObject(new String(Files.readAllBytes(Paths.get("stubs/data.json")), StandardCharsets.UTF_8));
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), PORT), 0);
        MainServerStub.register(server);
        ChatbotExpertStub.register(server);
        ChatflowEngineStub.register(server);
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
    }

    public static synchronized void stop() {
        if (server == null) return;
        server.stop(0);
        server = null;
    }

    interface Route {
        JSONObject answer(JSONObject request, HttpExchange exchange) throws Exception;
    }

    /**
     * Serves path with route. An encrypted route reads the kisa-encrypted JSON of the form field
     * ikey and answers kisa-encrypted JSON; a plain one reads and answers JSON as it is.
     */
    static void route(HttpServer server, String path, final boolean encrypted, final Route route) {
        server.createContext(path, exchange -> {
            try {
                String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
                JSONObject request = encrypted ? ikey(body) : new JSONObject(body.isEmpty() ? "{}" : body);
                String text = route.answer(request, exchange).toString();
                byte[] out = (encrypted ? new kisa().sencrypt(text) : text).getBytes(StandardCharsets.UTF_8);
                exchange.sendResponseHeaders(200, out.length);
                exchange.getResponseBody().write(out);
            } catch (Exception e) {
                e.printStackTrace();
                exchange.sendResponseHeaders(500, -1);
            } finally {
                exchange.close();
            }
        });
    }

    private static JSONObject ikey(String form) throws Exception {
        for (String pair : form.split("&")) {
            if (pair.startsWith("ikey=")) {
                String plain = new kisa().sdecryptutf(URLDecoder.decode(pair.substring(5), "UTF-8"));
                if (!plain.isEmpty()) return new JSONObject(plain);
            }
        }
        return new JSONObject();
    }

    /** The first object of data's list whose key holds value, or null. */
    static JSONObject find(String list, String key, String value) throws JSONException {
        JSONArray items = data.getJSONArray(list);
        for (int i = 0; i < items.length(); i++) {
            if (items.getJSONObject(i).getString(key).equals(value)) return items.getJSONObject(i);
        }
        return null;
    }
}
