/*
 * Checks what FrameworkInitializer sets up. After the embedded app starts, its static registries
 * hold the example actions, services, beans, messages, session data and ACL policies. A second
 * check uses a config whose ActionRef names an absent file and expects init to throw
 * ServletException. That test serves a temporary directory through a ServletContext proxy and
 * restores the statics init may change.
 */
package cn.ralmemex.framework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import cn.ralmemex.framework.acl.ACLPolicyBlankImpl;
import cn.ralmemex.framework.acl.AccessControlManage;
import cn.ralmemex.framework.actions.ActionBean;
import cn.ralmemex.framework.core.FrameworkConstant;
import cn.ralmemex.framework.core.FrameworkInitializer;
import cn.ralmemex.framework.fileserver.UploadUtils;
import cn.ralmemex.framework.po.BeanUtils;
import cn.ralmemex.framework.po.CQueryFactoryTool;
import cn.ralmemex.framework.service.MessageService;

import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.servlet.ServletConfig;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;

import org.junit.Test;

/** Job 1: FrameworkInitializer loads the example config when the web app starts. */
public class StartupTest {

	@Test
	public void exampleConfigIsLoaded() throws Exception {
		// Starting the app runs FrameworkInitializer, which fills the static maps read below.
		WebApp.url("/");
		ActionBean add = (ActionBean) FrameworkConstant.hmAction.get("demo.note.add");
		assertNotNull(add);
		assertTrue(add.isValidate());
		// demo.note.add as configured: it is validated and has three steps and three context data
		// entries.
		assertEquals(3, add.getActionSteps().size());
		assertEquals(3, add.getActionContextData().size());
		assertNotNull(FrameworkConstant.hmAction.get("demo.note.list"));
		// services
		assertTrue(FrameworkConstant.IS_VALIDATOR);
		// Compared against the DB_TYPE value that the example config yields.
		assertEquals(41, CQueryFactoryTool.DB_TYPE);
		assertNotNull(BeanUtils.beansMap.get("cn.ralmemex.example.DemoNote"));
		// A lookup that returns the key itself means no text was found, so inequality shows the
		// messages were loaded.
		assertFalse(MessageService.getMessage("FRAMEWORK-ERROR-JSON-001").equals("FRAMEWORK-ERROR-JSON-001"));
		// session data and ACL policies
		assertNotNull(FrameworkConstant.hmSession.get("userName"));
		assertTrue(AccessControlManage.getInstance().getPolicy(FrameworkConstant.CHANNEL_JSON) instanceof ACLPolicyBlankImpl);
		assertFalse(FrameworkConstant.CHANNEL_WAP_IS_NEED_ACL);
	}

	@Test
	public void missingActionFileFailsTheStart() throws Exception {
		// A temporary directory holding only a framework.xml whose ActionRef points to a file that
		// is not there.
		final Path dir = Files.createTempDirectory("startup");
		Files.write(dir.resolve("framework.xml"), "<Framework><ActionRef fileName=\"/no-such-actions.xml\"></ActionRef></Framework>".getBytes("UTF-8"));
		// The proxy answers getRealPath by appending the path to the directory, and answers every
		// other call with null.
		final ServletContext context = (ServletContext) Proxy.newProxyInstance(getClass().getClassLoader(), new Class[] { ServletContext.class },
				(proxy, m, a) -> m.getName().equals("getRealPath") ? dir + (String) a[0] : null);
		ServletConfig config = WebApp.config(context, "configFile", "/framework.xml");
		// Saved because init may overwrite these shared statics, which the other tests in the same
		// JVM read.
		String path = FrameworkConstant.APP_CONTEXT_PATH, charset = UploadUtils.charset;
		try {
			new FrameworkInitializer().init(config);
			// Reached only if init returns normally, which fails the test.
			fail("started without its action file");
		} catch (ServletException expected) {
		} finally {
			FrameworkConstant.APP_CONTEXT_PATH = path;
			UploadUtils.charset = charset;
			// The file goes first because Files.delete fails on a non-empty directory.
			Files.delete(dir.resolve("framework.xml"));
			Files.delete(dir);
		}
	}
}
