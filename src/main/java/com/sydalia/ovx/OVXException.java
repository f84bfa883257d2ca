/*
 * Checked exception that only carries a message, with a fixed serialization version id.
 */
package com.sydalia.ovx;

public class OVXException extends Exception
{
    private static final long serialVersionUID = 24362462L;
	public OVXException (final String message)
    {
        super (message);
    }
}
