/*
 * Sets up process-wide services when the Android application starts: multidex in
 * attachBaseContext, then in onCreate the session context, the distribution channel, analytics,
 * crash reporting and the NIM client. The channel comes from the name of a marker entry inside the
 * installed APK and is stored on UserSession, which the analytics setup then reads. The NIM SDK is
 * initialised in every process, with a saved login when both account and token are stored. The
 * push handler, IM kit, user and app environment, notification settings, attachment parsing,
 * message view holders, audio/video providers and activity tracking are set up only in the main
 * process.
 */
package im.yixin.b.qiye.application;

import android.app.Application;
import android.content.Context;
import android.support.multidex.MultiDex;
import android.text.TextUtils;

import com.netease.mobidroid.DATracker;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.auth.LoginInfo;
import com.netease.nimlib.sdk.avchat.model.AVChatAttachment;
import com.netease.nimlib.sdk.mixpush.NIMPushClient;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.uinfo.model.UserInfo;
import com.netease.nimlib.sdk.util.NIMUtil;
import com.netease.nis.bugrpt.CrashHandler;
import com.netease.nis.bugrpt.user.UserStrategy;

import im.yixin.b.qiye.common.build.ActivityTracker;
import im.yixin.b.qiye.common.build.BuildInfo;
import im.yixin.b.qiye.common.environment.AppEnvironment;
import im.yixin.b.qiye.common.ui.activity.ActivityStack;
import im.yixin.b.qiye.contact.DisplayNameHelper;
import im.yixin.b.qiye.model.core.UserSession;
import im.yixin.b.qiye.model.dao.preferences.FNPreferences;
import im.yixin.b.qiye.module.audiovideo.AudioVideoManager;
import im.yixin.b.qiye.module.audiovideo.config.AudioVideoOptions;
import im.yixin.b.qiye.module.audiovideo.provider.TeamDataProvider;
import im.yixin.b.qiye.module.audiovideo.provider.UserInfoProvider;
import im.yixin.b.qiye.module.login.manager.LoginManager;
import im.yixin.b.qiye.module.main.activity.WelcomeActivity;
import im.yixin.b.qiye.module.push.MixPushHandler;
import im.yixin.qiye.module.session.ProfileMessageHandler;
import im.yixin.b.qiye.module.session.attachment.AppAideInfoItem;
import im.yixin.b.qiye.module.session.attachment.AppAideMessage;
import im.yixin.b.qiye.module.session.attachment.BizNewsMultiMessage;
import im.yixin.b.qiye.module.session.attachment.BizNewsSingleMessage;
import im.yixin.b.qiye.module.session.attachment.BlankItemType1000;
import im.yixin.b.qiye.module.session.attachment.BlankItemType16;
import im.yixin.b.qiye.module.session.attachment.CatalogChartletMessage;
import im.yixin.b.qiye.module.session.attachment.CloudFileMessage;
import im.yixin.b.qiye.module.session.attachment.CustomAttachmentParser;
import im.yixin.b.qiye.module.session.attachment.EmojiMessage;
import im.yixin.b.qiye.module.session.attachment.MergeMsgsMessage;
import im.yixin.b.qiye.module.session.attachment.PlaceholderMessage1001;
import im.yixin.b.qiye.module.session.attachment.PlaceholderMessage1002;
import im.yixin.b.qiye.module.session.attachment.TeamFileInfoMessage;
import im.yixin.b.qiye.module.session.attachment.UrlShareMessage;
import im.yixin.b.qiye.module.session.attachment.WorkFlowItem;
import im.yixin.b.qiye.module.session.attachment.WorkLogItem;
import im.yixin.b.qiye.module.session.messageitem.AppAideHeadLogoItem;
import im.yixin.b.qiye.module.session.messageitem.AppAideMessageItem;
import im.yixin.b.qiye.module.session.messageitem.AvChatMessageItem;
import im.yixin.b.qiye.module.session.messageitem.BizNewsLogoItem;
import im.yixin.b.qiye.module.session.messageitem.BizNewsMultiItem;
import im.yixin.b.qiye.module.session.messageitem.BizNewsSingleItem;
import im.yixin.b.qiye.module.session.messageitem.CloudFileViewHolder;
import im.yixin.b.qiye.module.session.messageitem.GroupLogoViewHolder;
import im.yixin.b.qiye.module.session.messageitem.LinkViewHolder2;
import im.yixin.b.qiye.module.session.messageitem.MergeMsgViewHolder2;
import im.yixin.b.qiye.module.session.messageitem.NotificationHolder;
import im.yixin.b.qiye.module.session.messageitem.SnapChatHolder;
import im.yixin.b.qiye.module.session.messageitem.StickerHolder;
import im.yixin.b.qiye.module.session.messageitem.StickerViewHolder;
import im.yixin.b.qiye.module.session.messageitem.ThirdAppHolder;
import im.yixin.b.qiye.module.session.messageitem.TipTextHolder;
import im.yixin.b.qiye.module.session.messageitem.WorkFlowItemHolder;
import im.yixin.b.qiye.module.session.messageitem.WorkLogMessageItem;
import im.yixin.b.qiye.nim.NimKit;
import im.yixin.b.qiye.nim.NotificationConfigHelper;
import im.yixin.qiye.R;

