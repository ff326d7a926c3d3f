/*
 * Read-only view of a completed HTTP exchange: status, request URL, body stream and headers;
 * RestClient reads the status and then the body.
 */
package com.jalvaren.util.http;

import java.io.IOException;
import java.io.InputStream;

public interface HttpResponse {

	public int getStatusCode() throws IOException;

	public String getRequestUrl();

	/**
	 * Returns the http response input stream.
	 */
	public InputStream getResponseStream() throws IllegalStateException, IOException;

	public String[] getHeaders(String name);

	public String getHeader(String key);

	public String getContentType();

}
