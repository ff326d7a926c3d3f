/*
 * Sends HTTP requests and wraps each answer's connection and body in UrlConnectionResponseImpl.
 * doGet and doPost build the URL or body, then open and execute do the shared work in that order.
 * open refuses to start without a connected network and sets both timeouts. execute writes any
 * body and reads the answer fully. A socket timeout surfaces as ConnectionTimeoutException; other
 * I/O errors pass through.
 */
package com.jalvaren.util.http;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;

import org.apache.commons.io.IOUtils;

/**
 * Sends requests over HttpURLConnection: GET with the parameters in the query string, POST with a
 * form body, or a multipart body when file parts are given. The body of every answer is read,
 * error statuses included.
 */
public class HttpUtil {

	private static final int DEFAULT_CONNECT_TIMEOUT = 20000;
	private static final int DEFAULT_READ_TIMEOUT = 20000;
	private static final String CHARSET = "UTF-8";
	private static final String CRLF = "\r\n";

	public static UrlConnectionResponseImpl doGet(String url, List<KeyValuePair> params, Context context)
			throws IOException, NoNetworkConnectionException, ConnectionTimeoutException {
		String query = encode(params);
		if (query.length() > 0) {
			url = url + (url.contains("?") ? "&" : "?") + query;
		}
		return execute(open(url, DEFAULT_CONNECT_TIMEOUT, DEFAULT_READ_TIMEOUT, context), null);
	}

	public static UrlConnectionResponseImpl doPost(String url, List<KeyValuePair> params, List<FilePart> fileParts,
			int connectTimeout, int readTimeout, Context context)
			throws IOException, NoNetworkConnectionException, ConnectionTimeoutException {
		HttpURLConnection connection = open(url, connectTimeout, readTimeout, context);
		byte[] body;
		// Without file parts the body is the same key=value&key=value text that doGet puts in the
		// query.
		if (fileParts == null || fileParts.isEmpty()) {
			connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=" + CHARSET);
			body = encode(params).getBytes(CHARSET);
		} else {
			// The header and every delimiter that multipart writes must use this same string, so
			// it is built once and passed down.
			String boundary = "jalvaren" + System.currentTimeMillis();
			connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
			body = multipart(params, fileParts, boundary);
		}
		return execute(connection, body);
	}

	private static HttpURLConnection open(String url, int connectTimeout, int readTimeout, Context context)
			throws IOException, NoNetworkConnectionException {
		ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo network = connectivity == null ? null : connectivity.getActiveNetworkInfo();
		// The check comes before any socket is opened, so with no connected network the caller
		// gets NoNetworkConnectionException instead of an I/O error from the connection.
		if (network == null || !network.isConnected()) {
			throw new NoNetworkConnectionException();
		}
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		connection.setConnectTimeout(connectTimeout);
		connection.setReadTimeout(readTimeout);
		return connection;
	}

	private static UrlConnectionResponseImpl execute(HttpURLConnection connection, byte[] body)
			throws IOException, ConnectionTimeoutException {
		InputStream in = null;
		try {
			if (body != null) {
				connection.setDoOutput(true);
				// Fixed-length mode sends the known byte count as Content-Length; with no request
				// method set, writing a body makes HttpURLConnection send a POST.
				connection.setFixedLengthStreamingMode(body.length);
				OutputStream out = connection.getOutputStream();
				out.write(body);
				out.close();
			}
			in = connection.getResponseCode() >= 400 ? connection.getErrorStream() : connection.getInputStream();
			// Statuses of 400 and up are read from the error stream so their body still reaches
			// the caller; a missing stream gives an empty body rather than an error.
			return new UrlConnectionResponseImpl(connection, in == null ? new byte[0] : IOUtils.toByteArray(in));
		} catch (SocketTimeoutException e) {
			// Only timeouts are converted; every other IOException reaches the caller unchanged.
			throw new ConnectionTimeoutException(e);
		} finally {
			// Runs on every path, timeouts included; closeQuietly does nothing with a null stream.
			IOUtils.closeQuietly(in);
		}
	}

	/**
	 * Each key and value is form-encoded as UTF-8, so [(q, "a b"), (x, "1&2")] gives
	 * q=a+b&x=1%262.
	 */
	private static String encode(List<KeyValuePair> params) throws IOException {
		StringBuilder result = new StringBuilder();
		for (KeyValuePair param : params) {
			if (result.length() > 0) {
				result.append('&');
			}
			result.append(URLEncoder.encode(param.getKey(), CHARSET)).append('=')
					.append(URLEncoder.encode(param.getValue(), CHARSET));
		}
		return result.toString();
	}

	/**
	 * All text parts come first, then each file as a part carrying its file name and a generic
	 * binary type; every part opens with --boundary, and the body ends with --boundary--.
	 */
	private static byte[] multipart(List<KeyValuePair> params, List<FilePart> fileParts, String boundary)
			throws IOException {
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		for (KeyValuePair param : params) {
			body.write(("--" + boundary + CRLF + "Content-Disposition: form-data; name=\"" + param.getKey() + "\""
					+ CRLF + CRLF + param.getValue() + CRLF).getBytes(CHARSET));
		}
		for (FilePart part : fileParts) {
			body.write(("--" + boundary + CRLF + "Content-Disposition: form-data; name=\"" + part.getName()
					+ "\"; filename=\"" + part.getFile().getName() + "\"" + CRLF
					+ "Content-Type: application/octet-stream" + CRLF + CRLF).getBytes(CHARSET));
			// The file is copied into the in-memory body and closed even if the copy fails, so the
			// whole upload is held in memory before it is sent.
			InputStream file = new FileInputStream(part.getFile());
			try {
				IOUtils.copy(file, body);
			} finally {
				file.close();
			}
			body.write(CRLF.getBytes(CHARSET));
		}
		body.write(("--" + boundary + "--" + CRLF).getBytes(CHARSET));
		return body.toByteArray();
	}

}
