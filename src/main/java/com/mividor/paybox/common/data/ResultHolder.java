/*
 * Pairs a request's parameter map with the parsed response and a header holding a code and a
 * message. The request and header objects are created with the holder and never replaced, so
 * callers fill params and set code and message on the returned objects. Only the response is set
 * from outside.
 */
package com.mividor.paybox.common.data;

import com.mividor.paybox.model.util.ResponseModel;

import java.util.HashMap;
import java.util.Map;

/**
 * What a FormPoster request sent (its params) and what came back (the parsed response and its code
 * and message).
 */
public class ResultHolder {

	private Request request = new Request();
	private Header header = new Header();
	private ResponseModel response;

	public Request getRequest() {
		return request;
	}

	public Header getHeader() {
		return header;
	}

	public void setResponse(ResponseModel response) {
		this.response = response;
	}

	public static class Request {

		private Map<String, String> params = new HashMap<String, String>();

		public Map<String, String> getParams() {
			return params;
		}
	}

	public static class Header {

		private String code;
		private String message;

		public void setCode(String code) {
			this.code = code;
		}

		/**
		 * The answer's errCode ("eUser0001" and the like).
		 */
		public String getCode() {
			return code;
		}

		public void setMessage(String message) {
			this.message = message;
		}

		/**
		 * Success is an answer without an error code.
		 */
		public boolean isSuccess() {
			// Example: a null or "" code counts as success, while "eUser0001" does not. The
			// message never affects the outcome.
			return code == null || code.length() == 0;
		}
	}
}
