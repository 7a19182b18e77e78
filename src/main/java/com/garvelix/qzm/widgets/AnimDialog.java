/*
 * Modal dialog with a message and a frame animation that starts as soon as the dialog is built and
 * stops when it is dismissed. An internal dismiss listener stays installed at all times, and a
 * caller's listener is stored and run after the animation has stopped.
 */
package com.garvelix.qzm.widgets;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.AnimationDrawable;
import android.widget.ImageView;
import android.widget.TextView;

import com.garvelix.qzm.R;

public class AnimDialog extends Dialog {
    private TextView tvMsg;
    private ImageView imgAnim;
    private OnDismissListener mListener;

    public AnimDialog(Context context, String strMessage) {
        this(context, R.style.myDialogTheme, strMessage);
    }

    public AnimDialog(Context context, int theme, String strMessage) {
        super(context, theme);
        this.setContentView(R.layout.anim_dialog);
        tvMsg = (TextView) this.findViewById(R.id.tv_content);
        tvMsg.setText(strMessage);
        imgAnim = (ImageView) this.findViewById(R.id.iv_anim);

        // The iv_anim image must hold an AnimationDrawable, or this cast throws.
        AnimationDrawable drawable = (AnimationDrawable) imgAnim.getDrawable();
        drawable.start();

        super.setOnDismissListener(new MAnimOnDismissListener());
    }

    public void setMessage(String message) {
        if (tvMsg != null) {
            tvMsg.setText(message);
        }
    }

    @Override
    public void setOnDismissListener(OnDismissListener listener) {
        // The caller's listener is kept aside and the wrapper is installed again, so the caller's
        // listener cannot take the place of the step that stops the animation.
        mListener = listener;
        super.setOnDismissListener(new MAnimOnDismissListener());
    }

    class MAnimOnDismissListener implements OnDismissListener {
        @Override
        public void onDismiss(DialogInterface dialogInterface) {
            if (imgAnim != null) {
                ((AnimationDrawable) imgAnim.getDrawable()).stop();
            }
            if (mListener != null) {
                mListener.onDismiss(dialogInterface);
            }
        }
    }
}
