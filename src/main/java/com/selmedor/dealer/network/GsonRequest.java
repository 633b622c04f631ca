package com.selmedor.dealer.network;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.selmedor.dealer.util.Microlog;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.io.UnsupportedEncodingException;

/**
 * 
 * Volley adapter for JSON requests that will be parsed into Java objects by
 * Gson.
 * 
 */
public class GsonRequest<T> extends Request<T> {

	/**
	 * Timeout in milliseconds for each attempt, so 20000 means 20 seconds.
	 */
	public final static int SOCKET_TIME_OUT = 20000;

	private final Gson mGson;
	private final Class<T> mClazz;
	private final Response.Listener<T> mListener;

	private void setRetryPolicy() {

		// One retry with a backoff multiplier of 1.0, so the retry also gets 20 seconds. Worst
		// case is about 40 seconds before the error listener fires.
		setRetryPolicy(new DefaultRetryPolicy(
				SOCKET_TIME_OUT, 1, 1.0F));
	}

	/**
	 * Make a request of the given method and return a parsed object from JSON.
	 * 
	 * @param url
	 *            URL of the request to make
	 * @param clazz
	 *            Relevant class object, for Gson's reflection
	 * @param listener
	 *            success listener
	 */
	public GsonRequest(int method, String url, Class<T> clazz,
			Response.Listener<T> listener, Response.ErrorListener errorListener) {
		super(method, url, errorListener);
		mClazz = clazz;
		mListener = listener;
		mGson = new Gson();

		setRetryPolicy();
	}

	/**
	 * This constructor does not call setRetryPolicy, so Volley's default retry policy applies
	 * instead of the 20-second one.
	 */
	public GsonRequest(int method, String url, Class<T> clazz,
			Response.Listener<T> listener, Response.ErrorListener errorListener, Gson gson) {
		super(method, url, errorListener);
		mClazz = clazz;
		mListener = listener;
		mGson = gson;
	}

	@Override
	protected void deliverResponse(T response) {
		mListener.onResponse(response);
	}

	@Override
	protected Response<T> parseNetworkResponse(NetworkResponse response) {
		try {
			// The body is always decoded as UTF-8, whatever charset the response headers declare.
			String json = new String(response.data, "UTF-8");
			Microlog.debug("json=" + json);
			// Cache metadata comes from the response headers, so Volley's cache follows the
			// server's caching rules.
			return Response.success(mGson.fromJson(json, mClazz),
					HttpHeaderParser.parseCacheHeaders(response));
		} catch (UnsupportedEncodingException e) {
			// Both failure kinds become a ParseError, which Volley passes to the error listener
			// instead of the success listener.
			return Response.error(new ParseError(e));
		} catch (JsonSyntaxException e) {
			return Response.error(new ParseError(e));
		}

	}

}
