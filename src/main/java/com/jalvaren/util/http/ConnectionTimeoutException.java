/*
 * Checked exception for a timed-out connection; its four constructors pass message and cause
 * straight to Exception.
 */
package com.jalvaren.util.http;

public class ConnectionTimeoutException extends Exception {

	public ConnectionTimeoutException() {
		super();
	}

	public ConnectionTimeoutException(String detailMessage) {
		super(detailMessage);
	}

	public ConnectionTimeoutException(String detailMessage, Throwable throwable) {
		super(detailMessage, throwable);
	}

	public ConnectionTimeoutException(Throwable throwable) {
		super(throwable);
	}

}
