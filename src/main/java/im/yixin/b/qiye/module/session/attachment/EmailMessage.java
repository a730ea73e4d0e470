/*
 * Type-3 attachment that binds the data object to an Email bean and converts it back as data; a
 * failed conversion is printed and leaves email null.
 */
package im.yixin.b.qiye.module.session.attachment;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import im.yixin.b.qiye.module.work.email.Email;

public final class EmailMessage extends CustomAttachment {

    public Email email;

    public EmailMessage() {
        super(3);
    }

    @Override
    protected final void fillFromJson(JSONObject data) {
        try {
            email = JSON.toJavaObject(data, Email.class);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    protected final JSONObject toJsonObject() {
        return (JSONObject) JSONObject.toJSON(email);
    }
}
