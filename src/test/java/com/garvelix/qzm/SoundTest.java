/*
 * Checks background music and click sounds around the home screen. Music must play while home is
 * shown and keep playing while the app switches between its own screens. It must also follow a
 * swipe switch in the settings popup, which additionally shows the masked phone number. The
 * activities only ask for the music service to start; musicPlaying hands those requests to a
 * service controller and reads its private player, so it is called after each step whose effect is
 * checked.
 */
package com.garvelix.qzm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garvelix.qzm.server.BGMService;
import com.garvelix.qzm.ui.HomePageActivity;
import com.garvelix.qzm.utils.SharedPreferencesManage;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class SoundTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The same preferences object the app reads, so values set here are what the screens see.
     */
    private final SharedPreferencesManage prefs = SharedPreferencesManage.getInstance(app);
    private ServiceController<BGMService> music;

    @Before
    public void setUp() {
        Host.media();
        // A user id and token are saved before every test, the same values StartActivityTest saves
        // to reach home.
        prefs.setUserId("1000");
        prefs.setLoginToken("token");
        // The service is only created here; its start commands arrive later through musicPlaying.
        music = Robolectric.buildService(BGMService.class).create();
    }

    /** Hands the music service the starts that the app asked for, as Android would. */
    private boolean musicPlaying() {
        // Robolectric records startService calls without running them, so each recorded intent is
        // delivered to the created service in the order it was started, draining the queue.
        for (Intent start; (start = shadowOf(app).getNextStartedService()) != null; ) {
            music.withIntent(start).startCommand(0, 1);
        }
        // Reads the service's private player by field name; when no player exists, that counts as
        // not playing.
        MediaPlayer player = ReflectionHelpers.getField(music.get(), "mPlayer");
        return player != null && player.isPlaying();
    }

    /** Puts a finger down at the first x and moves it through the others. */
    private static void swipe(View view, float fromX, float... toX) {
        // All events share one down time, so they form a single gesture starting at fromX, with y
        // fixed at 10.
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, fromX, 10, 0));
        for (float x : toX) {
            view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, x, 10, 0));
        }
    }

    @Test
    public void homePlaysTheMusicWhileShownAndNotWhenSwitchedOff() {
        ActivityController<HomePageActivity> home = Robolectric.buildActivity(HomePageActivity.class).setup();
        assertTrue(musicPlaying());
        home.pause();
        assertFalse(musicPlaying());
        home.resume();
        assertTrue(musicPlaying());
        // Moving to another of the app's screens keeps the music going.
        QzmApplication.isSwitchingScreen = true;
        home.pause();
        assertTrue(musicPlaying());
        music.destroy();
        // Destroying the service must release its player and clear the field.
        assertNull(ReflectionHelpers.getField(music.get(), "mPlayer"));

        prefs.setMusicState(false);
        QzmApplication.isSwitchingScreen = false;
        Robolectric.buildActivity(HomePageActivity.class).setup();
        // With music switched off in the preferences, a new home screen asks for no service start
        // at all.
        assertNull(shadowOf(app).getNextStartedService());
    }

    @Test
    public void settingsShowTheMaskedPhoneAndSwitchTheMusic() {
        prefs.setUserPhone("12345678901");
        HomePageActivity home = Robolectric.setupActivity(HomePageActivity.class);
        assertTrue(musicPlaying());
        home.findViewById(R.id.iv_bar_setting).performClick();
        PopupWindow popup = shadowOf(app).getLatestPopupWindow();
        View settings = popup.getContentView();
        // The first three and last four digits stay and the middle four become stars: 12345678901
        // gives 123****8901.
        assertEquals("123****8901", ((TextView) settings.findViewById(R.id.tv_user_phone)).getText().toString());

        RelativeLayout switcher = settings.findViewById(R.id.set_music_parent);
        // A 20 px move keeps music on. A 40 px move in the same direction switches it off and
        // moves the switch's content to the right.
        swipe(switcher, 100, 120);
        assertTrue(prefs.getMusicState());
        swipe(switcher, 100, 140);
        assertFalse(prefs.getMusicState());
        assertFalse(musicPlaying());
        assertEquals(Gravity.RIGHT, switcher.getGravity() & Gravity.HORIZONTAL_GRAVITY_MASK);

        settings.findViewById(R.id.iv_web_link).performClick();
        Intent link = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        assertEquals("https://store.example", link.getDataString());
        settings.findViewById(R.id.iv_set_back).performClick();
        assertFalse(popup.isShowing());
        // Reads the application's private SoundPool field; some click in the popup must have
        // played the button sound.
        SoundPool clicks = ReflectionHelpers.getField(app, "sp");
        assertTrue(shadowOf(clicks).wasResourcePlayed(R.raw.button));

        prefs.setUserPhone("123");
        home.findViewById(R.id.iv_bar_setting).performClick();
        // Reads the view taken from the first popup, so reopening settings must refill that same
        // view; a three-digit number shows as empty.
        assertEquals("", ((TextView) settings.findViewById(R.id.tv_user_phone)).getText().toString());
        // Moving 40 px left switches music back on and starts the service again.
        swipe(switcher, 140, 100);
        assertTrue(prefs.getMusicState());
        assertTrue(musicPlaying());
        assertEquals(Gravity.LEFT, switcher.getGravity() & Gravity.HORIZONTAL_GRAVITY_MASK);
        // Within one gesture only the distance from where the finger went down counts.
        swipe(switcher, 100, 110, 110, 110, 110);
        assertTrue(prefs.getMusicState());
        // The finger goes 40 px left of where it went down, then 40 px right of it; measured from
        // the down point, the last move switches music off.
        swipe(switcher, 100, 60, 140);
        assertFalse(prefs.getMusicState());
    }
}
