/*
 * Gives typed access to the views of the activity_manual_input_device_hotspot_info layout: a root
 * RelativeLayout and two EditText children held in final fields. Both inflate overloads end in
 * bind, which looks up each child by id and throws before construction if one is absent, so a
 * returned instance never carries a null view.
 */
package oblatix.ezopensdkcommon.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import oblatix.ezopensdkcommon.R;

public final class ActivityManualInputDeviceHotspotInfoBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final EditText appCommonDeviceHotspotName;

  @NonNull
  public final EditText appCommonDeviceHotspotPwd;

  private ActivityManualInputDeviceHotspotInfoBinding(@NonNull RelativeLayout rootView,
      @NonNull EditText appCommonDeviceHotspotName, @NonNull EditText appCommonDeviceHotspotPwd) {
    this.rootView = rootView;
    this.appCommonDeviceHotspotName = appCommonDeviceHotspotName;
    this.appCommonDeviceHotspotPwd = appCommonDeviceHotspotPwd;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityManualInputDeviceHotspotInfoBinding inflate(
      @NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the XML layout params of the root are not applied and the root
    // is not attached to any container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityManualInputDeviceHotspotInfoBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false here, because inflate would otherwise return parent instead of
    // the layout root; attaching by hand afterwards keeps root pointing at the layout's own root,
    // which is what bind needs.
    View root = inflater.inflate(R.layout.activity_manual_input_device_hotspot_info, parent, false);
    if (attachToParent) {
      // Requires a non-null parent whenever attachToParent is true, otherwise this throws
      // NullPointerException before any binding happens.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityManualInputDeviceHotspotInfoBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first required view that is missing.
    int id;
    missingId: {
      id = R.id.app_common_device_hotspot_name;
      EditText appCommonDeviceHotspotName = ViewBindings.findChildViewById(rootView, id);
      if (appCommonDeviceHotspotName == null) {
        break missingId;
      }

      id = R.id.app_common_device_hotspot_pwd;
      EditText appCommonDeviceHotspotPwd = ViewBindings.findChildViewById(rootView, id);
      if (appCommonDeviceHotspotPwd == null) {
        break missingId;
      }

      // Reached only after both lookups returned non-null views; the cast requires the layout's
      // root to be a RelativeLayout and throws ClassCastException otherwise.
      return new ActivityManualInputDeviceHotspotInfoBinding((RelativeLayout) rootView,
          appCommonDeviceHotspotName, appCommonDeviceHotspotPwd);
    }
    // Example: if app_common_device_hotspot_pwd is absent, id still holds its value at the break,
    // so the message is Missing required view with ID: followed by a name of the form
    // package:id/app_common_device_hotspot_pwd.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
