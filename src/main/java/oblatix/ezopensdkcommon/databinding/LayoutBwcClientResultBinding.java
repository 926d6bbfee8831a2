/*
 * Binds the layout_bwc_client_result layout: a root LinearLayout and six TextView children, each
 * held in a final field. inflate builds the tree and passes its root to bind, which fetches the
 * six children in a fixed order and stops at the first absent one, throwing with that id's
 * resource name. Only a complete set reaches the private constructor, so no field is ever null.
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

public final class LayoutBwcClientResultBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView tvClientDownward;

  @NonNull
  public final TextView tvClientDownwardRef;

  @NonNull
  public final TextView tvClientLatency;

  @NonNull
  public final TextView tvClientLoss;

  @NonNull
  public final TextView tvClientUpward;

  @NonNull
  public final TextView tvClientUpwardRef;

  /**
   * The parameter order must match the argument order in bind; all six parameters are TextView, so
   * a swap would compile and leave fields holding the wrong views.
   */
  private LayoutBwcClientResultBinding(@NonNull LinearLayout rootView,
      @NonNull TextView tvClientDownward, @NonNull TextView tvClientDownwardRef,
      @NonNull TextView tvClientLatency, @NonNull TextView tvClientLoss,
      @NonNull TextView tvClientUpward, @NonNull TextView tvClientUpwardRef) {
    this.rootView = rootView;
    this.tvClientDownward = tvClientDownward;
    this.tvClientDownwardRef = tvClientDownwardRef;
    this.tvClientLatency = tvClientLatency;
    this.tvClientLoss = tvClientLoss;
    this.tvClientUpward = tvClientUpward;
    this.tvClientUpwardRef = tvClientUpwardRef;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutBwcClientResultBinding inflate(@NonNull LayoutInflater inflater) {
    // Yields a root with no parent layout params that is not attached to any container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutBwcClientResultBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attachment is never left to inflate itself, since that would return parent instead of the
    // layout root and bind would search the wrong tree.
    View root = inflater.inflate(R.layout.layout_bwc_client_result, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutBwcClientResultBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first required view that is missing.
    int id;
    missingId: {
      // Checks follow field order, so with tv_client_latency and tv_client_upward_ref both
      // missing, the first break happens at tv_client_latency and only that id is reported.
      id = R.id.tv_client_downward;
      TextView tvClientDownward = ViewBindings.findChildViewById(rootView, id);
      if (tvClientDownward == null) {
        break missingId;
      }

      id = R.id.tv_client_downward_ref;
      TextView tvClientDownwardRef = ViewBindings.findChildViewById(rootView, id);
      if (tvClientDownwardRef == null) {
        break missingId;
      }

      id = R.id.tv_client_latency;
      TextView tvClientLatency = ViewBindings.findChildViewById(rootView, id);
      if (tvClientLatency == null) {
        break missingId;
      }

      id = R.id.tv_client_loss;
      TextView tvClientLoss = ViewBindings.findChildViewById(rootView, id);
      if (tvClientLoss == null) {
        break missingId;
      }

      id = R.id.tv_client_upward;
      TextView tvClientUpward = ViewBindings.findChildViewById(rootView, id);
      if (tvClientUpward == null) {
        break missingId;
      }

      id = R.id.tv_client_upward_ref;
      TextView tvClientUpwardRef = ViewBindings.findChildViewById(rootView, id);
      if (tvClientUpwardRef == null) {
        break missingId;
      }

      // All six lookups succeeded; the cast still requires a LinearLayout root.
      return new LayoutBwcClientResultBinding((LinearLayout) rootView, tvClientDownward,
          tvClientDownwardRef, tvClientLatency, tvClientLoss, tvClientUpward, tvClientUpwardRef);
    }
    // Example: a missing tv_client_loss gives the message Missing required view with ID: followed
    // by a name ending in :id/tv_client_loss.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
