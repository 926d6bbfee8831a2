/*
 * Binds the layout_bwc_other_result layout to its root LinearLayout and four TextView children.
 * bind looks up tv_ip, tv_isp, tv_net and tv_time in that order and either builds the binding from
 * all four or throws a NullPointerException naming the first missing id; the inflate overloads
 * only create the view tree and pass its root on.
 */
package oblatix.ezopensdkcommon.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import oblatix.ezopensdkcommon.R;

public final class LayoutBwcOtherResultBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView tvIp;

  @NonNull
  public final TextView tvIsp;

  @NonNull
  public final TextView tvNet;

  @NonNull
  public final TextView tvTime;

  private LayoutBwcOtherResultBinding(@NonNull LinearLayout rootView, @NonNull TextView tvIp,
      @NonNull TextView tvIsp, @NonNull TextView tvNet, @NonNull TextView tvTime) {
    this.rootView = rootView;
    this.tvIp = tvIp;
    this.tvIsp = tvIsp;
    this.tvNet = tvNet;
    this.tvTime = tvTime;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutBwcOtherResultBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root's XML layout params are not applied and nothing is attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutBwcOtherResultBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Parent supplies layout params only; attachToRoot stays false so the returned view is the
    // layout root that bind needs.
    View root = inflater.inflate(R.layout.layout_bwc_other_result, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutBwcOtherResultBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first required view that is missing.
    int id;
    missingId: {
      id = R.id.tv_ip;
      TextView tvIp = ViewBindings.findChildViewById(rootView, id);
      if (tvIp == null) {
        break missingId;
      }

      id = R.id.tv_isp;
      TextView tvIsp = ViewBindings.findChildViewById(rootView, id);
      if (tvIsp == null) {
        break missingId;
      }

      // If tv_isp is present but tv_net and tv_time are both absent, the break happens here and
      // the message names tv_net.
      id = R.id.tv_net;
      TextView tvNet = ViewBindings.findChildViewById(rootView, id);
      if (tvNet == null) {
        break missingId;
      }

      id = R.id.tv_time;
      TextView tvTime = ViewBindings.findChildViewById(rootView, id);
      if (tvTime == null) {
        break missingId;
      }

      // Requires a LinearLayout root; a different root type throws ClassCastException.
      return new LayoutBwcOtherResultBinding((LinearLayout) rootView, tvIp, tvIsp, tvNet, tvTime);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
