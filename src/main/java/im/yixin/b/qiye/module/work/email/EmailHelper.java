/*
 * Static helpers for the email-reminder conversation. They recognize its fixed contact id, check
 * address syntax, turn raw sender strings into display names, and clean up stored attachments,
 * messages and the recent-contact entry. Attachment paths are kept in EmailTableHelper as one
 * comma-separated string per mail id, which isAttachFileHasDownloaded parses and rewrites. Name
 * lookups go through ContactsDataCache and return "我" when the address belongs to the signed-in
 * account.
 */
package im.yixin.b.qiye.module.work.email;

import android.text.TextUtils;

import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.friend.FriendService;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.msg.model.RecentContact;

import im.yixin.b.qiye.common.util.RemoteSender;
import im.yixin.b.qiye.model.dao.table.EmailTableHelper;
import im.yixin.b.qiye.model.core.UserSession;
import im.yixin.b.qiye.module.contact.ContactsDataCache;
import im.yixin.b.qiye.module.contact.model.Contact;
import im.yixin.qiye.module.recent.RecentManager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

public class EmailHelper {

    public static final String NAME = "邮件提醒";

    /**
     * The fixed contact id of the email conversation; isEmail compares ids against it.
     */
    private static final String UID = "4";

    public static boolean isEmail(String id){
        return TextUtils.equals(getUID(), id);
    }

    public static boolean isValidEmail(String email){

        String regex = "^([a-zA-Z0-9_\\-\\.]+)@((\\[[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\.)|(([a-zA-Z0-9\\-]+\\.)+))([a-zA-Z]{2,4}|[0-9]{1,3})(\\]?)$";

        return Pattern.compile(regex).matcher(email).matches();

    }

    /**
     * Deletes each file named in a comma-separated string. Paths that no longer exist are skipped
     * and do not count as failures. Returns false only if an existing file could not be deleted; a
     * null or empty string returns true.
     */
    public static boolean cleanAttachments(String path){

        boolean allDeleted = true;

        if(!TextUtils.isEmpty(path)) {

            String[] attachments = path.split(",");

            for (String url : attachments) {
                if (url != null) {

                    File file = new File(url);

                    if(file.exists()){
                        if(!file.delete()){
                            allDeleted = false;
                        }
                    }
                }
            }
        }

        return allDeleted;

    }

    /**
     * Finds the message by uuid asynchronously and deletes only the first match from local chat
     * history. Lookup failures and exceptions are ignored.
     */
    public static void deleteMsg(String uuid){

        List<String> uuids = new ArrayList<>();
        uuids.add(uuid);

        NIMClient.getService(MsgService.class)
                .queryMessageListByUuid(uuids)
                .setCallback(new RequestCallback<List<IMMessage>>() {
                    @Override
                    public void onSuccess(List<IMMessage> param) {
                        if (param != null && !param.isEmpty()) {
                            NIMClient.getService(MsgService.class).deleteChattingHistory(param.get(0));
                        }
                    }

                    @Override
                    public void onFailed(int code) {

                    }

                    @Override
                    public void onException(Throwable exception) {

                    }
                });
    }

    /**
     * Returns true only when the stored attachment string for mid contains path and that file
     * exists. If the path is listed but the file is gone, the stored string is rewritten so later
     * calls return false. Example: stored "a,b" with "a" missing becomes "b".
     */
    public static boolean isAttachFileHasDownloaded(String mid, String path){
        String attachUrl = EmailTableHelper.getAttachUrl(mid);

        if (!TextUtils.isEmpty(attachUrl) && (attachUrl.contains(path))){

            File file = new File(path);
            if(file.exists()){
                return true;
            }else{

                //如果文件不存在 则fileUrl中去掉这个RUL
                String[] urls = attachUrl.split(",");
                // With a single stored entry the whole string is cleared rather than filtered.
                if(urls != null && urls.length > 1){

                    StringBuilder sb = new StringBuilder();
                    for (String url :urls) {
                        // The match test is exact equality, while the entry check above uses contains.
                        if(!url.equals(path)){
                            sb.append(url);
                            sb.append(",");
                        }
                    }
                    // Drops the trailing comma. If every entry equalled path, sb is empty and an
                    // empty string is stored.
                    if (sb.length() > 0) {
                        sb.deleteCharAt(sb.length() -1);
                    }
                    EmailTableHelper.updateAttachUrl(mid,sb.toString());

                }else{
                    EmailTableHelper.updateAttachUrl(mid,"");
                }

            }

        }

        return false;
    }
    /**
     * 删除最近联系人
     */
    public static void deleteRecentContact(){
        List<RecentContact> contacts = RecentManager.Holder.instance.contacts;
        if (contacts != null){
            for (RecentContact contact :contacts) {
                // Handles only the first recent contact with the email UID. It removes that
                // contact from the SDK and from RecentManager, turns message notification back on
                // for the id, clears every row through EmailTableHelper.deleteAll, and sends a
                // remote event.
                if (EmailHelper.isEmail(contact.getContactId())){
                    NIMClient.getService(MsgService.class).deleteRecentContact(contact);
                    NIMClient.getService(FriendService.class).setMessageNotify(EmailHelper.getUID(), true);
                    RecentManager.Holder.instance.removeRecent(contact);
                    EmailTableHelper.deleteAll();
                    RemoteSender.sendRemote(3000, 3010, contact);
                    break;
                }
            }
        }
    }

