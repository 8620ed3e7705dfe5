/*
 * Stand-in for the university's main server (Xidstory_main.MainURL): login, timetable and
 * timetable_for_professor. Requests and replies are kisa-encrypted JSON with the xidedu.xmsg
 * envelope ("Ok", "NoLogin"); login starts a session kept in the XIDSESSION cookie.
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.net.HttpCookie;
import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class MainServerStub {
    private static final Map<String, JSONObject> sessions = new ConcurrentHashMap<>();
    private static final String[] WEEKDAYS = {"", "월", "화", "수", "목", "금", "토", "일"};

    static void register(HttpServer server) {
        StubServers.route(server, "/xid/login", true, MainServerStub::login);
        StubServers.route(server, "/xid/timetable", true, (request, exchange) -> timetable(exchange, false));
        StubServers.route(server, "/xid/timetable_for_professor", true, (request, exchange) -> timetable(exchange, true));
    }

    private static JSONObject xmsg(String msg) throws JSONException {
        return new JSONObject().put("xidedu", new JSONObject().put("xmsg", msg));
    }

    static JSONObject login(JSONObject request, HttpExchange exchange) throws JSONException {
        JSONObject user = StubServers.find("users", "id", request.optString("userid"));
        if (user == null || !user.getString("pass").equals(request.optString("userpass"))) {
            return xmsg("아이디 또는 비밀번호가 올바르지 않습니다.");
        }
        String session = UUID.randomUUID().toString();
        sessions.put(session, user);
        exchange.getResponseHeaders().add("Set-Cookie", "XIDSESSION=" + session + "; Path=/");

        JSONObject reply = xmsg("Ok");
        reply.put("user", new JSONObject().put("name", user.getString("name")).put("sgubun", user.getString("sgubun"))
                .put("deptname", user.getString("deptname")).put("macid", user.getString("macid")).put("macname", user.getString("macname")));
        JSONArray subject = new JSONArray();
        for (JSONObject course : courses(user, user.getString("sgubun").equals("2"))) {
            JSONArray days = course.getJSONArray("days");
            for (int d = 0; d < days.length(); d++) {
                subject.put(new JSONObject().put("scode", code(course) + "-" + days.getInt(d)).put("sname", course.getString("name"))
                        .put("sweek", Integer.toString(days.getInt(d))).put("sstarttime", course.getString("start"))
                        .put("sendtime", course.getString("end")).put("sclass", course.getString("section"))
                        .put("sclassroom", course.getString("room")).put("sdcode", code(course)));
            }
        }
        return reply.put("subject", subject);
    }

    /**
     * The user's courses, each with its sessions of last, this and next week (Monday-first weeks),
     * so whichever week the client counts as this one, its sessions are there.
     */
    static JSONObject timetable(HttpExchange exchange, boolean professor) throws JSONException {
        JSONObject user = null;
        for (String header : exchange.getRequestHeaders().getOrDefault("Cookie", new ArrayList<>())) {
            for (String part : header.split(";")) {
                List<HttpCookie> cookies = HttpCookie.parse(part.trim());
                if (cookies.get(0).getName().equals("XIDSESSION")) user = sessions.get(cookies.get(0).getValue());
            }
        }
        if (user == null) return xmsg("NoLogin");

        DateTimeFormatter mmdd = DateTimeFormatter.ofPattern("MMdd");
        LocalDate monday = LocalDate.now().with(DayOfWeek.MONDAY);
        JSONArray rollbook = new JSONArray();
        for (JSONObject course : courses(user, professor)) {
            JSONArray days = course.getJSONArray("days");
            String daynames = "";
            for (int d = 0; d < days.length(); d++) daynames += (d == 0 ? "" : ",") + WEEKDAYS[days.getInt(d)];
            JSONObject row = new JSONObject().put("sugang_code", course.getString("code") + "-" + LocalDate.now().getYear() + "-" + course.getString("section") + "-" + course.getString("term"))
                    .put("sugang_name", course.getString("name")).put("professor_id", course.getString("professor_id"))
                    .put("professor_name", course.getString("professor_name")).put("class_room", course.getString("room"))
                    .put("sugang_string_time", daynames + " " + course.getString("start") + "-" + course.getString("end"))
                    .put("sugang_starttime", course.getString("start")).put("sugang_endtime", course.getString("end"));
            int order = 0;
            for (int week = -1; week <= 1; week++) {
                for (int d = 0; d < days.length(); d++) {
                    String n = "sugang_order_" + (++order);
                    row.put(n + "_date", monday.plusWeeks(week).plusDays(days.getInt(d) - 1).format(mmdd))
                            .put(n + "_modify_date", "00000000").put(n + "_modify_stime", "0000")
                            .put(n + "_modify_etime", "0000").put(n + "_modify_room", "null");
                }
            }
            rollbook.put(row);
        }
        return xmsg("Ok").put("rollbook", rollbook);
    }

    /** A professor's are the courses they teach; anyone else's, the courses they take. */
    private static List<JSONObject> courses(JSONObject user, boolean professor) throws JSONException {
        List<JSONObject> list = new ArrayList<>();
        JSONArray all = StubServers.data.getJSONArray("courses");
        JSONArray taken = user.getJSONArray("courses");
        for (int i = 0; i < all.length(); i++) {
            JSONObject course = all.getJSONObject(i);
            boolean mine = false;
            for (int t = 0; t < taken.length(); t++) mine |= taken.getString(t).equals(code(course));
            if (professor ? course.getString("professor_id").equals(user.getString("id")) : mine) list.add(course);
        }
        return list;
    }

    private static String code(JSONObject course) throws JSONException {
        return course.getString("code") + "-" + course.getString("section");
    }
}
