/*
 * Robolectric tests of the manual hotspot entry screen. next starts
 * ManualInputDeviceHotspotInfoActivity with a serial number and a verify code, types a name and a
 * password, and clicks next. It then returns the intent started for ConfigWifiExecutingActivity,
 * after checking that both extras were passed through. The tests check the hotspot extras for
 * typed values and for empty fields, and that the config screen shows the typed name and finishes
 * on back.
 */
package oblatix.ezopensdkcommon.configwifi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import oblatix.ezopensdkcommon.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ManualInputDeviceHotspotInfoActivityTest {

    private static Intent next(String name, String pwd) {
        Intent start = new Intent(RuntimeEnvironment.getApplication(), ManualInputDeviceHotspotInfoActivity.class)
                .putExtra("SerialNo", "SN1").putExtra("very_code", "ABCDEF");
        Activity activity = Robolectric.buildActivity(ManualInputDeviceHotspotInfoActivity.class, start).setup().get();
        EditText nameView = activity.findViewById(R.id.app_common_device_hotspot_name);
        nameView.setText(name);
        ((EditText) activity.findViewById(R.id.app_common_device_hotspot_pwd)).setText(pwd);
        ((ViewGroup) nameView.getParent()).getChildAt(2).performClick();
        // Returns null if the click started nothing; the next line then throws
        // NullPointerException rather than failing an assertion.
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(ConfigWifiExecutingActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("SN1", started.getStringExtra("SerialNo"));
        assertEquals("ABCDEF", started.getStringExtra("very_code"));
        return started;
    }

    @Test
    public void nextStartsTheConfigScreenWithTheTypedHotspotWhichShowsItAndCloses() {
        Intent started = next("AP-1", "secret");
        assertEquals("AP-1", started.getStringExtra("device_hotspot_ssid"));
        assertEquals("secret", started.getStringExtra("device_hotspot_password"));

        Activity config = Robolectric.buildActivity(ConfigWifiExecutingActivity.class, started).setup().get();
        TextView connecting = config.findViewById(R.id.tv_connecting_to_device);
        // contains rather than equals: the label puts other text around the name.
        assertTrue(connecting.getText().toString().contains("AP-1"));
        config.findViewById(R.id.back_img).performClick();
        assertTrue(config.isFinishing());
    }

    @Test
    public void emptyFieldsSendTheHotspotMadeFromThePrefixAndTheExtras() {
        Intent started = next("", "");
        // With both fields empty, the name becomes "OBLATIX_" plus the serial number (SN1 gives
        // OBLATIX_SN1) and the password becomes the same prefix plus the verify code (ABCDEF gives
        // OBLATIX_ABCDEF).
        assertEquals("OBLATIX_SN1", started.getStringExtra("device_hotspot_ssid"));
        assertEquals("OBLATIX_ABCDEF", started.getStringExtra("device_hotspot_password"));
    }
}
