/*
 * Wraps a single Apache DefaultHttpClient, configured with fixed connect and read timeouts, and
 * exposes GET, POST and two PUT helpers that turn every failure into a null result. POST and PUT
 * return the raw response whatever its status, while GET returns only the body of a 200 response.
 * After shutdown the client field is null, so every request returns null until initClient builds a
 * new one. A login flag is kept for subclasses to set and read; this class only stores it.
 */
package com.lormenia.common.client;

import com.lormenia.common.Debug;
import com.lormenia.player.util.Log;

import java.util.List;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.entity.FileEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicHeader;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.CoreProtocolPNames;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

public class BaseHttpClient
{
	private static final String Tag = "BaseHttpClient";

	/**
	 * Shared by every request; null after shutdown.
	 */
	private DefaultHttpClient mClient;

	protected boolean mLogInState = false;

	/**
	 * connection timeout : Determines the timeout in milliseconds until a connection is established. A value of zero means the timeout is not used.
	 * socket timeout : Defines the socket timeout ({@value org.apache.http.params.CoreConnectionPNames#SO_TIMEOUT}) in milliseconds, which is the timeout for waiting for data or, put differently, a maximum period inactivity between two consecutive data packets). A timeout value of zero is interpreted as an infinite timeout. A negative value is interpreted as undefined (system default).
	 */
	private static final int TIMEOUT_CONNECTION	= 20000; // connection timeout : 20 sec
	private static final int TIMEOUT_SOCKET	= 25000; // socket timeout : 25 sec

	public BaseHttpClient() {
		initClient();
	}

	/**
	 * Builds new parameters and a new client each time, so it can also be called after shutdown.
	 */
	public void initClient() {

		HttpParams params = new BasicHttpParams();

		HttpConnectionParams.setConnectionTimeout(params, TIMEOUT_CONNECTION);
		HttpConnectionParams.setSoTimeout(params, TIMEOUT_SOCKET);

		mClient = new DefaultHttpClient(params);
	}

	public void shutdown()
	{
		if(mClient != null)
		{
			ClientConnectionManager mgr = mClient.getConnectionManager();
			if(mgr != null)
			{
				Debug.e(false, Tag, "---- manager.shutdown() ----");
				mgr.shutdown();
				// The client is dropped only when a connection manager was found.
				mClient = null;
			}
		}
	}

	public HttpResponse doHttpPost(String postURL, BasicHeader [] BasicCustomHeader, List<NameValuePair> BasicCustomParam)
	{
		HttpResponse response = null;

		if(postURL == null) {
			Debug.e(false, Tag, "doHttpPost -- postURL is null");
			return null;
		}

		if(mClient == null) {
			Debug.e(false, Tag, "doHttpPost -- mClient is null");
			return null;
		}

		try {

			HttpParams params = mClient.getParams();
			// This changes the shared client's parameters, so later requests of any method also
			// carry HTTP/1.1.
			params.setParameter(CoreProtocolPNames.PROTOCOL_VERSION, HttpVersion.HTTP_1_1);
			HttpPost post = new HttpPost(postURL);
			// header를 구성할 때 사용한다.
			if (BasicCustomHeader != null)
			{
				post.setHeaders(BasicCustomHeader);
			}
			UrlEncodedFormEntity entity = null;
			// parameter값 변경 혹은 추가 시 사용한다.
			if (BasicCustomParam != null)
			{
				entity =new UrlEncodedFormEntity(BasicCustomParam, "UTF-8");
				post.setEntity(entity);
				// A URL-encoded form entity is repeatable, so reading it for the log leaves it
				// intact for sending.
				Log.d("OllehMediaPlayer", "[BaseHttpClient.doHttpPost] post=" + EntityUtils.toString(entity));
			}

			Debug.e(false, Tag, "doHttpPost -- client.execute");
			response = mClient.execute(post);
			int statusCode = response.getStatusLine().getStatusCode();
			Debug.i(false, Tag, "doHttpPost -- response.status = " + statusCode);



		} catch (Exception e) {
			e.printStackTrace();
			response = null;
		}

		// The caller must check the status and consume the entity, which this method leaves
		// untouched.
		return response;
	}

