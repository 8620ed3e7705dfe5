/*
 * Exercises the expert side of the chatbot after StandIns.start. Questions are filed through
 * StandIns.ask the way the chat files them, Xidstory_main.xidid chooses which user the screens act
 * as, and StandIns.waitFor polls until an asynchronous list or toast appears. The tests cover an
 * expert's list of answered and open questions, and opening one into Chatbot_Expert_Sang with its
 * fields as extras. They also cover the toast for a user who is not an expert, the single row for
 * an expert with no questions, and an answer that the server then lists as given.
 */
package com.evnerix.dsu_abookn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ChatbotExpertTest {

    @BeforeClass
    public static void servers() throws Exception {
        // Runs once for the class, so filed questions pile up across tests; each test uses its own
        // expert or finds its question by number.
        StandIns.start();
    }

    /** A question from 20261234 to expert, as the chat sends it; gives its number. */
    private static String question(String expert, String text) throws Exception {
        // The C_L_NUM returned is the number later used as c_l_num and as the C_L_NUM extra.
        return StandIns.ask("c_insert", new JSONObject().put("c_asker", "20261234").put("c_question", text)
                .put("c_chat_answer", "어떤 의미이신가요?").put("c_ask_to_id", expert).put("c_ask_to_nm", ""))
                .getJSONObject("result").getString("C_L_NUM");
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void anExpertSeesTheQuestionsSentToThemAndOpensOne() throws Exception {
        // Filed first, this one is expected at row 0 of the list.
        String answered = question("p1001", "휴학 신청은 언제까지인가요?");
        String open = question("p1001", "재수강은 몇 번까지 되나요?");
        // Answering only the first makes row 0 read "응답" and row 1 "미응답".
        StandIns.ask("c_answer", new JSONObject().put("userid", "p1001").put("c_l_num", answered).put("c_mng_answer", "한 달까지입니다."));
        // Set before setup so the screen loads p1001's questions.
        Xidstory_main.xidid = "p1001";

        ActivityController<Chatbot_Expert_List> controller = Robolectric.buildActivity(Chatbot_Expert_List.class).setup();
        ListView list = controller.get().mylistview;
        // The adapter appears only once the asynchronous request returns.
        StandIns.waitFor(() -> list.getAdapter() != null);
        final ListAdapter questions = list.getAdapter();
        assertEquals(2, questions.getCount());
        View first = list.getAdapter().getView(0, null, list);
        assertEquals("휴학 신청은 언제까지인가요?", text(first, R.id.contentmtext));
        assertEquals("응답", text(first, R.id.date1));
        View second = list.getAdapter().getView(1, null, list);
        assertEquals("미응답", text(second, R.id.date1));

        // Clicking the open question passes its fields on, with C_YN "0" for unanswered.
        list.performItemClick(second, 1, 1);
        Intent detail = StandIns.nextStarted();
        assertEquals(Chatbot_Expert_Sang.class.getName(), detail.getComponent().getClassName());
        assertEquals(open, detail.getStringExtra("C_L_NUM"));
        assertEquals("20261234", detail.getStringExtra("C_ASKER"));
        assertEquals("재수강은 몇 번까지 되나요?", detail.getStringExtra("C_QUESTION"));
        assertEquals("어떤 의미이신가요?", detail.getStringExtra("C_CHAT_ANSWER"));
        assertEquals("0", detail.getStringExtra("C_YN"));
        // Only the presence of a timestamp is checked, not its value.
        assertTrue(detail.getStringExtra("C_TIMESTAMP").length() > 0);

        // Back to the list as an expert with no questions: the empty row opens nothing.
        Xidstory_main.xidid = "s3002";
        // Pausing and resuming reloads the list as s3002; comparing against the old adapter
        // detects the new one.
        controller.pause().resume();
        StandIns.waitFor(() -> list.getAdapter() != questions);
        // A null from nextStarted means clicking the empty row started nothing.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        assertNull(StandIns.nextStarted());
    }

    @Test
    public void aNonExpertGetsTheToastAndAnExpertWithoutQuestionsTheEmptyRow() throws Exception {
        Xidstory_main.xidid = "20261234";
        Robolectric.buildActivity(Chatbot_Expert_List.class).setup();
        StandIns.waitFor(() -> "전문가로 등록 되어있지 않습니다.".equals(ShadowToast.getTextOfLatestToast()));

        Xidstory_main.xidid = "s3002";
        ListView list = Robolectric.buildActivity(Chatbot_Expert_List.class).setup().get().mylistview;
        StandIns.waitFor(() -> list.getAdapter() != null);
        assertEquals(1, list.getAdapter().getCount());
        // The single row is a plain TextView carrying the message, not a question row.
        assertEquals("받은 질문이 없습니다.", ((TextView) list.getAdapter().getView(0, null, list)).getText().toString());
    }

    @Test
    public void theExpertsAnswerIsStoredAndTheScreenCloses() throws Exception {
        String number = question("s3001", "성적 정정은 어디서 하나요?");
        Xidstory_main.xidid = "s3001";
        // An empty C_TIMESTAMP is accepted.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), Chatbot_Expert_Sang.class)
                .putExtra("C_L_NUM", number).putExtra("C_ASKER", "20261234").putExtra("C_QUESTION", "성적 정정은 어디서 하나요?")
                .putExtra("C_TIMESTAMP", "").putExtra("C_CHAT_ANSWER", "어떤 의미이신가요?").putExtra("C_YN", "0");
        Chatbot_Expert_Sang screen = Robolectric.buildActivity(Chatbot_Expert_Sang.class, intent).setup().get();
        // The question is shown behind the "질문 :" prefix.
        assertEquals("질문 :성적 정정은 어디서 하나요?", Chatbot_Expert_Sang.qtext.getText().toString());

        Chatbot_Expert_Sang.atext.setText("학사지원팀에 정정 신청서를 내세요.");
        Chatbot_Expert_Sang.sendbtn.performClick();
        // Sending is asynchronous, so the test waits for the screen to finish.
        StandIns.waitFor(screen::isFinishing);
        assertEquals("답변이 완료되었습니다.", ShadowToast.getTextOfLatestToast());

        // Searched by number because s3001's list may hold other questions.
        JSONArray asked = StandIns.ask("c_list", new JSONObject().put("userid", "s3001")).getJSONArray("result");
        for (int i = 0; i < asked.length(); i++) {
            if (asked.getJSONObject(i).getString("C_L_NUM").equals(number)) {
                assertEquals("1", asked.getJSONObject(i).getString("C_YN"));
                assertEquals("학사지원팀에 정정 신청서를 내세요.", asked.getJSONObject(i).getString("C_MNG_ANSWER"));
                return;
            }
        }
        // Reached only when the number is missing from the list.
        throw new AssertionError("the answer was not stored");
    }
}
