/*
 * Runs the HTTP requests that drive an OVX call session off the UI thread, then acts on each reply
 * on the UI thread. doInBackground takes the OVXView instance from params[0] and an action name
 * from params[1]. It builds an https URL with the api key, client id and, for screen actions, the
 * session and screen ids, signs that URL with getAuthSignature and POSTs an XML body.
 * processResponse returns the body only for status 200. onPostExecute then branches on the saved
 * action to update the shared state on OVXView.ovx_instance, and a successful create_screen starts
 * a follow-up add_layer task.
 */
package com.sydalia.ovx;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Build;
import android.util.Base64;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.StatusLine;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * Task parameters are loose Objects whose meaning depends on the action name, and the result is
 * the reply body as a String, or null on any failure.
 */
@SuppressWarnings("deprecation")
public class HttpRequestTaskPhone extends AsyncTask<Object, String, String> {
    /**
     * Read once per task from the ovx.host system property, with a built-in default. Every request
     * URL is https to this host.
     */
    private String host = System.getProperty("ovx.host", "mcg.sydalia.com");
    private Activity activity;
    /**
     * Both are set in doInBackground and read in onPostExecute. AsyncTask makes writes in the
     * background step visible to onPostExecute, so no extra synchronization is used.
     */
    private String http_action, authCmdData;

    public HttpRequestTaskPhone() {
        super();
    }

    /**
     * The context is cast to Activity, so a non-Activity context throws ClassCastException here. A
     * task built with the no-arg constructor has a null activity, and the create_screen,
     * login_authenticate, retryCall and screen-size paths would then fail on it.
     */
    public HttpRequestTaskPhone(Context context) {
        this();
        activity = (Activity) context;
    }