    /**
     * 根据邮件地址获取详情上面显示的发件人（useRealName 为 true 时显示真实姓名）
     * @param email  全地址
     */
    public static String getNameByEmail(String email , boolean useRealName){
        // Accepts either "Name <addr>" or a bare address. A null or empty input is returned
        // unchanged.
        if (TextUtils.isEmpty(email)) {
            return email;
        }

        String result;

        if (email.contains("<") && email.contains(">")) {
            // Takes the text between the last '<' and the last '>'.
            String mail = email.substring(email.lastIndexOf('<') + 1, email.lastIndexOf('>'));

            Contact contact = ContactsDataCache.getInstance().getContactByEmail(mail);

            if (contact != null){

                if (UserSession.getAccount().equals(contact.getUserId())){
                    result = "我";
                }else{
                    if (useRealName){
                        result = contact.getRealName();
                    }else{
                        result = contact.getName();
                    }

                }
            }else{
                if (!TextUtils.isEmpty(email.substring(0,email.lastIndexOf('<')))){
                    result = email.substring(0,email.lastIndexOf('<'));
                }else{
                    if(mail.contains("@")){
                        result = mail.substring(0, mail.lastIndexOf('@'));
                    }else{
                        result = mail;
                    }

                }

            }

        }else{
            Contact contact = ContactsDataCache.getInstance().getContactByEmail(email);
            if (contact != null){

                if (UserSession.getAccount().equals(contact.getUserId())){
                    result = "我";
                }else{
                    if (useRealName){
                        result = contact.getRealName();
                    }else{
                        result = contact.getName();
                    }
                }
            }else{
                if (email.contains("@")) {
                    result = email.substring(0, email.lastIndexOf('@'));
                }else{
                    result = email;
                }
            }

        }

        // An empty result, such as a contact with no name, falls back to the whole input string.
        if (TextUtils.isEmpty(result)){
            result = email;
        }

        // Double quotes are removed from every result, including the fallback.
        return result.replaceAll("\"", "");
    }

    /**
     * Parses the input like getNameByEmail, but always uses the contact's real name. For unknown
     * senders it keeps the full address instead of cutting it at '@'.
     */
    public static String getNickNameByEmail(String email) {
        if (TextUtils.isEmpty(email))
            return email;
        String textName = "";
        if (email.contains("<") && email.contains(">")) {
            String mail = email.substring(email.lastIndexOf('<') + 1, email.lastIndexOf('>'));

            Contact contact = ContactsDataCache.getInstance().getContactByEmail(mail);
            if (contact != null) {
                if (UserSession.getAccount().equals(contact.getUserId())) {
                    textName = "我";
                } else {
                    textName = contact.getRealName();
                }
            } else {
                if (!TextUtils.isEmpty(email.substring(0, email.lastIndexOf('<')))) {
                    textName = email.substring(0, email.lastIndexOf('<'));
                } else {
                    textName = mail;
                }
            }
        } else {
            Contact contact = ContactsDataCache.getInstance().getContactByEmail(email);
            if (contact != null) {
                if (UserSession.getAccount().equals(contact.getUserId())) {
                    textName = "我";
                } else {
                    textName = contact.getRealName();
                }
            } else {
                textName = email;
            }
        }
        if (TextUtils.isEmpty(textName)) {
            textName = email;
        }
        return textName.replaceAll("\"", "");
    }

    public static String getEmail(String email) {
        if (TextUtils.isEmpty(email)) {
            return email;
        }
        if (email.contains("<") && email.contains(">")) {
            return email.substring(email.lastIndexOf('<') + 1, email.lastIndexOf('>'));
        }
        return email;
    }

    public static String getUID(){
        return UID;
    }
}
