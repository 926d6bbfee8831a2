/*
 * Binds the configuration-progress layout under a RelativeLayout root. It exposes a title area
 * with a back image and title text, three status TextViews, and a result container holding success
 * and failure LinearLayouts plus an error-info TextView. inflate creates the tree from the layout
 * resource and delegates to bind, and only bind constructs instances. bind resolves ten child ids
 * in sequence, keeping the id being checked so that the first missing view can be reported by its
 * resource name. No field aliases the root; it is reached only through getRoot().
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

/**
 * Fields are final and non-null by construction: the private constructor is called only from bind,
 * after each lookup has returned a view.
 */
public final class ActivityConfigWifiExecutingBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final TextView appCommonAllConfigErrorInfo;

  @NonNull
  public final LinearLayout appCommonConfigResultFail;

  @NonNull
  public final LinearLayout appCommonConfigResultSuccess;

  @NonNull
  public final TextView appCommonTvTitle;

  @NonNull
  public final RelativeLayout appCommonVgConfigResult;

  @NonNull
  public final ImageView backImg;

  @NonNull
  public final RelativeLayout titleLayout;

  @NonNull
  public final TextView tvAddingToAccount;

  @NonNull
  public final TextView tvConnectingToDevice;

  @NonNull
  public final TextView tvRegisteringToPlatform;

  /**
   * Stores the given references without checks; the non-null guarantee comes from bind, its only
   * caller.
   */
  private ActivityConfigWifiExecutingBinding(@NonNull RelativeLayout rootView,
      @NonNull TextView appCommonAllConfigErrorInfo,
      @NonNull LinearLayout appCommonConfigResultFail,
      @NonNull LinearLayout appCommonConfigResultSuccess, @NonNull TextView appCommonTvTitle,
      @NonNull RelativeLayout appCommonVgConfigResult, @NonNull ImageView backImg,
      @NonNull RelativeLayout titleLayout, @NonNull TextView tvAddingToAccount,
      @NonNull TextView tvConnectingToDevice, @NonNull TextView tvRegisteringToPlatform) {
    this.rootView = rootView;
    this.appCommonAllConfigErrorInfo = appCommonAllConfigErrorInfo;
    this.appCommonConfigResultFail = appCommonConfigResultFail;
    this.appCommonConfigResultSuccess = appCommonConfigResultSuccess;
    this.appCommonTvTitle = appCommonTvTitle;
    this.appCommonVgConfigResult = appCommonVgConfigResult;
    this.backImg = backImg;
    this.titleLayout = titleLayout;
    this.tvAddingToAccount = tvAddingToAccount;
    this.tvConnectingToDevice = tvConnectingToDevice;
    this.tvRegisteringToPlatform = tvRegisteringToPlatform;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    // Returns the same RelativeLayout that bind received and cast.
    return rootView;
  }

  @NonNull
  public static ActivityConfigWifiExecutingBinding inflate(@NonNull LayoutInflater inflater) {
    // Equivalent to inflating with no parent and no attachment.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityConfigWifiExecutingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false so that the inflater returns this layout's root rather than the
    // parent, which lets bind find the children. When attachToParent is true, the root is added
    // afterwards, and parent must then be non-null.
    View root = inflater.inflate(R.layout.activity_config_wifi_executing, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityConfigWifiExecutingBinding bind(@NonNull View rootView) {
    // A missing view breaks out of the block with its id kept for the error below.
    int id;
    missingId: {
      // The lookup order only matters when several views are missing: the earliest one in this
      // sequence is the one reported.
      id = R.id.app_common_all_config_error_info;
      TextView appCommonAllConfigErrorInfo = ViewBindings.findChildViewById(rootView, id);
      if (appCommonAllConfigErrorInfo == null) {
        break missingId;
      }

      id = R.id.app_common_config_result_fail;
      LinearLayout appCommonConfigResultFail = ViewBindings.findChildViewById(rootView, id);
      if (appCommonConfigResultFail == null) {
        break missingId;
      }

      id = R.id.app_common_config_result_success;
      LinearLayout appCommonConfigResultSuccess = ViewBindings.findChildViewById(rootView, id);
      if (appCommonConfigResultSuccess == null) {
        break missingId;
      }

      id = R.id.app_common_tv_title;
      TextView appCommonTvTitle = ViewBindings.findChildViewById(rootView, id);
      if (appCommonTvTitle == null) {
        break missingId;
      }

      id = R.id.app_common_vg_config_result;
      RelativeLayout appCommonVgConfigResult = ViewBindings.findChildViewById(rootView, id);
      if (appCommonVgConfigResult == null) {
        break missingId;
      }

      id = R.id.back_img;
      ImageView backImg = ViewBindings.findChildViewById(rootView, id);
      if (backImg == null) {
        break missingId;
      }

      id = R.id.title_layout;
      RelativeLayout titleLayout = ViewBindings.findChildViewById(rootView, id);
      if (titleLayout == null) {
        break missingId;
      }

      id = R.id.tv_adding_to_account;
      TextView tvAddingToAccount = ViewBindings.findChildViewById(rootView, id);
      if (tvAddingToAccount == null) {
        break missingId;
      }

      id = R.id.tv_connecting_to_device;
      TextView tvConnectingToDevice = ViewBindings.findChildViewById(rootView, id);
      if (tvConnectingToDevice == null) {
        break missingId;
      }

      id = R.id.tv_registering_to_platform;
      TextView tvRegisteringToPlatform = ViewBindings.findChildViewById(rootView, id);
      if (tvRegisteringToPlatform == null) {
        break missingId;
      }

      // The cast to RelativeLayout is the only type check on the root; any other root type throws
      // ClassCastException here, after all ten lookups have passed.
      return new ActivityConfigWifiExecutingBinding((RelativeLayout) rootView,
          appCommonAllConfigErrorInfo, appCommonConfigResultFail, appCommonConfigResultSuccess,
          appCommonTvTitle, appCommonVgConfigResult, backImg, titleLayout, tvAddingToAccount,
          tvConnectingToDevice, tvRegisteringToPlatform);
    }
    // With the first nine views present and tv_registering_to_platform absent, id holds
    // R.id.tv_registering_to_platform at the break, and the exception message ends with that id's
    // full resource name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
