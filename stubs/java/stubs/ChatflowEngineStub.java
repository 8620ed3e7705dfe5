/*
 * Stand-in for the chatflow engine the chat screen talks to: welcome.do and engine.do, plain JSON
 * answers under responseSet.result. It answers from the intents of stubs/data.json: an intent_id or
 * a sentence holding one of an intent's keywords gets that intent's message and options; any
 * other sentence gets "어떤 의미이신가요?" with the nearest intents as another_result.
 */
package stubs;

import com.sun.net.httpserver.HttpServer;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class ChatflowEngineStub {
    private static final AtomicInteger instances = new AtomicInteger();

    static void register(HttpServer server) {
        StubServers.route(server, "/chatflow/welcome.do", false, (request, exchange) ->
                reply(request, StubServers.find("intents", "id", "welcome"), new JSONArray()));
        StubServers.route(server, "/chatflow/engine.do", false, (request, exchange) -> engine(request));
    }

    static JSONObject engine(JSONObject request) throws JSONException {
        JSONObject intent = StubServers.find("intents", "id", request.optString("intent_id"));
        String sentence = request.optString("input_sentence").toLowerCase(Locale.ROOT);
        JSONArray intents = StubServers.data.getJSONArray("intents");
        for (int i = 0; i < intents.length() && intent == null; i++) {
            JSONArray keywords = intents.getJSONObject(i).getJSONArray("keywords");
            for (int k = 0; k < keywords.length(); k++) {
                if (sentence.contains(keywords.getString(k))) intent = intents.getJSONObject(i);
            }
        }
        if (intent != null) return reply(request, intent, new JSONArray());

        // No intent found: the three nearest, by the share of their alias's letters in the sentence.
        List<JSONObject> nearest = new ArrayList<>();
        for (int i = 0; i < intents.length(); i++) {
            JSONObject candidate = intents.getJSONObject(i);
            if (candidate.getJSONArray("keywords").length() == 0) continue;
            String alias = candidate.getString("alias");
            int shared = 0;
            for (char c : alias.toCharArray()) if (sentence.indexOf(c) >= 0) shared++;
            nearest.add(new JSONObject().put("intent_alias", alias).put("intent_id", candidate.getString("id"))
                    .put("object_match_rate", String.format(Locale.ROOT, "%.2f", (double) shared / alias.length())));
        }
        nearest.sort((a, b) -> b.optString("object_match_rate").compareTo(a.optString("object_match_rate")));
        JSONObject unknown = new JSONObject().put("id", "").put("message", "어떤 의미이신가요?").put("options", new JSONArray());
        return reply(request, unknown, new JSONArray(nearest.subList(0, Math.min(3, nearest.size()))));
    }

    private static JSONObject reply(JSONObject request, JSONObject intent, JSONArray another) throws JSONException {
        JSONArray options = intent.getJSONArray("options");
        JSONArray optionList = new JSONArray();
        for (int i = 0; i < options.length(); i++) {
            JSONObject option = options.getJSONObject(i);
            optionList.put(new JSONObject().put("id", intent.getString("id") + "_" + i).put("type", option.getString("type"))
                    .put("label", option.getString("label")).put("value", option.getString("value")));
        }
        String session = request.optString("session_id");
        JSONObject result = new JSONObject()
                .put("result", new JSONArray().put(new JSONObject().put("message", intent.getString("message")).put("optionList", optionList)))
                .put("another_result", another)
                .put("session_id", session.isEmpty() ? UUID.randomUUID().toString() : session)
                .put("ins_id", Integer.toString(instances.incrementAndGet()))
                .put("intent_id", intent.getString("id"))
                .put("node_id", intent.getString("id").isEmpty() ? "" : "node_" + intent.getString("id"))
                .put("param_id", "")
                .put("chatflow_id", StubServers.data.getString("chatflow_id"));
        return new JSONObject().put("responseSet", new JSONObject().put("result", result));
    }
}
