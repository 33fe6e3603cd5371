package cn.ralmemex.framework.po;

/**
 * One sort key of a CQExp chain: the field name and "asc" or "desc".
 */
public class CQExpOrderPO {
	private String fieldName = null;
	private String orderType = null;

	public CQExpOrderPO(String fieldName, String orderType) {
		this.fieldName = fieldName;
		this.orderType = orderType;
	}

	public String getFieldName() {
		return fieldName;
	}

	public void setFieldName(String fieldName) {
		this.fieldName = fieldName;
	}

	public String getOrderType() {
		return orderType;
	}

	public void setOrderType(String orderType) {
		this.orderType = orderType;
	}
}
