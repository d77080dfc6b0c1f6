/*
 * Agreement dialog shown over an activity: confirm stores "agree" = true in that activity's
 * private preferences and closes, but only while the checkbox is ticked, and cancel sends the user
 * to the home screen. The checkbox state is mirrored in isCheck and in the confirm button's
 * opacity.
 */
package com.fentaro.comp;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatCheckBox;

import com.fentaro.R;

public class HintDialog extends Dialog {

    /**
     * Starts true, so confirm works until the checkbox is first unticked.
     */
    private boolean isCheck = true;

    public HintDialog(Context context, Activity activity) {
        super(context);
        setCancelable(false);
        getWindow().getAttributes().gravity = Gravity.CENTER;
        setContentView(R.layout.hint_dialog);
        Display d = activity.getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams p = this.getWindow().getAttributes();
        // Width in pixels from the display size; for example, a 1080-pixel-wide display gives a
        // 1060-pixel-wide dialog.
        p.width = d.getWidth() - 20;
        this.getWindow().setAttributes(p);
        setCanceledOnTouchOutside(false);
        LinearLayout confirm = findViewById(R.id.confirm);
        confirm.setOnClickListener(v -> {
            if (isCheck) {
                // getPreferences uses a file private to this activity class, so only code reading
                // that same activity's preferences sees the flag.
                activity.getPreferences(Context.MODE_PRIVATE).edit().putBoolean("agree", true).apply();
                dismiss();
            }
        });
        findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Only opens the launcher; the dialog stays showing and the activity is not
                // finished, so returning to the app shows the same dialog.
                Intent intent = new Intent(Intent.ACTION_MAIN);
                intent.addCategory(Intent.CATEGORY_HOME);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                activity.startActivity(intent);

            }
        });
        ((AppCompatCheckBox) findViewById(R.id.check)).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    confirm.setAlpha(1f);
                } else {
                    confirm.setAlpha(0.5f);
                }
                isCheck = isChecked;
            }
        });
    }
}
