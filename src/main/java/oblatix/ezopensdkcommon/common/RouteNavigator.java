/*
 * Holds four constant path strings, each naming a page route; the class has no methods and does
 * nothing with these values itself.
 */
package oblatix.ezopensdkcommon.common;

public class RouteNavigator {
    public static final String CONFIG_WIFI_MAIN_PAGE = "/configwifidemo/MainActivity"; //配网
    public final static String TOUCH_AP_WIFICONFIG_PAGE = "/app/add/TouchApActivity";//wifi配网
    public final static String BLUETOOTH_WIFICONFIG_PAGE = "/app/add/BluetoothConfigActivity"; //蓝牙配网
    public final static String ADD_DEVICE_PAGE = "/app/add/AddDeviceToAccountActivity"; //添加设备

}
