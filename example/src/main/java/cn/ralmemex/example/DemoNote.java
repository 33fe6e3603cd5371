/*
 * A plain bean for one note, holding an id, a title, content and a creation time. Each value is
 * stored and returned as given, with no checks.
 */
package cn.ralmemex.example;

import java.util.Date;

/**
 * A note of the example application, mapped to DEMO_NOTE by DemoNote.bind.xml.
 */
public class DemoNote {
	/**
	 * AddNoteAction leaves this null and takes the generated key from POUtils instead.
	 */
	private Long noteId;
	private String title;
	private String content;
	private Date createDate;

	public Long getNoteId() {
		return noteId;
	}

	public void setNoteId(Long noteId) {
		this.noteId = noteId;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public Date getCreateDate() {
		return createDate;
	}

	public void setCreateDate(Date createDate) {
		this.createDate = createDate;
	}
}
