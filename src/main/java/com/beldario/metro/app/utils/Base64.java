/*
 * Decodes with the platform's DEFAULT flags and turns its IllegalArgumentException into the
 * checked Base64DecoderException, keeping the message.
 */
package com.beldario.metro.app.utils;

/** Base64 decoding on the platform's decoder, with bad input reported as Base64DecoderException. */
public class Base64 {
	public static byte[] decode(String s) throws Base64DecoderException {
		try {
			return android.util.Base64.decode(s, android.util.Base64.DEFAULT);
		} catch (IllegalArgumentException e) {
			throw new Base64DecoderException(e.getMessage());
		}
	}
}
