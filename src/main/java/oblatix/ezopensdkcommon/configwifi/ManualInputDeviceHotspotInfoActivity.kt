/*
 * Lets the user enter the device hotspot name and password by hand, fills blank fields from intent
 * extras, then starts ConfigWifiExecutingActivity. The lateinit binding set in onCreate must exist
 * before onClickNext reads the fields.
 */
package oblatix.ezopensdkcommon.configwifi

import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.View

import oblatix.ezopensdkcommon.common.Config
import oblatix.ezopensdkcommon.common.RootActivity
import oblatix.ezopensdkcommon.databinding.ActivityManualInputDeviceHotspotInfoBinding

class ManualInputDeviceHotspotInfoActivity: RootActivity(){
    private lateinit var binding: ActivityManualInputDeviceHotspotInfoBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityManualInputDeviceHotspotInfoBinding.inflate(layoutInflater)
        setContentView(binding.root)
    }


    fun onClickNext(view: View) {
        var deviceHotspotName =  binding.appCommonDeviceHotspotName.getText().toString()
        var deviceHotspotPwd =  binding.appCommonDeviceHotspotPwd.getText().toString()
        if(TextUtils.isEmpty(deviceHotspotName)) {
            // A missing SerialNo extra still concatenates, giving the prefix followed by _null.
            deviceHotspotName = Config.DeviceHotspotPrefix + "_" + intent.getStringExtra("SerialNo")
        }
        if(TextUtils.isEmpty(deviceHotspotPwd)){
            deviceHotspotPwd = Config.DeviceHotspotPrefix + "_" + intent.getStringExtra("very_code")
        }
        val jumpIntent = Intent(this, ConfigWifiExecutingActivity::class.java)
        // Copy the incoming extras first, so the two hotspot values added next override any extras
        // with the same keys.
        jumpIntent.putExtras(intent);
        jumpIntent.putExtra("device_hotspot_ssid", deviceHotspotName)
        jumpIntent.putExtra("device_hotspot_password", deviceHotspotPwd)
        startActivity(jumpIntent)
    }
}
