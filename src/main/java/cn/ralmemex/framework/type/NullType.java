/*
 * Marker implementation of Type that carries no state or behaviour.
 */
package cn.ralmemex.framework.type;

public class NullType implements Type {

}
