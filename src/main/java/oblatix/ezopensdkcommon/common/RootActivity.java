package oblatix.ezopensdkcommon.common;

import android.app.Activity;

/**
 * Base of the SDK's screens.
 */
public class RootActivity extends Activity {
}
