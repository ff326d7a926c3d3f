package com.jalvaren.util.http;

/**
 * Defines generic exception for all http related errors.
 */
public class HttpException extends Exception {

	/**
	 * A fixed serial id keeps the serialized form stable if the class changes.
	 */
	private static final long serialVersionUID = -4980146036852160141L;

	public HttpException() {
		super();
	}

	public HttpException(String msg) {
		super(msg);
	}

}
