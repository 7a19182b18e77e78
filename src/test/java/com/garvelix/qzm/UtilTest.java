/*
 * Checks static helpers by calling them directly against Robolectric's application or a plain
 * activity. They cover phone number format, when a touch should hide the keyboard, MD5 hex output,
 * a network check that shows a toast on failure, and dp-to-px sizing.
 */
package com.garvelix.qzm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.TextView;

import com.garvelix.qzm.utils.MD5Utils;
import com.garvelix.qzm.utils.Util;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class UtilTest {

    @Test
    public void mobileNumbersAreElevenDigitsStartingOneThreeToNine() {
        // Eleven digits, a leading 1 and a second digit from 3 to 9: 12345678901 fails on its
        // second digit, the next two fail on length, and the last fails on a letter.
        assertTrue(Util.isMobile("13800138000"));
        assertTrue(Util.isMobile("19912345678"));
        assertFalse(Util.isMobile("12345678901"));
        assertFalse(Util.isMobile("1380013800"));
        assertFalse(Util.isMobile("138001380001"));
        assertFalse(Util.isMobile("1380013800a"));
    }

    @Test
    public void keyboardHidesOnlyForATouchOutsideTheFocusedEditText() {
        Activity activity = Robolectric.setupActivity(Activity.class);
        EditText edit = new EditText(activity);
        TextView text = new TextView(activity);
        activity.setContentView(edit);
        // The edit text is laid out at 0,0 to 200,100 so it has bounds. Only touches outside them
        // hide the keyboard, and a view that is not an EditText, or null, never does.
        edit.layout(0, 0, 200, 100);
        assertFalse(Util.isShouldHideInput(edit, touch(50, 50)));
        assertTrue(Util.isShouldHideInput(edit, touch(50, 150)));
        assertTrue(Util.isShouldHideInput(edit, touch(250, 50)));
        assertFalse(Util.isShouldHideInput(text, touch(250, 50)));
        assertFalse(Util.isShouldHideInput(null, touch(250, 50)));
    }

    private static MotionEvent touch(float x, float y) {
        long now = SystemClock.uptimeMillis();
        return MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0);
    }

    @Test
    public void md5IsThirtyTwoLowercaseHexDigitsKeepingLeadingZeros() {
        assertEquals("e10adc3949ba59abbe56e057f20f883e", MD5Utils.getMD5("123456".getBytes()));
        // The digest of "a" begins with byte 0x0c, which must be written as 0c, not c, to keep all
        // 32 digits.
        assertEquals("0cc175b9c0f1b6a831c399e269772661", MD5Utils.getMD5("a".getBytes()));
    }

    @Test
    public void withoutANetworkTheUserIsTold() {
        Context app = RuntimeEnvironment.getApplication();
        // Robolectric starts with an active network, and a passing check shows no toast.
        assertTrue(Util.isNetAvailable(app));
        assertEquals(null, ShadowToast.getTextOfLatestToast());
        // With no active network the check fails and shows the net_error string as a toast.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        assertFalse(Util.isNetAvailable(app));
        assertEquals(app.getString(R.string.net_error), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void sizesScaleWithTheScreenDensity() {
        Context app = RuntimeEnvironment.getApplication();
        float density = app.getResources().getDisplayMetrics().density;
        // Rounds to the nearest pixel: at density 1.5, 10 dp gives (int) 15.5 = 15, and at density
        // 3 exactly 30.
        assertEquals((int) (10 * density + 0.5f), Util.dip2px(app, 10));
        // Index 0 of the returned pair is the screen width in pixels.
        assertEquals(app.getResources().getDisplayMetrics().widthPixels, Util.screenWH(app)[0]);
    }
}
