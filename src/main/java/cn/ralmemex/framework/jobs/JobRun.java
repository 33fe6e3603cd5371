/*
 * Keeps one shared java.util.Timer and a map from task id to JobTask, reached through getInstance.
 * runAllJobs schedules the database-defined tasks and records each one in jobMap, where cancelJob
 * can find it. JobTask.cancel also removes its entry from this map. The runJob overloads schedule
 * tasks built from an action class name; they are not added to jobMap, so only canelAllJob stops
 * them.
 */
package cn.ralmemex.framework.jobs;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;

/**
 * 定时任务运行类
 * 
 */
public class JobRun {

    public final String TASK_TYPE_ON_TIME = "time"; // 运行时间为 某个时间触发
    public final String TASK_TYPE_ON_DELAY = "delay"; // 运行时间为 延时多长时间触发

    /**
     * Public and changed from outside: JobTask.cancel removes entries by task id.
     */
    public HashMap<Integer,JobTask> jobMap = new HashMap<Integer,JobTask>();

    private static JobRun jobRun = new JobRun();

    private Timer timer = new Timer();

    private JobRun() {

    }

    /**
     * 取得类实例
     */
    public static JobRun getInstance() {
        return jobRun;
    }

    /**
     * 运行所有cuspJobTaskPO配置了的任务
     * 
     * @param jobList
     */
    public int runAllJobs(List jobList) {
        int i = 0;
        for ( Object obj : jobList) {
            JobTask jobTask = (JobTask) obj;
            CuspJobTaskPO jobTaskPO = jobTask.getJobTaskPO();
            String taskStatus = jobTaskPO.getTaskStatus();
            jobTaskPO.getTaskPriority();
            String taskType = jobTaskPO.getTaskType();
            // taskStatus 为1代表运行
            if (taskStatus.trim().equals("1")) {
                if (TASK_TYPE_ON_DELAY.equalsIgnoreCase(taskType)) {
                    Long delay = jobTaskPO.getDelay();
                    Long period = jobTaskPO.getPeriod();
                    if (period == null)
                        timer.schedule(jobTask, delay);
                    else
                        timer.schedule(jobTask, delay, period);
                } else if (TASK_TYPE_ON_TIME.equalsIgnoreCase(taskType)) {
                    Date beginDate = jobTaskPO.getBeginTime();
                    Long period = jobTaskPO.getPeriod();
                    if (period == null)
                        timer.schedule(jobTask, beginDate);
                    else
                        timer.schedule(jobTask, beginDate, period);
                }
            }
            // Every task is counted and put in jobMap, even when it was not scheduled, so the
            // return value is the size of the list. A JobTask can be scheduled only once, so
            // passing the same tasks again makes Timer throw IllegalStateException.
            i++;

            jobMap.put(jobTaskPO.getTaskId(), jobTask);

        }
        return i;
    }

    /**
     * 运行某一任务
     * 
     * @param jobName
     */
    public boolean runJob(String jobName) {
        // Runs once after a fixed 1000 ms. Like the other runJob overloads, it always returns
        // true.
        JobTask jobTask = new JobTask(jobName);
        timer.schedule(jobTask, 1000);
        return true;

    }

    /**
     * 延迟执行任务
     * 
     * @param jobName
     * @param delay
     */
    public boolean runJob(String jobName, long delay) {
        JobTask jobTask = new JobTask(jobName);
        timer.schedule(jobTask, delay);
        return true;
    }

    /**
     * 延迟、间隔执行任务
     */
    public boolean runJob(String jobName, long delay, long period) {
        JobTask jobTask = new JobTask(jobName);
        timer.schedule(jobTask, delay, period);
        return true;
    }

    /**
     * 定时执行任务
     * 
     * @param jobName
     * @param firstTime
     */
    public boolean runJob(String jobName, Date firstTime) {
        JobTask jobTask = new JobTask(jobName);
        timer.schedule(jobTask, firstTime);
        return true;
    }

    /**
     * 间隔定时执行任务
     * 
     * @param jobName
     * @param firstTime
     * @param period
     */
    public boolean runJob(String jobName, Date firstTime, long period) {
        JobTask jobTask = new JobTask(jobName);
        timer.schedule(jobTask, firstTime, period);
        return true;
    }

    /**
     * 取消某一任务
     * 
     * @param jobId
     */
    public boolean cancelJob(Integer jobId) {
        boolean b = false;
        Object obj = jobMap.get(jobId);
        // 取当前job
        if (obj != null) {
            JobTask jobTask = (JobTask) obj;
            // Returns false when the id is unknown, or when TimerTask.cancel reports that no
            // scheduled run was prevented.
            b = jobTask.cancel();
        }
        return b;
    }

    /**
     * 取消所有运行任务
     */
    public boolean canelAllJob() {
    	jobMap = new HashMap<Integer, JobTask>();
        // A cancelled Timer drops all its tasks and accepts no new ones, so a fresh Timer is
        // created for later scheduling.
        timer.cancel();
        timer = null;
        timer = new Timer();
        return true;
    }

    /**
     * 取所有运行任务.
     */
    public String[] getAllJobName() {
        // Returns the task ids in jobMap as strings, in HashMap iteration order.
        String[] strs = new String[jobMap.size()];
        int i = 0;
        for ( Integer jobId : jobMap.keySet()) {
            strs[i] = jobId.toString();
            i++;
        }
        return strs;
    }

    /**
     * 删除全部被取消的任务, 返回清除的任务数量
     */
    public int purgeJobs() {
        // Removes cancelled tasks from the timer queue and returns how many were removed.
        return timer.purge();
    }
}
