/*
 * Plain bean of the T_PO_ITEM columns for the persistence tests. Its wrapper field types let any
 * property stay null, and the tests treat null as not set, both in inserted rows and in the
 * condition beans passed to update and delete.
 */
package cn.ralmemex.framework.po;

import java.util.Date;

/** Test bean of the persistence tests, mapped to T_PO_ITEM by PoItem.bind.xml. */
public class PoItem {
	private Long itemId;
	private String runId;
	private String name;
	private Integer qty;
	private String note;
	private Date createDate;
	private Short grade;

	public PoItem() {
	}

	/**
	 * Leaves itemId, note, createDate and grade null; qty may be null too, as for b2 in the
	 * insertPoList check.
	 */
	public PoItem(String runId, String name, Integer qty) {
		this.runId = runId;
		this.name = name;
		this.qty = qty;
	}

	public Long getItemId() { return itemId; }
	public void setItemId(Long itemId) { this.itemId = itemId; }
	public String getRunId() { return runId; }
	public void setRunId(String runId) { this.runId = runId; }
	public String getName() { return name; }
	public void setName(String name) { this.name = name; }
	public Integer getQty() { return qty; }
	public void setQty(Integer qty) { this.qty = qty; }
	public String getNote() { return note; }
	public void setNote(String note) { this.note = note; }
	public Date getCreateDate() { return createDate; }
	public void setCreateDate(Date createDate) { this.createDate = createDate; }
	public Short getGrade() { return grade; }
	public void setGrade(Short grade) { this.grade = grade; }
	/** setter only: not read when the bean is written */
	public void setMark(String mark) { }
}
