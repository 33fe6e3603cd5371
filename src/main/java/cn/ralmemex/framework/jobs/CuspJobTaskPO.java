package cn.ralmemex.framework.jobs;

import java.util.Date;

/**
 * 定时任务配置（TG_JOB_TASK 表的一行）。
 * Numbers and dates are held as Integer, Long and Date, the types CuspJobTaskDAO.setRightType
 * binds; null means "not set", so updateJobTask leaves that column out.
 */
public class CuspJobTaskPO {

	// 任务ID (TASK_ID)
	private Integer taskId = null;

	// 执行的Action类名 (ACTION_NAME)
	private String actionName = null;

	// 任务描述 (ACTION_DESC)
	private String actionDesc = null;

	// 任务类型: time 定时触发, delay 延时触发 (TASK_TYPE)
	private String taskType = null;

	// 任务状态: 1 为运行 (TASK_STATUS)
	private String taskStatus = null;

	// 任务优先级 (TASK_PRIORITY)
	private Integer taskPriority = null;

	// 首次运行时间 (BEGIN_TIME)
	private Date beginTime = null;

	// 延时毫秒数 (DELAY)
	private Long delay = null;

	// 间隔毫秒数, 为空只运行一次 (PERIOD)
	private Long period = null;

	// 运行次数, 小于1为不限 (RUN_TIMES)
	private Integer runTimes = null;

	// 创建者 (CREATE_BY)
	private String createBy = null;

	// 创建日期 (CREATE_DATE)
	private Date createDate = null;

	// 更新者 (UPDATE_BY)
	private String updateBy = null;

	// 更新日期 (UPDATE_DATE)
	private Date updateDate = null;

	/**
	 * 得到任务ID
	 * 
	 * @return
	 */
	public Integer getTaskId() {
		return taskId;
	}

	/**
	 * 设置任务ID
	 * 
	 * @param taskId
	 */
	public void setTaskId(Integer taskId) {
		this.taskId = taskId;
	}

	/**
	 * 得到执行的Action类名
	 * 
	 * @return
	 */
	public String getActionName() {
		return actionName;
	}

	/**
	 * 设置执行的Action类名
	 * 
	 * @param actionName
	 */
	public void setActionName(String actionName) {
		this.actionName = actionName;
	}

	/**
	 * 得到任务描述
	 * 
	 * @return
	 */
	public String getActionDesc() {
		return actionDesc;
	}

	/**
	 * 设置任务描述
	 * 
	 * @param actionDesc
	 */
	public void setActionDesc(String actionDesc) {
		this.actionDesc = actionDesc;
	}

	/**
	 * 得到任务类型
	 * 
	 * @return
	 */
	public String getTaskType() {
		return taskType;
	}

	/**
	 * 设置任务类型
	 * 
	 * @param taskType
	 */
	public void setTaskType(String taskType) {
		this.taskType = taskType;
	}

	/**
	 * 得到任务状态
	 * 
	 * @return
	 */
	public String getTaskStatus() {
		return taskStatus;
	}

	/**
	 * 设置任务状态
	 * 
	 * @param taskStatus
	 */
	public void setTaskStatus(String taskStatus) {
		this.taskStatus = taskStatus;
	}

	/**
	 * 得到任务优先级
	 * 
	 * @return
	 */
	public Integer getTaskPriority() {
		return taskPriority;
	}

	/**
	 * 设置任务优先级
	 * <p>Takes an int so that the SMALLINT column read with getShort fits; the value is kept as
	 * an Integer, which the binder knows.</p>
	 * 
	 * @param taskPriority
	 */
	public void setTaskPriority(int taskPriority) {
		this.taskPriority = Integer.valueOf(taskPriority);
	}

	/**
	 * 得到首次运行时间
	 * 
	 * @return
	 */
	public Date getBeginTime() {
		return beginTime;
	}

	/**
	 * 设置首次运行时间
	 * 
	 * @param beginTime
	 */
	public void setBeginTime(Date beginTime) {
		this.beginTime = beginTime;
	}

	/**
	 * 得到延时毫秒数
	 * 
	 * @return
	 */
	public Long getDelay() {
		return delay;
	}

	/**
	 * 设置延时毫秒数
	 * 
	 * @param delay
	 */
	public void setDelay(Long delay) {
		this.delay = delay;
	}

	/**
	 * 得到间隔毫秒数
	 * 
	 * @return
	 */
	public Long getPeriod() {
		return period;
	}

	/**
	 * 设置间隔毫秒数
	 * 
	 * @param period
	 */
	public void setPeriod(Long period) {
		this.period = period;
	}

	/**
	 * 得到运行次数
	 * 
	 * @return
	 */
	public Integer getRunTimes() {
		return runTimes;
	}

	/**
	 * 设置运行次数
	 * 
	 * @param runTimes
	 */
	public void setRunTimes(Integer runTimes) {
		this.runTimes = runTimes;
	}

	/**
	 * 设置创建者
	 * 
	 * @param createBy
	 */
	public void setCreateBy(String createBy) {
		this.createBy = createBy;
	}

	/**
	 * 设置创建日期
	 * 
	 * @param createDate
	 */
	public void setCreateDate(Date createDate) {
		this.createDate = createDate;
	}

	/**
	 * 设置更新者
	 * 
	 * @param updateBy
	 */
	public void setUpdateBy(String updateBy) {
		this.updateBy = updateBy;
	}

	/**
	 * 设置更新日期
	 * 
	 * @param updateDate
	 */
	public void setUpdateDate(Date updateDate) {
		this.updateDate = updateDate;
	}

}
