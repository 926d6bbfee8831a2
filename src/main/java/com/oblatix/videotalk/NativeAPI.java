/*
 * Declares the JNI entry points of the native talk library. The static block loads four native
 * libraries, initialises the SDK and passes it the Android API level. Load errors are only
 * printed, so the class still loads and its native calls fail afterwards. Most calls take the talk
 * handle as their first argument.
 */
package com.oblatix.videotalk;

import android.os.Build;
import android.view.Surface;

import com.oblatix.videotalk.bean.EZEcdhKeyInfo;

public final class NativeAPI {
    
    static {
        try {
            System.loadLibrary("FormatConversion");
            System.loadLibrary("jnidispatch");
            System.loadLibrary("PlayCtrl");
            System.loadLibrary("ezwatch");
            // Runs once per class load and only after the libraries are loaded, since both calls
            // are native.
            initSDK();
            setSDKVersion(Build.VERSION.SDK_INT);
        }catch (UnsatisfiedLinkError e) {
        	e.printStackTrace();
        }catch (SecurityException e) {
        	e.printStackTrace();
        }
    }
    
    /**
     * MediaProcessor uses this for audio, passing either an ADTS-framed AAC packet or raw PCM,
     * with pts in milliseconds.
     */
    public static native void inputData(long handle,
						        		byte[] data,
						        		int offset,
						        		int length,
						        		int type,
						        		long pts);

    /**
     * codecType is 4 or 5 as set by MediaProcessor from the video mime.
     */
    public static native void inputVideoData(long handle,
						        		byte[] data,
						        		int offset,
						        		int length,
						        		int type,
						        		long pts,
						        		int rotate,
						        		int codecType);
    
    /**
     * audioLevel comes from getAudioLevel, or is -1 before any level has been computed.
     */
    public static native void inputAudioData(long handle,
						        		byte[] data,
						        		int offset,
						        		int length,
						        		int type,
						        		long pts,
						        		int audioLevel);
    
    public static native int subScribe(long lHandle,
			                        int clientId,
			                        int streamType, 
			                        int subscribe);    

    public static native void subScribeAudio(long lHandle,
                                             int clientId,
                                             int subscribe);

    public static native int setDisplay(long lHandle,
            							Surface surface,
            							int clientId,
            							int streamType);

    public static native int setDisplayEx(long lHandle,
            							Surface surface,
            							int clientId,
            							int windowId);

    public static native int sendTransferData(long lHandle,
			                                byte []buf, int len);

    public static native int sendCustomMsg(long lHandle, 
                                             byte []buf, int len);

    public static native int getAudioLevel(long lHandle,
                                            byte []buf,
                                            int len);

    public static native int generateECDHKey(EZEcdhKeyInfo ecdhKeyInfo);

    public static native void setClientECDHKey(byte [] publicKey, int publicKeyLen, byte [] privateKey, int privateKeyLen);

    public static native void syncMuteStat(long lHandle, boolean isMuted);

    static native void initSDK();

    static native void setSDKVersion(int version);
}
