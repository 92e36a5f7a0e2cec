package com.mividor.paybox.model;

import java.util.HashMap;

/**
 * EventBus events. HostHelper posts SuccessEvent; the screens post DataEvent after a trade so the
 * account lists reload.
 */
public class Events {

	/** A reply with succeed "true": tag is the requester's, data holds "response" = the body. */
	public static class SuccessEvent {
		public final String tag;
		public final HashMap<String, Object> data;

		public SuccessEvent(String tag, HashMap<String, Object> data) {
			this.tag = tag;
			this.data = data;
		}
	}

	public static class FailureEvent {
	}

	public static class FinishEvent {
	}

	public static class DataEvent {
		public final Object data;

		public DataEvent(Object data) {
			this.data = data;
		}
	}

	public static class TokenEvent {
		public String token;
	}
}
