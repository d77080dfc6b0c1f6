/*
 * Looks up ResultActivity's views under a root view and stores them in the activity's fields: the
 * result image, four horizontal containers, four tab headers with their labels and icons, and four
 * lists of style cells with 9, 19, 5 and 6 entries. The save and share views get debounced click
 * listeners that call the activity's saveToGallery and share with the clicked view. Binding must
 * come after the activity's layout is inflated, because every lookup is required and fails at once
 * if an id is missing. unbind may run once; it undoes all of this by nulling the fields and
 * detaching both listeners.
 */
package com.fentaro;

import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

/**
 * Binds ResultActivity's image, tabs and style cells, and wires save and share to their click
 * handlers; unbind clears them all.
 */
public class ResultActivity_ViewBinding implements Unbinder {
  /**
   * The activity being bound; set to null by unbind, which is how a second unbind call is
   * detected.
   */
  private ResultActivity target;

  /**
   * Held only so unbind can detach the save listener.
   */
  private View viewSave;

  /**
   * Held only so unbind can detach the share listener.
   */
  private View viewShare;

  /**
   * Searches the activity's whole window decor view, so each id below only has to be somewhere in
   * the activity's inflated layout; call it after the content view is set.
   */
  @UiThread
  public ResultActivity_ViewBinding(ResultActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  /**
   * Each findRequired lookup throws if the id is absent or the view has another type, so a layout
   * change that drops or retypes one of these ids fails here rather than later as a null field;
   * the description string names the field or method in that error.
   */
  @UiThread
  public ResultActivity_ViewBinding(final ResultActivity target, View source) {
    this.target = target;

    // One local is reused for both clickable views, and each is also kept in its own field for
    // unbind.
    View view;
    target.mResultView = Utils.findRequiredViewAsType(source, R.id.result_image, "field 'mResultView'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.save, "method 'saveToGallery'");
    viewSave = view;
    // A debounced listener ignores further debounced clicks until a post on the main looper
    // re-enables them, so a fast double tap saves once; tests idle the looper after each tap for
    // this reason.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.saveToGallery(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.share, "method 'share'");
    viewShare = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.share(clicked);
      }
    });
    // The four four-item lists (containers, tabs, labels, icons) are built in id order 1..4, so
    // the same index in each belongs to the same tab. Required lookups never yield null, so
    // listFilteringNull keeps every entry and each list has exactly its listed count.
    target.mTemplateContainer = Utils.listFilteringNull(
        Utils.findRequiredViewAsType(source, R.id.temp_rv1, "field 'mTemplateContainer'", HorizontalScrollView.class),
        Utils.findRequiredViewAsType(source, R.id.temp_rv2, "field 'mTemplateContainer'", HorizontalScrollView.class),
        Utils.findRequiredViewAsType(source, R.id.temp_rv3, "field 'mTemplateContainer'", HorizontalScrollView.class),
        Utils.findRequiredViewAsType(source, R.id.temp_rv4, "field 'mTemplateContainer'", HorizontalScrollView.class));
    // Nine cells of the first style row, in id order, so index 0 is temp_op_1_1.
    target.mTemplateOpL1 = Utils.listFilteringNull(
        Utils.findRequiredViewAsType(source, R.id.temp_op_1_1, "field 'mTemplateOpL1'", LinearLayout.class),
        Utils.findRequiredViewAsType(source, R.id.temp_op_1_2, "field 'mTemplateOpL1'", LinearLayout.class),
        Utils.findRequiredViewAsType(source, R.id.temp_op_1_3, "field 'mTemplateOpL1'", LinearLayout.class),
        Utils.findRequiredViewAsType(source, R.id.temp_op_1_4, "field 'mTemplateOpL1'", LinearLayout.class),
        Utils.findRequiredViewAsType(source, R.id.temp_op_1_5, "field 'mTemplateOpL1'", LinearLayout.class),
        Utils.findRequiredViewAsType(source, R.id.temp_op_1_6, "field 'mTemplateOpL1'", LinearLayout.class),
        Utils.findRequiredViewAsType(source, R.id.temp_op_1_7, "field 'mTemplateOpL1'", LinearLayout.class),
        Utils.findRequiredViewAsType(source, R.id.temp_op_1_8, "field 'mTemplateOpL1'", LinearLayout.class),
        Utils.findRequiredViewAsType(source, R.id.temp_op_1_9, "field 'mTemplateOpL1'", LinearLayout.class));
    // Nineteen cells of the second style row, from temp_op_2_1 at index 0 to temp_op_2_19 at index
    // 18.
    target.mTemplateOpL2 = Utils.listFilteringNull(
        Utils.findRequiredViewAsType(source, R.id.temp_op_2_1, "field 'mTemplateOpL2'", LinearLayout.class),
        Utils.findRequiredViewAsType(source, R.id.temp_op_2_2, "field 'mTemplateOpL2'", LinearLayout.class),
        Utils.findRequiredViewAsType(source, R.id.temp_op_2_3, "field 'mTemplateOpL2'", LinearLayout.class),
        Utils.findRequiredViewAsType(source, R.id.temp_op_2_4, "field 'mTemplateOpL2'", LinearLayout.class),
        Utils.findRequiredViewAsType(source, R.id.temp_op_2_5, "field 'mTemplateOpL2'", LinearLayout.class),
        Utils.findRequiredViewAsType(source, R.id.temp_op_2_6, "field 'mTemplateOpL2'", LinearLayout.class),
        Utils.findRequiredViewAsType(source, R.id.temp_op_2_7, "field 'mTemplateOpL2'", LinearLayout.class),
        Utils.findRequiredViewAsType(source, R.id.temp_op_2_8, "field 'mTemplateOpL2'", LinearLayout.class),
        Utils.findRequiredViewAsType(source, R.id.temp_op_2_9, "field 'mTemplateOpL2'", LinearLayout.class),
        Utils.findRequiredViewAsType(source, R.id.temp_op_2_10, "field 'mTemplateOpL2'", LinearLayout.class),
        Utils.findRequiredViewAsType(source, R.id.temp_op_2_11, "field 'mTemplateOpL2'", LinearLayout.class),
        Utils.findRequiredViewAsType(source, R.id.temp_op_2_12, "field 'mTemplateOpL2'", LinearLayout.class),
        Utils.findRequiredViewAsType(source, R.id.temp_op_2_13, "field 'mTemplateOpL2'", LinearLayout.class),
        Utils.findRequiredViewAsType(source, R.id.temp_op_2_14, "field 'mTemplateOpL2'", LinearLayout.class),
        Utils.findRequiredViewAsType(source, R.id.temp_op_2_15, "field 'mTemplateOpL2'", LinearLayout.class),
        Utils.findRequiredViewAsType(source, R.id.temp_op_2_16, "field 'mTemplateOpL2'", LinearLayout.class),
        Utils.findRequiredViewAsType(source, R.id.temp_op_2_17, "field 'mTemplateOpL2'", LinearLayout.class),
        Utils.findRequiredViewAsType(source, R.id.temp_op_2_18, "field 'mTemplateOpL2'", LinearLayout.class),
        Utils.findRequiredViewAsType(source, R.id.temp_op_2_19, "field 'mTemplateOpL2'", LinearLayout.class));
    // Five cells of the third style row.
    target.mTemplateOpL3 = Utils.listFilteringNull(
        Utils.findRequiredViewAsType(source, R.id.temp_op_3_1, "field 'mTemplateOpL3'", LinearLayout.class),
        Utils.findRequiredViewAsType(source, R.id.temp_op_3_2, "field 'mTemplateOpL3'", LinearLayout.class),
        Utils.findRequiredViewAsType(source, R.id.temp_op_3_3, "field 'mTemplateOpL3'", LinearLayout.class),
        Utils.findRequiredViewAsType(source, R.id.temp_op_3_4, "field 'mTemplateOpL3'", LinearLayout.class),
        Utils.findRequiredViewAsType(source, R.id.temp_op_3_5, "field 'mTemplateOpL3'", LinearLayout.class));
    // Six cells of the fourth style row.
    target.mTemplateOpL4 = Utils.listFilteringNull(
        Utils.findRequiredViewAsType(source, R.id.temp_op_4_1, "field 'mTemplateOpL4'", LinearLayout.class),
        Utils.findRequiredViewAsType(source, R.id.temp_op_4_2, "field 'mTemplateOpL4'", LinearLayout.class),
        Utils.findRequiredViewAsType(source, R.id.temp_op_4_3, "field 'mTemplateOpL4'", LinearLayout.class),
        Utils.findRequiredViewAsType(source, R.id.temp_op_4_4, "field 'mTemplateOpL4'", LinearLayout.class),
        Utils.findRequiredViewAsType(source, R.id.temp_op_4_5, "field 'mTemplateOpL4'", LinearLayout.class),
        Utils.findRequiredViewAsType(source, R.id.temp_op_4_6, "field 'mTemplateOpL4'", LinearLayout.class));
    // Tab headers, matched by index with the containers above; no click listener is set on them
    // here.
    target.mTemplateTabs = Utils.listFilteringNull(
        Utils.findRequiredViewAsType(source, R.id.temp_tp1, "field 'mTemplateTabs'", LinearLayout.class),
        Utils.findRequiredViewAsType(source, R.id.temp_tp2, "field 'mTemplateTabs'", LinearLayout.class),
        Utils.findRequiredViewAsType(source, R.id.temp_tp3, "field 'mTemplateTabs'", LinearLayout.class),
        Utils.findRequiredViewAsType(source, R.id.temp_tp4, "field 'mTemplateTabs'", LinearLayout.class));
    // Tab labels, one per header, in the same index order.
    target.mTemplateTagText = Utils.listFilteringNull(
        Utils.findRequiredViewAsType(source, R.id.temp_tx1, "field 'mTemplateTagText'", TextView.class),
        Utils.findRequiredViewAsType(source, R.id.temp_tx2, "field 'mTemplateTagText'", TextView.class),
        Utils.findRequiredViewAsType(source, R.id.temp_tx3, "field 'mTemplateTagText'", TextView.class),
        Utils.findRequiredViewAsType(source, R.id.temp_tx4, "field 'mTemplateTagText'", TextView.class));
    // Tab icons, one per header, in the same index order.
    target.mTemplateTagIcons = Utils.listFilteringNull(
        Utils.findRequiredViewAsType(source, R.id.temp_tg1, "field 'mTemplateTagIcons'", ImageView.class),
        Utils.findRequiredViewAsType(source, R.id.temp_tg2, "field 'mTemplateTagIcons'", ImageView.class),
        Utils.findRequiredViewAsType(source, R.id.temp_tg3, "field 'mTemplateTagIcons'", ImageView.class),
        Utils.findRequiredViewAsType(source, R.id.temp_tg4, "field 'mTemplateTagIcons'", ImageView.class));
  }

  @Override
  @CallSuper
  public void unbind() {
    ResultActivity target = this.target;
    // A second call finds target already null and throws instead of touching views that may be
    // gone.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The field is cleared before the rest of the work, so any later call trips the check above.
    this.target = null;

    // Every bound field on the activity is nulled so the activity stops holding these views.
    target.mResultView = null;
    target.mTemplateContainer = null;
    target.mTemplateOpL1 = null;
    target.mTemplateOpL2 = null;
    target.mTemplateOpL3 = null;
    target.mTemplateOpL4 = null;
    target.mTemplateTabs = null;
    target.mTemplateTagText = null;
    target.mTemplateTagIcons = null;

    // The anonymous listeners hold the activity, so detaching them stops the views from calling
    // into it after unbind.
    viewSave.setOnClickListener(null);
    viewSave = null;
    viewShare.setOnClickListener(null);
    viewShare = null;
  }
}
