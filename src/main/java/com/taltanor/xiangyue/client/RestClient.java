/*
 * Sends GET, POST and DELETE requests to paths under baseUrl through one shared asynchronous
 * client, and turns each outcome into exactly one RestCallback call. Addresses are built by plain
 * concatenation with baseUrl, so paths are given without a leading slash.
 */
package com.taltanor.xiangyue.client;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.taltanor.xiangyue.client.models.XYError;

import org.json.JSONObject;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.entity.ContentType;
import cz.msebera.android.httpclient.entity.StringEntity;

/** REST client; answers arrive on the calling thread's Looper. */
public class RestClient {
	/** The server's base address, ending in "/". */
	public static String baseUrl = "http://localhost:8080/";

	/**
	 * Shared by all calls. baseUrl is read at each call, so changing it affects only requests
	 * started afterwards.
	 */
	private static final AsyncHttpClient client = new AsyncHttpClient();

	public static void get(String path, RequestParams params, RestCallback callback) {
		client.get(baseUrl + path, params, handler(callback));
	}

	/** POST of a JSON body. */
	public static void post(String path, JSONObject body, RestCallback callback) {
		client.post(null, baseUrl + path, new StringEntity(body.toString(), ContentType.APPLICATION_JSON),
				"application/json; charset=utf-8", handler(callback));
	}

	/** POST of parameters, multipart when they hold a stream. */
	public static void post(String path, RequestParams params, RestCallback callback) {
		client.post(baseUrl + path, params, handler(callback));
	}

	public static void delete(String path, RestCallback callback) {
		client.delete(baseUrl + path, handler(callback));
	}

	/**
	 * On success the callback gets the body and a null error. On failure it gets a null body and
	 * an XYError holding the status and the server's text, or the throwable's text when no body
	 * came back.
	 */
	private static TextHttpResponseHandler handler(final RestCallback callback) {
		return new TextHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, String responseString) {
				callback.onGetResult(responseString, null);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				callback.onGetResult(null, new XYError(statusCode,
						responseString != null ? responseString : String.valueOf(throwable)));
			}
		};
	}
}
