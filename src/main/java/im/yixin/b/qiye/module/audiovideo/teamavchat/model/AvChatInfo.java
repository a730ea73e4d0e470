/*
 * Plain record pairing an account and display name with a selection flag.
 */
package im.yixin.b.qiye.module.audiovideo.teamavchat.model;

public final class AvChatInfo {
    public String accountId;
    public String displayName;
    public boolean selected;
}
