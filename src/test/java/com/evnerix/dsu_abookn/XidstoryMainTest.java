/*
 * Robolectric tests of the Xidstory_main menu screen. With a user saved through XidPreference, it
 * starts no other screen at setup, loads the user's name, and each menu button starts its own
 * screen. With no saved user, setup starts loginActivity. The option screen can still be opened
 * from the menu and shows an empty list.
 */
package com.evnerix.dsu_abookn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class XidstoryMainTest {

    @Test
    public void withASavedUserEachMenuButtonStartsItsScreen() {
        new XidPreference(RuntimeEnvironment.getApplication()).put_main_value("20261234", "1234", "김학생", "device", "1", "컴퓨터공학과", "", "");
        Xidstory_main main = Robolectric.buildActivity(Xidstory_main.class).setup().get();
        // No activity was started during setup, so there was no redirect to login.
        assertNull(StandIns.nextStarted());
        assertEquals("김학생", Xidstory_main.xidname);

        // Buttons and screens are paired by index. Each click's intent is popped at once, so the
        // next check sees only its own.
        int[] buttons = {R.id.timetablebutton, R.id.optionbutton, R.id.chatbotbutton, R.id.expertbutton, R.id.guidebutton};
        Class<?>[] screens = {timetable3.class, MyOption_New_Sub2.class, ChatingActivityDanBee.class, Chatbot_Expert_List.class, anne.class};
        for (int i = 0; i < buttons.length; i++) {
            main.findViewById(buttons[i]).performClick();
            assertEquals(screens[i].getName(), StandIns.nextStarted().getComponent().getClassName());
        }
    }

    @Test
    public void withNoSavedUserOpensTheLoginScreen() {
        Robolectric.buildActivity(Xidstory_main.class).setup();
        assertEquals(loginActivity.class.getName(), StandIns.nextStarted().getComponent().getClassName());
    }

    @Test
    public void theOptionScreenOpensEmptyBeforeAnyLogin() {
        Xidstory_main main = Robolectric.buildActivity(Xidstory_main.class).setup().get();
        // Discards the login redirect so the next intent popped is the one from the option button.
        StandIns.nextStarted();
        main.findViewById(R.id.optionbutton).performClick();
        MyOption_New_Sub2 options = Robolectric.buildActivity(MyOption_New_Sub2.class, StandIns.nextStarted()).setup().get();
        // Nothing has been stored before any login, so the option list is expected to have no
        // rows.
        assertEquals(0, MyOption_New_Sub2.mylistview.getAdapter().getCount());
        // The back button is expected to finish the option screen.
        options.findViewById(R.id.backbutton).performClick();
        assertTrue(options.isFinishing());
    }
}
