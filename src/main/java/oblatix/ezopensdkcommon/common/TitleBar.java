/*
 * TextView used as a screen's title bar; it always centers its text, since setGravity runs after
 * the layout attributes are applied and overrides any gravity they set.
 */
package oblatix.ezopensdkcommon.common;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

/**
 * Title bar of a screen: shows the title given by the layout's android:text.
 */
public class TitleBar extends TextView {
    public TitleBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
    }
}
