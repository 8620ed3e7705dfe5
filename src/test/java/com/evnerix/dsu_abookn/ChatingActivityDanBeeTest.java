/*
 * Drives ChatingActivityDanBee through its static fields: m_orders1 holds the message rows,
 * mylistview1 draws them, and redit and writeim are the input and the send button. Each test opens
 * the chat as 20261234 and waits for the welcome row. StandIns.send sends a sentence and takes the
 * row count expected afterwards. The tests cover refusing empty and overlong input, reply options
 * that open a link, dial or send their label, suggestions for an unknown sentence, the help
 * button, and sending again after a failed request.
 */
package com.evnerix.dsu_abookn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stubs.StubServers;

@RunWith(RobolectricTestRunner.class)
public class ChatingActivityDanBeeTest {

    @BeforeClass
    public static void servers() throws Exception {
        StandIns.start();
    }

    /** Opens the chat as 20261234 and waits for the engine's welcome. */
    @Before
    public void openChat() throws Exception {
        Xidstory_main.xidid = "20261234";
        Robolectric.buildActivity(ChatingActivityDanBee.class).setup();
        // Runs before every test, and each test starts with m_orders1 at exactly one row.
        StandIns.waitFor(() -> ChatingActivityDanBee.m_orders1.size() == 1);
    }

    private static String message(int row) {
        return ChatingActivityDanBee.m_orders1.get(row).getmsg();
    }

    /** The option buttons drawn in a row's bubble, after its text. */
    private static Button option(int row, int index) {
        ListView list = ChatingActivityDanBee.mylistview1;
        LinearLayout bubble = list.getAdapter().getView(row, null, list).findViewById(R.id.ltalkbox);
        // Child 0 of the bubble is the text, so option i is child i + 1.
        return (Button) bubble.getChildAt(index + 1);
    }

    @Test
    public void welcomesAndRefusesAnEmptyOrOverlongMessage() {
        assertEquals("안녕하세요! 학사 챗봇입니다. 궁금한 내용을 입력하세요.", message(0));
        // The welcome's user id is "admin".
        assertEquals("admin", ChatingActivityDanBee.m_orders1.get(0).getsuserid());
        assertEquals("수강신청", option(0, 0).getText().toString());

        ChatingActivityDanBee.redit.setText("");
        ChatingActivityDanBee.writeim.performClick();
        assertEquals("내용을 입력해주세요", ShadowToast.getTextOfLatestToast());
        // 1001 copies of one syllable, one more than the limit.
        ChatingActivityDanBee.redit.setText(new String(new char[1001]).replace('\0', '가'));
        ChatingActivityDanBee.writeim.performClick();
        assertEquals("내용은 1000자이상 입력할수 없습니다.", ShadowToast.getTextOfLatestToast());
        // Neither refused message added a row.
        assertEquals(1, ChatingActivityDanBee.m_orders1.size());
    }

    @Test
    public void aReplysOptionsOpenALinkDialOrAskAgain() throws Exception {
        StandIns.send("수강신청은 언제 하나요?", 3);
        // Row 0 is the welcome, row 1 the user's question and row 2 the reply.
        assertEquals("20261234", ChatingActivityDanBee.m_orders1.get(1).getsuserid());
        assertEquals("수강신청은 학기 시작 2주 전에 학사 홈페이지에서 합니다.", message(2));

        // Drawn in the recycled view of the welcome, the reply shows its own options only.
        ListView list = ChatingActivityDanBee.mylistview1;
        // Passing row 0's view as the recycled view checks that the welcome's options are cleared:
        // the text plus three buttons make four children.
        View recycled = list.getAdapter().getView(2, list.getAdapter().getView(0, null, list), list);
        LinearLayout bubble = recycled.findViewById(R.id.ltalkbox);
        assertEquals(4, bubble.getChildCount());
        assertEquals("학사 홈페이지", ((Button) bubble.getChildAt(1)).getText().toString());

        // Option 0 opens a link and option 1 dials.
        option(2, 0).performClick();
        Intent link = StandIns.nextStarted();
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        assertEquals("https://example.com/haksa", link.getDataString());
        option(2, 1).performClick();
        Intent call = StandIns.nextStarted();
        assertEquals(Intent.ACTION_DIAL, call.getAction());
        assertEquals("tel:0515550100", call.getDataString());

        // A plain option sends its label with its intent id, and stays chosen.
        option(2, 2).performClick();
        // The label and its reply bring the list from three rows to five.
        StandIns.waitFor(() -> ChatingActivityDanBee.m_orders1.size() == 5);
        assertEquals("장학금", message(3));
        // intent_id keeps the id of the chosen option.
        assertEquals("janghak", ChatingActivityDanBee.intent_id);
        assertTrue(message(4).startsWith("장학금은"));
        // Once chosen, the option is disabled.
        assertFalse(option(2, 2).isEnabled());
    }

    @Test
    public void anUnknownSentenceGetsTheNearestIntentsAndHelpGetsHelp() throws Exception {
        StandIns.send("요건이 궁금해요", 3);
        assertEquals("어떤 의미이신가요?", message(2));
        // Row 2 carries three suggestions in getblist, each with a label and an intent id as its
        // value.
        assertEquals(3, ChatingActivityDanBee.m_orders1.get(2).getblist().size());
        assertEquals("졸업요건", option(2, 0).getText().toString());
        assertEquals("joreop", ChatingActivityDanBee.m_orders1.get(2).getblist().get(0).getvalue());

        // The help button sends "help" as a message of its own.
        ChatingActivityDanBee.helpbutton.performClick();
        StandIns.waitFor(() -> ChatingActivityDanBee.m_orders1.size() == 5);
        assertEquals("help", message(3));
        assertTrue(message(4).startsWith("수강신청, 장학금, 졸업요건처럼"));
    }

    @Test
    public void sendsAgainAfterAFailedRequest() throws Exception {
        // Stopped inside try so finally restarts the servers even if an assertion fails, keeping
        // them up for later tests.
        StubServers.stop();
        try {
            ChatingActivityDanBee.redit.setText("장학금 신청");
            ChatingActivityDanBee.writeim.performClick();
            // The button stays disabled while the request is pending and is enabled again once it
            // fails.
            assertFalse(ChatingActivityDanBee.writeim.isEnabled());
            StandIns.waitFor(() -> ChatingActivityDanBee.writeim.isEnabled());
        } finally {
            StubServers.start();
        }
        // The failed attempt leaves the chat at two rows, so the resend and its reply bring it to
        // four, with the reply at row 3.
        StandIns.send("장학금 신청", 4);
        assertTrue(message(3).startsWith("장학금은"));
    }
}
