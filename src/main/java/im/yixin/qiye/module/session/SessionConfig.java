/*
 * Serializable settings for a chat screen: label, session type, pin flag, title-bar actions and
 * input plugins. Each SessionAction pairs an icon resource with a click handler that receives the
 * session id. onActivityResult does nothing here, and subclasses override it to react to results.
 */
package im.yixin.qiye.module.session;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import im.yixin.b.qiye.module.session.actions.InputAction;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 创建会话界面所需的扩展配置
 */
public class SessionConfig implements Serializable {

    /**
     * 显示标签
     */
    public String label;

    public int sessionType;
    /**
     * 是否置顶
     */
    public boolean pinned;


    /**
     * 标题栏功能按钮
     */
    public ArrayList<SessionAction> actions;

    /**
     * 输入区域插件
     */
    public ArrayList<InputAction> plugins;


    public static abstract class SessionAction implements Serializable {

        public int iconRes;

        public abstract void onClick(Context context, View view, String sessionId);

    }


    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {

    }
}
