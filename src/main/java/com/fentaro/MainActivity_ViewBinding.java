/*
 * Binds MainActivity's views for ButterKnife: the constructor looks up six required TemplateViews
 * by id under the source view and stores them, in id order, as mTemplateViews; unbind clears that
 * field and the target so that a second call fails.
 */
package com.fentaro;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.fentaro.comp.TemplateView;

public class MainActivity_ViewBinding implements Unbinder {
  private MainActivity target;

  public MainActivity_ViewBinding(MainActivity target) {
    // Uses the window's decor view as the root for the id lookups.
    this(target, target.getWindow().getDecorView());
  }

  public MainActivity_ViewBinding(MainActivity target, View source) {
    this.target = target;

    target.mTemplateViews = Utils.listFilteringNull(Utils.findRequiredViewAsType(source, R.id.template_q1, "field 'mTemplateViews'", TemplateView.class), Utils.findRequiredViewAsType(source, R.id.template_q2, "field 'mTemplateViews'", TemplateView.class), Utils.findRequiredViewAsType(source, R.id.template_q3, "field 'mTemplateViews'", TemplateView.class), Utils.findRequiredViewAsType(source, R.id.template_q4, "field 'mTemplateViews'", TemplateView.class), Utils.findRequiredViewAsType(source, R.id.template_q5, "field 'mTemplateViews'", TemplateView.class), Utils.findRequiredViewAsType(source, R.id.template_q6, "field 'mTemplateViews'", TemplateView.class));
  }

  @Override
  public void unbind() {
    MainActivity target = this.target;
    // A null target means unbind already ran.
    if (target == null) {
      throw new IllegalStateException("Bindings already cleared.");
    }
    this.target = null;

    target.mTemplateViews = null;
  }
}
