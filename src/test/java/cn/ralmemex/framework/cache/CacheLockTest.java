/*
 * Checks that EHCacheService loads the config file it is given, or, with no config entry, the
 * ehcache.xml found through the context class loader. It also covers EHCacheManager's put and get
 * and the time-limited AppLock. The CacheManager singleton persists in the JVM, so the first test
 * shuts it down and clears EHCacheManager's instance field both before and after. The second test
 * builds a two-level class loader so that fresh copies of EHCache and the service are used.
 */
package cn.ralmemex.framework.cache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import cn.ralmemex.framework.core.FrameworkConstant;
import cn.ralmemex.framework.service.EHCacheService;
import cn.ralmemex.framework.utils.AppLock;

import java.io.File;
import java.lang.reflect.Field;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import net.sf.ehcache.CacheManager;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** Job 27: EHCacheService, EHCacheManager and AppLock. */
public class CacheLockTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void serviceLoadsTheConfigItIsGiven() throws Exception {
		File config = tmp.newFile("ehcache-h6.xml");
		// The file also declares frameworkCache, plus h6Cache, which marks it as this file.
		Files.write(config.toPath(), ("<ehcache updateCheck=\"false\"><defaultCache maxElementsInMemory=\"10\" eternal=\"true\" overflowToDisk=\"false\"/>"
				+ "<cache name=\"frameworkCache\" maxElementsInMemory=\"10\" eternal=\"true\" overflowToDisk=\"false\"/>"
				+ "<cache name=\"h6Cache\" maxElementsInMemory=\"10\" eternal=\"true\" overflowToDisk=\"false\"/></ehcache>").getBytes("UTF-8"));
		// The first manager made in the JVM is kept: start afresh here, and again afterwards (the
		// next user gets the classpath ehcache.xml, which holds the same frameworkCache).
		String contextPath = FrameworkConstant.APP_CONTEXT_PATH;
		// Shuts down the current manager, so that initialize builds a new one from this file.
		resetManager();
		try {
			// The config entry is read against APP_CONTEXT_PATH, here the temporary folder, so
			// /ehcache-h6.xml names the file written above.
			FrameworkConstant.APP_CONTEXT_PATH = tmp.getRoot().getPath();
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("StartService", "true");
			params.put("config", "/ehcache-h6.xml");
			new EHCacheService().initialize(params);
			// Only this file has h6Cache, so its presence proves the file was read.
			assertTrue(CacheManager.getInstance().cacheExists("h6Cache"));
			EHCacheManager.getInstance().userPut("h6.key", "v");
			assertEquals("v", EHCacheManager.getInstance().userGet("h6.key"));
			// A key that was never put gives null.
			assertNull(EHCacheManager.getInstance().userGet("h6.none"));
		} finally {
			FrameworkConstant.APP_CONTEXT_PATH = contextPath;
			// Clears again, so the next user builds a manager from the classpath config.
			resetManager();
		}
	}

	@Test
	public void withoutEntriesTheAppsOwnEhcacheXmlIsRead() throws Exception {
		// As in a container: EHCache sits in the container's shared loader, and the app's classes
		// and its ehcache.xml in a loader of their own beneath it; the system loader's ehcache.xml
		// (the build's) has no appCache.
		File app = tmp.newFolder("app");
		Files.write(new File(app, "ehcache.xml").toPath(), ("<ehcache updateCheck=\"false\"><defaultCache maxElementsInMemory=\"10\" eternal=\"true\" overflowToDisk=\"false\"/>"
				+ "<cache name=\"appCache\" maxElementsInMemory=\"10\" eternal=\"true\" overflowToDisk=\"false\"/></ehcache>").getBytes("UTF-8"));
		// shared holds only the EHCache and SLF4J jars, with the system loader's parent above it,
		// so it cannot see the test classpath.
		URLClassLoader shared = new URLClassLoader(new URL[] { CacheManager.class.getProtectionDomain().getCodeSource().getLocation(),
				org.slf4j.Logger.class.getProtectionDomain().getCodeSource().getLocation() }, ClassLoader.getSystemClassLoader().getParent());
		List<URL> urls = new ArrayList<URL>();
		urls.add(app.toURI().toURL());
		// Uses the surefire class path where that property is set, otherwise java.class.path. The
		// app folder was added first, so its ehcache.xml is found before the build's.
		for (String path : System.getProperty("surefire.test.class.path", System.getProperty("java.class.path")).split(File.pathSeparator)) {
			urls.add(new File(path).toURI().toURL());
		}
		// A URLClassLoader asks its parent first, so CacheManager resolves to the shared loader's
		// copy while the service class comes from this loader.
		URLClassLoader loader = new URLClassLoader(urls.toArray(new URL[0]), shared);
		ClassLoader context = Thread.currentThread().getContextClassLoader();
		// Makes the child the context loader, so a lookup through the context loader finds the app
		// folder's ehcache.xml.
		Thread.currentThread().setContextClassLoader(loader);
		try {
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("StartService", "true");
			Class<?> service = loader.loadClass(EHCacheService.class.getName());
			// Loaded and called reflectively, so the code that runs is this loader's copy, not the
			// test's own class.
			service.getMethod("initialize", HashMap.class).invoke(service.newInstance(), params);
			// This CacheManager is a separate singleton from the one the test classes see.
			Object manager = loader.loadClass(CacheManager.class.getName()).getMethod("getInstance").invoke(null);
			assertEquals(Boolean.TRUE, manager.getClass().getMethod("cacheExists", String.class).invoke(manager, "appCache"));
			// Shut down so the manager does not outlive its loaders, which are closed next.
			manager.getClass().getMethod("shutdown").invoke(manager);
		} finally {
			Thread.currentThread().setContextClassLoader(context);
			loader.close();
			shared.close();
		}
	}

	@Test
	public void heldLockRefusesUntilItsReleaseTime() throws Exception {
		// A unique key, so no earlier lock can interfere.
		String key = "h6.lock." + System.nanoTime();
		// lock returns false when it takes a free key and true while the key is held. The second
		// call, lock(key), does not extend the 300 ms, so after 400 ms the key is free and taken
		// again.
		assertFalse(AppLock.lock(key, 300)); // taken
		assertTrue(AppLock.lock(key, 300)); // still held
		assertTrue(AppLock.lock(key)); // held for 30 minutes
		Thread.sleep(400);
		assertFalse(AppLock.lock(key, 300)); // released by time, taken again
	}

	/**
	 * Shuts down the CacheManager singleton and sets EHCacheManager's private static instance to
	 * null by reflection, so the next getInstance builds afresh.
	 */
	private static void resetManager() throws Exception {
		CacheManager.getInstance().shutdown();
		Field instance = EHCacheManager.class.getDeclaredField("instance");
		instance.setAccessible(true);
		instance.set(null, null);
	}
}
