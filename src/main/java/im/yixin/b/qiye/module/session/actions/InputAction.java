/*
 * Base for each item in the chat input panel's plus menu. Subclasses supply the icon and title and
 * implement onClick, and they read session and anchorView, which are assigned after construction.
 * Those two fields and requestIndex are transient, so only the resource ids and the checked flag
 * are serialized. makeRequestCode packs the action's index into each request code.
 */
package im.yixin.b.qiye.module.session.actions;

import android.content.Intent;
import android.view.View;

import im.yixin.b.qiye.module.session.input.SessionContext;

import java.io.Serializable;

/**
 * 输入面板扩展功能项基类
 */
public abstract class InputAction implements Serializable {
    // action properties
    public int iconRes; // 图标资源
    public int titleRes; // 标题资源

    // context
    public transient SessionContext session;
    public transient int requestIndex; // 此为Action的请求索引,用于生成requestCode
    public transient View anchorView; // action视图

    /**
     * Subclasses set this from a preference and clear it when they hide the new-feature indicator.
     */
    protected boolean checked = false;

    protected InputAction(int iconRes, int titleRes) {
        this.iconRes = iconRes;
        this.titleRes = titleRes;
    }

    // 高位存放 requestIndex + 1，低 8 位存放原 requestCode
    protected final int makeRequestCode(int requestCode) {
        int maxLimit = 0xff;

        // Any bit above the low 8 is rejected; e.g. 255 passes and 256 throws.
        if ((requestCode & ~maxLimit) != 0) {
            throw new IllegalArgumentException(
                    "Can only use lower 8 bits for requestCode");
        }
        // Example: requestIndex 2 and code 4 give (3 << 8) + 4 = 772; the +1 keeps index 0 from
        // yielding a bare code such as 4.
        return ((requestIndex + 1) << 8) + (requestCode & maxLimit);
    }

    public abstract void onClick();

    public final boolean isChecked() {
        return checked;
    }

    public final void setChecked(boolean value) {
        this.checked = value;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }
}
