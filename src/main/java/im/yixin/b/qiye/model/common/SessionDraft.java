/*
 * Plain data holder for a session's draft: the account and session id it belongs to, the draft
 * text and an extension string. Every field starts null and is read and written only through its
 * getter and setter, with no validation or derived state.
 */
package im.yixin.b.qiye.model.common;

public class SessionDraft {
    /** 账户*/
    private String account;
    private String sessionId;
    /** 草稿的文字内容内容 */
    private String draftContent;
    /** 草稿的扩展信息 */
    private String extension;

    public String getExtension() {
        return extension;
    }

    public void setExtension(String extension) {
        this.extension = extension;
    }

    public String getSessionId() {
        return sessionId;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public String getDraftContent() {
        return draftContent;
    }

    public void setDraftContent(String draftContent) {
        this.draftContent = draftContent;
    }

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }
}
