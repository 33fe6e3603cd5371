package cn.ralmemex.framework.po;

import cn.ralmemex.framework.log.LogService;
import cn.ralmemex.framework.log.Logger;

/**
 * <p>
 * Title: My JAVA Framework
 * </p>
 * 
 * <p>
 * Description: 该类的首要目的,是提供日志系统记录日志供DAO类使用
 * </p>
 */

public class DAO {
    /**
     * One static logger, named after DAO itself and shared by every subclass, so all their entries
     * log under that one name.
     */
    protected static Logger logger = LogService.newInstance().getLogger(
            DAO.class.getName());

    public DAO() {
	super();
    }
}
