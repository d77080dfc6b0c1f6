/*
 * Locks the screen to portrait, binds six TemplateView slots and gives each its template data,
 * then records the screen size and usable view size into GlobalApplication statics. It shows
 * HintDialog while the stored "agree" flag is false, and makes sure USER_ID holds a persisted
 * random UUID rather than the default.
 */
package com.fentaro;

import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Point;
import android.os.Bundle;
import android.view.Display;
import android.view.View;
import android.view.ViewTreeObserver;

import androidx.appcompat.app.AppCompatActivity;

import butterknife.BindViews;
import butterknife.ButterKnife;

import com.fentaro.comp.HintDialog;
import com.fentaro.comp.TemplateView;

import java.util.Arrays;
import java.util.List;
import java.util.UUID;

public class MainActivity extends AppCompatActivity {

  @BindViews({R.id.template_q1, R.id.template_q2, R.id.template_q3, R.id.template_q4,
      R.id.template_q5, R.id.template_q6})
  List<TemplateView> mTemplateViews;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    setContentView(R.layout.activity_main);
    // Must run before init(), which reads the mTemplateViews list that binding fills.
    ButterKnife.bind(this);
    init();

    Display display = getWindowManager().getDefaultDisplay();
    Point size = new Point();
    display.getRealSize(size);
    GlobalApplication.SCREEN_WIDTH = size.x;
    GlobalApplication.SCREEN_HEIGHT = size.y;
    final View root = findViewById(R.id.root_view);
    root.getViewTreeObserver().addOnGlobalLayoutListener(
        new ViewTreeObserver.OnGlobalLayoutListener() {
          @Override
          public void onGlobalLayout() {
            // Sizes are known only after layout, so this listener runs once and then removes
            // itself; for example, 1920 root height - 200 occupied_height - 72 status bar = 1648
            // usable height.
            GlobalApplication.VIEW_HEIGHT = root.getHeight()
                - getResources().getDimensionPixelSize(
                R.dimen.occupied_height) - getStatusBarHeight();
            GlobalApplication.VIEW_WIDTH = root.getWidth()
                - getResources().getDimensionPixelSize(R.dimen.occupied_width);
            root.getViewTreeObserver().removeOnGlobalLayoutListener(this);
          }
        });

    SharedPreferences sharedPreferences = getPreferences(MODE_PRIVATE);
    boolean hasAgreed = sharedPreferences.getBoolean("agree", false);
    if (!hasAgreed) {
      new HintDialog(this, this).show();
    }

    // A null, empty or default "1001" id is replaced with a new UUID and saved, so later launches
    // reuse it.
    GlobalApplication.USER_ID = sharedPreferences.getString("acc_id", null);
    if (GlobalApplication.USER_ID == null || GlobalApplication.USER_ID.equals("1001") || GlobalApplication.USER_ID.isEmpty()) {
      GlobalApplication.USER_ID = UUID.randomUUID().toString();
      sharedPreferences.edit().putString("acc_id", GlobalApplication.USER_ID).apply();
    }
  }

  private void init() {
    for (int i = 0; i < mTemplateViews.size(); i++) {
      // Slot i gets row i, so Util.templateModels needs at least as many rows as there are bound
      // views.
      mTemplateViews.get(i).setData(Arrays.asList(Util.templateModels[i]));
    }
  }

  public int getStatusBarHeight() {
    int result = 0;
    //获取状态栏高度的资源id
    int resourceId = this.getResources().getIdentifier("status_bar_height", "dimen", "android");
    // getIdentifier returns 0 when no such resource exists, so the height stays 0.
    if (resourceId > 0) {
      result = this.getResources().getDimensionPixelSize(resourceId);
    }
    return result;
  }
}
