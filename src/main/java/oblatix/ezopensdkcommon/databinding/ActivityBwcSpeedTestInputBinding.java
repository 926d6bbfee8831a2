/*
 * Binds the speed-test input layout: a start button, two text fields each with a clear button and
 * a hint image, a title bar and an asterisk label. Callers get an instance from inflate, which
 * builds the view tree from the layout resource and passes it to bind, or by calling bind on a
 * tree that is already inflated. bind looks up each required child id in a fixed order and either
 * returns a binding with every field filled or throws as soon as one id is absent. The root must
 * be a LinearLayout, because bind casts it.
 */
package oblatix.ezopensdkcommon.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import oblatix.ezopensdkcommon.R;
import oblatix.ezopensdkcommon.common.TitleBar;

/**
 * All fields are final and are set once by the private constructor, which only bind calls, after
 * every lookup has returned a view.
 */
public final class ActivityBwcSpeedTestInputBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button btnStart;

  @NonNull
  public final EditText etDevice;

  @NonNull
  public final EditText etToken;

  @NonNull
  public final ImageButton ibDeviceClear;

  @NonNull
  public final ImageButton ibTokenClear;

  @NonNull
  public final ImageView ivDeviceHint;

  @NonNull
  public final ImageView ivTokenHint;

  /**
   * Not looked up by id: bind assigns the root itself here, so main and getRoot() return the same
   * LinearLayout.
   */
  @NonNull
  public final LinearLayout main;

  @NonNull
  public final TitleBar titleBar;

  @NonNull
  public final TextView tvDeviceAsterisk;

  private ActivityBwcSpeedTestInputBinding(@NonNull LinearLayout rootView, @NonNull Button btnStart,
      @NonNull EditText etDevice, @NonNull EditText etToken, @NonNull ImageButton ibDeviceClear,
      @NonNull ImageButton ibTokenClear, @NonNull ImageView ivDeviceHint,
      @NonNull ImageView ivTokenHint, @NonNull LinearLayout main, @NonNull TitleBar titleBar,
      @NonNull TextView tvDeviceAsterisk) {
    this.rootView = rootView;
    this.btnStart = btnStart;
    this.etDevice = etDevice;
    this.etToken = etToken;
    this.ibDeviceClear = ibDeviceClear;
    this.ibTokenClear = ibTokenClear;
    this.ivDeviceHint = ivDeviceHint;
    this.ivTokenHint = ivTokenHint;
    this.main = main;
    this.titleBar = titleBar;
    this.tvDeviceAsterisk = tvDeviceAsterisk;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityBwcSpeedTestInputBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the inflater has no container to build layout params for, and nothing is
    // attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityBwcSpeedTestInputBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false so that the inflater returns the layout's own root, which bind
    // needs. The parent, if given, only supplies layout params. When attachToParent is true,
    // parent must be non-null, since addView is called on it directly.
    View root = inflater.inflate(R.layout.activity_bwc_speed_test_input, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityBwcSpeedTestInputBinding bind(@NonNull View rootView) {
    // A missing view breaks out of the block with its id kept for the error below.
    int id;
    missingId: {
      // The order only decides which id is reported when several are missing: the earliest in this
      // sequence wins.
      id = R.id.btn_start;
      Button btnStart = ViewBindings.findChildViewById(rootView, id);
      if (btnStart == null) {
        break missingId;
      }

      id = R.id.et_device;
      EditText etDevice = ViewBindings.findChildViewById(rootView, id);
      if (etDevice == null) {
        break missingId;
      }

      id = R.id.et_token;
      EditText etToken = ViewBindings.findChildViewById(rootView, id);
      if (etToken == null) {
        break missingId;
      }

      id = R.id.ib_device_clear;
      ImageButton ibDeviceClear = ViewBindings.findChildViewById(rootView, id);
      if (ibDeviceClear == null) {
        break missingId;
      }

      id = R.id.ib_token_clear;
      ImageButton ibTokenClear = ViewBindings.findChildViewById(rootView, id);
      if (ibTokenClear == null) {
        break missingId;
      }

      id = R.id.iv_device_hint;
      ImageView ivDeviceHint = ViewBindings.findChildViewById(rootView, id);
      if (ivDeviceHint == null) {
        break missingId;
      }

      id = R.id.iv_token_hint;
      ImageView ivTokenHint = ViewBindings.findChildViewById(rootView, id);
      if (ivTokenHint == null) {
        break missingId;
      }

      // Reached only after the first seven lookups succeed; a root that is not a LinearLayout
      // throws ClassCastException here instead of the missing-view error.
      LinearLayout main = (LinearLayout) rootView;

      id = R.id.title_bar;
      TitleBar titleBar = ViewBindings.findChildViewById(rootView, id);
      if (titleBar == null) {
        break missingId;
      }

      id = R.id.tv_device_asterisk;
      TextView tvDeviceAsterisk = ViewBindings.findChildViewById(rootView, id);
      if (tvDeviceAsterisk == null) {
        break missingId;
      }

      // Reached only when all nine lookups succeeded; the root is cast again for the constructor's
      // first argument.
      return new ActivityBwcSpeedTestInputBinding((LinearLayout) rootView, btnStart, etDevice,
          etToken, ibDeviceClear, ibTokenClear, ivDeviceHint, ivTokenHint, main, titleBar,
          tvDeviceAsterisk);
    }
    // id still holds the lookup that failed. For example, if btn_start and et_device exist but
    // et_token does not, the break after the third lookup leaves id equal to R.id.et_token, and
    // the message names that resource.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
