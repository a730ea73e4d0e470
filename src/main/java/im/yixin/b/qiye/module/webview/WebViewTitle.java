package im.yixin.b.qiye.module.webview;

import com.alibaba.fastjson.JSONObject;

/**
 * What the page may change in the web view's title bar through the JS actions.
 */
public interface WebViewTitle {

    void afterLoaded();

    void setBackLocked(int flag, boolean locked);

    void setOptionMenuVisible(boolean visible);

    void setTitleBgColor(String bgColor);

    void setTitle(String title);

    void builtMoreMenu(boolean hidden, int[] data);

    void setFirstVisible(boolean visible, JSONObject jsonObject);

    void setSecondVisible(boolean visible, JSONObject jsonObject);

    void resetTitleUi();
}
