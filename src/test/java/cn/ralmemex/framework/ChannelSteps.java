package cn.ralmemex.framework;

import cn.ralmemex.framework.acl.ACLPolicyBlankImpl;
import cn.ralmemex.framework.actions.BlankActionImp;
import cn.ralmemex.framework.connection.ConnectionHelper;
import cn.ralmemex.framework.context.ActionContext;
import cn.ralmemex.framework.context.DataContext;
import cn.ralmemex.framework.service.MessageService;
import cn.ralmemex.framework.utils.FrameworkSessionUtil;

import java.sql.Connection;
import java.sql.PreparedStatement;

import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;

/**
 * Test steps and the test ACL policy named by WEB-INF/test/actions-test.xml and framework-test.xml
 * (the test.channels.* actions), as an application would hand them in.
 */
public class ChannelSteps {

	/** Succeeds without doing anything (the outputs come straight from the request). */
	public static class Pass extends BlankActionImp {
		protected int performExecute(ActionContext ac) {
			return 1;
		}
	}

	/** Fails, as a step after a write would. */
	public static class Fail extends BlankActionImp {
		protected int performExecute(ActionContext ac) {
			ac.setErrorContext("FRAMEWORK-ERROR-00003", MessageService.getMessage("FRAMEWORK-ERROR-00003"));
			return 0;
		}
	}

	/** Writes the request's who into the session Data userName. */
	public static class SessionSet extends BlankActionImp {
		protected int performExecute(ActionContext ac) {
			ac.setStringValue("userName", ac.getStringValue("who"));
			return 1;
		}
	}

	/** Outputs the session Data userName, read through the context and through FrameworkSessionUtil. */
	public static class SessionGet extends BlankActionImp {
		protected int performExecute(ActionContext ac) {
			ac.setStringValue("who", ac.getStringValue("userName") + "/" + FrameworkSessionUtil.getSessionValue(ac.getHttpSession(), "userName"));
			return 1;
		}
	}

	/** Outputs the REFERRER_URL the channel put in the context as text. */
	public static class Referrer extends BlankActionImp {
		protected int performExecute(ActionContext ac) {
			ac.setStringValue("text", ac.getStringValue("REFERRER_URL"));
			return 1;
		}
	}

	/** Gives up with its own error code and text, thrown as an exception. */
	public static class Throw {
		public int execute(ActionContext ac) throws Exception {
			throw new cn.ralmemex.framework.exception.FramewokException("FRAMEWORK-ERROR-00003", MessageService.getMessage("FRAMEWORK-ERROR-00003"));
		}
	}

	/** Refuses (FRAMEWORK-ERROR-ACL-3) the action test.channels.acl only; every other request passes. */
	public static class RefusingPolicy extends ACLPolicyBlankImpl {
		public int isAccess(ServletRequest request, ServletResponse response, DataContext dataContext) {
			return "test.channels.acl".equals(((ActionContext) dataContext).getActionName()) ? 3 : 0;
		}
	}

	/** Deletes the DEMO_NOTE rows a test wrote (titles starting with its unique prefix). */
	public static void deleteNotes(String titlePrefix) throws Exception {
		Connection con = ConnectionHelper.getConnection();
		try {
			PreparedStatement ps = con.prepareStatement("delete from DEMO_NOTE where TITLE like ?");
			ps.setString(1, titlePrefix + "%");
			ps.executeUpdate();
			ps.close();
			if (!con.getAutoCommit()) {
				con.commit();
			}
		} finally {
			ConnectionHelper.finalRelease(con);
		}
	}
}
