/*
 * Builds an Oracle SQL expression for generated key values by joining parts with the || operator:
 * to_char(sysdate,'fmt') for date text and name.nextval for sequence values. A constructor starts
 * the expression, appendDateString, appendString and appendSequenceName add parts in call order,
 * and getSequenceString or toString return the text built so far. For example, new
 * SequenceFormat("YYYYMMDD","seq") yields to_char(sysdate,'YYYYMMDD') || seq.nextval. columnName
 * and useDefault are carried alongside for callers.
 */
package cn.ralmemex.framework.po;

/**<p>Title: SequenceFormat.java</p>
 * <p>Description: 序列生成规则类</p>
 */
public class SequenceFormat {
    private String dateString = null;
    private String sequenceName = null;
    private String columnName = null;
    private boolean useDefault = false;
    private StringBuffer sb = new StringBuffer();
    /**
     * 根据oracle的sysdate格式与sequence名称生成序列规则类
     * @param dateString String Oracle表达式
     * @param sequenceName String 序列名称
     */
    public SequenceFormat(String columnName,String dateString,String sequenceName){
        this.columnName = columnName;
        this.dateString = dateString;
        this.sequenceName = sequenceName;
        // dateString is placed inside single quotes as given, so it must be a valid Oracle date
        // format.
        sb.append("to_char(sysdate,'").append(this.dateString).append("') || ")
                .append(this.sequenceName).append(".nextval");
        this.useDefault = false;
    }

    /**
     * 根据oracle的sysdate格式与sequence名称生成序列规则类
     * @param dateString String Oracle表达式
     * @param sequenceName String 序列名称
     */
    public SequenceFormat(String dateString,String sequenceName){
        // columnName stays null here; setColumnName can supply it later.
        this.dateString = dateString;
        this.sequenceName = sequenceName;
        sb.append("to_char(sysdate,'").append(this.dateString).append("') || ")
                .append(this.sequenceName).append(".nextval");
        this.useDefault = false;
    }

    /**
     * 根据oracle的sysdate格式生成序列规则类
     * @param dateString String Oracle表达式
     */
    public SequenceFormat(String dateString) {
        this.dateString = dateString;
        sb.append("to_char(sysdate,'").append(this.dateString).append("')");
        // Of the constructors, only this one sets useDefault to true, and its expression has no
        // sequence part.
        this.useDefault = true;
    }
    
    /**
     * 构造一个空的SequenceFormat，这样可以根据appendXXX拼接出需要的格式
     */
    public SequenceFormat(){
        // Starts with the empty literal '' so that each append can prefix " || ";
        // appendString("A") then gives '' || A.
        sb.append("''");
    }
    
    private String toDateString(String dateStringFormat){
        return new StringBuilder("to_char(sysdate,'").append(dateStringFormat).append("')").toString();
    }
    
    public void appendDateString(String dateString){
        this.sb.append(" || ").append(this.toDateString(dateString));
    }
    
    public void appendString(String text){
        // text is added as raw SQL, not quoted, so a literal must carry its own quotes, e.g.
        // appendString("'X'").
        this.sb.append(" || ").append(text);
    }
    
    public void appendSequenceName(String sequenceName){
        this.sb.append(" || ").append(sequenceName).append(".nextval");
    }

    /**
     * 按这个格式生成序列
     * @return String 多序列规则合成的字符串
     */
    public String getSequenceString() {
        return this.sb.toString();
    }

    public String toString(){
        return this.getSequenceString();
    }

    public String getColumnName() {
        return columnName;
    }

    public void setColumnName(String columnName) {
        this.columnName = columnName;
    }

    public boolean isUseDefault() {
        return useDefault;
    }

    public void setUseDefault(boolean useDefault) {
        this.useDefault = useDefault;
    }
}
