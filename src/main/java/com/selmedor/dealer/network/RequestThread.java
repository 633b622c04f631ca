/*
 * Runs one multipart HTTP upload off the calling thread and hands the parsed result back to the
 * thread that built it. The constructor fixes the request as an attachment POST. run then sends
 * form fields and files with Apache HttpClient, turns the body into a Response through
 * makeResponsePost, and maps exceptions to timeout or error responses. ResponseHandler, created in
 * the constructor, posts that Response as a Message and calls the matching OnDataListener method.
 * The constructing thread must have a Looper, since the handler binds to it.
 */
package com.selmedor.dealer.network;

import android.os.Build;
import android.os.Handler;
import android.os.Message;

import com.selmedor.dealer.network.response.Response;
import com.selmedor.dealer.network.response.ResponseError;
import com.selmedor.dealer.network.response.ResponseTimeOut;
import com.selmedor.dealer.network.response.ResponseUploadImage;
import com.selmedor.dealer.util.Microlog;

import java.io.File;
import java.io.IOException;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;
import org.apache.http.ParseException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.apache.james.mime4j.util.CharsetUtil;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * 모든 HTTP 요청은 이 쓰레드를 통해서 한다.
 * 
 * 
 */
class RequestThread extends Thread {
	static final int REQUEST_GET = 0;
	static final int REQUEST_POST = 1;
	static final int REQUEST_ATTACH = 2;

	/**
	 * Selects the branch taken in run; the only constructor sets REQUEST_ATTACH.
	 */
	int iRequestType = REQUEST_GET;
	final int reqCode;
	final String requestUrl;
	final List<NameValuePair> requestParams;
	final List<File> requestFiles;
	final String reqAgent;
	final NetworkManager.OnDataListener onDataListener;

	private RequestGETProcessListener requestGETProcessListener;

	/**
	 * Built in the constructor, so it belongs to the constructing thread's Looper, and listener
	 * callbacks run there rather than on this worker thread.
	 */
	final ResponseHandler responseHandler;

	/**
	 * 
	 * @param reqCode
	 *            요청 코드 지정
	 * @param url
	 * @param reqParams
	 * @param userAgent
	 * @param onDataListener
	 */
    public RequestThread(int reqCode, String url,
            List<NameValuePair> reqParams,List<File> files, String userAgent,
            NetworkManager.OnDataListener onDataListener) {

        iRequestType = REQUEST_ATTACH;

        this.reqCode = reqCode;
        this.requestUrl = url;
        this.requestParams = reqParams;
        this.requestFiles = files;

        this.reqAgent = userAgent;
        this.onDataListener = onDataListener;

        // Creating the handler here rather than in run keeps delivery on the caller's thread.
        responseHandler = new ResponseHandler();
    }

	@Override
	public void run() {

		Response response = null;

		try {
			HttpEntity httpEntity = null;

			switch (iRequestType) {
			case REQUEST_POST:
				httpEntity = requestPostServer(requestUrl, requestParams);
				response = makeResponsePost(httpEntity, reqCode);
				break;
			case REQUEST_GET:
				Microlog.debug("RT>GET>START");
				httpEntity = requestServer(requestUrl);
				response = makeResponseGet(httpEntity, reqCode);
				Microlog.debug("RT>GET>END");
                break;
            case REQUEST_ATTACH:
                httpEntity = requestAttachServer(requestUrl, requestParams,
                        requestFiles);
                response = makeResponsePost(httpEntity, reqCode);
                break;
			}

		} catch (IOException e) {
			// 타임아웃 발생
			e.printStackTrace();
			// Any IOException, including a failed connect, is reported as a timeout rather than as
			// an error.
			response = new ResponseTimeOut(reqCode);
		} catch (Exception e) {
			e.printStackTrace();

			// Other failures, such as a runtime exception while building or sending the request,
			// become a plain error response.
			response = new ResponseError(reqCode);
		} finally {

			if (onDataListener != null) {
				// This runs in finally so the listener hears back on every outcome; with a null
				// listener the result is dropped.
				responseHandler.onResponseData(onDataListener, response);
			}
			// Thread.run only calls a Runnable target, and this thread was built without one, so
			// this does nothing further.
			super.run();
		}
	}

