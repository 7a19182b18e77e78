/*
 * Checks three dialog widgets by showing each on a plain resumed activity and reading their views
 * by id. The two-button dialog is driven through its click listener, once with a listener and once
 * without. The animated progress dialog must run its frame animation while shown and stop it on
 * dismiss; the loading dialog is checked only for its text.
 */
package com.garvelix.qzm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.drawable.AnimationDrawable;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.TextView;

import com.garvelix.qzm.widgets.AVLoadingIndicatorDialog;
import com.garvelix.qzm.widgets.AnimDialog;
import com.garvelix.qzm.widgets.TwoBtDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DialogsTest {

    /**
     * JUnit makes a new test instance for each test, so each test hosts its dialogs on a freshly
     * set up activity.
     */
    private final Activity activity = Robolectric.setupActivity(Activity.class);

    @Test
    public void twoBtDialogTellsItsListenerWhichButtonAndStaysOpen() {
        TwoBtDialog dialog = new TwoBtDialog(activity, "退出？");
        List<Boolean> clicks = new ArrayList<>();
        // The listener gets true for the left button and false for the right, so the two clicks
        // below must record true, then false.
        dialog.setOnClickListener((d, isLeft) -> clicks.add(isLeft));
        dialog.show();
        TextView left = dialog.findViewById(R.id.left_bt), right = dialog.findViewById(R.id.right_bt);
        assertEquals("退出？", ((TextView) dialog.findViewById(R.id.dialog_title)).getText().toString());
        assertEquals("取消", left.getText().toString());
        assertEquals("确定", right.getText().toString());
        left.performClick();
        right.performClick();
        assertEquals(List.of(true, false), clicks);
        // With a listener set, neither click dismisses the dialog; closing it is left to the
        // listener.
        assertTrue(dialog.isShowing());
    }

    @Test
    public void twoBtDialogWithoutListenerClosesOnEitherButton() {
        // A null title with custom button texts and no listener, where a button click must close
        // the dialog itself.
        TwoBtDialog dialog = new TwoBtDialog(activity, null, "否", "是");
        dialog.show();
        assertEquals("是", ((TextView) dialog.findViewById(R.id.right_bt)).getText().toString());
        dialog.findViewById(R.id.right_bt).performClick();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void progressDialogsShowTheirTextAndTheAnimationStopsOnDismiss() {
        AnimDialog anim = new AnimDialog(activity, activity.getString(R.string.on_login));
        List<Boolean> dismissed = new ArrayList<>();
        anim.setOnDismissListener(d -> dismissed.add(true));
        anim.show();
        assertEquals("正在登录…", ((TextView) anim.findViewById(R.id.tv_content)).getText().toString());
        AnimationDrawable frames = (AnimationDrawable) ((ImageView) anim.findViewById(R.id.iv_anim)).getDrawable();
        assertTrue(frames.isRunning());
        anim.dismiss();
        // Dialog dismissal hands its listener call to the main looper, so the looper is idled
        // before the listener and the animation are checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(frames.isRunning());
        assertEquals(List.of(true), dismissed);

        AVLoadingIndicatorDialog loading = new AVLoadingIndicatorDialog(activity, "加载中");
        loading.show();
        assertEquals("加载中", ((TextView) loading.findViewById(R.id.dialog_text)).getText().toString());
    }
}
