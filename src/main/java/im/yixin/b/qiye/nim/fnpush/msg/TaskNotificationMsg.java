package im.yixin.b.qiye.nim.fnpush.msg;

import java.io.Serializable;

/**
 * 任务提醒的推送，整体交给提醒管理
 */
public class TaskNotificationMsg implements Serializable {
}
