/*
 * Callback for custom handling of a selection, given an Intent and the chosen contacts. It is
 * Serializable so it can be held in SelectorOptions.
 */
package im.yixin.qiye.module.selector;

import android.content.Intent;

import im.yixin.b.qiye.module.contact.IContact;

import java.io.Serializable;
import java.util.List;

public interface ResultHandler extends Serializable {

    /**
     * 自定义选择结果处理
     * 
     * @param contacts 选择结果
     */
    void handle(Intent intent, List<IContact> contacts);
}
