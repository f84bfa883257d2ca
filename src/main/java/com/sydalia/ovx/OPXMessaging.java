/*
 * Builds OPX JSON messages and sends them as strings over one WebSocketConnection held in a static
 * field. connect must run first. Before any connect, or after disconnect, send shows a warning
 * dialog instead, and so do both register methods, which go through send.
 */
package com.sydalia.ovx;

import org.json.JSONException;
import org.json.JSONObject;

public class OPXMessaging
{
private static WebSocketConnection connection;
private static JSONObject chatPayload;

static void connect(OVXView iview)
{
    connection = new WebSocketConnection(iview);
    connection.connect();
}
static void send(String msg)
{
    // Only a non-null connection is checked here, not whether it is open.
    if (connection != null)
            connection.send(msg);
    else
      {
            CharSequence items[] = new CharSequence[] { "Please Connect to OPX ." };
            OVXView.ovx_instance.showSimpleDialog("Warning", items);	
      }	
}

public static void register_opx(OVXView obj, String identity)
{

    JSONObject msgBody = new JSONObject();
    try
    {
                    // id and identity share the form appKey:identity. A null first or last name
                    // falls back to the OVX user name, and a null picture to a default image.
                    msgBody.put("id",obj.appKey+":"+identity);
                    msgBody.put("identity",obj.appKey+":"+identity);
                    msgBody.put("apikey", obj.getApiKey());
		    msgBody.put("msgtype", "REGISTER");
		    msgBody.put("contexid","mainpage");
                    msgBody.put("firstname",(obj.fName == null)? obj.getOvxUserName():obj.fName); 
                    msgBody.put("lastname",(obj.lName == null)? obj.getOvxUserName():obj.lName);
                    msgBody.put("members","me");
                    msgBody.put("picture",(obj.pic_url == null)? "http://live.example/img/person-default.jpg" : obj.pic_url);
                    msgBody.put("status","Activity Status");
                    msgBody.put("state","idle");
		    msgBody.put("deviceid",obj.getOvxUserId());
		    msgBody.put("devicetype","mobile");
		    msgBody.put("key", obj.getApiKey());
		    msgBody.put("code", obj.authCode);

    }
    catch (JSONException e)
    {
    	e.printStackTrace();
    }
    // A JSONException is only printed, so whatever fields were set are still sent.
    send(msgBody.toString());
}
public static void register_chat(OVXView obj, String friendid, String msg)
{

    // One payload object is reused across calls, and each call overwrites every key it sets.
    if(chatPayload == null )
    chatPayload = new JSONObject();
    try
    {
    		chatPayload.put("msgtype",  "MSG_REQUEST");
    		chatPayload.put("fromid", obj.appKey+":"+OVXView.prefs.getString("Authentication_Id", ""));
    		chatPayload.put("toid",obj.appKey+":"+friendid);
    		chatPayload.put("ovxApiKey", obj.getApiKey());
    		JSONObject data = new JSONObject();
    		data.put("msg_type",  "CHAT_MESSAGE");
	        data.put("msg_content",msg);
	        // data is stored as a JSON string nested inside the payload, not as an object.
	        chatPayload.put("data",data.toString());
	        chatPayload.put("type","chat");
	        // Math.random() in [0,1) times 10000 gives 0 to 9999; e.g. 0.4271 becomes 4271.
	        chatPayload.put("msgId",Integer.toString((int)(Math.random()*10000))); //random message id
                chatPayload.put("errorcode","0");
                chatPayload.put("reason","NA");

    }catch (JSONException e1)
    {
    	e1.printStackTrace();
    }
    send(chatPayload.toString());

}

static void disconnect()
{
	
	if (connection != null)
	{
		connection.disconnect();
	    // Clearing the field makes later sends show the warning until connect runs again.
	    connection = null;
	}
}

}
