/*
 * Binds the item_bwc_speed_test_net_record layout, whose root LinearLayout is exposed twice,
 * through getRoot and through the main field, alongside two TextView children. bind checks the two
 * text ids and throws with the missing one's resource name if either is absent.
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

public final class ItemBwcSpeedTestNetRecordBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * Refers to the same object as rootView.
   */
  @NonNull
  public final LinearLayout main;

  @NonNull
  public final TextView text1;

  @NonNull
  public final TextView text2;

  private ItemBwcSpeedTestNetRecordBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout main, @NonNull TextView text1, @NonNull TextView text2) {
    this.rootView = rootView;
    this.main = main;
    this.text1 = text1;
    this.text2 = text2;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemBwcSpeedTestNetRecordBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemBwcSpeedTestNetRecordBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates detached; with attachToParent true the root is added to parent below, and parent
    // must then not be null.
    View root = inflater.inflate(R.layout.item_bwc_speed_test_net_record, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemBwcSpeedTestNetRecordBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first required view that is missing.
    int id;
    missingId: {
      // The root is taken by cast rather than looked up, because findChildViewById searches only
      // the root's descendants; this view needs no null check, but a root that is not a
      // LinearLayout throws ClassCastException here before any id is checked.
      LinearLayout main = (LinearLayout) rootView;

      id = R.id.text1;
      TextView text1 = ViewBindings.findChildViewById(rootView, id);
      if (text1 == null) {
        break missingId;
      }

      id = R.id.text2;
      TextView text2 = ViewBindings.findChildViewById(rootView, id);
      if (text2 == null) {
        break missingId;
      }

      return new ItemBwcSpeedTestNetRecordBinding((LinearLayout) rootView, main, text1, text2);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
