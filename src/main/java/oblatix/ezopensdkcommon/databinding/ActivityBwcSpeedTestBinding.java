/*
 * Maps a layout with a LinearLayout root onto typed, final view fields: two buttons, a GIF view,
 * several linear and relative layouts, a title bar and four text views. inflate builds the tree
 * and passes its root to bind. bind checks each required child by id in a fixed order and builds
 * the immutable holder only when all are present. On the first absent id, bind throws a
 * NullPointerException naming that resource, so no partly filled binding ever reaches a caller.
 * The root also serves as the main field.
 */
package oblatix.ezopensdkcommon.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import oblatix.ezopensdkcommon.R;
import oblatix.ezopensdkcommon.common.TitleBar;

import pl.droidsonroids.gif.GifImageView;

public final class ActivityBwcSpeedTestBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button btnRetry;

  @NonNull
  public final Button btnStop;

  @NonNull
  public final GifImageView gifSpeedTesting;

  @NonNull
  public final LinearLayout llDevice;

  @NonNull
  public final LinearLayout llSpeedTestFail;

  @NonNull
  public final LinearLayout main;

  @NonNull
  public final RelativeLayout rlSpeedTesting;

  @NonNull
  public final RelativeLayout rlSpeedTestingAnim;

  @NonNull
  public final TitleBar titleBar;

  @NonNull
  public final TextView tvDevice;

  @NonNull
  public final TextView tvSpeedTestFailError;

  @NonNull
  public final TextView tvSpeedTestFailReason;

  @NonNull
  public final TextView tvSpeedTesting;

  /**
   * Private, so the only path to an instance is bind, which has already confirmed that all
   * fourteen views exist.
   */
  private ActivityBwcSpeedTestBinding(@NonNull LinearLayout rootView, @NonNull Button btnRetry,
      @NonNull Button btnStop, @NonNull GifImageView gifSpeedTesting,
      @NonNull LinearLayout llDevice, @NonNull LinearLayout llSpeedTestFail,
      @NonNull LinearLayout main, @NonNull RelativeLayout rlSpeedTesting,
      @NonNull RelativeLayout rlSpeedTestingAnim, @NonNull TitleBar titleBar,
      @NonNull TextView tvDevice, @NonNull TextView tvSpeedTestFailError,
      @NonNull TextView tvSpeedTestFailReason, @NonNull TextView tvSpeedTesting) {
    this.rootView = rootView;
    this.btnRetry = btnRetry;
    this.btnStop = btnStop;
    this.gifSpeedTesting = gifSpeedTesting;
    this.llDevice = llDevice;
    this.llSpeedTestFail = llSpeedTestFail;
    this.main = main;
    this.rlSpeedTesting = rlSpeedTesting;
    this.rlSpeedTestingAnim = rlSpeedTestingAnim;
    this.titleBar = titleBar;
    this.tvDevice = tvDevice;
    this.tvSpeedTestFailError = tvSpeedTestFailError;
    this.tvSpeedTestFailReason = tvSpeedTestFailReason;
    this.tvSpeedTesting = tvSpeedTesting;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityBwcSpeedTestBinding inflate(@NonNull LayoutInflater inflater) {
    // Uses a null parent and no attaching, so the caller must add getRoot() to a container itself
    // if one is needed.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityBwcSpeedTestBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflation is always detached; attaching is done by hand so the same bind path runs either
    // way, and attachToParent true with a null parent makes addView fail.
    View root = inflater.inflate(R.layout.activity_bwc_speed_test, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityBwcSpeedTestBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    // This is done to optimize the compiled bytecode for size and performance.
    int id;
    // Every lookup below writes id first, so a break leaves id pointing at the exact view that was
    // missing.
    missingId: {
      id = R.id.btn_retry;
      Button btnRetry = ViewBindings.findChildViewById(rootView, id);
      if (btnRetry == null) {
        break missingId;
      }

      id = R.id.btn_stop;
      Button btnStop = ViewBindings.findChildViewById(rootView, id);
      if (btnStop == null) {
        break missingId;
      }

      id = R.id.gif_speed_testing;
      // The GIF view is looked up like any other child; its type comes from the GIF library, and
      // the layout must declare that type at this id.
      GifImageView gifSpeedTesting = ViewBindings.findChildViewById(rootView, id);
      if (gifSpeedTesting == null) {
        break missingId;
      }

      id = R.id.ll_device;
      LinearLayout llDevice = ViewBindings.findChildViewById(rootView, id);
      if (llDevice == null) {
        break missingId;
      }

      id = R.id.ll_speed_test_fail;
      LinearLayout llSpeedTestFail = ViewBindings.findChildViewById(rootView, id);
      if (llSpeedTestFail == null) {
        break missingId;
      }

      // main is the root itself, cast instead of searched for, so main and getRoot() return the
      // same view; a non-LinearLayout root throws ClassCastException here.
      LinearLayout main = (LinearLayout) rootView;

      id = R.id.rl_speed_testing;
      RelativeLayout rlSpeedTesting = ViewBindings.findChildViewById(rootView, id);
      if (rlSpeedTesting == null) {
        break missingId;
      }

      id = R.id.rl_speed_testing_anim;
      RelativeLayout rlSpeedTestingAnim = ViewBindings.findChildViewById(rootView, id);
      if (rlSpeedTestingAnim == null) {
        break missingId;
      }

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

      id = R.id.tv_speed_test_fail_error;
      TextView tvSpeedTestFailError = ViewBindings.findChildViewById(rootView, id);
      if (tvSpeedTestFailError == null) {
        break missingId;
      }

      id = R.id.tv_speed_test_fail_reason;
      TextView tvSpeedTestFailReason = ViewBindings.findChildViewById(rootView, id);
      if (tvSpeedTestFailReason == null) {
        break missingId;
      }

      id = R.id.tv_speed_testing;
      TextView tvSpeedTesting = ViewBindings.findChildViewById(rootView, id);
      if (tvSpeedTesting == null) {
        break missingId;
      }

      // The root is cast a second time for the private field, so rootView and main end up as one
      // object.
      return new ActivityBwcSpeedTestBinding((LinearLayout) rootView, btnRetry, btnStop,
          gifSpeedTesting, llDevice, llSpeedTestFail, main, rlSpeedTesting, rlSpeedTestingAnim,
          titleBar, tvDevice, tvSpeedTestFailError, tvSpeedTestFailReason, tvSpeedTesting);
    }
    // Runs only after a break; for example, if the layout lacks rl_speed_testing_anim while the
    // earlier ids exist, id holds that id and its resource name goes into the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
