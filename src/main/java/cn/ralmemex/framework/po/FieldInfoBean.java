package cn.ralmemex.framework.po;

/**
 * 该类是字段信息描述类: 一个bean属性与其数据表列的对应关系
 */
public class FieldInfoBean {
	private String propertyName = null;//the bean's property name
	private String columnName = null;//the table's column name

	private Integer length = null;//column length, null when not given
	private String type = null;//property type from the mapping file

	private boolean isIncreasement = false;//auto increment column
	private String sequenceName = null;//sequence of an increment column (Oracle)

	public FieldInfoBean(String propertyName, String columnName) {
		this.propertyName = propertyName;
		this.columnName = columnName;
	}

	public String getPropertyName() {
		return propertyName;
	}

	public void setPropertyName(String propertyName) {
		this.propertyName = propertyName;
	}

	public String getColumnName() {
		return columnName;
	}

	public void setColumnName(String columnName) {
		this.columnName = columnName;
	}

	public Integer getLength() {
		return length;
	}

	public void setLength(Integer length) {
		this.length = length;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public boolean getIsIncreasement() {
		return isIncreasement;
	}

	public void setIsIncreasement(boolean isIncreasement) {
		this.isIncreasement = isIncreasement;
	}

	public String getSequenceName() {
		return sequenceName;
	}

	public void setSequenceName(String sequenceName) {
		this.sequenceName = sequenceName;
	}
}
