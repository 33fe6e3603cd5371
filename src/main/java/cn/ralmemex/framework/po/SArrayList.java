/*
 * ArrayList subclass adding only a private long field; PQueryStandard returns its row lists in it.
 */
package cn.ralmemex.framework.po;

import java.io.Serializable;
import java.util.ArrayList;

public class SArrayList<E> extends ArrayList<E> implements Serializable {
    private long serialVersionUID = 11224L;
}
