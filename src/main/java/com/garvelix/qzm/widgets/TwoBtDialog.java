/*
 * Two-button modal confirm dialog with a title. When a listener is set, a tap on either button is
 * passed to it with a flag that tells left from right, and the dialog stays open for the listener
 * to close. When no listener is set, either tap just dismisses it.
 */
package com.garvelix.qzm.widgets;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.garvelix.qzm.R;

public class TwoBtDialog extends Dialog {

    private TextView titleTv, leftBt, rightBt;
    private OnClickTwoBtDialogListener listener;

    public TwoBtDialog(Context context, String title) {
        // Null button labels make the constructor fall back to its built-in default texts.
        this(context, title, null, null);
    }

    public TwoBtDialog(Context context, String title, String left, String right) {
        super(context, R.style.myDialogTheme);
        this.setContentView(R.layout.dialog_two);
        // The back key can cancel the dialog, but a touch outside it cannot.
        this.setCancelable(true);
        this.setCanceledOnTouchOutside(false);

        leftBt = (TextView) this.findViewById(R.id.left_bt);
        rightBt = (TextView) this.findViewById(R.id.right_bt);
        titleTv = (TextView) this.findViewById(R.id.dialog_title);

        leftBt.setOnClickListener(mainListener);
        rightBt.setOnClickListener(mainListener);

        // A null title keeps whatever text the layout defines.
        if (title != null) {
            titleTv.setText(title);
        }
        if (left == null) {
            leftBt.setText("取消");
        } else {
            leftBt.setText(left);
        }
        if (right == null) {
            rightBt.setText("确定");
        } else {
            rightBt.setText(right);
        }
    }

    public void setLeftBt(String str) {
        if (leftBt != null) {
            leftBt.setText(str);
        }
    }

    public void setRightBt(String str) {
        if (rightBt != null) {
            rightBt.setText(str);
        }
    }

    public void setTitleTv(String str) {
        if (titleTv != null) {
            titleTv.setText(str);
        }
    }

    public void setOnClickListener(OnClickTwoBtDialogListener lis) {
        listener = lis;
    }

    /**
     * Both buttons share this handler, and it reads listener at click time, so setOnClickListener
     * may be called after construction.
     */
    private View.OnClickListener mainListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (listener != null) {
                // isLeft is true for the left button and false for the right; other ids are
                // ignored.
                switch (v.getId()) {
                    case R.id.left_bt:
                        listener.onClick(TwoBtDialog.this, true);
                        break;
                    case R.id.right_bt:
                        listener.onClick(TwoBtDialog.this, false);
                        break;
                    default:
                        break;
                }
            } else {
                TwoBtDialog.this.dismiss();
            }
        }
    };

    public interface OnClickTwoBtDialogListener {
        public void onClick(TwoBtDialog dialog, boolean isLeft);
    }
}
