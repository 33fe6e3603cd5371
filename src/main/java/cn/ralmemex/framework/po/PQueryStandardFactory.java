/*
 * Factory whose createPQuery returns a new PQueryStandard on each call.
 */
package cn.ralmemex.framework.po;

public class PQueryStandardFactory implements PQueryFactory {
    public PQuery createPQuery(){
        return new PQueryStandard();
    }
}
