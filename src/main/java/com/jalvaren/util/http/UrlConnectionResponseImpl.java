/*
 * HttpResponse backed by an HttpURLConnection for status and URL and by an already-read byte array
 * for the body; header queries return empty results.
 */
package com.jalvaren.util.http;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;

public class UrlConnectionResponseImpl implements HttpResponse {

	private HttpURLConnection urlConnection;
	private byte[] response;

	public UrlConnectionResponseImpl(HttpURLConnection urlConnection, byte[] response) {
		this.urlConnection = urlConnection;
		this.response = response;
	}

	@Override
	public int getStatusCode() throws IOException {
		return urlConnection.getResponseCode();
	}

	@Override
	public String getRequestUrl() {
		return urlConnection.getURL().toString();
	}

	@Override
	public InputStream getResponseStream() {
		// A fresh stream over the stored bytes is returned each call, so the body can be read more
		// than once from the start.
		return new ByteArrayInputStream(response);
	}

	@Override
	public String[] getHeaders(String name) {
		// Header lookups always return an empty array or null, whatever name is asked for.
		return new String[0];
	}

	@Override
	public String getHeader(String key) {
		return null;
	}

	@Override
	public String getContentType() {
		return null;
	}

}
