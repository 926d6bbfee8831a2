/*
 * Binds the tool-selection layout, exposing two RelativeLayouts, two ImageViews, two TextViews and
 * a title bar as typed fields; the LinearLayout root is available both as getRoot() and as main.
 * Instances come only from bind, either called directly or reached through inflate, which builds
 * the tree from the layout resource. bind checks seven child ids in a fixed order and throws a
 * NullPointerException naming the first absent one, so a returned binding never holds a null view.
 */
package oblatix.ezopensdkcommon.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import oblatix.ezopensdkcommon.R;
import oblatix.ezopensdkcommon.common.TitleBar;

/**
 * Immutable after construction; the constructor is private, so every instance passes through
 * bind's checks.
 */
public final class ActivityBwcToolSelectBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView ivBwcToolDevice;

  @NonNull
  public final ImageView ivBwcToolNet;

  /**
   * Assigned from the root view itself, so main and getRoot() are the same object.
   */
  @NonNull
  public final LinearLayout main;

  @NonNull
  public final RelativeLayout rlBwcDevice;

  @NonNull
  public final RelativeLayout rlBwcNet;

  @NonNull
  public final TitleBar titleBar;

  @NonNull
  public final TextView tvBwcToolDevice;

  @NonNull
  public final TextView tvBwcToolNet;

  private ActivityBwcToolSelectBinding(@NonNull LinearLayout rootView,
      @NonNull ImageView ivBwcToolDevice, @NonNull ImageView ivBwcToolNet,
      @NonNull LinearLayout main, @NonNull RelativeLayout rlBwcDevice,
      @NonNull RelativeLayout rlBwcNet, @NonNull TitleBar titleBar,
      @NonNull TextView tvBwcToolDevice, @NonNull TextView tvBwcToolNet) {
    this.rootView = rootView;
    this.ivBwcToolDevice = ivBwcToolDevice;
    this.ivBwcToolNet = ivBwcToolNet;
    this.main = main;
    this.rlBwcDevice = rlBwcDevice;
    this.rlBwcNet = rlBwcNet;
    this.titleBar = titleBar;
    this.tvBwcToolDevice = tvBwcToolDevice;
    this.tvBwcToolNet = tvBwcToolNet;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityBwcToolSelectBinding inflate(@NonNull LayoutInflater inflater) {
    // Same as the three-argument form with a null parent and no attachment.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityBwcToolSelectBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent, if given, only supplies layout params here. Attaching is done afterwards by
    // addView so that bind always receives the inflated root rather than the parent. If
    // attachToParent is true, parent must be non-null.
    View root = inflater.inflate(R.layout.activity_bwc_tool_select, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityBwcToolSelectBinding bind(@NonNull View rootView) {
    // A missing view breaks out of the block with its id kept for the error below.
    int id;
    missingId: {
      id = R.id.iv_bwc_tool_device;
      ImageView ivBwcToolDevice = ViewBindings.findChildViewById(rootView, id);
      if (ivBwcToolDevice == null) {
        break missingId;
      }

      id = R.id.iv_bwc_tool_net;
      ImageView ivBwcToolNet = ViewBindings.findChildViewById(rootView, id);
      if (ivBwcToolNet == null) {
        break missingId;
      }

      // Reached after both image lookups succeed; the root must be a LinearLayout, or this cast
      // throws ClassCastException.
      LinearLayout main = (LinearLayout) rootView;

      id = R.id.rl_bwc_device;
      RelativeLayout rlBwcDevice = ViewBindings.findChildViewById(rootView, id);
      if (rlBwcDevice == null) {
        break missingId;
      }

      id = R.id.rl_bwc_net;
      RelativeLayout rlBwcNet = ViewBindings.findChildViewById(rootView, id);
      if (rlBwcNet == null) {
        break missingId;
      }

      id = R.id.title_bar;
      TitleBar titleBar = ViewBindings.findChildViewById(rootView, id);
      if (titleBar == null) {
        break missingId;
      }

      id = R.id.tv_bwc_tool_device;
      TextView tvBwcToolDevice = ViewBindings.findChildViewById(rootView, id);
      if (tvBwcToolDevice == null) {
        break missingId;
      }

      id = R.id.tv_bwc_tool_net;
      TextView tvBwcToolNet = ViewBindings.findChildViewById(rootView, id);
      if (tvBwcToolNet == null) {
        break missingId;
      }

      // All seven lookups passed, so each argument is non-null.
      return new ActivityBwcToolSelectBinding((LinearLayout) rootView, ivBwcToolDevice, ivBwcToolNet,
          main, rlBwcDevice, rlBwcNet, titleBar, tvBwcToolDevice, tvBwcToolNet);
    }
    // If both images and rl_bwc_device exist but rl_bwc_net does not, id was last set to
    // R.id.rl_bwc_net before the break, and getResourceName turns it into the package:type/entry
    // name shown in the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
