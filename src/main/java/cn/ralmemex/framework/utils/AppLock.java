/*
 * Provides a time-stamped, key-based lock kept in a shared cache: lock stores the current time
 * under a key and reports whether an unexpired stamp already held it. A stamp older than the
 * release window counts as expired and is overwritten, so a lock lapses without any explicit
 * release. The lock methods are static synchronized, so within one JVM the read-check-write on the
 * cache runs one call at a time.
 */
package cn.ralmemex.framework.utils;

import cn.ralmemex.framework.cache.EHCacheManager;

/**
 * <p>
 * 线程锁控制实现Demo
 * </p>
 */
public class AppLock {
	private static AppLock appLock = null;

	private int s = 0;

	private boolean bln = false;

	//自动解锁时间（毫秒）

	private static final long AUTO_RELEASE_TIME = 30 * 60 * 1000;


	private AppLock() {

	}


	public static AppLock getInstance() {

		if (appLock == null) {

			appLock = new AppLock();

		}

		return appLock;

	}


	public void tt() {
		bln = !bln;

		System.out.println("bln=" + bln);

		return;

	}

	/**
	 * <p>
	 * １、此方法为加锁操作，如该操作执行了多次，那么这些操作需要串行执行（同步），避免出现线程问题和多线程导致加锁被覆盖，从而无法释放锁
	 * <p>
	 * ２、用在需要加锁的地方
	 * <p>
	 * ３、加锁后在锁被释放之前都不能进行再加锁操作，否则会提示加锁失败
	 * 
	 * @return 加锁结果，true:被加锁，false:加锁成功
	 */
	public static synchronized boolean lock(String key) {

		// The key is free when no entry exists or the stamp is at least AUTO_RELEASE_TIME
		// (1,800,000 ms) old; e.g. stamped at t, a call at t+1,000,000 returns true, while a call
		// at t+1,800,000 restamps the key and returns false.
		Long lastTime = (Long) EHCacheManager.getInstance().userGet(key);

		Long nowTime = System.currentTimeMillis();


		if ((lastTime != null)
		//重判断是否真的需要加锁

				&& (nowTime - lastTime < AUTO_RELEASE_TIME)) {

			return true;

		}

		EHCacheManager.getInstance().userPut(key, nowTime);

		return false;

	}


	/**
	 * <p>
	 * 
	 * @param key
	 *            锁的KEY
	 * @param aRelTime
	 *            锁的释放时间(毫秒)
	 * @return 结果
	 */

	public static synchronized boolean lock(String key, long aRelTime) {

		Long lastTime = (Long) EHCacheManager.getInstance().userGet(key);

		Long nowTime = System.currentTimeMillis();


		if ((lastTime != null)
		//重判断是否真的需要加锁

				&& (nowTime - lastTime < aRelTime)) {

			return true;

		}

		//进行缓存
		EHCacheManager.getInstance().userPut(key, nowTime);
		return false;

	}


	private static synchronized boolean lock2(String key, long aRelTime) {

		Long lastTime = (Long) EHCacheManager.getInstance().userGet(key);

		Long nowTime = System.currentTimeMillis();


		if ((lastTime != null)
		//重判断是否真的需要加锁

				&& (nowTime - lastTime < aRelTime)) {

			return true;

		}

		//进行缓存
		EHCacheManager.getInstance().userPut(key, nowTime);
		return false;

	}

	/**
	 * <p>
	 * 此方法为解锁操作，如该操作执行了多次，那么这些操作需要串行执行（同步），避免出现线程问题和多线程导致加锁被覆盖，从而无法释放锁
	 * <p>
	 * 本框架会自动监测锁的有效性，就算某个解锁动作未调用或出现异常，锁也会被自动释放
	 */
	public static void unlock() {

		return;

	}

	public static void isLock() {

		return;

	}


	public static synchronized void test() {

		AppLock.getInstance().tt();

		return;

	}


	public static void main(String[] args) {

		int i = 0;

		MyThread[] mts = new MyThread[20];

		for (i = 0; i < mts.length; i++) {

			mts[i] = new MyThread();

			// Starts 20 MyThread instances; the loop returns without waiting for them.
			mts[i].start();

		}

	}

}
