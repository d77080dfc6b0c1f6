/*
 * Connects the two buttons in UploadActivity's layout to its click methods and undoes that in
 * unbind. Each view is looked up by id as a required view, given a debouncing listener that
 * forwards the clicked view, and kept so that unbind can clear its listener.
 */
package com.fentaro;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class UploadActivity_ViewBinding implements Unbinder {
  private UploadActivity target;

  private View viewTakeCamera;

  private View viewChooseGallery;

  @UiThread
  public UploadActivity_ViewBinding(UploadActivity target) {
    // Views are searched under the window's decor view, which is why onCreate calls setContentView
    // before ButterKnife.bind.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public UploadActivity_ViewBinding(final UploadActivity target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.take_camera, "method 'takeCamera'");
    viewTakeCamera = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.takeCamera(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.choose_gallery, "method 'chooseFromGallery'");
    viewChooseGallery = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.chooseFromGallery(clicked);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    // Bindings can be cleared only once; dropping the target and the view references lets the
    // activity be released.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    target = null;

    viewTakeCamera.setOnClickListener(null);
    viewTakeCamera = null;
    viewChooseGallery.setOnClickListener(null);
    viewChooseGallery = null;
  }
}
