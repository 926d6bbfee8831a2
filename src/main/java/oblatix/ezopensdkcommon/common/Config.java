/*
 * Holds two mutable static settings: a logging switch and a hotspot name prefix.
 */
package oblatix.ezopensdkcommon.common;

public class Config {
    /**
     * 打印sdk日志调试开关
     */
    public static boolean LOGGING = true;

    public static String DeviceHotspotPrefix = "OBLATIX"; //设备热点名前缀
}
