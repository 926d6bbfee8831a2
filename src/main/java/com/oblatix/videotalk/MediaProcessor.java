/*
 * Takes encoded audio and video buffers, plus raw PCM, from the encoder callbacks. It stamps each
 * one with a millisecond time relative to the room-entry moment and hands it to the native talk
 * handle. When a local recording is running, the same encoded samples are also written to an MP4
 * file through MediaMuxer. mSendLock guards the canPushData switch against the send paths, and
 * mMuxerLock guards muxer setup and teardown against sample writes. Format callbacks must arrive
 * before startLocalVideoRecord can add tracks. Audio reaches native code on the calling thread,
 * while video is posted to the supplied Handler.
 */
package com.oblatix.videotalk;

import android.media.MediaCodec;
import android.media.MediaFormat;
import android.media.MediaMuxer;
import android.os.Handler;

import com.oblatix.mediarecoder.audio.AudioEncoder;
import com.oblatix.mediarecoder.audio.OnAudioEncodeListener;
import com.oblatix.mediarecoder.controller.EZVideoRecorder;
import com.oblatix.mediarecoder.utils.LogUtil;
import com.oblatix.mediarecoder.video.OnVideoEncodeListener;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.concurrent.locks.ReentrantReadWriteLock;

public class MediaProcessor implements OnVideoEncodeListener, OnAudioEncodeListener {
	private static final String TAG = "MediaProcessor";
	private final boolean debugFrameTime = false;

	/**
	 * Native talk handle passed to every NativeAPI call; it stays 0 until setTalkHandle is called.
	 */
	private long mNative;
	private MediaMuxer mMuxer;
	/**
	 * Static, so every instance shares it; holds microseconds so it can be subtracted from
	 * presentationTimeUs, and 0 outside a room leaves times unshifted.
	 */
	private static volatile long mStartedTime = 0;
	private boolean canPushData;

	private int mStreamVideoType;
	private int mStreamAudioType;

    /**
     * Byte totals, including video frames that were not sent; onStop logs them in KB.
     */
    private int iLen = 0;
    private long iAudioLen = 0;
    private long audioPackets = 0;

    /**
     * Latest video codec-config buffer; it starts as an empty array so the length arithmetic below
     * works before any config arrives.
     */
    private byte[] mSPSPPS = new byte[0];

	/**
	 * A value of -1 means no track; the encode callbacks treat a non -1 index as the sign that the
	 * muxer is running.
	 */
	private int mVideoTrack = -1;
	private int mAudioTrack = -1;

	private MediaFormat mVideoMediaFormat;
	private MediaFormat mAudioMediaFormat;

	//4:h.264 5:h.265
	private int mCodecType = 4;

	private ReentrantReadWriteLock mMuxerLock = new ReentrantReadWriteLock();
	private ReentrantReadWriteLock mSendLock = new ReentrantReadWriteLock();
	private Handler mHandler;

	public MediaProcessor(int videoStreamId, Handler handler) {
		mStreamVideoType = videoStreamId;
		mStreamAudioType = 2;	//音频就2不修改了
		mHandler = handler;
	}
	
	public static void onEnterRoom() {
		mStartedTime = System.nanoTime()/1000;
	}
	
	public static void onExitRoom() {
		mStartedTime = 0;
	}
	
	public void setTalkHandle(long handle) {
		mNative = handle;
	}

	public void setCalcAudioLevel(boolean bCalc) {
		mNeedCalcAudioLevel = bCalc;
	}
	
	public void setCanPushData(boolean canPushData) {
		// The write lock waits for send callbacks holding the read lock to finish, but video
		// frames already posted to mHandler may still be delivered afterwards.
		mSendLock.writeLock().lock();
		this.canPushData = canPushData;
		mSendLock.writeLock().unlock();
	}
	
	public void onStartBefore() {
		
	}

	public void onStartOver() {
		
	}

	public void onStop() {

        // Rounds bytes up to KB, e.g. 1025 bytes gives 2048>>10 = 2.
        LogUtil.i(TAG,"mStreamVideoType = " + mStreamVideoType + " iLen = " + ((iLen+1023)>>10));
        LogUtil.i(TAG,"mStreamAudioType = " + mStreamAudioType + " iAudioLen = " + ((iAudioLen+1023)>>10));
	}

