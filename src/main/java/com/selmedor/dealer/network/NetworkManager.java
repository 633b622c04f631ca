/*
 * Gives the app one shared entry point for two server calls: an app-data fetch queued on the
 * shared Volley queue and parsed by Gson into AppData, and an image upload run on its own
 * RequestThread whose result comes back through OnDataListener. The singleton holds no per-request
 * state, and USER_AGENT stays null here, so RequestThread falls back to its built-in agent string.
 */
package com.selmedor.dealer.network;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.selmedor.dealer.data.AppData;
import com.selmedor.dealer.util.Microlog;
import com.selmedor.dealer.web.UrlConst;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class NetworkManager {

	private static NetworkManager mInstance;
	private String USER_AGENT = null;

	public final static int REQUEST_IMAGE_UPLOAD = 9;

	/**
	 * Created on the first call and reused by every later call.
	 */
	public static NetworkManager getInstance() {
		if (mInstance == null) {
			mInstance = new NetworkManager();
		}

		return mInstance;
	}

	public void requestAppData(Context context,
			Response.Listener<AppData> responseListener,
			Response.ErrorListener errorListener) {
		RequestQueue queue = VolleyHelper.getRequestQueue(context);
		GsonRequest<AppData> gsonRequest = new GsonRequest<AppData>(
				Request.Method.GET, UrlConst.URL_APP_DATA, AppData.class, responseListener, errorListener);

		// Tagging with the context lets callers drop pending requests for that context through the
		// queue's cancelAll.
		gsonRequest.setTag(context);
		queue.add(gsonRequest);
		
		Microlog.debug("url="+UrlConst.URL_APP_DATA);
	}
	
	
	
	
	
	/**
	 * 
	 * 서버에 이미지 업로드를 요청한다.
	 * 
	 * @param listener
	 * @param reqParams
	 * @param fileList
	 */
	public void requestImageUpload(OnDataListener listener,
			ArrayList<NameValuePair> reqParams, List<File> fileList){

		// A null list is replaced by one holding only the Action field; a non-null list is sent as
		// given, without that field added.
		if (reqParams == null)
		{
			reqParams = new ArrayList<NameValuePair>();
			reqParams.add(new BasicNameValuePair("Action", "androidUpload"));
		}

		String url = "https://images.example/action/image.action.php";

		RequestThread request = new RequestThread(REQUEST_IMAGE_UPLOAD, url,
				reqParams, fileList, USER_AGENT, listener);

		// Each call starts a new thread, and its result arrives with request code
		// REQUEST_IMAGE_UPLOAD.
		request.start();
	}

	/**
	 * Exactly one of these three is called per finished RequestThread, chosen by the response's
	 * code.
	 */
	public interface OnDataListener {
		public void onResponseSuccess(int reqCode, com.selmedor.dealer.network.response.Response response);

		public void onResponseFail(int reqCode, com.selmedor.dealer.network.response.Response response);

		public void onResponseTimeOut(int reqCode);
	}
}
