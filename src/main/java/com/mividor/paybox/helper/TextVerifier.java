/*
 * Both methods return null for any input.
 */
package com.mividor.paybox.helper;

public class TextVerifier {

	public Boolean tryParse(String text) {
		return null;
	}

	public Boolean tryCheck(String resourceCode) {
		return null;
	}

}
