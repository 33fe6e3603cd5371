/*
 * Mutable bean behind Resource. Each getter returns what its setter stored. getUid and getUID both
 * read the same uid field, so a value set through setUid is seen by either accessor.
 */
package cn.ralmemex.framework.acl;

/**
 * 资源
 */
public class ResourceImpl implements Resource {
    private String desc;

    private String name;

    private Object uid;

    private Object wrapObj;

    public Object getUid() {
        return uid;
    }

    public void setUid(Object uid) {
        this.uid = uid;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setWrapObj(Object wrapObj) {
        this.wrapObj = wrapObj;
    }

    public String getDesc() {
        return desc;
    }

    public String getName() {
        return name;
    }

    public Object getUID() {
        return uid;
    }

    public Object getWrapObj() {
        return wrapObj;
    }
}