	/**
	 * Returns false if the recorder is not started, if no video format has been seen yet, or if
	 * the file cannot be opened; the audio track is optional.
	 */
	public boolean startLocalVideoRecord(final EZVideoRecorder recorder, String path) {
		if (!recorder.isStarted()) {
			return false;
		}
		try {
			mMuxerLock.writeLock().lock();
			LogUtil.e(TAG,path);
			mMuxer = new MediaMuxer(path, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
			if (mAudioMediaFormat != null) {
				mAudioTrack = mMuxer.addTrack(mAudioMediaFormat);
			}
			if (mVideoMediaFormat != null) {
				mVideoTrack = mMuxer.addTrack(mVideoMediaFormat);
			}

			// Setting the track index is what lets the encode callbacks start writing, and the
			// sync-frame request makes a key frame follow soon after start.
			if (mVideoTrack != -1) {
				mMuxer.start();
				recorder.requestSyncFrame();
			} else {
				// Without a video track nothing is recorded; audio writes stay off as well,
				// because they also require mVideoTrack.
				mMuxer.release();
				mMuxer = null;
				return false;
			}
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		} finally {
			mMuxerLock.writeLock().unlock();
		}
		return true;
	}
	
	public void stopLocalVideoRecord() {
		try {
			mMuxerLock.writeLock().lock();
			if (mMuxer != null) {
				// stop throws when no sample was written; the muxer is released all the same.
				try {
					mMuxer.stop();
				} catch (IllegalStateException e) {
					e.printStackTrace();
				}
				mMuxer.release();
				mMuxer = null;
			}
			// Resetting the indices under the write lock stops the encode callbacks from touching
			// the released muxer.
			mAudioTrack = -1;
			mVideoTrack = -1;
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			mMuxerLock.writeLock().unlock();
		}
	}
	
	/**
	 * The flag selects inputAudioData over inputData; mAudioLevel is refreshed by onAudioLevel and
	 * stays -1 until the first computation.
	 */
	private boolean mNeedCalcAudioLevel = false;
	private int mAudioLevel = -1;
	
	/**
	 * Builds a copy with a 7-byte ADTS header in front of the payload, e.g. info.size 200 gives a
	 * 207-byte array, and sends it with a millisecond pts. The muxer then receives the raw payload
	 * without the header.
	 */
	@Override
	public void onAudioEncode(ByteBuffer encodeData, MediaCodec.BufferInfo info) {
		mSendLock.readLock().lock();
		try {
			int adtsLen = 7;
			byte []dst = new byte[adtsLen + info.size];
			encodeData.position(info.offset);
			encodeData.limit(info.offset + info.size);				
			AudioEncoder.addADTStoPacket(dst, adtsLen + info.size);
			encodeData.get(dst, adtsLen, info.size);		
			if (canPushData && info.flags != MediaCodec.BUFFER_FLAG_CODEC_CONFIG) {
				// Frames stamped before room entry are dropped; e.g. a start of 5,000,000 µs and a
				// presentation time of 5,040,000 µs give a pts of 40 ms.
				if (info.presentationTimeUs > mStartedTime) {
					long pts = info.presentationTimeUs - mStartedTime;
					pts /= 1000;
					EZVideoTalkLogReportManager mgr = EZVideoTalkLogReportManager.getInstance();		
					if (mgr != null) {
						mgr.endPublish(mStreamAudioType);
					}												
					if (mNeedCalcAudioLevel) {
						NativeAPI.inputAudioData(mNative, dst, 0, adtsLen + info.size, mStreamAudioType, pts, mAudioLevel);
					} else {
				    	NativeAPI.inputData(mNative, dst, 0, adtsLen + info.size, mStreamAudioType, pts);
					}
				}
			}
		}
		finally {
			mSendLock.readLock().unlock();
		}
		
		try {
			mMuxerLock.readLock().lock();
			// Both tracks are required, so audio is only written into a file that also has video.
			if (mVideoTrack != -1 && mAudioTrack != -1 ) {
				// get() above moved the position to the limit, so it is reset before the muxer
				// reads the buffer.
				encodeData.position(info.offset);
				encodeData.limit(info.offset + info.size);
				mMuxer.writeSampleData(mAudioTrack, encodeData, info);
			}
		} finally {
			mMuxerLock.readLock().unlock();
		}
	}

	/**
	 * Sends first under the send lock, then writes the sample to the muxer; processVideoFrame
	 * consumed the buffer, hence the position reset.
	 */
	@Override
	public void onVideoEncode(ByteBuffer encodeData, MediaCodec.BufferInfo info, int rotate) {
		mSendLock.readLock().lock();
		try {
			processVideoFrame(encodeData, info, rotate);
		}
		finally {
			mSendLock.readLock().unlock();
		}
		
		try {
			mMuxerLock.readLock().lock();
			if (mVideoTrack != -1) {
				encodeData.position(info.offset);
				encodeData.limit(info.offset + info.size);
				mMuxer.writeSampleData(mVideoTrack, encodeData, info);
			}
		} finally {
			mMuxerLock.readLock().unlock();
		}
	}

	/**
	 * Stored only; it is used when a later startLocalVideoRecord adds tracks.
	 */
	@Override
	public void onAudioFormatChanged(MediaFormat format) {
		mAudioMediaFormat = format;
	}

	/**
	 * Stored for the next recording; a HEVC mime makes native calls use codec type 5, and any
	 * other mime, or none, uses 4.
	 */
	@Override
	public void onVideoFormatChanged(MediaFormat format) {
		mVideoMediaFormat = format;
		String mime = format.getString(MediaFormat.KEY_MIME);
		if (mime != null && mime.equalsIgnoreCase("video/hevc")) {
			mCodecType = 5;
		}
		else {
			mCodecType = 4;
		}
        LogUtil.i(TAG,"onVideoFormatChanged mime = " + mime + ",mCodecType = " + mCodecType);
	}
	
	/**
	 * Raw PCM carries no presentation time, so pts is taken from the clock: (now in µs minus
	 * mStartedTime) / 1000. The running total is logged every 50 packets.
	 */
	@Override
	public void onAudioPCM(final byte []data, final int len) {
		mSendLock.readLock().lock();
		if (canPushData) {

            EZVideoTalkLogReportManager mgr = EZVideoTalkLogReportManager.getInstance();
            if (mgr != null) {
                mgr.endPublish(mStreamAudioType);
            }

			iAudioLen += len;
            audioPackets++;
            if (audioPackets%50 == 0) {
                LogUtil.i(TAG,"send AudioFrame totalLen " + ((iAudioLen+1023)>>10));
            }

			long pts = (System.nanoTime() / 1000 - mStartedTime) / 1000;
			if (mNeedCalcAudioLevel) {
				NativeAPI.inputAudioData(mNative, data, 0, len, mStreamAudioType, pts, mAudioLevel);
			} else {
				NativeAPI.inputData(mNative, data, 0, len, mStreamAudioType, pts);
			}

		}
		mSendLock.readLock().unlock();
	}
	
	/**
	 * Computed only when enabled; the result is attached to later audio sends rather than
	 * returned.
	 */
	@Override
	public void onAudioLevel(final byte[] data, final int len) {
		if (mNeedCalcAudioLevel) {
			mAudioLevel = NativeAPI.getAudioLevel(mNative, data, len);
		}
	}
	
	@Override
	public void onVideoYUV(byte[] data, int width, int height, int rotation, boolean sceneRotate) {
		mSendLock.readLock().lock();
		LogUtil.i(TAG, "onVideoYUV w = " + width + ",h = " + height + ",rotate = " + rotation + ",filp = " + sceneRotate);
		mSendLock.readLock().unlock();
	}

	/**
	 * Pts of the previous non-config video frame, used to nudge duplicate timestamps.
	 */
	private long lastPts = 0;

	
    /**
     * Copies the frame and computes its millisecond pts, then handles three cases. A config buffer
     * is stored. A frame flagged as a key frame is sent with the config in front. Any other frame
     * is scanned for its first non-SEI start code: an IDR slice there gets the config in front,
     * otherwise the frame goes unchanged.
     */
    private void processVideoFrame(ByteBuffer encodeData, MediaCodec.BufferInfo info, final int rotate) {

        final int len = info.size;
        if (len <= 0) {
            return;
        }
        long pts = 0;
        // A zero presentation time yields pts 0 instead of a negative offset.
        if (info.presentationTimeUs != 0) {

            pts = (info.presentationTimeUs - mStartedTime) / 1000;
        }
        // keep timestamps of consecutive frames distinct
        if (info.flags != MediaCodec.BUFFER_FLAG_CODEC_CONFIG && pts == lastPts) {
            // E.g. a previous frame at 33 ms and this one at 33 ms gives 34; a following frame at
            // 34 then becomes 35.
            LogUtil.i(TAG,"processVideoFrame pts = " + pts + " lastPts = " + lastPts);
            pts++;

        }
		// Config buffers do not update lastPts, so they never affect the duplicate check.
		if (info.flags != MediaCodec.BUFFER_FLAG_CODEC_CONFIG) {
            lastPts = pts;
		}

        // A copy is needed because the bytes are used on the handler thread after this callback
        // returns.
        byte []data = new byte[len];
		encodeData.position(info.offset);
		encodeData.limit(info.offset + info.size);
		encodeData.get(data, 0, info.size);

		byte []sendData;
        final long finalPts = pts;

		if (info.flags == MediaCodec.BUFFER_FLAG_CODEC_CONFIG) {
			// Replaced by each new config buffer; until the first one comes it is empty, and key
			// frames go without it.
			mSPSPPS = data;
		} else if (info.flags == MediaCodec.BUFFER_FLAG_KEY_FRAME) {

			// Counted before the canPushData check, so the statistics include frames that were not
			// sent.
			iLen += (mSPSPPS.length + data.length);

        	if (!canPushData) {
        		return;
			}

			// E.g. a 30-byte config and a 5000-byte frame give 5030 bytes, config first.
			sendData = new byte[mSPSPPS.length + data.length];
			System.arraycopy(mSPSPPS, 0, sendData, 0, mSPSPPS.length);
			System.arraycopy(data, 0, sendData, mSPSPPS.length, data.length);

            final byte []fullData = sendData;

            mHandler.post(new Runnable() {
				@Override
				public void run() {
                    LogUtil.i(TAG,"send I Frame videoType = " + mStreamVideoType + " len = " + fullData.length);

					EZVideoTalkLogReportManager mgr = EZVideoTalkLogReportManager.getInstance();
					if (mgr != null) {
						mgr.endPublish(mStreamVideoType);
					}

					NativeAPI.inputVideoData(mNative, fullData, 0, fullData.length, mStreamVideoType, finalPts, rotate, mCodecType);
				}
			});
		} else {
        	int type = 0;
        	// Type is the low 5 bits of the byte after the 4-byte start code, which is the H.264
        	// NAL unit type.
        	int pos = findNextNalPos(data, 0);
        	if (pos >= 0) {
        		type = data[pos + 4] & 0x1f;
			}


            iLen += (mSPSPPS.length + data.length - pos);


            if (!canPushData) {
                return;
            }

        	// Type 5 is an H.264 IDR slice. Bytes before pos are dropped, e.g. with pos 20, a
        	// 3000-byte frame and a 30-byte config, 3010 bytes are sent.
        	if (type == 5 && mSPSPPS.length > 0) {
	        	sendData = new byte[mSPSPPS.length + data.length - pos];
	    		
	        	System.arraycopy(mSPSPPS, 0, sendData, 0, mSPSPPS.length);
	    	    System.arraycopy(data, pos, sendData, mSPSPPS.length, data.length - pos);
	    	    
	    	    final byte []fullData = sendData;
                mHandler.post(new Runnable() {
					@Override
					public void run() {
						LogUtil.i(TAG,"send I Frame videoType = " + mStreamVideoType + " len = " + fullData.length);

                        EZVideoTalkLogReportManager mgr = EZVideoTalkLogReportManager.getInstance();
                        if (mgr != null) {
                            mgr.endPublish(mStreamVideoType);
                        }


						NativeAPI.inputVideoData(mNative, fullData, 0, fullData.length, mStreamVideoType, finalPts, rotate, mCodecType);
					}
				});
        	} else {
                // Non-IDR frames, and IDR frames seen before any config, are sent unchanged,
                // including leading SEI units.
                final byte []fullData = data;

                mHandler.post(new Runnable() {
					@Override
					public void run() {
						NativeAPI.inputVideoData(mNative, fullData, 0, fullData.length, mStreamVideoType, finalPts, rotate, mCodecType);
					}
				});
        	}
		}
	}

    /**
     * Returns the index of the first 4-byte start code 00 00 00 01 at or after index whose NAL
     * type is not 6 (SEI), or -1; 3-byte start codes are not recognised.
     */
    private int findNextNalPos(byte[] all, int index) {
   	    for (int i=index; i < all.length - 3;i++) {
   		    if ( all[i]==0 && all[i+1] == 0 && all[i+2]==0 && all[i+3]==1) {
                if ((all[i+4] & 0x1f) == 6) {
	       			//sei 不关键帧，
	       			continue;
	       		}                    
   				return i;
   			}
   		}
   		return -1;
   	}

    private long mFrameCount = 0;
    private long mLastTime = 0;
    private long mMaxInterval = 0;
    private long mTotalInterval = 0;
}
