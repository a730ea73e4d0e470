// Stands in for the NetEase IM SDK (NIM): the options the app hands to NIMClient.init.
package com.netease.nimlib.sdk;

import com.netease.nimlib.sdk.mixpush.MixPushConfig;
import com.netease.nimlib.sdk.msg.MessageNotifierCustomization;
import com.netease.nimlib.sdk.uinfo.UserInfoProvider;

public class SDKOptions {
    public StatusBarNotificationConfig statusBarNotificationConfig;
    public String sdkStorageRootPath;
    public String databaseEncryptKey;
    public String appKey;
    public boolean preloadAttach = true;
    public int thumbnailSize;
    public UserInfoProvider userInfoProvider;
    public MessageNotifierCustomization messageNotifierCustomization;
    public boolean sessionReadAck;
    public MixPushConfig mixPushConfig;
    public boolean checkManifestConfig;
    public NosTokenSceneConfig mNosTokenSceneConfig;
    public ServerAddresses serverConfig;
    public boolean useAssetServerAddressConfig;
}
