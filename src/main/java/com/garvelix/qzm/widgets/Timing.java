/*
 * Counts down on a TextView once per second, then shows a fixed text. startTiming stamps an end
 * time in wall-clock seconds and posts to a Handler. Each message recomputes the seconds left,
 * shows them through the clickedText format and posts again a second later until none remain;
 * removeTime then finishes. The Handler holds the Timing only weakly.
 */
package com.garvelix.qzm.widgets;

import android.os.Handler;
import android.os.Message;
import android.widget.TextView;

import java.lang.ref.WeakReference;

public class Timing {

    private TextView txView;
    private static final int WHAT = 0;
    private static final int DELAY = 1000;

    private long totalTime;
    private int curTime;

    private String unClickText = "";
    private String clickedText = "%1$dS";
    private TimerHandler mTimerHandler;
    /**
     * Default length in seconds; the constructor and setTime replace it only with values above 1.
     */
    private int initTime = 60;

    private TimingComplete mComplete;

    public Timing() {
    }

    public Timing(int time, String clickedtext, String unclicktext) {
        if (time > 1) {
            initTime = time;
        }
        clickedText = clickedtext;
        unClickText = unclicktext;
    }

    public void setClickText(String clickedtext) {
        clickedText = clickedtext;
    }

    public void setUnClickText(String unclicktext) {
        unClickText = unclicktext;
    }

    public void setTime(int time) {
        if (time > 1)
            initTime = time;
    }

    public void startTiming() {
        // Without a format or a view there is nothing to show, so completion is reported at once.
        if (clickedText != null && txView != null) {
            if (mTimerHandler == null) {
                mTimerHandler = new TimerHandler(this);
            }
            txView.setText("" + initTime);
            // Example: started at clock second 5000 with 60 seconds, totalTime is 5060. The first
            // message is sent without delay and shows 60S with the default format.
            totalTime = System.currentTimeMillis() / 1000 + initTime;
            mTimerHandler.sendEmptyMessage(WHAT);
        } else if (mComplete != null) {
            mComplete.onComplete();
        }
    }

    public void removeTime() {
        if (mComplete != null) {
            mComplete.onComplete();
        }
        if (txView != null) {
            txView.setText(unClickText);
        }
        if (mTimerHandler != null) {
            mTimerHandler.removeMessages(WHAT);
        }
        curTime = 0;
    }

    private void updateTime() {
        // Taking the remaining time from the clock, not from a counter, keeps late messages from
        // stretching the countdown.
        curTime = (int) (totalTime - System.currentTimeMillis() / 1000);
        if (txView != null) {
            txView.setText(String.format(clickedText, curTime));
        }
        // Clearing queued messages first keeps a single tick pending, even if startTiming is
        // called again during a countdown.
        mTimerHandler.removeMessages(WHAT);
        if (curTime > 0) {
            mTimerHandler.sendEmptyMessageDelayed(WHAT, DELAY);
        } else {
            removeTime();
        }
    }

    public void setTextView(TextView txView) {
        this.txView = txView;
    }

    public void setTimingComplete(TimingComplete listener) {
        mComplete = listener;
    }

    private static final class TimerHandler extends Handler {
        private WeakReference<Timing> mReference;

        public TimerHandler(Timing reference) {
            mReference = new WeakReference<>(reference);
        }

        @Override
        public void handleMessage(Message msg) {
            if (mReference != null && mReference.get() != null) {
                mReference.get().updateTime();
            }
        }
    }

    public interface TimingComplete {
        public void onComplete();
    }
}
