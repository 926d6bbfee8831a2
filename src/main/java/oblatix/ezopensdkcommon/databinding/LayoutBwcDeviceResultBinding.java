/*
 * Binds the layout_bwc_device_result layout, exposing its root LinearLayout and four TextView
 * children through final fields. The two inflate overloads differ only in parent and attachment;
 * both end in bind, which resolves the four ids in order and throws naming the first unresolved
 * one. A binding therefore exists only when all four views are present.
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

public final class LayoutBwcDeviceResultBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView tvDeviceLatency;

  @NonNull
  public final TextView tvDeviceLoss;

  @NonNull
  public final TextView tvDeviceUpward;

  @NonNull
  public final TextView tvDeviceUpwardRef;

  /**
   * Every argument has already been checked non-null by bind, the only caller.
   */
  private LayoutBwcDeviceResultBinding(@NonNull LinearLayout rootView,
      @NonNull TextView tvDeviceLatency, @NonNull TextView tvDeviceLoss,
      @NonNull TextView tvDeviceUpward, @NonNull TextView tvDeviceUpwardRef) {
    this.rootView = rootView;
    this.tvDeviceLatency = tvDeviceLatency;
    this.tvDeviceLoss = tvDeviceLoss;
    this.tvDeviceUpward = tvDeviceUpward;
    this.tvDeviceUpwardRef = tvDeviceUpwardRef;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    // The same root object bind received, not a container around it.
    return rootView;
  }

  @NonNull
  public static LayoutBwcDeviceResultBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutBwcDeviceResultBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false here and adding the view by hand keeps root equal to the inflated layout root,
    // which is what bind expects.
    View root = inflater.inflate(R.layout.layout_bwc_device_result, parent, false);
    if (attachToParent) {
      // When attachToParent is true, parent must not be null.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutBwcDeviceResultBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first required view that is missing.
    int id;
    missingId: {
      id = R.id.tv_device_latency;
      // Only descendants of rootView are searched; an id set on the root itself is treated as
      // missing.
      TextView tvDeviceLatency = ViewBindings.findChildViewById(rootView, id);
      if (tvDeviceLatency == null) {
        break missingId;
      }

      id = R.id.tv_device_loss;
      TextView tvDeviceLoss = ViewBindings.findChildViewById(rootView, id);
      if (tvDeviceLoss == null) {
        break missingId;
      }

      id = R.id.tv_device_upward;
      TextView tvDeviceUpward = ViewBindings.findChildViewById(rootView, id);
      if (tvDeviceUpward == null) {
        break missingId;
      }

      id = R.id.tv_device_upward_ref;
      TextView tvDeviceUpwardRef = ViewBindings.findChildViewById(rootView, id);
      if (tvDeviceUpwardRef == null) {
        break missingId;
      }

      // A root of any type other than LinearLayout fails this cast.
      return new LayoutBwcDeviceResultBinding((LinearLayout) rootView, tvDeviceLatency, tvDeviceLoss,
          tvDeviceUpward, tvDeviceUpwardRef);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
