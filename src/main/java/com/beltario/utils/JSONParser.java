/*
 * Sends one HTTP request with form parameters and parses the reply body as a JSON object, using
 * the Apache HTTP client and org.json.
 */
package com.beltario.utils;

import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

import android.util.Log;

public class JSONParser {

	// the reply as a JSONObject; empty when the request fails or the body is not JSON
	public JSONObject makeHttpRequest(String url, String method, List<NameValuePair> params) {
		// Kept outside the try so the JSON error log can show the body that failed to parse.
		String json = "";
		try {
			// A new client is created for each call; nothing is shared between requests.
			HttpClient httpClient = new DefaultHttpClient();
			HttpResponse httpResponse;
			// Any method string other than "POST" is sent as a GET with the parameters in the
			// query string.
			if (method.equals("POST")) {
				HttpPost httpPost = new HttpPost(url);
				httpPost.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
				httpResponse = httpClient.execute(httpPost);
			} else {
				// Parameters are form-encoded, so a=1 and b="x y" give url?a=1&b=x+y.
				httpResponse = httpClient.execute(new HttpGet(url + "?" + URLEncodedUtils.format(params, "UTF-8")));
			}
			json = EntityUtils.toString(httpResponse.getEntity(), "UTF-8");
			return new JSONObject(json);
		} catch (JSONException e) {
			// A body that is not JSON is logged in full, then the empty object is returned.
			Log.e("JSON Parser", "Error parsing data " + json);
		} catch (Exception e) {
			// Network and I/O errors land here, so every failure still ends in the empty object
			// below.
			Log.e("JSON Parser", "Request failed " + e);
		}
		return new JSONObject();
	}
}
