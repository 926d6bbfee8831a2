/*
 * Binds a layout with four buttons and a title bar under a RelativeLayout root, giving typed
 * access to each. inflate builds the tree from the layout resource and hands it to bind. bind
 * finds five child ids in order and returns a binding only when all are present; otherwise it
 * throws a NullPointerException naming the first absent id.
 */
package oblatix.ezopensdkcommon.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import oblatix.ezopensdkcommon.R;
import oblatix.ezopensdkcommon.common.TitleBar;

public final class ActivityManualChooseConfigWifiWayBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final Button btnToAp;

  @NonNull
  public final Button btnToAphttp;

  @NonNull
  public final Button btnToSmartConfig;

  @NonNull
  public final Button btnToSoundWave;

  @NonNull
  public final TitleBar titleBar;

  /**
   * Only bind calls this constructor, after checking every view, so the stored references are
   * non-null.
   */
  private ActivityManualChooseConfigWifiWayBinding(@NonNull RelativeLayout rootView,
      @NonNull Button btnToAp, @NonNull Button btnToAphttp, @NonNull Button btnToSmartConfig,
      @NonNull Button btnToSoundWave, @NonNull TitleBar titleBar) {
    this.rootView = rootView;
    this.btnToAp = btnToAp;
    this.btnToAphttp = btnToAphttp;
    this.btnToSmartConfig = btnToSmartConfig;
    this.btnToSoundWave = btnToSoundWave;
    this.titleBar = titleBar;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityManualChooseConfigWifiWayBinding inflate(@NonNull LayoutInflater inflater) {
    // Same as the three-argument form with a null parent and no attachment.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityManualChooseConfigWifiWayBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false so that the inflater returns the layout's own root, which bind
    // needs. When attachToParent is set, the view is added to parent afterwards, and parent must
    // then be non-null.
    View root = inflater.inflate(R.layout.activity_manual_choose_config_wifi_way, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityManualChooseConfigWifiWayBinding bind(@NonNull View rootView) {
    // A missing view breaks out of the block with its id kept for the error below.
    int id;
    missingId: {
      id = R.id.btn_to_ap;
      Button btnToAp = ViewBindings.findChildViewById(rootView, id);
      if (btnToAp == null) {
        break missingId;
      }

      id = R.id.btn_to_aphttp;
      Button btnToAphttp = ViewBindings.findChildViewById(rootView, id);
      if (btnToAphttp == null) {
        break missingId;
      }

      id = R.id.btn_to_smart_config;
      Button btnToSmartConfig = ViewBindings.findChildViewById(rootView, id);
      if (btnToSmartConfig == null) {
        break missingId;
      }

      id = R.id.btn_to_sound_wave;
      Button btnToSoundWave = ViewBindings.findChildViewById(rootView, id);
      if (btnToSoundWave == null) {
        break missingId;
      }

      id = R.id.title_bar;
      TitleBar titleBar = ViewBindings.findChildViewById(rootView, id);
      if (titleBar == null) {
        break missingId;
      }

      // The root cast happens only here, after every lookup; a root of another type throws
      // ClassCastException rather than the missing-view error.
      return new ActivityManualChooseConfigWifiWayBinding((RelativeLayout) rootView, btnToAp,
          btnToAphttp, btnToSmartConfig, btnToSoundWave, titleBar);
    }
    // For example, if btn_to_ap and btn_to_aphttp exist but btn_to_smart_config does not, the
    // third check breaks with id set to R.id.btn_to_smart_config, and that is the name reported.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
