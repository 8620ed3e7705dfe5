/*
 * Stand-in for the chatbot-expert server (R.string.chatboturl): questions that the chat passes to
 * staff experts, and the experts' answers. Requests post ikey, kisa-encrypted JSON; replies are
 * kisa-encrypted JSON with base.msg "OK". The experts come from stubs/data.json; the questions are
 * kept while the process runs.
 */
package stubs;

import com.sun.net.httpserver.HttpServer;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class ChatbotExpertStub {
    private static final List<JSONObject> questions = new ArrayList<>();

    static void register(HttpServer server) {
        StubServers.route(server, "/chatbot/c_mng_login", true, (request, exchange) ->
                base(StubServers.find("experts", "C_ID", request.optString("userid")) != null ? "OK" : "NOT_EXPERT"));
        StubServers.route(server, "/chatbot/c_mng_list", true, (request, exchange) ->
                base("OK").put("result", StubServers.data.getJSONArray("experts")));
        StubServers.route(server, "/chatbot/c_list", true, (request, exchange) ->
                base("OK").put("result", questions("C_ASK_TO_ID", request.optString("userid"))));
        StubServers.route(server, "/chatbot/c_request_list_all", true, (request, exchange) ->
                base("OK").put("result", questions("C_ASKER", request.optString("c_asker"))));
        StubServers.route(server, "/chatbot/c_insert", true, (request, exchange) -> insert(request));
        StubServers.route(server, "/chatbot/c_answer", true, (request, exchange) -> answer(request));
    }

    private static JSONObject base(String msg) throws JSONException {
        return new JSONObject().put("base", new JSONObject().put("msg", msg));
    }

    private static synchronized JSONArray questions(String key, String value) throws JSONException {
        JSONArray result = new JSONArray();
        for (JSONObject question : questions) {
            if (question.getString(key).equals(value)) result.put(question);
        }
        return result;
    }

    private static synchronized JSONObject insert(JSONObject request) throws JSONException {
        JSONObject expert = StubServers.find("experts", "C_ID", request.optString("c_ask_to_id"));
        if (expert == null || request.optString("c_question").isEmpty()) return base("FAIL");
        String number = Integer.toString(questions.size() + 1);
        questions.add(new JSONObject().put("C_L_NUM", number).put("C_ASKER", request.getString("c_asker"))
                .put("C_QUESTION", request.getString("c_question")).put("C_CHAT_ANSWER", request.optString("c_chat_answer"))
                .put("C_ASK_TO_ID", expert.getString("C_ID")).put("C_ASK_TO_NM", expert.getString("C_NM"))
                .put("C_TIMESTAMP", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.KOREA).format(new Date()))
                .put("C_YN", "0").put("C_MNG_ANSWER", ""));
        return base("OK").put("result", new JSONObject().put("C_L_NUM", number));
    }

    /** Only the expert a question was sent to can answer it. */
    private static synchronized JSONObject answer(JSONObject request) throws JSONException {
        for (JSONObject question : questions) {
            if (question.getString("C_L_NUM").equals(request.optString("c_l_num"))
                    && question.getString("C_ASK_TO_ID").equals(request.optString("userid"))) {
                question.put("C_MNG_ANSWER", request.optString("c_mng_answer")).put("C_YN", "1");
                return base("OK");
            }
        }
        return base("FAIL");
    }
}
