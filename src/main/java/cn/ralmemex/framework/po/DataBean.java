/*
 * Serializable beans that render themselves as XML in a StringBuffer, with or without CDATA
 * sections.
 */
package cn.ralmemex.framework.po;

import java.io.Serializable;

/**
 * <p>
 * Title: 数据实体需实现的基础接口
 * </p>
 */

public interface DataBean extends Serializable {
	public StringBuffer toXMLStringBuffer();

	public StringBuffer toXMLStringBufferNoCdata();
}
