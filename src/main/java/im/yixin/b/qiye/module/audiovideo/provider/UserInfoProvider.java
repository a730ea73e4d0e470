package im.yixin.b.qiye.module.audiovideo.provider;

import com.netease.nimlib.sdk.uinfo.model.UserInfo;

/**
 * The app's user data as the call screens show it.
 */
public interface UserInfoProvider {

    UserInfo getUserInfo(String account);

    String getDisplayName(String account);
}
