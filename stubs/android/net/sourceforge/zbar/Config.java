/* Stand-in for ZBar's net.sourceforge.zbar.Config (native barcode scanner library for Android):
   the configuration keys ScanQRtoGetPaidActivity sets. */
package net.sourceforge.zbar;

public class Config {
	public static final int X_DENSITY = 256;
	public static final int Y_DENSITY = 257;
}
