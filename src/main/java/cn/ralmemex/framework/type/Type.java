/*
 * Empty marker interface; implementers such as NullType add nothing beyond membership.
 */
package cn.ralmemex.framework.type;

public interface Type {

}