	public HttpEntity doHttpGet(String getURL, BasicHeader[] BasicCustomHeader, BasicHttpParams BasicCustomParam)
	{
		HttpEntity entity = null;

		if(getURL == null) {
			Debug.e(false, Tag, "doHttpPost -- postURL is null");
			return null;
		}

		if(mClient == null) {
			Debug.e(false, Tag, "doHttpPost -- mClient is null");
			return null;
		}

		try {

			HttpGet get = new HttpGet(getURL);

			// header를 구성할 때 사용한다.
			if (BasicCustomHeader != null)
			{
				get.setHeaders(BasicCustomHeader);
			}
			// parameter값 변경 혹은 추가 시 사용한다.
			if (BasicCustomParam != null)
			{
				// These are request-level HTTP parameters, not query-string values; use
				// addParameter to put values in the URL.
				get.setParams(BasicCustomParam);
			}

			Debug.e(false, Tag, "doHttpGet -- client.execute");
			HttpResponse response = mClient.execute(get);
			int statusCode = response.getStatusLine().getStatusCode();
			Debug.e(false, Tag, "doHttpGet -- response.status = " + statusCode);


			if (statusCode != 200)
			{
				if (response.getEntity() != null)
				{
					// The body of a failed response is consumed so the connection is released
					// before the error path.
					response.getEntity().consumeContent();
				}
				// Throwing routes non-200 statuses into the catch below, which returns null just
				// like a network error.
				throw new Exception("");
			}
			else
			{
				// Callers get the entity unread and should consume it to free the connection for
				// the next request.
				entity = response.getEntity();
			}

		}
		catch (Exception e)
		{
			e.printStackTrace();
			entity = null;
		}

		return entity;
	}


	/**
	 * The form version of PUT: parameters are sent as a UTF-8 URL-encoded body, and the raw
	 * response or null is returned.
	 */
	protected HttpResponse doHttpPut(String putURL, BasicHeader [] BasicCustomHeader, List<NameValuePair> BasicCustomParam)
	{
		HttpResponse response = null;

		if(putURL == null) {
			Debug.e(false, Tag, "doHttpPut -- postURL is null");
			return null;
		}

		if(mClient == null) {
			Debug.e(false, Tag, "doHttpPut -- mClient is null");
			return null;
		}

		try {

			HttpPut put = new HttpPut(putURL);

			// header를 구성할 때 사용한다.
			if (BasicCustomHeader != null)
			{
				put.setHeaders(BasicCustomHeader);
			}
			// parameter값 변경 혹은 추가 시 사용한다.
			if (BasicCustomParam != null)
			{
				put.setEntity(new UrlEncodedFormEntity(BasicCustomParam, "UTF-8"));
			}

			Debug.e(false, Tag, "doHttpPut -- client.execute");
			response = mClient.execute(put);
			int statusCode = response.getStatusLine().getStatusCode();
			Debug.e(false, Tag, "doHttpPut -- response.status = " + statusCode);

		} catch (Exception e) {
			e.printStackTrace();
			response = null;
		}
		return response;
	}

	/**
	 * Sends the file entity as the PUT body; a null entity sends the request with no body.
	 */
	protected HttpResponse doHttpPut(String putURL, BasicHeader [] BasicCustomHeader, FileEntity fileEntity)
	{
		HttpResponse response = null;

		if(putURL == null) {
			Debug.e(false, Tag, "doHttpPut -- postURL is null");
			return null;
		}

		if(mClient == null) {
			Debug.e(false, Tag, "doHttpPut -- mClient is null");
			return null;
		}

		try {

			HttpPut put = new HttpPut(putURL);

			// header를 구성할 때 사용한다.
			if (BasicCustomHeader != null)
			{
				put.setHeaders(BasicCustomHeader);
			}
			if (fileEntity != null)
			{
				put.setEntity(fileEntity);
			}

			Debug.e(false, Tag, "doHttpPut -- client.execute");
			response = mClient.execute(put);
			int statusCode = response.getStatusLine().getStatusCode();
			Debug.e(false, Tag, "doHttpPut -- response.status = " + statusCode);

		} catch (Exception e) {
			e.printStackTrace();
			response = null;
		}
		return response;
	}

	public boolean isLogIn() {
		Debug.e(false, Tag, "isLogIn -- mLogInState = " + mLogInState);
		return mLogInState;
	}

	public void setLogIn(boolean state) {
		mLogInState = state;
	}

	/**
	 * Name and value are appended as given, with no encoding: addParameter("/list", "page", "1",
	 * true) gives "/list?page=1", and a following call with "n", "5", false gives
	 * "/list?page=1&n=5".
	 */
	public static String addParameter(String url, String name, String value, boolean isFirst){
		if(isFirst){
			url += "?"+ name +"="+ value;
		} else {
			url += "&"+ name +"="+ value ;
		}

		return url;
	}
}