import java.io.IOException;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class FNApplication extends Application {
    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Runs in attachBaseContext so the secondary dex files are installed before onCreate
        // touches any class kept outside the primary dex.
        MultiDex.install(this);

    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Set first because later steps read UserSession.getContext(), for example the DATracker
        // setup below.
        UserSession.setContext(getApplicationContext());

        // Looks for an APK entry whose name starts with META-INF/yxwork; an empty result means no
        // usable marker was found.
        String channelName = readChannelName(getApplicationContext(), "yxwork");
        if (!TextUtils.isEmpty(channelName)) {
            channelName = channelName.trim();
        }
        // Falls back to the fixed default channel when the marker is missing or empty; for
        // example, a marker yielding "abc " is trimmed and stored as "abc".
        UserSession.setChannel(TextUtils.isEmpty(channelName) ? "qyyx_aos_r" : channelName);

        /**
         * 初始化 DATracker
         */
        ActivityTracker.prepare();
        // This reads the channel set above, so it must stay after setChannel.
        DATracker.enableTracker(UserSession.getContext(), BuildInfo.getAnalyticsAppKey(),
                BuildInfo.getVersionName(), UserSession.getChannel(), true, false);
        DATracker.getInstance().enableRemoteDebug(false);
        DATracker.getInstance().enableLog(false);
        // Started only after the tracker has been enabled and configured, pairing with the
        // prepare() call made before enableTracker.
        ActivityTracker.start();

        /**
         * 初始化 bugRpt
         */
        UserStrategy strategy = new UserStrategy(this);
        strategy.setVersionSuffix("104");

        // The strategy carries the version suffix set above, so it must be complete before crash
        // reporting starts.
        CrashHandler.init(getApplicationContext(), strategy);

        /**
         * 初始化 NIM
         */
        String account = FNPreferences.ACCOUNT.getString(null);
        String token = FNPreferences.NIMTOKEN.getString(null);
        LoginInfo loginInfo = null;
        // A LoginInfo is built only when both stored values are non-empty; otherwise null is
        // passed to init, leaving the SDK with no saved credentials.
        if (!TextUtils.isEmpty(account) && !TextUtils.isEmpty(token)) {
            loginInfo = new LoginInfo(account, token);
        }
        // Runs in every process of the app, since Android creates the Application and calls
        // onCreate once per process; only the block below is limited to the main process.
        NIMClient.init(this, loginInfo, NimKit.getSDKOptions());


        // Other processes get the NIM SDK alone; UI registrations, providers and lifecycle
        // tracking exist only in the main process.
        if (NIMUtil.isMainProcess(this)) {
            // 注册自定义推送消息处理
            NIMPushClient.registerMixPushMessageHandler(new MixPushHandler());

            // im初始化
            NimKit.init(this);

            // 用户环境初始化
            boolean login = !TextUtils.isEmpty(FNPreferences.ACCOUNT.getString(null)) && !TextUtils.isEmpty(FNPreferences.NIMTOKEN.getString(null));
            // Same test as the LoginInfo check above, re-reading the preferences; the flag also
            // decides the notification settings applied below.
            if (login) {
                LoginManager.Holder.getInstance();
                LoginManager.initUserEnv(this);
            }

            // 应用环境初始化
            AppEnvironment.setContext(this);
            AppEnvironment.initialize();

            // 设置通知栏
            NotificationConfigHelper.setConfigForAccount(login);

            // 注册自定义消息附件解析器
            NIMClient.getService(MsgService.class).registerCustomAttachmentParser(new CustomAttachmentParser());
            // 注册会话窗口 item
            NimKit.registerMsgItemViewHolder(AVChatAttachment.class, AvChatMessageItem.class);
            NimKit.registerMsgItemViewHolder(CatalogChartletMessage.class, StickerHolder.class);
            NimKit.registerMsgItemViewHolder(CloudFileMessage.class, SnapChatHolder.class);
            //会话框头部logo
            NimKit.registerMsgItemViewHolder(BlankItemType1000.class, GroupLogoViewHolder.class);
            NimKit.registerMsgItemViewHolder(PlaceholderMessage1001.class, AppAideHeadLogoItem.class);
            NimKit.registerMsgItemViewHolder(PlaceholderMessage1002.class, BizNewsLogoItem.class);
            //小应用运营
            NimKit.registerMsgItemViewHolder(AppAideMessage.class, AppAideMessageItem.class);
            //h5链接消息
            NimKit.registerMsgItemViewHolder(UrlShareMessage.class, LinkViewHolder2.class);
            NimKit.registerMsgItemViewHolder(BizNewsSingleMessage.class, BizNewsSingleItem.class);
            NimKit.registerMsgItemViewHolder(BizNewsMultiMessage.class, BizNewsMultiItem.class);
            //工作流日志消息
            NimKit.registerMsgItemViewHolder(WorkLogItem.class, WorkLogMessageItem.class);
            //webHook消息
            NimKit.registerMsgItemViewHolder(WorkFlowItem.class,WorkFlowItemHolder.class);
            //常用应用推送
            NimKit.registerMsgItemViewHolder(AppAideInfoItem.class, ThirdAppHolder.class);
            NimKit.registerMsgItemViewHolder(EmojiMessage.class, StickerViewHolder.class);
            // 注册自定义通知消息
            NimKit.registerTipMsgViewHolder(NotificationHolder.class);
            //云文件
            NimKit.registerMsgItemViewHolder(TeamFileInfoMessage.class, CloudFileViewHolder.class);
            //注册合并转发消息
            NimKit.registerMsgItemViewHolder(MergeMsgsMessage.class,MergeMsgViewHolder2.class);
            //回复消息
            NimKit.registerMsgItemViewHolder(im.yixin.b.qiye.module.session.reply.attachment.ReplyAttachment.class,
                    im.yixin.b.qiye.module.session.reply.item.ReplyItemView.class);
            //底部操作提示消息placeHolderMessage
            NimKit.registerMsgItemViewHolder(BlankItemType16.class,TipTextHolder.class);

            // 注册查看个人详情页面消息
            NimKit.setSessionListener(new ProfileMessageHandler());

            // 音视频模块会用到的参数设置
            AudioVideoOptions config = new AudioVideoOptions();
            config.entranceActivity = WelcomeActivity.class;
            config.notificationIcon = R.drawable.ic_stat_notify_msg;
            AudioVideoManager.setOptions(config);
            // 设置音视频用户信息
            AudioVideoManager.setUserInfoProvider(new UserInfoProvider() {
                @Override
                public UserInfo getUserInfo(String account) {
                    // Delegates to NimKit, so calls show the same user info as chat sessions.
                    return NimKit.getUserInfo(account);
                }

                @Override
                public String getDisplayName(String account) {
                    // The peer of a one-to-one call is named with the P2P session type.
                    return DisplayNameHelper.getDisplayName(account, SessionTypeEnum.P2P);
                }
            });

            // 设置群会话显示名
            AudioVideoManager.setTeamDataProvider(new TeamDataProvider() {
                @Override
                public String getDisplayName(String targetId) {
                    return DisplayNameHelper.getDisplayName(targetId, SessionTypeEnum.Team);
                }

                @Override
                public String getTeamName(String targetId) {
                    // Uses the same Team-type lookup as getDisplayName, so both methods return the
                    // same string for a given target.
                    return DisplayNameHelper.getDisplayName(targetId, SessionTypeEnum.Team);
                }
            });

            ActivityStack activityStack = ActivityStack.instance;
            // Hooks the shared ActivityStack.instance into the lifecycle callbacks of every
            // activity in the main process.
            registerActivityLifecycleCallbacks(new ActivityStack.LifecycleCallbacks(activityStack));
        }
    }

    /**
     * Opens the installed APK as a zip (sourceDir is its path), takes the first entry whose name
     * starts with META-INF/ plus the prefix, and returns the text after the first underscore. With
     * prefix yxwork and entry META-INF/yxwork_abc, split gives [META-INF/yxwork, abc] and the
     * result is abc; later underscores are kept, so META-INF/yxwork_a_b gives a_b.
     */
    private static String readChannelName(Context ctx, String channelPrefix) {
        String channelName = "";
        ZipFile zipfile = null;
        try {
            String sourceDir = ctx.getApplicationInfo().sourceDir;
            channelPrefix = "META-INF/" + channelPrefix;
            zipfile = new ZipFile(sourceDir);
            Enumeration<?> entries = zipfile.entries();

            while (entries.hasMoreElements()) {
                ZipEntry entry = ((ZipEntry) entries.nextElement());
                String entryName = entry.getName();
                // Only the first match counts, and entries come in zip order, so with several
                // markers the result depends on that order.
                if (entryName.startsWith(channelPrefix)) {
                    channelName = entryName;
                    break;
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // Closing sits in finally so the zip handle is released whether the scan finished,
            // broke early or threw.
            try {
                if (null != zipfile) {
                    zipfile.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // A missing marker leaves an empty name, which splits into one empty element, and a name
        // with no underscore also gives one element; both fall through to the empty result.
        String[] split = channelName.split("_");
        return (null != split && split.length >= 2) ? channelName.substring(split[0].length() + 1) : "";
    }

}
