package cn.ralmemex.framework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import cn.ralmemex.framework.acl.ACLPolicyBlankImpl;
import cn.ralmemex.framework.acl.AccessControlManage;
import cn.ralmemex.framework.actions.ActionBean;
import cn.ralmemex.framework.core.FrameworkConstant;
import cn.ralmemex.framework.po.BeanUtils;
import cn.ralmemex.framework.po.CQueryFactoryTool;
import cn.ralmemex.framework.service.MessageService;

import org.junit.Test;

/** Job 1: FrameworkInitializer loads the example config when the web app starts. */
public class StartupTest {

	@Test
	public void exampleConfigIsLoaded() throws Exception {
		WebApp.url("/");
		ActionBean add = (ActionBean) FrameworkConstant.hmAction.get("demo.note.add");
		assertNotNull(add);
		assertTrue(add.isValidate());
		assertEquals(3, add.getActionSteps().size());
		assertEquals(3, add.getActionContextData().size());
		assertNotNull(FrameworkConstant.hmAction.get("demo.note.list"));
		// services
		assertTrue(FrameworkConstant.IS_VALIDATOR);
		assertEquals(41, CQueryFactoryTool.DB_TYPE);
		assertNotNull(BeanUtils.beansMap.get("cn.ralmemex.example.DemoNote"));
		assertFalse(MessageService.getMessage("FRAMEWORK-ERROR-JSON-001").equals("FRAMEWORK-ERROR-JSON-001"));
		// session data and ACL policies
		assertNotNull(FrameworkConstant.hmSession.get("userName"));
		assertTrue(AccessControlManage.getInstance().getPolicy(FrameworkConstant.CHANNEL_JSON) instanceof ACLPolicyBlankImpl);
		assertFalse(FrameworkConstant.CHANNEL_WAP_IS_NEED_ACL);
	}
}
