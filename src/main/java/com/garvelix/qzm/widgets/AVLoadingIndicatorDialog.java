/*
 * Modal progress dialog that writes the constructor's message, and any later one from setMessage,
 * into its layout's text view when that view exists.
 */
package com.garvelix.qzm.widgets;

import android.app.Dialog;
import android.content.Context;
import android.widget.TextView;

import com.garvelix.qzm.R;

public class AVLoadingIndicatorDialog extends Dialog {

    private TextView tvMsg;

    public AVLoadingIndicatorDialog(Context context, String strMessage) {
        // The one-argument form uses the app's myDialogTheme style.
        this(context, R.style.myDialogTheme, strMessage);
    }

    public AVLoadingIndicatorDialog(Context context, int theme, String strMessage) {
        super(context, theme);
        this.setContentView(R.layout.progress_avld);
        tvMsg = (TextView) this.findViewById(R.id.dialog_text);
        if (tvMsg != null) {
            tvMsg.setText(strMessage);
        }
    }

    public void setMessage(String message) {
        if (tvMsg != null) {
            tvMsg.setText(message);
        }
    }
}
