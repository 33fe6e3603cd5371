/*
 * Builds a DemoNote from the context's title and content, stamped with the current time, inserts
 * it through POUtils on the context's connection, and returns the key POUtils produced as noteId.
 */
package cn.ralmemex.example;

import cn.ralmemex.framework.actions.ActionImp;
import cn.ralmemex.framework.context.ActionContext;
import cn.ralmemex.framework.po.POUtils;
import cn.ralmemex.framework.service.MessageService;

import java.util.Date;

/**
 * Example step of demo.note.add: inserts a note through POUtils and outputs its generated key.
 */
public class AddNoteAction extends ActionImp {

	protected int performExecute(ActionContext ac) throws Exception {
		DemoNote note = new DemoNote();
		note.setTitle(ac.getStringValue("title"));
		note.setContent(ac.getStringValue("content"));
		note.setCreateDate(new Date());
		// POUtils.insert reports the generated key by appending it to this buffer.
		StringBuffer newKey = new StringBuffer();
		POUtils.insert(ac.getConection(), note, newKey);
		ac.setStringValue("noteId", newKey.toString());
		return 1;
	}

	/**
	 * Any failure of the insert is reported under the one generic code FRAMEWORK-ERROR-00003, with
	 * its text looked up through MessageService.
	 */
	protected void doException(ActionContext ac, Exception e) {
		ac.setErrorContext("FRAMEWORK-ERROR-00003", MessageService.getMessage("FRAMEWORK-ERROR-00003"), e);
	}
}
