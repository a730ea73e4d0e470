/*
 * Holds a to-do as mutable serializable data, mostly through plain getters and setters. complete
 * reads the status, and the row holders read content, voice length and deadline for display. clone
 * copies the five id lists, so a copy can be edited and sent without touching the shown task. The
 * setters store the given lists themselves, so a caller that keeps a list and changes it also
 * changes the task.
 */
package im.yixin.b.qiye.module.todo.data;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A to-do as the task server sends it and takes it back when it is changed. type 2 is shared with
 * receivers; contentType 2 is a voice note; status 2 is done and 3 closed. Member lists hold user
 * ids.
 */
public class Task implements Serializable, Cloneable {

    /**
     * A fixed id keeps earlier serialized tasks readable as long as the fields stay compatible.
     */
    private static final long serialVersionUID = 1L;

    private long id;
    /**
     * User id of the task's creator.
     */
    private long sender;
    private int type;
    private int contentType;
    private String content;
    private String voiceUrl;
    /**
     * AudioViewHolder reads it as milliseconds and rounds up to whole seconds: 1500 shows as 2.
     */
    private long voiceTime;
    private long voiceSize;
    private String attachment;
    private String remark;
    private long createTime;
    /**
     * Epoch milliseconds; TextViewHolder shows a deadline only when this is above zero.
     */
    private long deadline;
    private long alarmTime;
    /**
     * PriorityType.get maps it to a label, with unknown values treated as no priority.
     */
    private int priority;
    /**
     * complete treats 2 and 3 as finished; every other value counts as open.
     */
    private int status;
    /**
     * A long count, kept apart from any loaded comment list.
     */
    private long commentCount;
    /**
     * Ids of the labels this task is filed under.
     */
    private List<Long> labelIds;
    private List<Long> receivers;
    private List<Long> receiversDone;
    private List<Long> copyers;
    private List<Long> newReceivers;
    private String mac;

    /**
     * Done (2) or closed (3).
     */
    public boolean complete() {
        return status == 2 || status == 3;
    }

    /**
     * A copy whose member and label lists can be changed without changing this task.
     */
    @Override
    public Object clone() {
        try {
            // Object.clone copies every field as is; primitives and strings need no more work, so
            // only the lists are copied afterwards.
            Task task = (Task) super.clone();
            // New list objects mean adding or removing ids on the copy leaves this task's lists
            // untouched; the Long elements themselves are immutable, so sharing them is harmless.
            task.labelIds = copy(labelIds);
            task.receivers = copy(receivers);
            task.receiversDone = copy(receiversDone);
            task.copyers = copy(copyers);
            task.newReceivers = copy(newReceivers);
            return task;
        } catch (CloneNotSupportedException e) {
            // Cannot happen, because the class implements Cloneable; the AssertionError keeps the
            // signature free of a checked exception.
            throw new AssertionError(e);
        }
    }

    private static List<Long> copy(List<Long> list) {
        // A null list stays null rather than becoming empty, so a copy keeps the difference
        // between no list and an empty one.
        return list == null ? null : new ArrayList<>(list);
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getSender() {
        return sender;
    }

    public void setSender(long sender) {
        this.sender = sender;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getContentType() {
        return contentType;
    }

    public void setContentType(int contentType) {
        this.contentType = contentType;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getVoiceUrl() {
        return voiceUrl;
    }

    public void setVoiceUrl(String voiceUrl) {
        this.voiceUrl = voiceUrl;
    }

    public long getVoiceTime() {
        return voiceTime;
    }

    public void setVoiceTime(long voiceTime) {
        this.voiceTime = voiceTime;
    }

    public long getVoiceSize() {
        return voiceSize;
    }

    public void setVoiceSize(long voiceSize) {
        this.voiceSize = voiceSize;
    }

    public String getAttachment() {
        return attachment;
    }

    public void setAttachment(String attachment) {
        this.attachment = attachment;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public long getDeadline() {
        return deadline;
    }

    public void setDeadline(long deadline) {
        this.deadline = deadline;
    }

    public long getAlarmTime() {
        return alarmTime;
    }

    public void setAlarmTime(long alarmTime) {
        this.alarmTime = alarmTime;
    }

    public int getPriority() {
        return priority;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public long getCommentCount() {
        return commentCount;
    }

    public void setCommentCount(long commentCount) {
        this.commentCount = commentCount;
    }

    public List<Long> getLabelIds() {
        return labelIds;
    }

    public void setLabelIds(List<Long> labelIds) {
        // Stores the caller's list itself; later changes to that list show through here.
        this.labelIds = labelIds;
    }

    public List<Long> getReceivers() {
        return receivers;
    }

    public void setReceivers(List<Long> receivers) {
        // Also stores the given list directly, as do the other list setters.
        this.receivers = receivers;
    }

    public List<Long> getReceiversDone() {
        return receiversDone;
    }

    public void setReceiversDone(List<Long> receiversDone) {
        this.receiversDone = receiversDone;
    }

    public List<Long> getCopyers() {
        return copyers;
    }

    public void setCopyers(List<Long> copyers) {
        this.copyers = copyers;
    }

    /**
     * Receivers to add when the task is changed.
     */
    public List<Long> getNewReceivers() {
        return newReceivers;
    }

    public void setNewReceivers(List<Long> newReceivers) {
        this.newReceivers = newReceivers;
    }

    public String getMac() {
        return mac;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }
}
