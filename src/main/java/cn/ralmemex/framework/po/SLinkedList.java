/*
 * LinkedList subclass that adds only a private long field and no behavior.
 */
package cn.ralmemex.framework.po;

import java.io.Serializable;
import java.util.LinkedList;

public class SLinkedList<E> extends LinkedList<E> implements Serializable {
    private long serialVersionUID = 112433L;
}
