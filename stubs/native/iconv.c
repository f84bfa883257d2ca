/* Stand-in for the device's libiconv.so: ScanQRtoGetPaidActivity loads it for ZBar,
   whose stand-in (stubs/android/net/sourceforge/zbar) scans in Java, so it holds nothing. */
