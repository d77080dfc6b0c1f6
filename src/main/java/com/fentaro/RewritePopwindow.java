package com.fentaro;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.PopupWindow;

/**
 * The share popup: its two items, 朋友圈 (R.id.pengyouquan) and 微信好友 (R.id.weixinghaoyou), hand
 * their clicks to the given listener. The activity's window is dimmed while it shows.
 */
public class RewritePopwindow extends PopupWindow {

    private final Activity mActivity;

    public RewritePopwindow(Activity activity, View.OnClickListener itemsOnClick) {
        super(LayoutInflater.from(activity).inflate(R.layout.popup_share, null),
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        mActivity = activity;
        getContentView().findViewById(R.id.pengyouquan).setOnClickListener(itemsOnClick);
        getContentView().findViewById(R.id.weixinghaoyou).setOnClickListener(itemsOnClick);
        setBackgroundDrawable(new ColorDrawable(0));
        setOutsideTouchable(true);
        setOnDismissListener(() -> backgroundAlpha(mActivity, 1f));
    }

    @Override
    public void showAtLocation(View parent, int gravity, int x, int y) {
        backgroundAlpha(mActivity, 0.5f);
        super.showAtLocation(parent, gravity, x, y);
    }

    /**
     * Sets the alpha of the activity's window: below 1 dims it, 1 puts it back.
     */
    public void backgroundAlpha(Activity activity, float bgAlpha) {
        WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
        lp.alpha = bgAlpha;
        activity.getWindow().setAttributes(lp);
    }
}
