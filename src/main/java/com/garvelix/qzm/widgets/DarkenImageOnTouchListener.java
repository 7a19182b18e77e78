/*
 * Touch listener for image views that darkens the image while a finger is down. It restores the
 * image on release, on cancel, or when the finger slides onto or past an edge.
 */
package com.garvelix.qzm.widgets;

import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

public class DarkenImageOnTouchListener implements View.OnTouchListener {

    private int mBrightness = -50;

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // The view must be an ImageView, or this cast throws.
                changeLight(((ImageView) v), true);
                break;
            case MotionEvent.ACTION_CANCEL:
                changeLight(((ImageView) v), false);
                break;
            case MotionEvent.ACTION_UP:
                changeLight(((ImageView) v), false);
                break;
            case MotionEvent.ACTION_MOVE:
                if (event.getY() >= v.getHeight() || event.getY() <= 0
                        || event.getX() >= v.getWidth() || event.getX() <= 0) {
                    changeLight(((ImageView) v), false);
                }
                break;
            default:
                break;
        }
        // Returning false leaves the event unconsumed, so the view's own click handling still
        // runs.
        return false;
    }

    private void changeLight(ImageView imageview, boolean darken) {
        if (darken) {
            ColorMatrix cMatrix = new ColorMatrix();
            // Row-major 4x5 color matrix: red, green and blue each keep their value plus
            // mBrightness, so a channel of 200 becomes 150. Alpha is unchanged.
            cMatrix.set(new float[]{1, 0, 0, 0, mBrightness, 0, 1, 0, 0,
                    mBrightness, 0, 0, 1, 0, mBrightness, 0, 0, 0, 1, 0});
            imageview.setColorFilter(new ColorMatrixColorFilter(cMatrix));
        } else {
            imageview.clearColorFilter();
        }
    }
}
