/*
 * Read-only view of a role: identifier, name, description, the identifiers of its resources, and a
 * wrapped object.
 */
package cn.ralmemex.framework.acl;

import java.io.Serializable;
import java.util.List;

public interface Role extends Serializable {
    /**
     * @return　取唯一ID
     */
    public Object getUID();

    // 名称
    public String getName();

    // 描述
    public String getDesc();

    public List getResourceUids();

    public Object getWrapObj();
}
