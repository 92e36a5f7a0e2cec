/*
 * Holds shared constants in nested static classes: charset and date format, return codes, level,
 * type, kind, mode and state codes, and message codes, with no logic of their own.
 */
package com.mividor.paybox.model.device;

public class Constants {
	/**
	 * 编码与日期格式相关常量。
	 */
	public static class EncodingAndFormat {
		public static final String CHARSET_UTF8 = "utf-8";
		/**
		 * Gives a 14-digit timestamp with no separators, unlike the dashed pattern that
		 * DeviceController.getCurrentTime builds inline.
		 */
		public static final String DATE_PATTERN = "yyyyMMddHHmmss";
	}

	public static class ReturnCodes {
		/**
		 * 调用失败
		 */
		public static final int FAILURE = 1;
		public static final int SUCCESS = 0;
	}

	public static class LevelCodes {
		public static final int LEVEL_A = 0;
		public static final int LEVEL_B = 1;
		public static final int LEVEL_C = 2;
		public static final int LEVEL_D = 3;
	}

	public static class TypeCodes {
		public static final int TYPE_A = 3;
	}

	public static class KindCodes {
		public static final int KIND_A = 2;

	}

	/**
	 * 模式代码。
	 */
	public static class ModeCodes {
		public static final int MODE_A = 1;
	}

	public static class StateCodes {
		public static final int STATE_A = 4;
		public static final int STATE_B = 5;
	}

	public static class MessageCodes {
		/**
		 * The five values share the 0x00FF9F prefix and differ only in the last byte, running 0x11
		 * to 0x15 in order.
		 */
		public static final int MSG_A = 0x00FF9F11;
		public static final int MSG_B = 0x00FF9F12;
		public static final int MSG_C = 0x00FF9F13;
		public static final int MSG_D = 0x00FF9F14;
		public static final int MSG_E = 0x00FF9F15;
	}
}
