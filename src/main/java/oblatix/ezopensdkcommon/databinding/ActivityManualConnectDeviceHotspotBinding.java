/*
 * Binds the hotspot-connection layout, giving typed access to three TextViews under a
 * RelativeLayout root. inflate builds the tree and passes it to bind. bind checks the three ids in
 * order and throws a NullPointerException naming the first one that is missing.
 */
package oblatix.ezopensdkcommon.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import oblatix.ezopensdkcommon.R;

public final class ActivityManualConnectDeviceHotspotBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final TextView tvPwd;

  @NonNull
  public final TextView tvSettingHint;

  @NonNull
  public final TextView tvSsid;

  private ActivityManualConnectDeviceHotspotBinding(@NonNull RelativeLayout rootView,
      @NonNull TextView tvPwd, @NonNull TextView tvSettingHint, @NonNull TextView tvSsid) {
    this.rootView = rootView;
    this.tvPwd = tvPwd;
    this.tvSettingHint = tvSettingHint;
    this.tvSsid = tvSsid;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityManualConnectDeviceHotspotBinding inflate(
      @NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the result is not attached anywhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityManualConnectDeviceHotspotBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so that bind gets this layout's root; a true attachToParent with a
    // null parent fails at addView.
    View root = inflater.inflate(R.layout.activity_manual_connect_device_hotspot, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityManualConnectDeviceHotspotBinding bind(@NonNull View rootView) {
    // A missing view breaks out of the block with its id kept for the error below.
    int id;
    missingId: {
      id = R.id.tv_pwd;
      TextView tvPwd = ViewBindings.findChildViewById(rootView, id);
      if (tvPwd == null) {
        break missingId;
      }

      id = R.id.tv_setting_hint;
      TextView tvSettingHint = ViewBindings.findChildViewById(rootView, id);
      if (tvSettingHint == null) {
        break missingId;
      }

      id = R.id.tv_ssid;
      TextView tvSsid = ViewBindings.findChildViewById(rootView, id);
      if (tvSsid == null) {
        break missingId;
      }

      // All three lookups succeeded; the root must be a RelativeLayout, or this cast throws
      // ClassCastException.
      return new ActivityManualConnectDeviceHotspotBinding((RelativeLayout) rootView, tvPwd,
          tvSettingHint, tvSsid);
    }
    // With tv_pwd present and tv_setting_hint missing, id was set to R.id.tv_setting_hint just
    // before the break, so that resource name is reported and tv_ssid is never checked.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
