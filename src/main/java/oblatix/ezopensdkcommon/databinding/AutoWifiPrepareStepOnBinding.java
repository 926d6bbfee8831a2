/*
 * Holds the auto_wifi_prepare_step_on layout's root LinearLayout together with two Buttons, an
 * ImageView, a TitleBar and a TextView as final fields. inflate produces the view tree and hands
 * its root to bind, which fetches the five children by id in a fixed order. The binding is
 * constructed only when every lookup succeeds; otherwise bind throws a NullPointerException built
 * from the missing id's resource name.
 */
package oblatix.ezopensdkcommon.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import oblatix.ezopensdkcommon.R;
import oblatix.ezopensdkcommon.common.TitleBar;

/**
 * Fields never change after construction; each inflate or bind call yields a separate binding for
 * its own view tree.
 */
public final class AutoWifiPrepareStepOnBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button btnIntroduce;

  @NonNull
  public final Button btnNext;

  @NonNull
  public final ImageView imageBg;

  @NonNull
  public final TitleBar titleBar;

  @NonNull
  public final TextView topTip;

  private AutoWifiPrepareStepOnBinding(@NonNull LinearLayout rootView,
      @NonNull Button btnIntroduce, @NonNull Button btnNext, @NonNull ImageView imageBg,
      @NonNull TitleBar titleBar, @NonNull TextView topTip) {
    this.rootView = rootView;
    this.btnIntroduce = btnIntroduce;
    this.btnNext = btnNext;
    this.imageBg = imageBg;
    this.titleBar = titleBar;
    this.topTip = topTip;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    // Returns the same view bind received, so adding it to a container shows exactly the views
    // these fields refer to.
    return rootView;
  }

  @NonNull
  public static AutoWifiPrepareStepOnBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static AutoWifiPrepareStepOnBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attachToRoot set to true would make inflate return parent, and bind would
    // then search the parent instead of this layout; passing false avoids that.
    View root = inflater.inflate(R.layout.auto_wifi_prepare_step_on, parent, false);
    if (attachToParent) {
      // attachToParent set to true with a null parent throws NullPointerException here.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AutoWifiPrepareStepOnBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first required view that is missing.
    int id;
    missingId: {
      id = R.id.btnIntroduce;
      Button btnIntroduce = ViewBindings.findChildViewById(rootView, id);
      if (btnIntroduce == null) {
        break missingId;
      }

      id = R.id.btnNext;
      Button btnNext = ViewBindings.findChildViewById(rootView, id);
      if (btnNext == null) {
        break missingId;
      }

      // The search covers only the descendants of rootView, so an imageBg id placed on the root
      // itself would count as missing.
      id = R.id.imageBg;
      ImageView imageBg = ViewBindings.findChildViewById(rootView, id);
      if (imageBg == null) {
        break missingId;
      }

      id = R.id.title_bar;
      TitleBar titleBar = ViewBindings.findChildViewById(rootView, id);
      if (titleBar == null) {
        break missingId;
      }

      id = R.id.topTip;
      TextView topTip = ViewBindings.findChildViewById(rootView, id);
      if (topTip == null) {
        break missingId;
      }

      return new AutoWifiPrepareStepOnBinding((LinearLayout) rootView, btnIntroduce, btnNext,
          imageBg, titleBar, topTip);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
