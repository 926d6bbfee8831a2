/*
 * Screen shown while Wi-Fi setup runs through the device's own hotspot. onCreate inflates it
 * through view binding, fills in the connecting text and wires the back image; the screen does
 * nothing else.
 */
package oblatix.ezopensdkcommon.configwifi;

import android.os.Bundle;

import oblatix.ezopensdkcommon.R;
import oblatix.ezopensdkcommon.common.RootActivity;
import oblatix.ezopensdkcommon.databinding.ActivityConfigWifiExecutingBinding;

/**
 * Wi-Fi configuration through the device hotspot: shows the hotspot it was handed
 * (extra device_hotspot_ssid); the back image closes it.
 */
public class ConfigWifiExecutingActivity extends RootActivity {
    private ActivityConfigWifiExecutingBinding binding;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = ActivityConfigWifiExecutingBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        // The hotspot name fills the format argument of connecting_to_device; without the extra,
        // getStringExtra returns null and the text shows the word null.
        binding.tvConnectingToDevice.setText(getString(R.string.connecting_to_device,
                getIntent().getStringExtra("device_hotspot_ssid")));
        binding.backImg.setOnClickListener(v -> finish());
    }
}
