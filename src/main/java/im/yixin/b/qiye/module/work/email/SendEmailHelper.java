/*
 * Builds the XML request bodies for sending, replying to and forwarding a mail, and turns numeric
 * send-failure codes into toasts. Each builder appends a fixed XML skeleton to a StringBuilder and
 * escapes user text with TextUtils.htmlEncode. It then URL-encodes the whole document as UTF-8 and
 * prefixes it with "var=", so the result is a single form field. The send and forward builders
 * fill the account field with the current session user's email from ContactsDataCache. There are
 * no fields, so the static methods need no call order.
 */
package im.yixin.b.qiye.module.work.email;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import im.yixin.qiye.common.util.DateUtil;
import im.yixin.qiye.common.util.ToastUtil;
import im.yixin.b.qiye.model.core.UserSession;
import im.yixin.b.qiye.module.contact.ContactsDataCache;
import im.yixin.qiye.R;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Date;
import java.util.List;

public class SendEmailHelper {

    /**
     * 构造发送邮件请求
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public static String getSendEmaiReqData(String id, String subject,String content,List<String> recipients,List<String> cc,List<String> bcc) {

        // recipients, cc and bcc must all be non-null. An empty list still writes its array
        // element, e.g. <array name="cc"></array>. id is inserted as given, while the other user
        // values pass through htmlEncode below.
        StringBuilder sb = new StringBuilder();
        sb.append("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n");
        sb.append("<object>");

        sb.append("<string name=\"id\">"+id+"</string>");

        sb.append("<object name=\"attrs\">");
        // The sender account is not taken from the arguments: the current UserSession account is
        // mapped to its email address.
        sb.append("<string name=\"account\">"+ContactsDataCache.getInstance().getEmailByUserId(UserSession.getAccount())+"</string>");

        sb.append("<array name=\"to\">");
        for(String to : recipients) {
            // htmlEncode escapes &, <, > and quotes, so a value cannot close the surrounding
            // element; e.g. "Tom & Co" is written as "Tom &amp; Co".
            sb.append("<string>"+TextUtils.htmlEncode(to)+"</string>");
        }
        sb.append("</array>");

        sb.append("<array name=\"cc\">");
        for(String cs : cc) {
            sb.append("<string>"+TextUtils.htmlEncode(cs)+"</string>");
        }
        sb.append("</array>");

        sb.append("<array name=\"bcc\">");
        for(String bcs : bcc) {
            sb.append("<string>"+TextUtils.htmlEncode(bcs)+"</string>");
        }
        sb.append("</array>");

        sb.append("<string name=\"subject\">"+TextUtils.htmlEncode(subject)+"</string>");
        sb.append("<string name=\"content\">"+TextUtils.htmlEncode(content)+"</string>");
        // These flags are constants and no argument changes them: showOneRcpt, requestReadReceipt
        // and isHtml are false, while saveSentCopy and inlineResources are true.
        sb.append("<boolean name=\"showOneRcpt\">false</boolean>");
        sb.append("<boolean name=\"requestReadReceipt\">false</boolean>");
        sb.append("<boolean name=\"saveSentCopy\">true</boolean>");
        sb.append("<boolean name=\"isHtml\">false</boolean>");
        sb.append("<boolean name=\"inlineResources\">true</boolean>");
        sb.append("</object>");

        // returnInfo and action sit outside the attrs object, at the top level of the request.
        sb.append("<boolean name=\"returnInfo\">true</boolean>");
        sb.append("<string name=\"action\">deliver</string>");

        sb.append("</object>");

        try {
            // URL-encoding turns the XML into form-safe text, e.g. "<" becomes "%3C" and spaces
            // become "+". Every Java platform must support UTF-8, so the null return below is not
            // reached in practice.
            return "var="+ URLEncoder.encode(sb.toString(),"utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 构造回复邮件请求
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public static String getReplyReqData(String id,boolean all,String sendDate,String from) {

        // The reply request carries no account, recipients or body, only the original message id
        // and quoting settings.
        StringBuilder sb = new StringBuilder();
        sb.append("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n");
        sb.append("<object>");

        sb.append("<string name=\"id\">"+id+"</string>");
        // The boolean is concatenated as the text "true" or "false".
        sb.append("<boolean name=\"toAll\">" + all + "</boolean>");
        sb.append("<boolean name=\"dontCcDelegatedAddress\">true</boolean>");
        // The quote header reads "在<sendDate>,<from>写到：" followed by two line breaks, i.e. "on
        // <date>, <sender> wrote:". It is escaped as a whole, so markup characters in from are
        // safe inside the element.
        sb.append("<string name=\"quoteTextStart\">"+TextUtils.htmlEncode("\n"+"\r"+"在"+sendDate+","+from+"写到：\r\n\r\n")+"</string>");
        sb.append("<string name=\"quoteTextEnd\"></string>");
        sb.append("<boolean name=\"withAttachments\">false</boolean>");

        sb.append("</object>");

        try {
            return "var="+URLEncoder.encode(sb.toString(),"utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 转发邮件
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public static String getForwardEmaiResData(String id, List<String> recipients, List<String> cc, Email  email) {

        StringBuilder sb = new StringBuilder();
        sb.append("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n");
        sb.append("<object>");

        // Unlike send, the forwarded message is referenced through the ids array at the end, and
        // its text is rebuilt as a quote block.
        sb.append("<string name=\"mode\">quote</string>");

        sb.append("<object name=\"attrs\">");
        sb.append("<string name=\"account\">"+ContactsDataCache.getInstance().getEmailByUserId(UserSession.getAccount())+"</string>");
        sb.append("</object>");

        sb.append("<string name=\"quoteTextStart\">");

        // The quote block lists sender, sent date, the recipient and cc lists passed in, the
        // subject, a blank line and the original content. Only the values are escaped, not the
        // fixed Chinese labels.
        sb.append(TextUtils.htmlEncode("\n=======转发邮件信息========\n"));
        sb.append("发件人："+TextUtils.htmlEncode(email.getFrom())+"\n");
        // getSentDate is read as epoch milliseconds. The pattern prints year, month and day with
        // Chinese unit characters, then a 24-hour time.
        sb.append("发送日期："+ DateUtil.formatDate(new Date(email.getSentDate()), "yyyy年MM月dd日 HH:mm")+"\n");

        // A null or empty list drops the whole line. Otherwise entries are comma-joined with no
        // trailing comma, e.g. ["Ann","Bo"] gives "收件人：Ann,Bo\n".
        if(recipients != null && recipients.size() > 0) {
            sb.append("收件人：");
            for(int i = 0;i<recipients.size();i++) {
                sb.append(TextUtils.htmlEncode(recipients.get(i)));
                if(i != recipients.size()-1) {
                    sb.append(",");
                }
            }
            sb.append("\n");
        }

        if(cc != null && cc.size() > 0) {
            sb.append("抄送人：");
            for(int i = 0;i<cc.size();i++) {
                sb.append(TextUtils.htmlEncode(cc.get(i)));
                if(i != cc.size()-1) {
                    sb.append(",");
                }
            }
            sb.append("\n");
        }

        sb.append("主题："+TextUtils.htmlEncode(email.getSubject())+"\n\n");

        sb.append(TextUtils.htmlEncode(email.getContent()));

        sb.append("</string>");

        sb.append("<string name=\"quoteTextEnd\"></string>");
        sb.append("<boolean name=\"withAttachments\">false</boolean>");

        sb.append("<array name=\"ids\">");
        sb.append("<string>"+id+"</string>");
        sb.append("</array>");


        sb.append("</object>");

        try {
            return "var="+ URLEncoder.encode(sb.toString(),"utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return null;
    }


    /**
     * Codes 900003 to 900007 each show their own string resource. 900002 and any code not listed
     * show the same message.
     */
    public static void handlerErrorCode(Context container, int errorCode) {
        switch (errorCode) {
            case 900002:
                ToastUtil.showToast(container, container.getString(R.string.inliine_email_send_failed_try_again));
                break;
            case 900003:
                ToastUtil.showToast(container, container.getString(R.string.inliine_email_send_failed_no_receipt));
                break;
            case 900004:
                ToastUtil.showToast(container, container.getString(R.string.inliine_email_send_failed_mta_rcpt_error));
                break;
            case 900005:
                ToastUtil.showToast(container, container.getString(R.string.inliine_email_send_failed_wrong_receipt));
                break;
            case 900006:
                ToastUtil.showToast(container, container.getString(R.string.inliine_email_send_failed_forbidden));
                break;
            case 900007:
                ToastUtil.showToast(container, container.getString(R.string.inliine_email_send_failed_id_not_found));
                break;
            default:
                ToastUtil.showToast(container, container.getString(R.string.inliine_email_send_failed_try_again));
                break;
        }
    }





}
