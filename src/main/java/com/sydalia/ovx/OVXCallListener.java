package com.sydalia.ovx;

public interface OVXCallListener
{

    /**
     * Called when the call is established.
     */
    public void callStarted ();

    /**
     * Called when a recorded call starts.
     */
    public void recordedCallStart ();

    /**
     * Called when a recorded call stops.
     * 
     * @param recordedCallPath
     *            The path to the call recording
     */

    public void recordedCallStop (String recordedCallPath);

    /**
     * Called when the call is ended.
     */
    public void callEnded ();

    /**
     * Called when the call is failed.
     */
    public void callFailed ();

	/**
    * Called when the OPX connection is ready.
    */
	public void opxConnectionReady();
	
	/**
    * Called when OPX connection fails.
    * 
    * @param message
    *            The error message that describes the reason for connection failure.
    */
	public void opxConnectionFailed(String message);
   
	/**
    * Called when OPX connection is closed.
    * 
    * @param code
    *            The error code.
    * @param reason 
    *            The reason for closing the connection.
    */
	public void opxConnectionClosed(int code, String reason);
	
	/**
    * Called when OPX authentication fails.
    * 
    * @param message
    *            The error message that describes the reason for authentication failure.
    */
	public void opxAuthenticationFailed(String message);
	
	/**
    * Called when an OPX message is received.
    * 
    * @param message
    *            The message from OPX.
    */ 
	public void opxDidReceiveMessage(String message);
	
	/**
    * Called when the call is terminated.
    *@param message
    *        The error message that describes the reason for call termination.
    */
	public void callTerminated(String message);
	
	/**
    * Called when an OVX message is received.
    * 
    * @param message
    *            The message from OVX.
    */ 
	public void ovxReceivedData(String message);
	
	/**
    * Called when a notification event is received.
    * 
    * @param key
    *            The key for notification event.
    * @param value
    *            The value for notification event.
    */ 
	public void onNotificationEvent(String key, String value);
	
}
