/*
 * Holds the condition and value objects for a batch update in two parallel lists. The item at
 * index i of getCondition pairs with index i of getValue; add appends to both lists, remove takes
 * an object out of each, and size counts conditions.
 */
package cn.ralmemex.framework.po;

import java.util.ArrayList;

/**<p>Title: UpdatePOList.java</p>
 * <p>Description: 批量修改用的po链表封装</p>
 */
public class UpdatePOList {
    private ArrayList condition = new ArrayList();
    private ArrayList value = new ArrayList();

    public ArrayList getCondition() {
        return this.condition;
    }

    public ArrayList getValue() {
        return this.value;
    }

    public void add(Object poConditon, Object poValue){
        this.condition.add(poConditon);
        this.value.add(poValue);
    }

    public void remove(Object poConditon, Object poValue){
        this.condition.remove(poConditon);
        this.value.remove(poValue);
    }

    public int size(){
        return this.condition.size();
    }

}
