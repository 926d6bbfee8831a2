/*
 * Maps a layout with a LinearLayout root onto typed, final view fields, so callers reach its
 * button, text views, title bar and two nested layout bindings without repeated lookups. Either
 * inflate overload builds the view tree and passes its root to bind. bind finds each required
 * child by id in a fixed order, wraps the two included layouts in their own binding types, and
 * returns the holder. If any lookup comes back null, bind stops at that id and throws a
 * NullPointerException naming its resource.
 */
package oblatix.ezopensdkcommon.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import oblatix.ezopensdkcommon.R;
import oblatix.ezopensdkcommon.common.TitleBar;

public final class ActivityBwcSpeedResultBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button btnPicSave;

  @NonNull
  public final LayoutBwcClientResultBinding llClientResult;

  @NonNull
  public final LinearLayout llDevice;

  @NonNull
  public final LayoutBwcDeviceResultBinding llDeviceResult;

  @NonNull
  public final LinearLayout llResult;

  @NonNull
  public final LinearLayout main;

  @NonNull
  public final TitleBar titleBar;

  @NonNull
  public final TextView tvDevice;

  @NonNull
  public final TextView tvResult;

  @NonNull
  public final TextView tvResultTitle;

  /**
   * Private, so instances come only from bind, after every lookup there has returned a non-null
   * view.
   */
  private ActivityBwcSpeedResultBinding(@NonNull LinearLayout rootView, @NonNull Button btnPicSave,
      @NonNull LayoutBwcClientResultBinding llClientResult, @NonNull LinearLayout llDevice,
      @NonNull LayoutBwcDeviceResultBinding llDeviceResult, @NonNull LinearLayout llResult,
      @NonNull LinearLayout main, @NonNull TitleBar titleBar, @NonNull TextView tvDevice,
      @NonNull TextView tvResult, @NonNull TextView tvResultTitle) {
    this.rootView = rootView;
    this.btnPicSave = btnPicSave;
    this.llClientResult = llClientResult;
    this.llDevice = llDevice;
    this.llDeviceResult = llDeviceResult;
    this.llResult = llResult;
    this.main = main;
    this.titleBar = titleBar;
    this.tvDevice = tvDevice;
    this.tvResult = tvResult;
    this.tvResultTitle = tvResultTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityBwcSpeedResultBinding inflate(@NonNull LayoutInflater inflater) {
    // Passes a null parent and false, so the new root is neither attached to nor given layout
    // params by any container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityBwcSpeedResultBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The view is always inflated detached and added by hand below, so attachToParent true needs a
    // non-null parent or addView fails.
    View root = inflater.inflate(R.layout.activity_bwc_speed_result, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityBwcSpeedResultBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    // This is done to optimize the compiled bytecode for size and performance.
    int id;
    // Each failed lookup breaks out of this labeled block with id still set to the id that failed,
    // which the code after the block uses for its message.
    missingId: {
      id = R.id.btn_pic_save;
      Button btnPicSave = ViewBindings.findChildViewById(rootView, id);
      if (btnPicSave == null) {
        break missingId;
      }

      id = R.id.ll_client_result;
      View llClientResult = ViewBindings.findChildViewById(rootView, id);
      if (llClientResult == null) {
        break missingId;
      }
      // The include's root is wrapped only after the null check above, so the nested binding is
      // never built from a missing view.
      LayoutBwcClientResultBinding binding_llClientResult = LayoutBwcClientResultBinding.bind(llClientResult);

      id = R.id.ll_device;
      LinearLayout llDevice = ViewBindings.findChildViewById(rootView, id);
      if (llDevice == null) {
        break missingId;
      }

      id = R.id.ll_device_result;
      View llDeviceResult = ViewBindings.findChildViewById(rootView, id);
      if (llDeviceResult == null) {
        break missingId;
      }
      LayoutBwcDeviceResultBinding binding_llDeviceResult = LayoutBwcDeviceResultBinding.bind(llDeviceResult);

      id = R.id.ll_result;
      LinearLayout llResult = ViewBindings.findChildViewById(rootView, id);
      if (llResult == null) {
        break missingId;
      }

      // main is the root cast rather than a looked-up child, so main and rootView are the same
      // object; a root that is not a LinearLayout throws ClassCastException here.
      LinearLayout main = (LinearLayout) rootView;

      id = R.id.title_bar;
      TitleBar titleBar = ViewBindings.findChildViewById(rootView, id);
      if (titleBar == null) {
        break missingId;
      }

      id = R.id.tv_device;
      TextView tvDevice = ViewBindings.findChildViewById(rootView, id);
      if (tvDevice == null) {
        break missingId;
      }

      id = R.id.tv_result;
      TextView tvResult = ViewBindings.findChildViewById(rootView, id);
      if (tvResult == null) {
        break missingId;
      }

      id = R.id.tv_result_title;
      TextView tvResultTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvResultTitle == null) {
        break missingId;
      }

      return new ActivityBwcSpeedResultBinding((LinearLayout) rootView, btnPicSave,
          binding_llClientResult, llDevice, binding_llDeviceResult, llResult, main, titleBar,
          tvDevice, tvResult, tvResultTitle);
    }
    // Reached only through a break; if, for example, every lookup up to tv_device succeeded but
    // that one returned null, id holds tv_device's id and the message names it.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
