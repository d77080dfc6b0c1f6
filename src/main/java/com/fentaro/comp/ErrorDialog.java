/*
 * Message dialog showing a caller-supplied image resource and text, closed by its confirm button.
 */
package com.fentaro.comp;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.TextView;

import com.fentaro.R;

public class ErrorDialog extends Dialog {

    public ErrorDialog(Context context, int src, String msg) {
        super(context);
        setCancelable(false);
        getWindow().getAttributes().gravity = Gravity.CENTER;
        setContentView(R.layout.info_dialog);
        ImageView imgTips = findViewById(R.id.error_img);
        TextView txtMsg = findViewById(R.id.error_msg);
        imgTips.setImageResource(src);
        txtMsg.setText(msg);
        // Passing true here also makes the dialog cancelable again, undoing the
        // setCancelable(false) above, so back presses and outside taps close it too.
        setCanceledOnTouchOutside(true);
        findViewById(R.id.confirm).setOnClickListener(v -> dismiss());
    }
}
