/*
 * Inflates the wait_dialog layout and holds its LinearLayout root together with a ProgressBar and
 * a TextView, both found by ID. Both inflate overloads route to bind, which checks wait_bar and
 * then wait_tv. It returns an instance only if both views exist.
 */
package oblatix.ezopensdkcommon.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import oblatix.ezopensdkcommon.R;

public final class WaitDialogBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ProgressBar waitBar;

  @NonNull
  public final TextView waitTv;

  private WaitDialogBinding(@NonNull LinearLayout rootView, @NonNull ProgressBar waitBar,
      @NonNull TextView waitTv) {
    this.rootView = rootView;
    this.waitBar = waitBar;
    this.waitTv = waitTv;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static WaitDialogBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static WaitDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false keeps inflate from adding the view itself, so it is never added twice. The
    // parent still shapes the layout params, and the addView call below performs the optional
    // attach.
    View root = inflater.inflate(R.layout.wait_dialog, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static WaitDialogBinding bind(@NonNull View rootView) {
    int id;
    // Each lookup sets id before searching, so breaking out leaves id on the missing view. If
    // wait_bar is absent, the message names wait_bar even when wait_tv is also missing.
    missingId: {
      id = R.id.wait_bar;
      ProgressBar waitBar = ViewBindings.findChildViewById(rootView, id);
      if (waitBar == null) {
        break missingId;
      }

      id = R.id.wait_tv;
      TextView waitTv = ViewBindings.findChildViewById(rootView, id);
      if (waitTv == null) {
        break missingId;
      }

      return new WaitDialogBinding((LinearLayout) rootView, waitBar, waitTv);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
