/*
 * Checks the splash screen on the main looper's virtual clock. After four seconds it finishes and
 * opens login or home, depending on the saved login data. Leaving it early cancels both the timed
 * navigation and the voice. MediaController is a singleton whose private player is read to see
 * whether the logo voice started.
 */
package com.garvelix.qzm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;

import com.garvelix.qzm.ui.HomePageActivity;
import com.garvelix.qzm.ui.LoginActivity;
import com.garvelix.qzm.ui.StartActivity;
import com.garvelix.qzm.utils.MediaController;
import com.garvelix.qzm.utils.SharedPreferencesManage;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class StartActivityTest {

    @Before
    public void setUp() {
        Host.media();
    }

    /**
     * Runs four seconds of main looper time, enough for the splash to finish, and returns the
     * activity it started.
     */
    private Intent splash() {
        StartActivity start = Robolectric.setupActivity(StartActivity.class);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertTrue(start.isFinishing());
        return shadowOf(start).getNextStartedActivity();
    }

    @Test
    public void loggedOutSplashPlaysTheLogoVoiceAndOpensLogin() {
        StartActivity start = Robolectric.setupActivity(StartActivity.class);
        // At half a second the logo voice already plays; a further 3.5 s brings the total to four,
        // when login opens.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        MediaPlayer voice = ReflectionHelpers.getField(MediaController.getInstance(start), "mPlayer");
        assertTrue(voice.isPlaying());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3500));
        assertEquals(LoginActivity.class.getName(), shadowOf(start).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void leavingTheSplashEarlyOpensNothingAndPlaysNothing() {
        ActivityController<StartActivity> start = Robolectric.buildActivity(StartActivity.class).setup();
        // Captured before leaving, so the same-object check below proves no new player replaced it
        // later.
        MediaPlayer before = ReflectionHelpers.getField(MediaController.getInstance(start.get()), "mPlayer");
        // Back press and destroy both happen before the timer ends, and four seconds later nothing
        // has been started.
        start.get().onBackPressed();
        start.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertNull(shadowOf(start.get()).getNextStartedActivity());
        assertSame(before, ReflectionHelpers.getField(MediaController.getInstance(start.get()), "mPlayer"));
    }

    @Test
    public void loggedInSplashOpensHome() {
        // Robolectric gives each test fresh preferences, so only this test is logged in.
        SharedPreferencesManage prefs = SharedPreferencesManage.getInstance(RuntimeEnvironment.getApplication());
        prefs.setUserId("1000");
        prefs.setLoginToken("token");
        assertEquals(HomePageActivity.class.getName(), splash().getComponent().getClassName());
    }
}
