/*
 * Covers asking an expert about a bot reply in the chat screen. A long press on the reply opens a
 * confirm dialog, whose positive button leads to a list of experts; choosing one adds a
 * placeholder row whose user id is getanswer. After the expert answers through StandIns.ask,
 * reopening the chat shows the question, the reply and the answer before the welcome. Deleting
 * through a row's exptext view and its confirm dialog removes rows both on screen and from later
 * loads.
 */
package com.evnerix.dsu_abookn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.widget.ListView;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class ExpertRequestTest {

    @BeforeClass
    public static void servers() throws Exception {
        StandIns.start();
    }

    private static void openChat(int rows) throws Exception {
        Robolectric.buildActivity(ChatingActivityDanBee.class).setup();
        // Reopening loads the earlier history, so the expected count includes those rows.
        StandIns.waitFor(() -> ChatingActivityDanBee.m_orders1.size() == rows);
    }

    /** A long press on the bot's reply at row, then the first expert (학사, s3001); gives the placeholder. */
    private static ChatingActivityDanBee.Sitem askAnExpert(int row) throws Exception {
        final int rows = ChatingActivityDanBee.m_orders1.size();
        ListView list = ChatingActivityDanBee.mylistview1;
        // The listener is called directly, with row as both position and id and no view.
        list.getOnItemLongClickListener().onItemLongClick(list, null, row, row);
        final AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // A new latest dialog means the confirm dialog has given way to the expert list.
        StandIns.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != ask);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        StandIns.waitFor(() -> ChatingActivityDanBee.m_orders1.size() == rows + 1);
        // The placeholder is appended at the end, at index rows.
        return ChatingActivityDanBee.m_orders1.get(rows);
    }

    private static void delete(int row) {
        ListView list = ChatingActivityDanBee.mylistview1;
        list.getAdapter().getView(row, null, list).findViewById(R.id.exptext).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idling the main looper lets the deletion finish before the assertions.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void aBotReplyGoesToAnExpertAndItsAnswerTakesThePlaceholdersPlace() throws Exception {
        Xidstory_main.xidid = "20261234";
        openChat(1);
        StandIns.send("장학금 기준이 궁금해요", 3);
        ChatingActivityDanBee.Sitem placeholder = askAnExpert(2);
        assertEquals("getanswer", placeholder.getsuserid());
        assertTrue(placeholder.getmsg().startsWith("전문가에게 답변을 요청하였습니다."));

        // The placeholder's getsusername holds the question number, used here as c_l_num.
        StandIns.ask("c_answer", new JSONObject().put("userid", "s3001").put("c_l_num", placeholder.getsusername())
                .put("c_mng_answer", "학생지원팀에 성적증명서를 내면 됩니다."));

        // Reopened: the question, the bot's reply and the expert's answer, then the welcome.
        openChat(4);
        // Rows 0 to 3: the question, the bot's reply, the expert's answer and the welcome.
        assertEquals("장학금 기준이 궁금해요", ChatingActivityDanBee.m_orders1.get(0).getmsg());
        assertEquals("학생지원팀에 성적증명서를 내면 됩니다.", ChatingActivityDanBee.m_orders1.get(2).getmsg());
        assertEquals("admin", ChatingActivityDanBee.m_orders1.get(3).getsuserid());

        // Deleting the answer removes its three rows, for good.
        delete(2);
        // Removing three of four rows leaves only the welcome, and openChat(1) shows the deletion
        // survives a reload.
        assertEquals(1, ChatingActivityDanBee.m_orders1.size());
        openChat(1);
    }

    @Test
    public void deletingTheRequestForAnOlderReplyClearsThatReplysRows() throws Exception {
        Xidstory_main.xidid = "20261234";
        openChat(1);
        StandIns.send("장학금 기준이 궁금해요", 3);
        StandIns.send("졸업 요건 알려주세요", 5);
        askAnExpert(2);

        // The placeholder stands below the later question and reply, which stay.
        delete(5);
        // Six rows before: the welcome, two questions with replies and the placeholder at 5; the
        // placeholder and the first question and reply go, leaving three.
        assertEquals(3, ChatingActivityDanBee.m_orders1.size());
        assertEquals("졸업 요건 알려주세요", ChatingActivityDanBee.m_orders1.get(1).getmsg());
        openChat(1);
    }
}