    @SuppressWarnings("resource")
    @Override
    protected String doInBackground(Object... params) {
        String strResponse = null;
        HttpResponse response = null;
        HttpClient httpClient = new DefaultHttpClient();
        OVXView currInstance = (OVXView) params[0];
        String api_key = currInstance.getApiKey();
        http_action = (String) params[1];

        // Raises the priority of the pooled worker thread that runs this task.
        Thread.currentThread().setPriority(Thread.MAX_PRIORITY);

        try {
            // Both actions send the same request. They differ only in how onPostExecute handles
            // the reply.
            if (http_action.equals("switch_layer")  || http_action.equals("switch_from_sdk")) {
                String layerId = (String) params[2];
                // The signature covers exactly this string. The signature parameter is appended
                // afterwards, so it is not part of the signed text.
                String httpPostUrl = "https://" + host + "/v1/ocScreen/screen.layer.switch?api_key=" + api_key
                        + "&clientId=" + currInstance.getOvxUserId() + "&sessionId="
                        + currInstance.session_id + "&screenId="
                        + currInstance.screen_id;
                // Base64.DEFAULT wraps lines at 76 characters and ends with a newline, and URL
                // encoding turns each newline into %0A. A 64-byte SHA-512 digest gives 88 Base64
                // characters, so two %0A sequences are removed on the next line, one after
                // character 76 and one at the end.
                String token = URLEncoder.encode(getAuthSignature(httpPostUrl, currInstance.getApiSecret()),
                        "ISO-8859-1");
                token = token.replaceAll("%0A", "");
                String httpPostUrl2 = httpPostUrl + "&signature=" + token;
                HttpPost httpPost = null;

                httpPost = new HttpPost(httpPostUrl2);
                // The element holds the layer currently shown, taken from currInstance.layerId.
                // The nested element holds the requested layer from params[2].
                String data = "<ovxRequest><switch  layerId='" + currInstance.layerId + "'><new layerId='" + layerId
                        + "' /></switch></ovxRequest>";
                httpPost.setHeader("Content-type", "application/xml");
                httpPost.setEntity(new ByteArrayEntity(data.getBytes()));
                try {
                    // An exception here is swallowed and leaves response null, and the later null
                    // handling takes over.
                    response = (httpClient.execute(httpPost));
                    OVXLog.d("INDUS", "Switch layer request sent with get params:apikey:"+
                            api_key+"---screenid:" + currInstance.screen_id + "-- session id:"
                            +currInstance.session_id+" --- and post xml entity:"+ data);
                } catch (ClientProtocolException e) {
                    // a failed request leaves the response null; processResponse reports it
                } catch (IOException e) {
                }
            } else if (http_action.equals("create_screen")) {
                // No session or screen id exists yet at this point, so the URL carries the group
                // name instead.
                String httpPostUrl = "https://" + host + "/v1/ocScreen/session.create?api_key=" + api_key
                        + "&clientId=" + currInstance.getOvxUserId() + "&usrGrpName="
                        + currInstance.getOvxGroupId();
                String token = URLEncoder.encode(getAuthSignature(httpPostUrl, currInstance.getApiSecret()),
                        "ISO-8859-1");
                token = token.replaceAll("%0A", "");
                String httpPostUrl2 = httpPostUrl + "&signature=" + token;

                HttpPost httpPost = null;
                String data;

                httpPost = new HttpPost(httpPostUrl2);
                // maxLayers comes from the static OVXView.ovx_instance, not from the params[0]
                // instance.
                data = "<ovxRequest><createScreen><screenParameters><maxLayers>"
                        + OVXView.ovx_instance.maxLayers
                        + "</maxLayers><autoLayout>0</autoLayout>"
                        + "<resolution>VGA</resolution>"
                        + "<quality>DYNAMIC</quality>"
                        + "<themeId>1</themeId>"
                        + "</screenParameters>"
                        + "<requireBroadcast><broadcast layerId='0'/></requireBroadcast>"
                        + "<notificationUrl>http://ovxlive.com/notification/handleNotification.php</notificationUrl>"
                        + "<clientParameters>" + "<version>" + "3.1.3"
                        + "</version>" + "<type>" + "native-android" + "</type>";

                // XLARGE and LARGE screens are both reported as Tablet; any other size is reported
                // as Mobile. For example, a large 800x1280 device appends "Android
                // Tablet:800:1280:" followed by Build.MODEL, and then closes clientParameters,
                // createScreen and ovxRequest.
                if ((activity.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_XLARGE) {

                    data += "<deviceInfo>" + "Android " + "Tablet" + ":"
                            + getScreenWidth() + ":" + getScreenHeight() + ":"
                            + Build.MODEL + "</deviceInfo>" + "</clientParameters>"
                            + "</createScreen></ovxRequest>";
                } else if ((activity.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_LARGE) {

                    data += "<deviceInfo>" + "Android " + "Tablet" + ":"
                            + getScreenWidth() + ":" + getScreenHeight() + ":"
                            + Build.MODEL + "</deviceInfo>" + "</clientParameters>"
                            + "</createScreen></ovxRequest>";
                } else {
                    data += "<deviceInfo>" + "Android " + "Mobile" + ":"
                            + getScreenWidth() + ":" + getScreenHeight() + ":"
                            + Build.MODEL + "</deviceInfo>" + "</clientParameters>"
                            + "</createScreen></ovxRequest>";
                }
                httpPost.setHeader("Content-type", "application/xml");
                httpPost.setEntity(new ByteArrayEntity(data.getBytes()));
                try {
                    response = (httpClient.execute(httpPost));
                } catch (ClientProtocolException e) {
                    // a failed request leaves the response null; processResponse reports it
                } catch (IOException e) {
                }
            }else if (http_action.equals("add_layer")) {
                String addLayerString = null, ovx_userId = null;
                OVXLog.d("INDUS","sending add layer request");
                String session_id = currInstance.session_id;
                String screen_id = currInstance.screen_id;
                // The caller supplies the whole XML body. A null body fails at getBytes, and the
                // outer catch leaves response null.
                addLayerString = (String) params[2];
                ovx_userId = currInstance.getOvxUserId();
                // In dial-out mode the dialed id from params[3] replaces the client id. It is also
                // kept in authCmdData so onPostExecute can store the new layer under it in
                // dialoutLayers.
                if (OVXView.ovx_instance.callMode.equals("dial-out")){
                    authCmdData = (String) params[3];
                    ovx_userId = authCmdData;
                } else {
                    // When voiceProfile is false, the worker waits latency_value seconds before
                    // sending. For example, a value of 3 gives 3000 ms. An interrupt during the
                    // sleep reaches the outer catch and leaves response null.
                    if(OVXView.ovx_instance.voiceProfile == false){
			// wait the configured latency before adding the layer
			int timeoutTime = OVXView.ovx_instance.latency_value*1000;
			Thread.sleep(timeoutTime);
                        OVXLog.d("INDUS", "Sleeping for 6 seconds");
                    }
                }
                // session_id and screen_id were copied from the instance before the optional
                // sleep, so the request uses the values they had when the task started.
                String httpPostUrl = "https://" + host
                        + "/v1/ocScreen/screen.layer.add?api_key="
                        + api_key + "&clientId=" + ovx_userId
                        + "&sessionId=" + session_id + "&screenId="
                        + screen_id;
                String token = URLEncoder.encode(getAuthSignature(httpPostUrl, currInstance.getApiSecret()), "ISO-8859-1");
                token = token.replaceAll("%0A", "");
                String httpPostUrl2 = httpPostUrl + "&signature=" + token;
                OVXLog.d("INDUS", "add layer url :" + httpPostUrl2 + " raw data:" + addLayerString);
                HttpPost httpPost = null;

                httpPost = new HttpPost(httpPostUrl2);
                OVXLog.d("INDUS", "add layer url httpost object :" + httpPost);
                try {
                    httpPost.setHeader("Content-type", "application/xml");
                    httpPost.setEntity(new ByteArrayEntity(addLayerString.getBytes()));
                    response = (httpClient.execute(httpPost));
                    OVXLog.d("INDUS", "In add layer ovx response object:" + response);
                } catch (ClientProtocolException e) {
                    e.printStackTrace();
                } catch (IOException ex) {
                    ex.printStackTrace();
                }
            } else if (http_action.equals("login_authenticate")) {
                // The service name becomes the last segment of the path as "service.<name>". The
                // recipient is used only in the XML body, not in the URL.
                String authService = (String) params[2];
                authCmdData = (String) params[3];
                String authContent = (String) params[4];
                // The one-argument URLEncoder.encode uses the platform default charset.
                String encodedName = URLEncoder.encode(authCmdData);
                OVXLog.d("INDUS", "Encoded_name:" + encodedName);
                // The client id here comes from the static instance rather than from params[0].
                String httpPostUrl = "https://" + host
                        + "/v1/ovxService/service." + authService + "?api_key=" + api_key
                        + "&clientId=" + OVXView.ovx_instance.getOvxUserId();
                String token = URLEncoder.encode(getAuthSignature(httpPostUrl, currInstance.getApiSecret()), "ISO-8859-1");
                token = token.replaceAll("%0A", "");
                String httpPostUrl2 = httpPostUrl + "&signature=" + token;
                HttpPost httpPost = new HttpPost(httpPostUrl2);
                OVXLog.d("INDUS", "---- Auth Prepared url:" + httpPostUrl2);
                try {
                    String data = "<ovxServiceRequest><template type='OPX_AUTHENTICATION'/><to>" + encodedName
                            + "</to><content>" + authContent + "</content></ovxServiceRequest>";
                    OVXLog.d("INDUS", "---- Auth Data url:" + data);
                    httpPost.setHeader("Content-type", "application/xml");
                    httpPost.setEntity(new ByteArrayEntity(data.getBytes()));
                    response = httpClient.execute(httpPost);
                } catch (ClientProtocolException e) {
                    // a failed request leaves the response null; processResponse reports it
                } catch (IOException e) {
                }
            } else if (http_action.equals("record_start")) {
            	// Start and stop use the same endpoint and differ only in the action query value
            	// and the recordRef body field. Start sends NA; stop sends the record_ref that
            	// onPostExecute saved from the start reply.
            	String httpPostUrl = "https://" + host
                        + "/v1/ocScreen/screen.record?api_key=" + api_key
                        + "&clientId=" + currInstance.getOvxUserId()
                        + "&usrGrpName=" + currInstance.getOvxGroupId()
                        + "&sessionId=" + currInstance.session_id
                        + "&screenId=" + currInstance.screen_id 
                        + "&action=start";
                
                String token = URLEncoder.encode(getAuthSignature(httpPostUrl, currInstance.getApiSecret()), "ISO-8859-1");
                token = token.replaceAll("%0A", "");
                String httpPostUrl2 = httpPostUrl + "&signature=" + token;
                OVXLog.d("INDUS","Request  Recorded start url:"+httpPostUrl2);
                HttpPost httpPost = null;
                String data = null;

                httpPost = new HttpPost(httpPostUrl2);
                // getLayerId() picks which layer is recorded, and the format is fixed to all.
                data = "<ovxRequest><format>all</format><recordLayers><record layerId='" + currInstance.getLayerId()
                        +"'/></recordLayers><recordRef>NA</recordRef></ovxRequest>";
                httpPost.setHeader("Content-type", "application/xml");
                httpPost.setEntity(new ByteArrayEntity(data.getBytes()));
                try {
                    response = httpClient.execute(httpPost);
                    OVXLog.d("INDUS","Record start request sent with get params:apikey:"+
                    api_key+"---screenid:"+currInstance.screen_id+"-- session id:"+currInstance.session_id+" --- and post xml entity:"+data);
                } catch (ClientProtocolException e) {
                    // a failed request leaves the response null; processResponse reports it
                } catch (IOException e) {
                }
            } else if (http_action.equals("record_stop")) {
            	String httpPostUrl = "https://" + host
                        + "/v1/ocScreen/screen.record?api_key=" + api_key
                        + "&clientId=" + currInstance.getOvxUserId()
                        + "&usrGrpName=" + currInstance.getOvxGroupId()
                        + "&sessionId=" + currInstance.session_id
                        + "&screenId=" + currInstance.screen_id 
                        + "&action=stop";
                
                String token = URLEncoder.encode(getAuthSignature(httpPostUrl, currInstance.getApiSecret()), "ISO-8859-1");
                token = token.replaceAll("%0A", "");
                String httpPostUrl2 = httpPostUrl + "&signature=" + token;
                OVXLog.d("INDUS","Request  Recorded stop url:"+httpPostUrl2);
                HttpPost httpPost = null;
                String data = null;

                httpPost = new HttpPost(httpPostUrl2);
                // record_ref is null if no start reply was processed, and string concatenation
                // then writes the text null into the body.
                data = "<ovxRequest><format>all</format><recordLayers><record layerId='" + currInstance.getLayerId()
                        +"'/></recordLayers><recordRef>"+currInstance.record_ref+"</recordRef></ovxRequest>";
                httpPost.setHeader("Content-type", "application/xml");
                httpPost.setEntity(new ByteArrayEntity(data.getBytes()));
                try {
                    response = httpClient.execute(httpPost);
                    OVXLog.d("INDUS","Record stop request sent with get params:apikey:"+
                    api_key+"---screenid:"+currInstance.screen_id+"-- session id:"+currInstance.session_id+" --- and post xml entity:"+data);
                } catch (ClientProtocolException e) {
                    // a failed request leaves the response null; processResponse reports it
                } catch (IOException e) {
                }
            }else if (http_action.equals("modify_layer")) {
				// template goes into an attribute and newLayout is inserted as a raw XML fragment
				// inside newLayout.
				String template = (String)params[2];
				String newLayout= (String)params[3];
				String modMsgBody =null;
		    	String httpPostUrl = "https://" + host
		                + "/v1/ocScreen/screen.layout?api_key=" + api_key
		                + "&clientId=" + currInstance.getOvxUserId()
		                + "&sessionId=" + currInstance.session_id
		                + "&screenId=" + currInstance.screen_id;
		        String token = URLEncoder.encode(getAuthSignature(httpPostUrl, currInstance.getApiSecret()), "ISO-8859-1");
		        token = token.replaceAll("%0A", "");
		        String httpPostUrl2 = httpPostUrl + "&signature=" + token;
		        OVXLog.d("INDUS","Request url:"+httpPostUrl2);
		        HttpPost httpPost = null;
		        httpPost = new HttpPost(httpPostUrl2);
		        modMsgBody = "<ovxRequest><layout template='"+template+"'><newLayout>"+newLayout+"</newLayout></layout></ovxRequest>";
		        httpPost.setHeader("Content-type", "application/xml");
	            httpPost.setEntity(new ByteArrayEntity(modMsgBody.getBytes()));
		        try {
		            response = (httpClient.execute(httpPost));
		            OVXLog.d("INDUS","Modify layer request sent with get params:apikey:"+
		            api_key+"---screenid:"+currInstance.screen_id+"-- session id:"+currInstance.session_id+" --- and post xml entity:"+modMsgBody);
		        } catch (ClientProtocolException e) {
		            // a failed request leaves the response null; processResponse reports it
		        } catch (IOException e) {
		        }
			} else if (http_action.equals("delete_layer")) {
				// The layer to remove travels only in the query string, so this request sends no
				// entity.
				String layerId = (String) params[2];
				OVXLog.d("INDUS", "LayerId:"+layerId);
				String httpPostUrl = "https://" + host
						+ "/v1/ocScreen/screen.layer.delete?api_key="
						+ api_key + "&clientId=" + currInstance.getOvxUserId()
						+ "&sessionId=" + currInstance.session_id
						+ "&screenId=" + currInstance.screen_id 
						+ "&layer=" + layerId;
				OVXLog.d("INDUS","Delete Layer url:"+httpPostUrl);
				String token = URLEncoder.encode(getAuthSignature(httpPostUrl, currInstance.getApiSecret()), "ISO-8859-1");
				token = token.replaceAll("%0A", "");
				String httpPostUrl2 = httpPostUrl + "&signature=" + token;
				OVXLog.d("INDUS", "delete layer url :" + httpPostUrl2);
				HttpPost httpPost = null;
				httpPost = new HttpPost(httpPostUrl2);
				OVXLog.d("INDUS", "delete layer url httpost object :"
						+ httpPost);
				try {
					httpPost.setHeader("Content-type", "application/xml");
					response =  httpClient.execute(httpPost);
					OVXLog.d("INDUS", "In delete layer ovx response object:"+ response);
				} catch (ClientProtocolException e) {
					e.printStackTrace();
				} catch (IOException ex) {
					ex.printStackTrace();
				}
			}
        } catch (Exception e) {
            // Any failure while building or sending a request, including a failed signature or an
            // interrupted sleep, ends here with response still null.
            Log.d("INDUS", "In Main ovx response object exception");
            e.printStackTrace();
        }
        // This runs on the worker thread, so for a null or non-200 reply showErrorDialog and
        // exitCall are called from the background.
        strResponse = processResponse(response);
        // The body has already been copied into a String, so shutting down the connections does
        // not affect the result.
        httpClient.getConnectionManager().shutdown();
        return strResponse;
    }

    /**
     * The result is non-null only for status 200. A null response shows the error dialog and exits
     * the call. Any other status does the same, closes the entity stream and throws an IOException
     * with the reason phrase, which the catch below logs, so null is returned.
     */
    public String processResponse(HttpResponse response) {
        StatusLine statusLine = null;
        String responseString = null;
        if (response == null) {
            Log.d("INDUS", "HttpResponse response object is null");
            (OVXView.ovx_instance).showErrorDialog();
            (OVXView.ovx_instance).exitCall();

        } else {
            try {
                statusLine = response.getStatusLine();
                if (statusLine.getStatusCode() == HttpStatus.SC_OK) {
                    ByteArrayOutputStream out = new ByteArrayOutputStream();
                    response.getEntity().writeTo(out);
                    out.close();
                    // ByteArrayOutputStream.toString decodes the bytes with the platform default
                    // charset.
                    responseString = out.toString();
                    OVXLog.d("INDUS", "******HttpResponse: " + responseString);
                } else {
                    (OVXView.ovx_instance).showErrorDialog();
                    (OVXView.ovx_instance).exitCall();
                    Log.d("INDUS", "Closing connection");
                    // Closing the content stream releases the connection. The null check covers
                    // replies that have no entity.
                    if (response.getEntity() != null) response.getEntity().getContent().close();
                    throw new IOException(statusLine.getReasonPhrase());
                }
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (ClientProtocolException e) {
                e.printStackTrace();
                Log.e("INDUS", "Exception:" + e.getMessage());
            } catch (IOException e) {
                e.printStackTrace();
                Log.e("INDUS", "Exception:" + e.getMessage());
            }
        }
        return responseString;
    }

    @Override
    protected void onPostExecute(String response) {
        super.onPostExecute(response);
        OVXLog.d("INDUS", "onPostExecute:" + response + " http_action:" + http_action);

        // The static instance can be null once it has unregistered. In that case the reply is
        // dropped.
        if (OVXView.ovx_instance == null) {
            OVXLog.d("INDUS",
                    "ovx instance unregistering and became null");
            return;
        }

        // On failure the listener gets callFailed. exitCall is made only while a call is on.
        if (response == null) {
                OVXView.ovx_instance.showErrorDialog();
                if (OVXView.ovx_instance.callListener != null) {
                    OVXView.ovx_instance.callListener.callFailed();
                }
	    if (OVXView.ovx_instance.isCallOn()) {
	    OVXView.ovx_instance.exitCall();
     	    }

        } else {
        // This check does not look at http_action, so it parses whatever reply completes while
        // added_dialoutlayer is set. If extraction fails, the method returns early: the flag stays
        // set and no action-specific handling runs.
        if(OVXView.ovx_instance.added_dialoutlayer && OVXView.ovx_instance.callMode.equals("dial-out")){
        	 try {
     	        OVXView currInstance = OVXView.ovx_instance;
     	        currInstance.dialout_layer = OVXView.extractLayerId(response);
     	               
     	        OVXLog.d("INDUS", "Recent Layer id of Dialout:"+currInstance.dialout_layer);
     	        
     	    } catch (OVXException e) {
     	        e.printStackTrace();
     	        return;
     	    }
            OVXView.ovx_instance.added_dialoutlayer = false;
            // The map is created on first use. It maps each dialed id to its layer, so a second
            // add for the same id replaces the stored layer.
            if(OVXView.ovx_instance.dialoutLayers == null){
            	OVXView.ovx_instance.dialoutLayers = new HashMap<String, String>();
            	
            }
        	 OVXView.ovx_instance.dialoutLayers.put(authCmdData,OVXView.ovx_instance.dialout_layer);
     	    OVXLog.d("INDUS", "Get Stored valued:"+OVXView.ovx_instance.dialoutLayers.get(authCmdData));
        }
        // Only switch_layer also refreshes the video orientation. switch_from_sdk, which
        // modify_layer uses, just clears the pending-switch flag.
        if (http_action.equals("switch_layer")) {
            OVXLog.d("INDUS", "Response on switch layer request = "+ response);
            OVXView.ovx_instance.isSwitchLayer  = false;
            (OVXView.ovx_instance).updateVideoOrientation();
        } else if (http_action.equals("switch_from_sdk")) {
            OVXView.ovx_instance.isSwitchLayer  = false;
            
         }else if (http_action.equals("record_start")){
        	 // ParseOVX keeps the parsed document statically, so setXMLData must run before the
        	 // getValue calls that read from it.
        	 ParseOVX.setXMLData(response);
        	 
        	 // Saved for the record_stop body. recordedUrl is later passed to recordedCallStop.
        	 OVXView.ovx_instance.record_ref = ParseOVX.getValue("recordRef");
        	 OVXView.ovx_instance.recordedUrl = ParseOVX.getValue("recordUrl");
        	 if (OVXView.ovx_instance.callListener != null) {
                 OVXView.ovx_instance.callListener.recordedCallStart();
             }
        	 OVXView.ovx_instance.recording = true;
        	 OVXLog.d("INDUS","Response reference on Recorded start request = "+OVXView.ovx_instance.record_ref);
         }else if (http_action.equals("record_stop")){
        	 OVXLog.d("INDUS","Response on Recorded stop request = "+response);
        	 if (OVXView.ovx_instance.callListener != null) {
                 OVXView.ovx_instance.callListener.recordedCallStop(OVXView.ovx_instance.recordedUrl);
             }
        	 // Clearing record_ref makes a later stop without a new start send the text null as
        	 // its recordRef.
        	 OVXView.ovx_instance.recording = false;
        	 OVXView.ovx_instance.record_ref = null;        	 
         } else if (http_action.equals("modify_layer")) {
        	 
             (OVXView.ovx_instance).switchLayer("0", "switch_from_sdk");
            (OVXView.ovx_instance).setLocalPreview(false);
            (OVXView.ovx_instance).updateVideoOrientation();
			OVXLog.d("INDUS", "Response in modifyLayer");
        	 
        } else if (http_action.equals("login_authenticate")) {
                // response cannot be null here. Because onPostExecute is already on the UI thread,
                // runOnUiThread runs the dialog code at once, and only OVXException from it is
                // caught.
                if (response != null) {
                    activity.runOnUiThread(new Runnable() {
                        public void run() {
                            try {
                                OVXView.ovx_instance
                                        .showAuthCodeDialog(authCmdData);
                            } catch (OVXException e) {
                                e.printStackTrace();
                            }
                        }
                    });
                }
        } else if (http_action.equals("create_screen")) {
            try {
                OVXLog.d("INDUS", "Create Screen Response = " + response);
                ParseOVX.setXMLData(response);

                // The session and screen ids are stored before any error check, so later requests
                // use them even when the reply carries an error.
                OVXView.ovx_instance.session_id = ParseOVX
                        .getValue("sessionId");
                OVXView.ovx_instance.screen_id = ParseOVX
                        .getValue("screenId");
                String error_reason = ParseOVX.getValue("errReason");
                String broadcastUrl = ParseOVX.getValue("broadcastUrl");
                String retryTimerVal = ParseOVX.getValue("retryTimerVal");
                // A delay of 2000 ms is used unless the reply gives retryTimerVal. A non-numeric
                // value throws NumberFormatException, which the catch below turns into an error
                // dialog and exitCall.
                int retryTimer=2000;
                if(retryTimerVal!=null){
                    retryTimer=Integer.parseInt(retryTimerVal);
                }
                // Only root code 7 triggers a retry of create_screen; every other code continues
                // with the normal path.
                int errorCode = ParseOVX.getRootAttribute("code");
                if (errorCode == 7){
                    Log.d("INDUS","error code 7");
                    retryCall(retryTimer);
                }
                else{

                OVXView.ovx_instance.setBroadcastUrl(broadcastUrl);
                OVXLog.d("INDUS", "Broadcast set:"
                        + OVXView.ovx_instance.getBroadcastUrl());

                // A non-blank errReason shows the error dialog but, unlike the catch below, does
                // not exit the call.
                if (error_reason != null
                        && !error_reason.trim().equals("")) {
                    (OVXView.ovx_instance).showErrorDialog();
                    Log.e("INDUS", "create screen ERROR REASON:" + error_reason);
                } else {
                        // The add_layer body asks for a WEBRTC IN layer. The location element is
                        // left empty and the client name is inserted as-is.
                        String dataString = "<ovxRequest><add layerType='WEBRTC IN'><src location='sip:"
                                + "user-android"
                                + "@ovx.me'/></add>"
                                + "<clientName>"
                                + OVXView.ovx_instance.getOvxUserName()
                                + "</clientName><location>"
                                        + "</location>"
                                + "</ovxRequest>";

                        // Setting dial-in before the chained task starts makes add_layer use the
                        // latency-sleep branch and makes its reply go through the layerUrl parsing
                        // below.
                        OVXView.ovx_instance.callMode = "dial-in";
                        new HttpRequestTaskPhone(activity).execute(
                                OVXView.ovx_instance, "add_layer",dataString);
                }                }
            } catch (Exception ex) {
                (OVXView.ovx_instance).showErrorDialog();
                OVXView.ovx_instance.exitCall();
                Log.e("INDUS", "create screen:" + ex);
            }

        } else if (http_action.equals("add_layer")) {
            try {
                OVXLog.d("INDUS", "Add Layer Response = " + response);

                // Dial-out add_layer replies are handled only by the dialoutLayers block above.
                if(!OVXView.ovx_instance.callMode.equals("dial-out")) {
                    ParseOVX.setXMLData(response);
                    String layerUrl = ParseOVX.getValue("layerUrl");
                    
                    if (layerUrl != null
                            && !layerUrl.trim().equals("")) {
                        String[] layerArray = layerUrl.split(":");

                        OVXView.ovx_instance.sip_server = layerArray[1]
                                .replace("//", "");
                        
                        OVXView.ovx_instance.screen_id = layerArray[2];
                        OVXView.ovx_instance.layerId = layerArray[3];
                        OVXView.ovx_instance.sip_server_port = Integer
                                .parseInt(layerArray[4]);

                        // With screen S and layer L, the room password is "rtc_S_L" and the user
                        // id is the OVX user id followed by "@S".
                        String roomPass = "rtc_"
                                + OVXView.ovx_instance.screen_id + "_"
                                + OVXView.ovx_instance.layerId;
                        String userId = OVXView.ovx_instance
                                .getOvxUserId()
                                + "@"
                                + OVXView.ovx_instance.screen_id;
                        String adress = "https://"
                                + OVXView.ovx_instance.sip_server + ":"
                                + OVXView.ovx_instance.sip_server_port;
                        OVXView.apprtc.connectToRoom(adress, userId,
                                roomPass, OVXView.ovx_instance.screen_id);
                    } else {
                        Log.e("INDUS", "Add Layer response empty ");
                        (OVXView.ovx_instance).showErrorDialog();
                    }
                }
            } catch (Exception ex) {
                (OVXView.ovx_instance).showErrorDialog();
                OVXView.ovx_instance.exitCall();
                Log.e("INDUS", "add layer:" + ex);
            }
        } else if (http_action.equals("delete_layer")){
        	// A delete_layer reply is only logged; no state changes.
        	OVXLog.d("INDUS","delete layer response received:"+response);
        	}
        }
    }

    /**
     * Returns the pixel height of the default display through the deprecated Display getter. It is
     * used in the deviceInfo text.
     */
    protected int getScreenHeight() {
        @SuppressWarnings("deprecation")
        int screen_height = activity.getWindowManager().getDefaultDisplay()
                .getHeight();
        return screen_height;
    }

    /**
     * Returns the pixel width in the same way and feeds the width field of deviceInfo.
     */
    protected int getScreenWidth() {
        @SuppressWarnings("deprecation")
        int screen_width = activity.getWindowManager().getDefaultDisplay()
                .getWidth();
        return screen_width;
    }


	 /**
	  * Returns 1 if any newline-separated line contains peerId as a substring, otherwise 0. For
	  * example, the response "a\nbob" with peerId "bo" gives 1 because of the substring match. A
	  * null response throws NullPointerException.
	  */
	 protected int getPeerIdStatus(String response, String peerId) {
	        int ret = 0;
	        String[] lines = response.split("\n");

	        for (int i = 0; i < lines.length; i++) {
	            if(lines[i].contains(peerId)){
	                 ret = 1;
	                break;
	            }
	        }
	        return ret;
	    }

     /**
      * Computes an HMAC-SHA512 of the URL bytes keyed by the secret bytes, both in the default
      * charset, and Base64-encodes it with line breaks. On any failure, such as a null secret, it
      * prints the message and returns null. URLEncoder.encode then throws on that null, and
      * doInBackground's outer catch handles it.
      */
     protected String getAuthSignature(String httpPostUrl, String apiSecret) {
            String result=null;
        try{
             Mac mac = Mac.getInstance("HmacSHA512");
             SecretKeySpec secret = new SecretKeySpec(apiSecret.getBytes(), mac
                      .getAlgorithm());
             mac.init(secret);
             byte[] digest = mac.doFinal(httpPostUrl.getBytes());
             result = Base64.encodeToString(digest, Base64.DEFAULT);
       }
       catch(Exception signatureException){
             System.out.println(signatureException.getMessage());
       }

             return result;
     }

	/**
	 * Identifies if the current device is a tablet or not
	 * @return boolean yes/no response
	 */
	private boolean isTablet(){
	        // Uses the same LARGE-or-XLARGE size test as the create_screen branch in
	        // doInBackground.
	        return ((this.activity.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_XLARGE  
	        		|| ((this.activity.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_LARGE));
	    }


    /**
     * Schedules one create_screen retry after timerVal milliseconds. The Timer runs its task on
     * its own thread, so the task hops to the UI thread before starting the new AsyncTask. A
     * negative timerVal makes schedule throw, and the create_screen catch in onPostExecute turns
     * that into an error dialog and exitCall.
     */
    protected void retryCall(final int timerVal) {
        Timer timer = new Timer();
        timer.schedule(new TimerTask() {

            @Override
            public void run() {
                activity.runOnUiThread(new Runnable() {

                    public void run() {
                        try {

                            // The new task reads OVXView.ovx_instance when the timer fires, not
                            // when the retry was scheduled.
                            new HttpRequestTaskPhone(activity)
                                    .execute(
                                            OVXView.ovx_instance,
                                            "create_screen");

                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                });
            }
        }, timerVal);
    }

}
