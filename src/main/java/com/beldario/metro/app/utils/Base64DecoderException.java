/*
 * A checked exception that carries only a message, for Base64.decode's failures.
 */
package com.beldario.metro.app.utils;

/** Thrown when the text given to Base64.decode is not valid Base64. */
public class Base64DecoderException extends Exception {
	public Base64DecoderException(String message) {
		super(message);
	}
}
