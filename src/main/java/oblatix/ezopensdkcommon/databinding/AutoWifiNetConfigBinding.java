/*
 * Binds the auto_wifi_net_config layout to seven typed child views plus its root LinearLayout,
 * among them two EditText fields, a Button and a TitleBar. Callers obtain an instance only through
 * inflate or bind, since the constructor is private. bind resolves the children one id at a time
 * and either returns a fully populated binding or throws naming the first id not found. The fields
 * are final, so a binding stays tied to one view tree.
 */
package oblatix.ezopensdkcommon.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import oblatix.ezopensdkcommon.R;
import oblatix.ezopensdkcommon.common.TitleBar;

public final class AutoWifiNetConfigBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView TextView01;

  @NonNull
  public final TextView TextView03;

  @NonNull
  public final Button btnNext;

  @NonNull
  public final EditText edtPassword;

  @NonNull
  public final TitleBar titleBar;

  @NonNull
  public final TextView tvNotSupport5G;

  @NonNull
  public final EditText tvSSID;

  /**
   * Only bind calls this, after checking that each argument is non-null.
   */
  private AutoWifiNetConfigBinding(@NonNull LinearLayout rootView, @NonNull TextView TextView01,
      @NonNull TextView TextView03, @NonNull Button btnNext, @NonNull EditText edtPassword,
      @NonNull TitleBar titleBar, @NonNull TextView tvNotSupport5G, @NonNull EditText tvSSID) {
    this.rootView = rootView;
    this.TextView01 = TextView01;
    this.TextView03 = TextView03;
    this.btnNext = btnNext;
    this.edtPassword = edtPassword;
    this.titleBar = titleBar;
    this.tvNotSupport5G = tvNotSupport5G;
    this.tvSSID = tvSSID;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static AutoWifiNetConfigBinding inflate(@NonNull LayoutInflater inflater) {
    // Convenience overload with no parent and no attachment, so the caller must place getRoot in a
    // container or set it as content itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static AutoWifiNetConfigBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Parent is passed only so layout params from the XML root can be built; attachment is left to
    // the step below so that bind receives the inflated root and not the parent.
    View root = inflater.inflate(R.layout.auto_wifi_net_config, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AutoWifiNetConfigBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first required view that is missing.
    int id;
    missingId: {
      // Lookups run in the constructor's field order; if TextView01 and tvSSID are both missing,
      // id still holds TextView01's value at the break, so only that one is reported.
      id = R.id.TextView01;
      TextView TextView01 = ViewBindings.findChildViewById(rootView, id);
      if (TextView01 == null) {
        break missingId;
      }

      id = R.id.TextView03;
      TextView TextView03 = ViewBindings.findChildViewById(rootView, id);
      if (TextView03 == null) {
        break missingId;
      }

      id = R.id.btnNext;
      Button btnNext = ViewBindings.findChildViewById(rootView, id);
      if (btnNext == null) {
        break missingId;
      }

      id = R.id.edtPassword;
      EditText edtPassword = ViewBindings.findChildViewById(rootView, id);
      if (edtPassword == null) {
        break missingId;
      }

      id = R.id.title_bar;
      // A view found under this id that is not a TitleBar fails with ClassCastException on this
      // assignment, not with the missing-view exception below.
      TitleBar titleBar = ViewBindings.findChildViewById(rootView, id);
      if (titleBar == null) {
        break missingId;
      }

      id = R.id.tvNotSupport5G;
      TextView tvNotSupport5G = ViewBindings.findChildViewById(rootView, id);
      if (tvNotSupport5G == null) {
        break missingId;
      }

      id = R.id.tvSSID;
      EditText tvSSID = ViewBindings.findChildViewById(rootView, id);
      if (tvSSID == null) {
        break missingId;
      }

      // Requires the layout root to be a LinearLayout; any other root type fails this cast.
      return new AutoWifiNetConfigBinding((LinearLayout) rootView, TextView01, TextView03, btnNext,
          edtPassword, titleBar, tvNotSupport5G, tvSSID);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