	private HttpEntity requestServer(String url) throws IOException {
		DefaultHttpClient client = new DefaultHttpClient();

		final HttpParams httpParams = client.getParams();
		final int CONNECTION_TIMEOUT = 10 * 1000;
		httpParams.setIntParameter(CoreConnectionPNames.CONNECTION_TIMEOUT,
				CONNECTION_TIMEOUT);
		HttpGet httpGet = new HttpGet(url);

		if (reqAgent != null && reqAgent.length() > 1) {
			httpGet.setHeader(HTTP.USER_AGENT, reqAgent);
		} else {
			String userAgent = "Android " + android.os.Build.VERSION.RELEASE + " " + android.os.Build.MODEL;
			httpGet.setHeader(HTTP.USER_AGENT, userAgent);
		}

		return client.execute(httpGet).getEntity();
	}

	private HttpEntity requestPostServer(String url,
			List<NameValuePair> requestParams) throws IOException {

		DefaultHttpClient client = new DefaultHttpClient();

		final HttpParams httpParams = client.getParams();
		final int CONNECTION_TIMEOUT = 10 * 1000;
		httpParams.setIntParameter(CoreConnectionPNames.CONNECTION_TIMEOUT,
				CONNECTION_TIMEOUT);
		HttpPost httpPost = new HttpPost(url);

		if (reqAgent != null && reqAgent.length() > 1) {
			httpPost.setHeader(HTTP.USER_AGENT, reqAgent);
		} else {
			String userAgent = "Android " + android.os.Build.VERSION.RELEASE + " " + android.os.Build.MODEL;
			httpPost.setHeader(HTTP.USER_AGENT, userAgent);
		}

		// Fields are URL-encoded as UTF-8 form data.
		UrlEncodedFormEntity entity = new UrlEncodedFormEntity(requestParams,
				"utf-8");
		httpPost.setEntity(entity);

		return client.execute(httpPost).getEntity();
	}

	private HttpEntity requestAttachServer(String url,List<NameValuePair> requestParams, List<File> files)
            throws IOException {

		DefaultHttpClient client = new DefaultHttpClient();

		final HttpParams httpParams = client.getParams();
		// The upload allows 30 seconds to connect, against 10 for the GET and form POST paths;
		// only the connection timeout is configured.
		final int CONNECTION_TIMEOUT = 30 * 1000;
		httpParams.setIntParameter(CoreConnectionPNames.CONNECTION_TIMEOUT,
				CONNECTION_TIMEOUT);
		HttpPost httpPost = new HttpPost(url);

		// An agent of one character or fewer counts as absent, and the header falls back to
		// "Android", the OS release and the device model, separated by spaces.
		if (reqAgent != null && reqAgent.length() > 1) {
			httpPost.setHeader(HTTP.USER_AGENT, reqAgent);
		} else {
			String userAgent = "Android " + android.os.Build.VERSION.RELEASE + " " + android.os.Build.MODEL;
			httpPost.setHeader(HTTP.USER_AGENT, userAgent);
		}

		MultipartEntity multiPartEntity = new MultipartEntity(
				HttpMultipartMode.BROWSER_COMPATIBLE);

		// Each field becomes a UTF-8 text part; a null list adds none.
		if (requestParams != null) {
			for (NameValuePair p : requestParams) {
				StringBody stringBody = new StringBody(p.getValue(), CharsetUtil.getCharset("utf-8"));
				multiPartEntity.addPart(p.getName(), stringBody);
			}
		}

		if (files != null) {
			// Every file is added under the same part name "file", so three files give three parts
			// that are all named file.
			for (int i = 0; i < files.size(); i++) {

				FileBody fileBody =new FileBody(files.get(i));
				multiPartEntity.addPart("file",fileBody);
			}
		}

		httpPost.setEntity(multiPartEntity);

		// The entity is returned unread; makeResponsePost consumes it.
		return client.execute(httpPost).getEntity();
	}

