/*
 * Reads one page of DEMO_NOTE rows, filtered by a title fragment when one is given and ordered by
 * NOTE_ID descending. The paged result is stored in the context as notes.
 */
package cn.ralmemex.example;

import cn.ralmemex.framework.actions.ActionImp;
import cn.ralmemex.framework.context.ActionContext;
import cn.ralmemex.framework.po.CQExp;
import cn.ralmemex.framework.po.Pager;
import cn.ralmemex.framework.service.MessageService;

/**
 * Example step of demo.note.list: one page of notes whose title contains the given text, newest
 * first, as a ComboPager output.
 */
public class ListNotesAction extends ActionImp {

	protected int performExecute(ActionContext ac) throws Exception {
		Pager pager = new Pager();
		// When the paging values are missing, page 1 is used with 10 rows per page.
		pager.setCurrentPage(ac.getIntegerValue("currentPage", 1));
		pager.setPageSize(ac.getIntegerValue("pageSize", 10));
		CQExp exp = CQExp.instance().from("DEMO_NOTE").where();
		String title = ac.getStringValue("title");
		// A null or empty title adds no filter, so every note is listed. Otherwise the title is
		// wrapped in wildcards: for example, "abc" becomes TITLE LIKE '%abc%'.
		if (title != null && title.length() > 0) {
			exp.filed("TITLE", CQExp.LIKE, "%" + title + "%");
		}
		// The highest NOTE_ID comes first.
		exp.orderByDesc("NOTE_ID");
		ac.setObjValue("notes", exp.getDynaBeanMapComboPager("DEMO_NOTE", pager, ac.getConection()));
		return 1;
	}

	protected void doException(ActionContext ac, Exception e) {
		ac.setErrorContext("FRAMEWORK-ERROR-00003", MessageService.getMessage("FRAMEWORK-ERROR-00003"), e);
	}
}
