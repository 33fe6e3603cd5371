package cn.ralmemex.framework.po;

import java.io.Serializable;
import java.util.List;

/**
 * 分页查询结果: the pager of the page and the rows on it.
 */
public class ComboPager implements Serializable {
	private Pager pager = null;
	private List rs = null;

	public Pager getPager() {
		return pager;
	}

	public void setPager(Pager pager) {
		this.pager = pager;
	}

	public List getRs() {
		return rs;
	}

	public void setRs(List rs) {
		this.rs = rs;
	}
}
