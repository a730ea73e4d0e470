/*
 * Lets a task be stopped from outside through one stop call.
 */
package im.yixin.b.qiye.module.clouddisk.task;

public interface IManageableTask {

    boolean stop();
}