	public interface RequestGETProcessListener {
		public Response makeResponseGet(HttpEntity httpEntity, int reqCode);
	}

	public interface RequestPOSTProcessListener {
		public Response makeResponsePost(HttpEntity httpEntity, int reqCode);
	}

	/**
	 * A null from the listener becomes an error response for the same request code.
	 */
	private Response makeResponseGet(HttpEntity httpEntity, int reqCode) {
		
		Response response = requestGETProcessListener.makeResponseGet(httpEntity, reqCode); 
		if(response ==null)
		{
			return new ResponseError(reqCode);
		}
		
		return response;
		
	}

	private Response makeResponsePost(HttpEntity httpEntity, int reqCode) {

		Response response = null;

		try {
			// Only the upload code is parsed; any other code reads and discards the body, and its
			// response ends as ResponseError below.
			switch (reqCode) {
			case NetworkManager.REQUEST_IMAGE_UPLOAD:
				
				String resultJsonString = EntityUtils.toString(httpEntity,
                        "utf-8");
				
				// e.g. {"rslt":true,"src":"<image url>"}
				Microlog.debug("upload res="+resultJsonString);
				try {
					ResponseUploadImage res = new ResponseUploadImage();
					res.setRequestCode(reqCode);
					JSONObject jsonObject = new JSONObject(resultJsonString);
					// For {"rslt":true,"src":"u"} this yields RESPONSE_SUCCESS with url u, while
					// "rslt":false yields RESPONSE_ERROR with no url. A missing rslt, or a missing
					// src when rslt is true, throws JSONException.
					if(jsonObject.getBoolean("rslt"))
					{
						// The response code is the message "what" that handleMessage routes on.
						res.setResponseCode(Response.RESPONSE_SUCCESS);
						res.setUrl(jsonObject.getString("src"));	
					}
					else
					{
						res.setResponseCode(Response.RESPONSE_ERROR);
					}

                    response = res;
				} catch (JSONException e) {
					// On bad JSON the response stays null and is turned into ResponseError at the
					// end.
					e.printStackTrace();
				}
                        break;
			default:
				EntityUtils.toString(httpEntity, "utf-8");
				break;
			}


		} catch (ParseException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		// This guarantees a non-null result, so the handler always gets a response code to route
		// on.
		if (response == null)
			response = new ResponseError(reqCode);

		return response;
	}

	

	/**
	 * Routes by msg.what: RESPONSE_SUCCESS to success, RESPONSE_ERROR to fail, RESPONSE_TIMEOUT to
	 * timeout. msg.arg1 carries the request code and msg.obj the Response.
	 */
	public class ResponseHandler extends Handler {

		/**
		 * Set just before each message is sent; each RequestThread owns its own handler, so this
		 * field is not shared across requests.
		 */
		NetworkManager.OnDataListener mListener;

		public void onResponseData(NetworkManager.OnDataListener listener,
				Response response) {
			// Stores the listener and posts the response to handleMessage.
			this.mListener = listener;
			// The response code goes into what, the request code into arg1 and the Response into
			// obj; the second int argument is unused.
			obtainMessage(response.getResponseCode(), response.getRequestCode(), 0, response).sendToTarget();
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Codes other than the three below are ignored, and no listener method runs for them.
			switch (msg.what) {
			case Response.RESPONSE_SUCCESS:
				mListener.onResponseSuccess(msg.arg1, (Response) msg.obj);
				break;
			case Response.RESPONSE_ERROR:
				mListener.onResponseFail(msg.arg1, (Response) msg.obj);
				break;
			case Response.RESPONSE_TIMEOUT:
				mListener.onResponseTimeOut(msg.arg1);
				break;
			}
		}

	}
}
