/*
 * Holds one mail as a serializable bean with a getter and setter per field and no other logic.
 * Other code reads mid to find and open a mail, and reads subject, from and content to prefill
 * replies and forwards.
 */
package im.yixin.b.qiye.module.work.email;

import java.io.Serializable;

/**
 * A mail of the bound inline mailbox as the mail server lists it and the mail table keeps it.
 */
public class Email implements Serializable {

    /**
     * Fixed so that serialized instances stay readable after compatible changes to the class.
     */
    private static final long serialVersionUID = 1L;

    /**
     * The key used to look a mail up in the mail table, and sent as the "mid" query parameter when
     * the mail is opened on the server.
     */
    private String mid;
    private String msgId;
    private long timetag;
    private long sentDate;
    /**
     * Passed to EmailHelper.getNameByEmail to label the quoted block of a reply or forward.
     */
    private String from;
    private String to;
    /**
     * May be null; the compose screen substitutes "" before adding its "Re: " or "Fw: " prefix.
     */
    private String subject;
    /**
     * Quoted below the separator in replies and forwards; null becomes "".
     */
    private String content;
    private int attachment;
    private int isRead;
    private String attachUrl;

    public String getMid() {
        return mid;
    }

    public void setMid(String mid) {
        this.mid = mid;
    }

    public String getMsgId() {
        return msgId;
    }

    public void setMsgId(String msgId) {
        this.msgId = msgId;
    }

    public long getTimetag() {
        return timetag;
    }

    public void setTimetag(long timetag) {
        this.timetag = timetag;
    }

    public long getSentDate() {
        return sentDate;
    }

    public void setSentDate(long sentDate) {
        this.sentDate = sentDate;
    }

    public String getFrom() {
        return from;
    }

    public void setFrom(String from) {
        this.from = from;
    }

    public String getTo() {
        return to;
    }

    public void setTo(String to) {
        this.to = to;
    }

    public String getSubject() {
        return subject;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public int getAttachment() {
        return attachment;
    }

    public void setAttachment(int attachment) {
        this.attachment = attachment;
    }

    public int getIsRead() {
        return isRead;
    }

    public void setIsRead(int isRead) {
        this.isRead = isRead;
    }

    public String getAttachUrl() {
        return attachUrl;
    }

    public void setAttachUrl(String attachUrl) {
        this.attachUrl = attachUrl;
    }
}
