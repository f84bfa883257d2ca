package com.sydalia.ovx;

public interface OVXClickListener
{

    /**
     * Called when pointer is up i.e when finger moving on the screen stops.
     */
    public void onPointerUp ();

    /**
     * Called when screen is double tapped.
     */
    public void onDoubleClick ();

    /**
     * Called when the OVXView is being moved.
     * 
     */
    public void onMove ();

    /**
     * Called when the OVXView is scaled by performing pinch on it.
     */
    public void onScale ();
}
