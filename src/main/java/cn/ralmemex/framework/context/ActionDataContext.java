/*
 * Empty SubDataContext subtype that adds no fields or behaviour.
 */
package cn.ralmemex.framework.context;

public class ActionDataContext extends SubDataContext
{
}
