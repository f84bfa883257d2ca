/*
 * Reacts to connectivity broadcasts by checking whether the device still has an active network,
 * and on loss tells the shared OVXView.ovx_instance about it. The CONNECTIVITY_ACTION and Wi-Fi
 * NETWORK_STATE_CHANGED_ACTION branches both clear opx_registered and report opxConnectionFailed,
 * and end any call in progress through callListener.callTerminated and exitCall. A Wi-Fi state
 * change only ends the call. getConnectionType reduces the active NetworkInfo to one of the three
 * TYPE_ codes that every branch tests against.
 */
package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;

import com.sydalia.ovx.OVXLog;
import com.sydalia.ovx.OVXView;

/**
 * <h1>Network Change Receiver</h1>
 * <p>
 * 
 * The Network Change Receiver is an component that updates SydaliaX of any
 * changes in connectivity type of the user's device.
 * <p>
 * Note* : This is an internal component of the SydaliaX SDK, that should not
 * be adjusted directly.
 * 
 */
public final class NetworkChangeReceiver extends BroadcastReceiver {

	/**
	 * Overwritten with the receiving context on every broadcast, before the instance check.
	 */
	Context appContext;
	/**
	 * Codes returned by getConnectionType; TYPE_NONE (0) is the only value the branches below act
	 * on.
	 */
	public static int TYPE_WIFI = 1;
	public static int TYPE_MOBILE = 2;
	public static int TYPE_NONE = 0;


	@Override
	public void onReceive(final Context context, final Intent intent) {

		String action = intent.getAction();
		appContext = context;
		// With no live OVXView there is no registration or call to tear down, so the broadcast is
		// dropped.
		if(OVXView.ovx_instance==null) return;
		try{
			// A general connectivity change is acted on only when no active network remains;
			// switching between Wi-Fi and mobile only logs the new type.
			if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) { // filter any change in connectivity


				int connectionType = getConnectionType(appContext);
				OVXLog.d("INDUS","Connection type:"+connectionType);

				if (connectionType == TYPE_NONE){
					if(OVXView.ovx_instance!=null ){
						// The flag is cleared before the callback, so a later broadcast during the
						// same outage finds it false and does not report opxConnectionFailed
						// again.
						if(OVXView.ovx_instance.opx_registered){
							OVXLog.d("INDUS", "opxRegister status:"+OVXView.ovx_instance.opx_registered);
							OVXView.ovx_instance.opx_registered=false;
							if(OVXView.ovx_instance.callListener!=null)
								OVXView.ovx_instance.callListener.opxConnectionFailed("Connection Failed");
							OVXLog.d("INDUS", "n/w  Connection changed ,Sending callback to Connection Failed");
						}
					}
					if(OVXView.ovx_instance!=null){
						// The waiting views are cleared before the listener hears of the
						// termination and exitCall runs.
						if(OVXView.ovx_instance.isCallOn()){
							OVXView.ovx_instance.clearLoadingViews();
							OVXLog.d("INDUS", "call is on ... ending call");
							OVXView.ovx_instance.callListener.callTerminated("Call Session Terminated Due To Bad Network Conditions");
							OVXView.ovx_instance.exitCall();
						}
					}
				}
			}
			else if( action.equals(WifiManager.NETWORK_STATE_CHANGED_ACTION) && getConnectionType(appContext) == TYPE_NONE){
				// Same teardown as the connectivity branch, but here the call is ended before the
				// registration flag is cleared, and exitCall runs before callTerminated.
				OVXLog.d("INDUS", "n/w  Connection changed");
				if(OVXView.ovx_instance!=null){
					if(OVXView.ovx_instance.isCallOn()){
						OVXView.ovx_instance.clearLoadingViews();
						OVXLog.d("INDUS", "call is on ... ending call");
						OVXView.ovx_instance.exitCall();
						OVXView.ovx_instance.callListener.callTerminated("Call Session Terminated Due To Bad Network Conditions");
					}
				}
				OVXLog.d("INDUS", "opxRegister status:"+OVXView.ovx_instance.opx_registered);
				if(OVXView.ovx_instance!=null ){
					if(OVXView.ovx_instance.opx_registered){
						OVXView.ovx_instance.opx_registered=false;
						if(OVXView.ovx_instance.callListener!=null)
							OVXView.ovx_instance.callListener.opxConnectionFailed("Connection Failed");
						OVXLog.d("INDUS", "n/w  Connection changed ,Sending callback to Connection Failed");
					}
				}
			}else if( action.equals(WifiManager.SUPPLICANT_CONNECTION_CHANGE_ACTION)){
				// supplicant connection changes are ignored
			}else if( action.equals(WifiManager.WIFI_STATE_CHANGED_ACTION) && getConnectionType(appContext) == TYPE_NONE){
				// A Wi-Fi radio state change with no network left ends a running call but leaves
				// opx_registered as it is.
				OVXLog.d("INDUS", "wifi Connection lost");
				if(OVXView.ovx_instance!=null ){
					if(OVXView.ovx_instance.isCallOn()){
						OVXView.ovx_instance.clearLoadingViews();
						OVXLog.d("INDUS", "call is on ... ending call");
						OVXView.ovx_instance.exitCall();
						OVXView.ovx_instance.callListener.callTerminated("Call Session Terminated Due To Bad Network Conditions");
					}
				}

			}
			// The "connected" extra is only logged; it changes no state.
			if(intent.getBooleanExtra("connected", false)) {
				OVXLog.d("INDUS","New connection obtained");
			} 
		}
		catch(Exception e){
			// A broadcast with no action makes action.equals throw, and that exception ends up
			// here and is only logged.
			OVXLog.e("INDUS","wifi error:"+e);
		}
	}


	/**
	 * Gets the type of connectivity. Available types:
	 * <p>
	 * <b> 0 : None</b>
	 * <p>
	 * <b> 1 : WiFi </b>
	 * <p>
	 * <b> 2 : Mobile</b>
	 * @param context The application context.
	 * @return The type of the connection
	 */
	private static int getConnectionType(Context context) {
		// Starts at TYPE_NONE, so a missing active network or an active one of another type (for
		// example ethernet) both report none.
		int result = TYPE_NONE;
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
		if(activeNetwork!=null){
			// connected to wifi
			if(activeNetwork.getType() == ConnectivityManager.TYPE_WIFI) {
				result = TYPE_WIFI;
			} 
			// connected to the mobile provider's data plan
			else if (activeNetwork.getType() == ConnectivityManager.TYPE_MOBILE) {
				result = TYPE_MOBILE;
			}
		}
		return result;
	}


	/**
	 * Turns the connection code into a status string; since getConnectionType returns only 0, 1 or
	 * 2, one of the three branches always sets it.
	 */
	private static String describeConnection(Context context) {
		String status= null;
		int connectionType = getConnectionType(context);

		if(connectionType==TYPE_WIFI){
			status="Wifi enabled";
			OVXLog.d("INDUS","Wifi Enabled");
		} else if(connectionType==TYPE_MOBILE){
			status="Mobile data enabled";
			OVXLog.d("INDUS","Mobile data enabled");
		} else if(connectionType==TYPE_NONE){
			status="Not connected to Internet";
		}

		return status;
	}
}
