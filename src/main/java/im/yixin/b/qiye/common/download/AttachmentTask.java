/*
 * Wraps one EmailAttachment for upload; its task id comes from the Task2 constructor, which runs
 * before this assignment.
 */
package im.yixin.b.qiye.common.download;

import im.yixin.b.qiye.module.work.email.attachment.EmailAttachment;

/**
 * 邮件附件任务类
 */
public final class AttachmentTask extends Task2<EmailAttachment> {

    EmailAttachment attachment;
    

    public AttachmentTask(EmailAttachment attachment) {
        this.attachment = attachment;       
    }
    
}
