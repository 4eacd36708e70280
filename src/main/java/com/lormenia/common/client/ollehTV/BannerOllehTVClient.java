/*
 * Fetches a banner list with an HTTP GET to a fixed menu endpoint and turns the JSON body into
 * ContentElement objects. getBannerElement sends the request, requires a 200 status, reads the
 * body as text, shuts the client's connection manager down, and passes the text to
 * parseMainContentsResponse, which hands it to MainContentsResponse. Each call builds its own
 * client, so calls share no state.
 */
package com.lormenia.common.client.ollehTV;

import com.lormenia.common.Debug;

import java.io.IOException;
import java.util.ArrayList;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.ParseException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public class BannerOllehTVClient {
	private static final String Tag = "BannerOllehTVClient";
	
	/**
	 * Returns null if the request throws, the response is null, the status is not 200, or the body
	 * is missing or unreadable; otherwise it returns the parsed list, which may be empty.
	 */
	public static ArrayList<ContentElement> getBannerElement()
    {
    	final boolean isPrintLog = false;
    	Debug.v(isPrintLog, Tag, "getBannerElement()");
    	ArrayList<ContentElement> ret = null;
    	
		DefaultHttpClient client = new DefaultHttpClient();
		HttpResponse response;
		try {
			HttpGet method = new HttpGet("http://menu.tv-service.example/api/main_list?menuid=2PAU&gubun=push&terminal=iphone");

			Debug.e(isPrintLog, Tag, "getBannerElement -- client.execute");
			response= client.execute(method);
			if (response == null)
			{
				client.getConnectionManager().shutdown();
				return ret;
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
			client.getConnectionManager().shutdown();
			return ret;
		}
		
		int status = response.getStatusLine().getStatusCode();
        Debug.e(isPrintLog, Tag, "getBannerElement -- response.status = " + status);
        // On a non-200 status the connection manager is shut down, a stack trace is printed and
        // ret stays null.
        if (status != HttpStatus.SC_OK)
        {
        	client.getConnectionManager().shutdown();
        	try {
				throw new Exception("");
			} catch (Exception e) {
				e.printStackTrace();
			}
        }
        else
        {
            String result = null;
            HttpEntity responseEntity = response.getEntity();
        	if (responseEntity != null)
			{
                try {
                    // The entity's declared charset takes precedence; UTF-8 is used only when the
                    // response does not declare one.
                    result = EntityUtils.toString(responseEntity, "UTF-8");
				} catch (ParseException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
    		}
        	else
        	{
        		Debug.e(isPrintLog, Tag, "getBannerElement -- responseEntity is null");
        	}
            // The shutdown comes after EntityUtils.toString, because the body must be fully read
            // before its connection is released.
            client.getConnectionManager().shutdown();
            ret = parseMainContentsResponse(result);            
        }
    	
		return ret;
    }
	
	private static ArrayList<ContentElement> parseMainContentsResponse(String result)
	{
		ArrayList<ContentElement> ret = null;
		// A null body, from a missing entity or a failed read, yields null rather than an empty
		// list.
		if (result == null)
		{
			return ret;
		}
		MainContentsResponse res = new MainContentsResponse();
		res.parse(result);
		ret = res.getContentElement();
        return ret;
	}
}
