/*
 * Plain holder for one action's configuration: an id, a description, a validate flag, a maximum
 * size kept as both text and number, and lists for context data, steps and destinations. The three
 * lists start as empty ArrayLists, so their getters return null only if a setter was passed null.
 * The setters replace the list reference rather than copying it.
 */
package cn.ralmemex.framework.actions;

import java.util.ArrayList;
import java.util.List;

public class ActionBean {
	private String actionid = null;

	private String description = null;

	private boolean validate = false;

	/**
	 * sMaxSize and maxSize are separate fields: setting one never updates the other. They start as
	 * "" and 0.
	 */
	private String sMaxSize = "";

	private long maxSize = 0;

	/**
	 * Returned by reference, so callers may add entries straight into the list.
	 */
	private List actionContextData = new ArrayList();

	private List actionSteps = new ArrayList();

	private List actionDestination = new ArrayList();

	public List getActionContextData() {
		return actionContextData;
	}

	public void setActionContextData(List actionContextData) {
		this.actionContextData = actionContextData;
	}

	public String getActionid() {
		return actionid;
	}

	public void setActionid(String actionid) {
		this.actionid = actionid;
	}

	public List getActionSteps() {
		return actionSteps;
	}

	public void setActionSteps(List actionSteps) {
		this.actionSteps = actionSteps;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public List getActionDestination() {
		return actionDestination;
	}

	public void setActionDestination(List actionDestination) {
		this.actionDestination = actionDestination;
	}

	public boolean isValidate() {
		return validate;
	}

	public void setValidate(boolean validate) {
		this.validate = validate;
	}

	public String getSMaxSize() {
		return sMaxSize;
	}

	public void setSMaxSize(String maxSize) {
		sMaxSize = maxSize;
	}

	public long getMaxSize() {
		return maxSize;
	}

	public void setMaxSize(long maxSize) {
		this.maxSize = maxSize;
	}
}
