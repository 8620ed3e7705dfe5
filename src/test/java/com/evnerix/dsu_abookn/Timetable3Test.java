package com.evnerix.dsu_abookn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.StubServers;

@RunWith(RobolectricTestRunner.class)
public class Timetable3Test {

    @BeforeClass
    public static void servers() throws Exception {
        StandIns.start();
    }

    private static timetable3 open() {
        // viewstyle is static and is changed by the toggle, so it is reset here to make every test
        // start in the list view.
        timetable3.viewstyle = "list";
        // After setup, the window-focus event is delivered as a shown window would receive it; the
        // grid sizes asserted below come from this laid-out screen.
        return Robolectric.buildActivity(timetable3.class).setup().windowFocusChanged(true).get();
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** The class blocks of a grid column: the spacers between them hold no text. */
    private static List<LinearLayout> blocks(timetable3 screen, int column) {
        // Children of a column that have exactly two children count as class blocks; the spacers
        // have other counts. Child 0 of a block is the subject TextView read and clicked below.
        LinearLayout col = screen.findViewById(column);
        List<LinearLayout> blocks = new ArrayList<>();
        for (int i = 0; i < col.getChildCount(); i++) {
            if (((LinearLayout) col.getChildAt(i)).getChildCount() == 2) blocks.add((LinearLayout) col.getChildAt(i));
        }
        return blocks;
    }

    @Test
    public void showsTheWeeksClassesAsListRowsAndGridBlocks() throws Exception {
        StandIns.login("20261234", "1234");
        timetable3 screen = open();
        // The timetable arrives asynchronously, and the adapter is expected to be set only once
        // the reply is handled on the main looper.
        StandIns.waitFor(() -> timetable3.mylistview.getAdapter() != null);

        // Mon CSE101, Tue MAT201, Wed CSE101 + CSE230, Thu GEN110, Fri CSE230: the first of a day shows it
        ListView list = timetable3.mylistview;
        // The week has six sessions, one row each. Wednesday has two, and the second of them
        // leaves its day label empty.
        assertEquals(6, list.getAdapter().getCount());
        View monday = list.getAdapter().getView(0, null, list);
        assertEquals("월요일", text(monday, R.id.wd));
        assertEquals("자료구조(01분반)", text(monday, R.id.subtext));
        assertEquals("AM 09:00 - AM 10:15", text(monday, R.id.timetext));
        // Times are shown in 12-hour form, so a 13:00-14:50 class reads PM 01:00 - PM 02:50.
        assertEquals("PM 01:00 - PM 02:50", text(list.getAdapter().getView(1, null, list), R.id.timetext));
        assertEquals("수요일", text(list.getAdapter().getView(2, null, list), R.id.wd));
        assertEquals("", text(list.getAdapter().getView(3, null, list), R.id.wd));

        // The grid spans 1.6 screens for 08:00-24:00 (160 units); 09:00-10:15 is 12 units.
        int gridheight = (int) (((LinearLayout) screen.findViewById(R.id.mainlinear)).getHeight() * 1.6);
        assertEquals(gridheight, ((LinearLayout) screen.findViewById(R.id.col1)).getHeight());
        int[] columns = {R.id.col1, R.id.col2, R.id.col3, R.id.col4, R.id.col5};
        // Blocks per column from Monday to Friday: Wednesday holds two classes.
        int[] counts = {1, 1, 2, 1, 1};
        for (int i = 0; i < 5; i++) assertEquals(counts[i], blocks(screen, columns[i]).size());
        LinearLayout block = blocks(screen, R.id.col1).get(0);
        assertEquals((int) ((float) gridheight / 160f * 12), block.getLayoutParams().height);
        assertEquals("운영체제", ((TextView) blocks(screen, R.id.col5).get(0).getChildAt(0)).getText().toString());

        // The toggle switches list and grid.
        timetable3.homebutton.performClick();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.centermainline2).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.centermainline3).getVisibility());
        assertEquals("목록으로 보기", timetable3.homebutton.getText().toString());
        timetable3.homebutton.performClick();
        assertEquals(View.GONE, screen.findViewById(R.id.centermainline2).getVisibility());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.centermainline3).getVisibility());

        // Tapping a block shows its details.
        block.getChildAt(0).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        String details = shadowOf(dialog).getMessage().toString();
        assertTrue(details, details.contains("자료구조") && details.contains("09:00~10:15") && details.contains("이교수") && details.contains("공학관 301"));
    }

    @Test
    public void opensInTheViewLastChosen() {
        timetable3.viewstyle = "list";
        Robolectric.buildActivity(timetable3.class).setup();
        // The toggle on the first screen changes the static viewstyle, which the second screen
        // reads during its setup. After this, homebutton refers to the second screen's button.
        timetable3.homebutton.performClick();
        timetable3 second = Robolectric.buildActivity(timetable3.class).setup().get();
        assertEquals(View.VISIBLE, second.findViewById(R.id.centermainline2).getVisibility());
        assertEquals(View.GONE, second.findViewById(R.id.centermainline3).getVisibility());
        assertEquals("목록으로 보기", timetable3.homebutton.getText().toString());
        timetable3.homebutton.performClick();
        assertEquals(View.VISIBLE, second.findViewById(R.id.centermainline3).getVisibility());
    }

    @Test
    public void withoutASessionOpensTheLoginScreen() throws Exception {
        // Reads the stored cookie and zeroes the static logout time, with no login in this test,
        // so the screen is expected to find no session.
        new XidPreference(RuntimeEnvironment.getApplication()).get_cookie();
        Xidstory_main.logouttime = 0;
        open();
        // peek waits for the start without consuming it; nextStarted then takes that intent.
        StandIns.waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        Intent intent = StandIns.nextStarted();
        assertEquals(loginActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("prelogin", intent.getStringExtra("mode"));
    }

    @Test
    public void withTheServerDownShowsAToastAndCloses() throws Exception {
        StubServers.stop();
        try {
            timetable3 screen = open();
            StandIns.waitFor(screen::isFinishing);
            assertEquals("서버에 연결할 수 없습니다.", ShadowToast.getTextOfLatestToast());
        } finally {
            StubServers.start();
        }
    }
}
