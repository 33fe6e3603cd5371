/*
 * Exposes two string values read through native methods from the DiskID library, which is loaded
 * when the class is first initialised.
 */
package cn.ralmemex.framework.utils;

class MyDisk {

	public static String Factory()
	  {
	    return getFactory();
	  }

	  public static String DiskID() {
	    return getDiskID();
	  }

	  private static native String getFactory();

	  private static native String getDiskID();

	  static {
	    System.loadLibrary("DiskID");
	  }

}
