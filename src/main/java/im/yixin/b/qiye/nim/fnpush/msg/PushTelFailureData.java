/*
 * Holds a content string and an array of TelBtn. The array is kept by reference, so changes made
 * to it through getButtons() change this object too, and it is null when never set.
 */
package im.yixin.b.qiye.nim.fnpush.msg;

import java.io.Serializable;

import im.yixin.b.qiye.module.telemeeting.telbean.TelBtn;

/**
 * 电话会议发起失败的内容：提示文字和按钮
 */
public class PushTelFailureData implements Serializable {
    private String content;
    private TelBtn[] buttons;

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public TelBtn[] getButtons() {
        return buttons;
    }

    public void setButtons(TelBtn[] buttons) {
        this.buttons = buttons;
    }
}
