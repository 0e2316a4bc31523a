/*
 * Small HTTP client over HttpURLConnection. Each public method opens a connection with 30-second
 * connect and read timeouts and writes an optional body (a URL-encoded form or one multipart file
 * part). It then hands the connection to copy, which checks for HTTP 200, streams the response
 * into a target, reports percentage progress and always disconnects. Text responses are collected
 * in memory and decoded as UTF-8.
 */
package com.fenbenix.cgt.util;

import com.fenbenix.cgt.request.DownLoadingProgress;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * HTTP请求工具：表单提交、文件上传、文件下载
 */
public class HttpRequestTools {

	private static final int TIMEOUT = 30000;
	/**
	 * Multipart separator; the body framing below prefixes it with "--" and ends the body with a
	 * trailing "--".
	 */
	private static final String BOUNDARY = "----cgtFormBoundary";

	private static HttpURLConnection open(String url, String method) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(TIMEOUT);
		conn.setReadTimeout(TIMEOUT);
		conn.setRequestMethod(method);
		return conn;
	}

	/**
	 * 以POST方式提交表单数据，返回服务器应答的文本
	 * 
	 * @param postString
	 *            已编码的表单参数，可为null
	 * @param progress
	 *            接收进度回调，可为null
	 */
	public static String postReturnString(String url, String postString,
			DownLoadingProgress progress, int handlerStatus) throws IOException {
		HttpURLConnection conn = open(url, "POST");
		try {
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			OutputStream out = conn.getOutputStream();
			try {
				if (postString != null) {
					out.write(postString.getBytes("utf-8"));
				}
			} finally {
				out.close();
			}
		} catch (IOException e) {
			// Writing failed before copy could take over, so the connection is closed here; after
			// a successful write, copy owns the disconnect.
			conn.disconnect();
			throw e;
		}
		return readString(conn, progress, handlerStatus);
	}

	/**
	 * 以multipart/form-data方式上传文件数据，返回服务器应答的文本
	 */
	public static String postBytesReturnString(String url, String fileName,
			byte[] data, DownLoadingProgress progress, int handlerStatus) throws IOException {
		HttpURLConnection conn = open(url, "POST");
		try {
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + BOUNDARY);
			OutputStream out = conn.getOutputStream();
			try {
				// Builds a single form field named "file" that carries the raw bytes as
				// application/octet-stream.
				out.write(("--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"file\"; filename=\""
						+ fileName + "\"\r\nContent-Type: application/octet-stream\r\n\r\n").getBytes("utf-8"));
				out.write(data);
				out.write(("\r\n--" + BOUNDARY + "--\r\n").getBytes("utf-8"));
			} finally {
				out.close();
			}
		} catch (IOException e) {
			conn.disconnect();
			throw e;
		}
		return readString(conn, progress, handlerStatus);
	}

	/**
	 * 以GET方式下载数据到输出流
	 */
	public static void get(String url, OutputStream out,
			DownLoadingProgress progress, int handlerStatus) throws IOException {
		HttpURLConnection conn = open(url, "GET");
		// copy disconnects but does not close out, so the caller still owns the output stream.
		copy(conn, out, progress, handlerStatus);
	}

	private static String readString(HttpURLConnection conn,
			DownLoadingProgress progress, int handlerStatus) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		copy(conn, bytes, progress, handlerStatus);
		return bytes.toString("utf-8");
	}

	private static void copy(HttpURLConnection conn, OutputStream out,
			DownLoadingProgress progress, int handlerStatus) throws IOException {
		try {
			// Any status other than 200, including 201 or 204, becomes an IOException carrying the
			// code.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				throw new IOException("HTTP " + conn.getResponseCode());
			}
			// This is -1 when the server sends no length, and progress is then never reported.
			int length = conn.getContentLength();
			InputStream in = conn.getInputStream();
			byte[] buffer = new byte[8192];
			int total = 0;
			int read;
			while ((read = in.read(buffer)) != -1) {
				out.write(buffer, 0, read);
				total += read;
				if (progress != null && length > 0) {
					// The long cast keeps total * 100 from overflowing for bodies over about 21
					// MB; e.g. 4096 of 8192 bytes reports 50.
					progress.onProgressUpdate((int) ((long) total * 100 / length), handlerStatus);
				}
			}
			in.close();
		} finally {
			conn.disconnect();
		}
	}
}
