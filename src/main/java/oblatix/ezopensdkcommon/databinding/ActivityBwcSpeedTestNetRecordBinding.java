/*
 * Binds the record-list layout, exposing its ListView, an empty-state LinearLayout and a title bar
 * as typed fields; the root LinearLayout is reachable both through getRoot() and through main.
 * inflate builds the tree from the layout resource and passes it to bind. bind looks up the three
 * child ids in order and throws a NullPointerException naming the first one that is missing.
 */
package oblatix.ezopensdkcommon.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import oblatix.ezopensdkcommon.R;
import oblatix.ezopensdkcommon.common.TitleBar;

public final class ActivityBwcSpeedTestNetRecordBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ListView listView;

  @NonNull
  public final LinearLayout llNoData;

  /**
   * Same object as rootView: bind fills it by casting the root, not by an id lookup.
   */
  @NonNull
  public final LinearLayout main;

  @NonNull
  public final TitleBar titleBar;

  private ActivityBwcSpeedTestNetRecordBinding(@NonNull LinearLayout rootView,
      @NonNull ListView listView, @NonNull LinearLayout llNoData, @NonNull LinearLayout main,
      @NonNull TitleBar titleBar) {
    this.rootView = rootView;
    this.listView = listView;
    this.llNoData = llNoData;
    this.main = main;
    this.titleBar = titleBar;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityBwcSpeedTestNetRecordBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityBwcSpeedTestNetRecordBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attachToRoot false makes the inflater return the layout root for bind. A true
    // attachToParent needs a non-null parent, since addView is called on it.
    View root = inflater.inflate(R.layout.activity_bwc_speed_test_net_record, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityBwcSpeedTestNetRecordBinding bind(@NonNull View rootView) {
    // A missing view breaks out of the block with its id kept for the error below.
    int id;
    missingId: {
      id = R.id.listView;
      ListView listView = ViewBindings.findChildViewById(rootView, id);
      if (listView == null) {
        break missingId;
      }

      id = R.id.ll_no_data;
      LinearLayout llNoData = ViewBindings.findChildViewById(rootView, id);
      if (llNoData == null) {
        break missingId;
      }

      // Runs only if listView and ll_no_data were found; a root that is not a LinearLayout throws
      // ClassCastException here.
      LinearLayout main = (LinearLayout) rootView;

      id = R.id.title_bar;
      TitleBar titleBar = ViewBindings.findChildViewById(rootView, id);
      if (titleBar == null) {
        break missingId;
      }

      return new ActivityBwcSpeedTestNetRecordBinding((LinearLayout) rootView, listView, llNoData,
          main, titleBar);
    }
    // If ll_no_data is absent, id still equals R.id.ll_no_data after the break, and
    // getResourceName turns it into the package:type/entry name shown in the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
