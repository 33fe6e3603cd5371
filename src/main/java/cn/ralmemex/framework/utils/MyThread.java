/*
 * A thread whose run loop keeps calling AppLock.test, and the first exception ends the thread
 * without being reported.
 */
package cn.ralmemex.framework.utils;

class MyThread extends Thread {


	public void run() {
	    try {
	      // runs until AppLock.test throws
	      while (true) {
	        AppLock.test();
	      }
	    } catch (Exception e) {
	    
	    }
	  }

}
