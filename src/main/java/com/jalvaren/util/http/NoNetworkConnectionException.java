package com.jalvaren.util.http;

/**
 * Checked exception carrying no message; only the default constructor exists.
 */
public class NoNetworkConnectionException extends Exception {

	private static final long serialVersionUID = -4182381593136808541L;

}
