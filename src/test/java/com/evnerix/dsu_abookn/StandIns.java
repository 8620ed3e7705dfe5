package com.evnerix.dsu_abookn;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import stubs.StubServers;

/** Helpers for the tests: the stand-in servers, waiting for replies, and logging in as the app does. */
final class StandIns {
    /**
     * Only static helpers; no instances.
     */
    private StandIns() {
    }

    static void start() throws Exception {
        StubServers.start();
    }

    /** Runs the main looper, where the app's replies arrive, until done holds (ten seconds at most). */
    static void waitFor(BooleanSupplier done) throws InterruptedException {
        // At most 500 turns of 20 ms, ten seconds in all. The real sleep lets server threads
        // answer, and idleFor then runs the callbacks posted within that time.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
        // Checked once more, so a condition that came true on the last turn still passes.
        assertTrue("timed out", done.getAsBoolean());
    }

    /** Sends sentence from the open chat and waits until it holds rows rows. */
    static void send(String sentence, int rows) throws InterruptedException {
        ChatingActivityDanBee.redit.setText(sentence);
        ChatingActivityDanBee.writeim.performClick();
        // rows is the total the list must reach, not the number added.
        waitFor(() -> ChatingActivityDanBee.m_orders1.size() == rows);
    }

    static Intent nextStarted() {
        // Removes the intent from the queue; gives null when no screen was started.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** Logs in through loginActivity against the stand-in main server. */
    static void login(String id, String pass) throws InterruptedException {
        final loginActivity screen = Robolectric.buildActivity(loginActivity.class).setup().get();
        loginActivity.idedit.setText(id);
        loginActivity.passedit.setText(pass);
        loginActivity.loginbutton.performClick();
        // The login screen finishes only on success; a failed login ends in the timeout.
        waitFor(screen::isFinishing);
    }

    /** Posts request to the stand-in chatbot-expert server as the app does, and gives its reply. */
    static JSONObject ask(String path, JSONObject request) throws Exception {
        // path is appended to chatboturl as it stands, so it must start with "/".
        HttpURLConnection connection = (HttpURLConnection) new URL(RuntimeEnvironment.getApplication().getString(R.string.chatboturl) + path).openConnection();
        connection.setDoOutput(true);
        try (OutputStream out = connection.getOutputStream()) {
            // The request JSON is encrypted, then URL-encoded as the form field ikey.
            out.write(("ikey=" + URLEncoder.encode(new kisa().sencrypt(request.toString()), "UTF-8")).getBytes(StandardCharsets.UTF_8));
        }
        try (InputStream in = connection.getInputStream()) {
            // The whole body is one encrypted string.
            return new JSONObject(new kisa().sdecryptutf(new String(in.readAllBytes(), StandardCharsets.UTF_8)));
        }
    }
}
