/*
 * Fetches the banner's album song list with one blocking HTTP POST and returns null, not an
 * exception, on any failure. getBannerElement builds the gateway URL from the MAIN_NEWALBUM api
 * and the encoded parameter from makeMainAlbumParam. It reads the reply body as EUC-KR text and
 * passes it to parseSongDownResponse, which turns it into SongElement objects through
 * SongDownResponse.
 */
package com.lormenia.common.client.dosirak;

import android.content.Context;

import com.lormenia.common.Debug;
import com.lormenia.common.component.DosirakCryptoSystem;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.ParseException;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public class BannerDosirakClient {
	private static final String Tag = "BannerDosirakClient";
	
	
	public static ArrayList<SongElement> getBannerElement(Context context) {
		Debug.v(false, Tag, "getBannerElement()");
		
		String postURL = DosirakClient.BASE_URL + DosirakClient.PARTNER_URL + DosirakClient.API_GATEWAY_URL;
		String api = "MAIN_NEWALBUM";
		// The api is added with the flag true and the param afterwards with false, the same order
		// DosirakClient uses for its gateway requests.
		postURL = DosirakClient.addParameter(postURL, DosirakClient.PARAMETER_API, api, true);
		String param = makeMainAlbumParam(context);
		postURL = DosirakClient.addParameter(postURL, DosirakClient.PARAMETER_PARAM, param, false);
		
		// A new DefaultHttpClient is made for each call, and its connection manager is shut down
		// before every return, so no connection outlives the call.
		DefaultHttpClient httpClient = new DefaultHttpClient();
		HttpResponse httpResponse = null;
		
		try {
		    HttpPost httpPost = new HttpPost(postURL);
		    Debug.e(false, Tag, "getBannerElement -- client.execute");
		    httpResponse = httpClient.execute(httpPost);
		    if (httpResponse == null) {
		    	httpClient.getConnectionManager().shutdown();
		    	return null;
		    }
		} catch (Exception e) {
		    e.printStackTrace();
		    httpClient.getConnectionManager().shutdown();
		    return null;
		}
		
		String responseString = null;
		
		int status = httpResponse.getStatusLine().getStatusCode();
		Debug.e(false, Tag, "getBannerElement -- response.status = " + status);
		// Any status other than 200 is thrown and caught locally only to print a stack trace, and
		// the method then returns null.
		if (status != HttpStatus.SC_OK) {
			try {
				throw new Exception("");
			} catch (Exception e) {
				e.printStackTrace();
			}
			httpClient.getConnectionManager().shutdown();
			return null;
		}

		HttpEntity responseEntity = httpResponse.getEntity();
		if (responseEntity != null) {
			try {
				responseString = EntityUtils.toString(responseEntity, DosirakClient.DEFAULT_CODE);

				Debug.e(false, Tag, "getBannerElement -- responseString = " + responseString);
				Debug.e(false, Tag, "getBannerElement -- responseString.length = " + responseString.length());
			} catch (ParseException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		} else {
			Debug.e(false, Tag, "getBannerElement -- responseEntity is null");
		}
	
	    // If the entity was missing or could not be read, responseString is still null here and
	    // parseSongDownResponse returns null.
	    httpClient.getConnectionManager().shutdown();
	    return parseSongDownResponse(responseString);
	}

	/**
	 * Builds a plain query of album_id and the common parameters, URL-encodes all of it in EUC-KR
	 * and then Base64-encodes it, so it travels as one value; for example album_id=1&k=v becomes
	 * album_id%3D1%26k%3Dv before the Base64 step.
	 */
	private static String makeMainAlbumParam(Context context) {
		String albumID = "78192678";
		
	    String param = "album_id=" + albumID;
	    // The id type passed here is null, whereas DosirakClient passes the id type it stored at
	    // login.
	    param += DosirakUtil.getCommonParameter(context, null);
	    Debug.e(false, Tag, "makeMainAlbumParam -- param = " + param);
	    String urlEncode = null;
		try {
			urlEncode = URLEncoder.encode(param, DosirakClient.DEFAULT_CODE);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}		
	    Debug.e(false, Tag, "makeMainAlbumParam -- urlEncode = " + urlEncode);
	    
	    byte[] base64Byte = DosirakCryptoSystem.encodeBase64(urlEncode.getBytes());
	    String result = new String(base64Byte);
	    Debug.e(false, Tag, "makeMainAlbumParam -- result = " + param);
	    
		return result;
	}
	
	/**
	 * A null response gives null; otherwise the result is whatever list SongDownResponse
	 * collected, without further checks here.
	 */
	private static ArrayList<SongElement> parseSongDownResponse(String response) {
		ArrayList<SongElement> songElements;
		if (null == response) {
			return null;
		}
		
		SongDownResponse mSongDownResponse = new SongDownResponse();
		mSongDownResponse.parse(response);
		songElements = mSongDownResponse.getSongElements();
		return songElements;
	}
}
