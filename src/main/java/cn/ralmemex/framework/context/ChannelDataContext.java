/*
 * Empty SubDataContext subtype; ComboDataContext checks it after request data and before session
 * data.
 */
package cn.ralmemex.framework.context;

public class ChannelDataContext extends SubDataContext
{
}
