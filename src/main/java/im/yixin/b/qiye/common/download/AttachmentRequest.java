/*
 * Holds the email attachment that AttachmentDownloadProcessor downloads; the processor reads the
 * field directly.
 */
package im.yixin.b.qiye.common.download;

import im.yixin.b.qiye.module.work.email.attachment.EmailAttachment;

public final class AttachmentRequest extends Task2<EmailAttachment> {

    EmailAttachment attachment;

    public AttachmentRequest(EmailAttachment attachment) {
        this.attachment = attachment;
    }
}
