package com.garvelix.qzm.ui;

import android.app.Activity;
import android.view.WindowManager;

/**
 * Base of the app's screens.
 */
public class BaseActivity1 extends Activity {

    /**
     * Hides the status bar (true) or shows it again (false).
     */
    public void setFullScreen(boolean isFullScreen) {
        if (isFullScreen) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }
}
