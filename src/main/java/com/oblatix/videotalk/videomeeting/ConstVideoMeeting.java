/*
 * Collects the video-meeting constants, mostly enums that wrap the integer codes used to talk to
 * the native layer. Each enum keeps its code and gives it back through getValue. MoveRoomReason
 * and NetQuality also keep a description and offer make, which turns an incoming code back into a
 * constant and falls back to a default for codes it does not list. AuthType instead holds plain
 * byte constants.
 */
package com.oblatix.videotalk.videomeeting;

public class ConstVideoMeeting {

	/**
	 * 通道的状态
	 */
	public enum StreamState {
		BAV_STREAM_INVALID(0x0),       //无效状态
		BAV_SUB_STREAM_BIG_VIDEO(0x1), //大流
		BAV_SUB_STREAM_AUDIO(0x2),	   //音频
		BAV_SUB_STREAM_MIN_VIDEO(0x4), //小流
		/**
		 * 0x5 is BIG_VIDEO 0x1 combined with MIN_VIDEO 0x4 (0x1 | 0x4), so this value carries both
		 * video bits.
		 */
		BAV_SUB_STREAM_BOTH_VIDEO(0x5), //大小流
		BAV_SUB_STREAM_SHARE_VEDIO(0x8); //共享源
		private int value;
		StreamState(int value) {
			this.value = value;
		}
		public int getValue() {
			return value;
		}
    }

	/**
	 * Interface fields are implicitly public static final. These are byte constants, not enum
	 * values.
	 */
	public interface AuthType {
		byte BAV_AUTH_ROOM_PWD = 22;
		byte BAV_AUTH_ERTC_TOKEN = 23;
	}

	//日志等级
	public enum BavLogLevel {
		BAV_LOG_LEVEL_OFF(0x0),
		BAV_LOG_LEVEL_ERROR(0x1),
		BAV_LOG_LEVEL_WARN(0x2),
		BAV_LOG_LEVEL_INFO(0x3),
		BAV_LOG_LEVEL_DEBUG(0x4),
		BAV_LOG_LEVEL_TRACE(0x5);
		private int value;
		BavLogLevel(int value) {
			this.value = value;
		}
		public int getValue() {
			return value;
		}
	}

	/*设置画面填充类型*/
	public enum ScaleType{
		PLAYM4_ENUM_SCALE_FILL(0,"全窗口填充"),
		PLAYM4_ENUM_SCALE_FIT(1,"窗口自适应"),
		PLAYM4_ENUM_SCALE_CENTER_CROP(2,"自适应裁剪");

		private int value;
		/**
		 * Stored, but this enum has no getter for it, unlike MoveRoomReason and NetQuality.
		 */
		private String desc;
		ScaleType(int value, String desc){
			this.value = value;
			this.desc =  desc;
		}

		public int getValue(){
			return value;
		}
	}

	public enum MoveRoomReason {
		BAV_MOVE_OUT_REPEAT_JOIN(0x0, "在其它地方加入"),
		BAV_MOVE_OUT_ADMIN(0x1,"被管理员剔出"),
		BAV_MOVE_OUT_ROOM_DISSOLVED(0x2,"房间解散");

		private int value;
		private String desc;
		MoveRoomReason(int value, String desc){
			this.value = value;
			this.desc =  desc;
		}
		public int getValue(){
			return value;
		}

		public String getDesc() {return desc;}

		/**
		 * Only 1 and 2 are matched, and every other code falls to the default. For example,
		 * make(7) returns BAV_MOVE_OUT_REPEAT_JOIN, the same as make(0), so an unknown code cannot
		 * be told apart from a repeat join.
		 */
		public static MoveRoomReason make(int value) {
			switch (value) {
				case 0x1: return BAV_MOVE_OUT_ADMIN;
				case 0x2: return BAV_MOVE_OUT_ROOM_DISSOLVED;
				default: return BAV_MOVE_OUT_REPEAT_JOIN;
			}
		}
	}

	public enum NetQuality {
		BAV_NETWORK_QUALITY_UNKNOWN(0, "网络状态未知"),
		BAV_NETWORK_QUALITY_EXCELLENT(1, "当前网络非常好"),
		BAV_NETWORK_QUALITY_GOOD(2, "网络好"),
		BAV_NETWORK_QUALITY_POOR(3, "网络一般"),
		BAV_NETWORK_QUALITY_BAD(4, "网络差"),
		BAV_NETWORK_QUALITY_VBAD(5, "网络非常差"),
		BAV_NETWORK_QUALITY_UNAVAILABLE(6, "网络不满足"),
		;
		private int value;
		private String desc;
		NetQuality(int value, String desc){
			this.value = value;
			this.desc =  desc;
		}
		public int getValue(){
			return value;
		}

		public String getDesc() {return desc;}

		/**
		 * The switch lists codes 1 to 6 by hand, so a new constant also needs a new case here.
		 * Code 0 and any unlisted code, such as 7 or -1, return BAV_NETWORK_QUALITY_UNKNOWN.
		 */
		public static NetQuality make(int value) {
			switch (value) {
				case 0x1: return BAV_NETWORK_QUALITY_EXCELLENT;
				case 0x2: return BAV_NETWORK_QUALITY_GOOD;
				case 0x3: return BAV_NETWORK_QUALITY_POOR;
				case 0x4: return BAV_NETWORK_QUALITY_BAD;
				case 0x5: return BAV_NETWORK_QUALITY_VBAD;
				case 0x6: return BAV_NETWORK_QUALITY_UNAVAILABLE;
				default: return BAV_NETWORK_QUALITY_UNKNOWN;
			}
		}
	}

}
