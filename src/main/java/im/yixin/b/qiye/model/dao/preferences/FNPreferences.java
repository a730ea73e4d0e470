/*
 * Defines stored preferences as enum constants, each holding a table name, a key, a value type and
 * a per-account flag, and sends every read and write to FNPreferencesDao with the constant itself
 * as the handle. getTabName builds the table name for a constant: shared constants use their table
 * as given, while per-account ones prefix it with the current ACCOUNT value. Because of this, a
 * per-account constant reads and writes a different table after ACCOUNT changes. ACCOUNT itself is
 * not per-account, so its own table name never depends on it.
 */
package im.yixin.b.qiye.model.dao.preferences;

/**
 * Each constant names one stored preference: its table, its key, its value type, and whether it is
 * kept per account. Changing a constant's table or key string points it at a different stored
 * entry, so values saved under the old strings are no longer read.
 */
public enum FNPreferences {

//    格式: (FNPreferences table名, FNPreferences key名, FNPreferenceType.*, isAccount),
//    文件过期
    FILE_EXPIRE("fileConfig", "file_expire", FNPreferenceType.INT, true),
//    收藏
    OFFLINE_FAVORS("favors", "offline_favor_number", FNPreferenceType.INT, true),
    /**
     * Shares the "favors" table with OFFLINE_FAVORS, FETCH_FAVOR_ACTION and FAVOR_EXCEED; each of
     * them has its own key in that table.
     */
    INVALID_OFFLINE_FAVOR("favors", "is_invalid_favor_deleted", FNPreferenceType.BOOLEAN, true),
//    存储位置选择界面的缓存
    LOCATION_NEW("Settings", "location_new", FNPreferenceType.BOOLEAN, true),
//    文件发送选择界面的缓存
    FILE_SEND_NEW("Settings", "file_send_new", FNPreferenceType.BOOLEAN, true),
    /**
     * getTabName reads this value for every per-account constant, so whatever is stored here
     * decides which account tables the other constants use.
     */
    ACCOUNT("common", "account", FNPreferenceType.STRING, false),
    NIMTOKEN("common", "nim_token", FNPreferenceType.STRING, false),
    APPACCOUNT("common", "app_account", FNPreferenceType.STRING, false),
    /**
     * The constant name and the key string differ here; the stored entry is found by the key
     * "app_account_type", not by the name.
     */
    ACCOUNT_TYPE("common", "app_account_type", FNPreferenceType.INT, false),
    SpecialMail("common", "special_mail", FNPreferenceType.STRING, false),
    APPKEY2("common", "key2", FNPreferenceType.STRING, false),
    COMPANYID("common", "companyid", FNPreferenceType.STRING, false), // 租户ID
    HASBIND("common", "hasbind", FNPreferenceType.INT, false), // 是否绑定
    BINDMOBILE("common", "bindmobile", FNPreferenceType.STRING, false), // 绑定的手机号码
    NEEDBIND("common", "needbind", FNPreferenceType.INT, false), // 是否需要绑定
    CODE("common", "code", FNPreferenceType.STRING, false), // 租户code
    COMPANYTYPE("common", "companytype", FNPreferenceType.INT, false), // 租户类型
    /**
     * The "upgrade" constants are not per-account, so these timestamps are shared by every account
     * on the device.
     */
    UPGRADE_REMIND("upgrade", "last_remind_time", FNPreferenceType.LONG, false), // 强制升级时间戳
    UPGRADE_CHECK("upgrade", "last_check_time", FNPreferenceType.LONG, false), // 普通升级检查时间戳
    ENFORCE("upgrade", "enforce_msg", FNPreferenceType.STRING, false), // 强制升级的URL与msg
    IS_BIZ("common", "bizemail", FNPreferenceType.BOOLEAN, false), // 是否内购邮箱
    EMAIL("common", "email", FNPreferenceType.STRING, false), // 邮箱
    /**
     * Per-account, so with account "u1" it lives in the table "u1#Settings", apart from the shared
     * "Settings" name.
     */
    STATUS("Settings", "user_status", FNPreferenceType.INT, true),// P2P验证消息
    AUDIO_CHAT_ACTION_NEW("Settings", "audio_chat_action_new", FNPreferenceType.BOOLEAN, true),// 跳转过来的
    VIDEO_CHAT_ACTION_NEW("Settings", "video_chat_action_new", FNPreferenceType.BOOLEAN, true),// 跳转过来的
    PULL_FULL_CONTACTS("Settings", "pull_full_contacts", FNPreferenceType.BOOLEAN, true),
    CONFIRM_PRIVATE_POLICY("Settings", "confirm_private_policy", FNPreferenceType.BOOLEAN, true),
    NOTIFY_TOGGLE("Notification", "sb_notify_toggle", FNPreferenceType.BOOLEAN, true),

    NOTIFICATION_CONFIG("Notification", "status_bar_notification_config", FNPreferenceType.STRING, true),
    LOGOUTTYPE("common", "logout_type", FNPreferenceType.INT, false),

    /**
     * The JSON list is stored as one STRING; building it and parsing it are left to the callers.
     */
    APPLIST("Work", "app_list", FNPreferenceType.STRING, true), // 应用工作台AppInfoItem的JSON列表
    BIZ_CONTACT_UPDATE_TIME("Work", "contact_update_time", FNPreferenceType.LONG, true),
    HAS_ENTER_BIZ_CONTACT("Work", "has_enter_biz_contact", FNPreferenceType.BOOLEAN, true),

    FETCH_SUPERVISION_TIMETAG("Work", "fetch_supervision_timetag", FNPreferenceType.LONG, true),
    QUICK_SEND_PHOTO("Work", "photo_quick_send_id", FNPreferenceType.LONG, true), // 拍照快捷发送

    /**
     * The "OpenPlatform" constants are all shared rather than per-account, so switching accounts
     * keeps the same values.
     */
    OUR_WEB_LIST("OpenPlatform", "our_web_list", FNPreferenceType.STRING, false), // 工作台web
    IMP_NOTICE_CREATORS("OpenPlatform", "imp_notice_creators", FNPreferenceType.STRING, false), // 重要通知
    TEL_HINT_COUNT("OpenPlatform", "tel_hint_count", FNPreferenceType.INT, false), // 租户发来的热线提示显示次数
    IMP_NOTICE_COUNT_HINT("OpenPlatform", "imp_notice_count", FNPreferenceType.STRING, false), // 重要通知服务号新通知数
    OUR_OAUTH_LIST("OpenPlatform", "our_oauth_list", FNPreferenceType.STRING, false), // 工作台OAuth
    WEBVIEW_FRONT_SIZE("OpenPlatform", "webview_front_size", FNPreferenceType.INT, false), // webview文字大小

    /**
     * WORKSNS_FEEDS_CACHE and the other "Work" entries below are per-account, so each account
     * keeps its own cached feed and counters.
     */
    WORKSNS_FEEDS_CACHE("Work", "worksns_feed_list", FNPreferenceType.STRING, true), // 微办公feed
    CLIP_DETECT_LAST_URL("Work", "clip_detect_last_url", FNPreferenceType.STRING, true), // 检测到的工作圈推广链接
    DETECTED_URL_COUNT("Work", "detected_url_count ", FNPreferenceType.INT, true), // 检测到的工作圈推广链接的次数
    BIND_MAIL("Work", "bind_mail", FNPreferenceType.STRING, true), // 是否绑定外部邮箱
    IS_LOAD_BIND_EMAIL("Work", "is_load_bind_mail", FNPreferenceType.BOOLEAN, true), //是否加载过绑定外部邮箱链接
    BIND_INLINE_MAIL("Work", "bind_inline_mail", FNPreferenceType.STRING, true), // 是否绑定内部邮箱
    IS_LOAD_BIND_INLINE_EMAIL("Work", "is_load_bind_inline_mail", FNPreferenceType.BOOLEAN, true), // 是否加载过绑定内部邮箱链接
    WORKSNS_HAS_POST_URL("Work", "work_sns_has_post", FNPreferenceType.STRING, true),
    /**
     * The "boss" table holds four per-account flags: this one, IS_FIRST_ENTER_BOSS,
     * ENFORCE_BOSS_MODE and ENFORCE_NORMAL_MODE.
     */
    IS_BOSS_MODE("boss", "is_boss_mode", FNPreferenceType.BOOLEAN, true), // 是否是老板模式
    IS_FIRST_ENTER_BOSS("boss", "is_first_enter", FNPreferenceType.BOOLEAN, true), // 是否是首次进入老板模式
    USER_CONFIG("Settings", "user_config", FNPreferenceType.STRING, true), // 存储用户创建的账户的JSON配置
    APP_VERSION("Settings", "app_version", FNPreferenceType.INT, true), // 存储当前账户的应用版本号
    GET_BIZ_NEWS("Settings", "get_biz_news", FNPreferenceType.BOOLEAN, true), //是否拉去商务资讯
    WORKSNS_FEEDS_UNREAD("Work", "worksns_unread_feed_count", FNPreferenceType.INT, true), // 未读feed数目
    WORKSNS_NOTICE_UNREAD("Work", "worksns_unread_notice_count", FNPreferenceType.INT, true), // 未读评论,点赞,加关注数目
    /**
     * Stores an account string but is itself per-account, so it sits under the current account's
     * "Work" table.
     */
    WORKSNS_NOTICE_LAST_UNREAD_ACCOUNT("Work", "worksns_last_unread_account", FNPreferenceType.STRING, true), // 上次登录的账户的未读评论,点赞,加关注数目
    WORKSNS_TOPIC_LIST("Work", "worksns_topics_list_cache", FNPreferenceType.STRING, true), // 话题的JSON列表
    NEED_RELOGIN("common", "need_relogin", FNPreferenceType.BOOLEAN, false), // 是否强制下线

    APP_AIDE_V2_DATALOAD("common", "appaide_v2_dataload", FNPreferenceType.BOOLEAN, false), // 此账号是否对接了n平台
    /**
     * The only constant in the "session" table, and shared across accounts.
     */
    DOUBLE_CLICKE_AUDIO_RECORD_TIP("session", "double_clicke_audio_record_tip", FNPreferenceType.BOOLEAN, false), // 是否显示双击录音浮窗
    REVOKE_ACTION_ISOPEN("common", "revoke_action_isopen", FNPreferenceType.BOOLEAN, false), // 是否撤销功能有新的展示情况
    DEVICE_SERIAL("common", "key_device_serial", FNPreferenceType.STRING, false), // 设备序列

    NEED_RELOAD_TOP_SESSION("common", "need_reload_top_session", FNPreferenceType.BOOLEAN, false), // 重置会话置顶标签

    /**
     * The "contact" constants are per-account; with account "u1" they all resolve to the table
     * "u1#contact".
     */
    SHOW_CONTACTS_NUMBER("contact", "show_contacts_number", FNPreferenceType.INT, true),
    LAST_UPDATE_CONTACT_TIMETAG("contact", "last_update_contact_time", FNPreferenceType.LONG, true),
    LAST_UPDATE_DEPARTMENT_TIMETAG("contact", "last_update_department_time", FNPreferenceType.LONG, true),
    DEFAULT_ICON_URL("contact", "default_icon_url", FNPreferenceType.STRING, true),
    CARD_FIELDS("contact", "card_fields", FNPreferenceType.STRING, true),
    CAN_SEARCH("contact", "can_search", FNPreferenceType.INT, true),
    UPDATE_FREQUENT_LIST_TIMETAG("contact", "update_frequent_list_timetag", FNPreferenceType.LONG, true),
    UPDATE_REMARK_LIST_TIMETAG("contact", "update_remark_list_timetag", FNPreferenceType.LONG, true),
    UPDATE_VISIBLE_TIMETAG("contact", "UPDATE_VISIBLE_TIMETAG", FNPreferenceType.LONG, true),
    SPECIAL_OFTEN_CONTACT("contact", "SPECIAL_OFTEN_CONTACT", FNPreferenceType.STRING, true), // 单独设置的高频联系人

    VISIBLE_PERMISSION("contact", "VISIBLE_PERMISSION", FNPreferenceType.STRING, true),
    CONTACT_LOADING("contact", "contact_loading", FNPreferenceType.INT, true),

    SHOW_CONTACT_UPDATE("contact", "show_contact_update", FNPreferenceType.BOOLEAN, true),
    SHOW_BIZ_NEWS("contact", "show_biz_news", FNPreferenceType.BOOLEAN, true), // 是否显示商务咨询
    IS_MOBILE_BIND("contact", "IS_MOBILE_BIND", FNPreferenceType.BOOLEAN, true), // 是否绑定手机
    IS_EMAIL_BIND("contact", "IS_EMAIL_BIND", FNPreferenceType.BOOLEAN, true), // 是否绑定外部邮箱

    /**
     * THIRD_TYPE and THIRD_TYPE_VERSION both live in the shared "common" table under two different
     * keys.
     */
    THIRD_TYPE("common", "key_third_type", FNPreferenceType.INT, false), // 第三方API版本
    THIRD_TYPE_VERSION("common", "key_third_type_update_version", FNPreferenceType.INT, false), // 第三方API版本

    LAST_EMOTICON_NAME("emoticon", "last_emoticon_name", FNPreferenceType.STRING, true),
    LAST_EMOTICON_UPDATE_TIME("emoticon", "last_emoticon_update_time", FNPreferenceType.LONG, true),

    VOICE_TRANS_FIRSTUSE("common", "voice_trans_first_use", FNPreferenceType.BOOLEAN, false), //语音转化首次使用标记

    LOCAL_SESSION_TOP_SYNC("common", "key_top_local_data_sync", FNPreferenceType.BOOLEAN, false), // 会话置顶数据库变更表示

    SET_FIRST_FAVOR_ACTION("common", "set_first_favor_action", FNPreferenceType.BOOLEAN, false),
    /**
     * The key "fetch_timetag" is read by the DAO, not the constant name, so renaming the constant
     * alone keeps the stored value.
     */
    FETCH_FAVOR_ACTION("favors", "fetch_timetag", FNPreferenceType.LONG, true),
    FAVOR_EXCEED("favors", "favor_exceed", FNPreferenceType.BOOLEAN, true),

    TEL_NOW_ENTER_FLAG("common", "tel_now_enter_flag", FNPreferenceType.INT, false),

    /**
     * The four "UrgeManager" entries are per-account; the use and ignore counts are declared LONG,
     * so they are read with getLong.
     */
    URGE("UrgeManager", "key_urge_open", FNPreferenceType.BOOLEAN, true),
    LAST_URGE_SEND_TIME("UrgeManager", "key_last_urge_send_time", FNPreferenceType.LONG, true),
    URGE_USE_TIMES("UrgeManager", "key_urge_use_times", FNPreferenceType.LONG, true),
    URGE_IGNORE_TIMES("UrgeManager", "key_urge_ignore_times", FNPreferenceType.LONG, true),

    TODO_TASKS_TIMETAG("todo", "tasks_timetag", FNPreferenceType.LONG, true),

    HAS_FLOAT_WINDOW_PERMISSION("common", "has_float_window_permission", FNPreferenceType.BOOLEAN, false),    //悬浮窗

    UNREAD_TASK_MESSAGE_TIMETAG("todo", "unread_task_message", FNPreferenceType.LONG, true),  //未读消息数目

    /**
     * Declared INT, so it is read back with getInt even though it is used as a setting.
     */
    ALLOW_WATER_MARK("Settings", "config_water_mark", FNPreferenceType.INT, true),

    TASK_RECEIVER_LIMIT("Settings","task_receiver_limit",FNPreferenceType.INT,true),

    TODO_TOUR("todo", "todo_tour", FNPreferenceType.BOOLEAN, true),    //魔方引导页

    ADD_TASK_TOUR("todo", "add_task_tour", FNPreferenceType.BOOLEAN, true),  //魔方随手记的引导页

    ENFORCE_BOSS_MODE("boss", "enforce_boss_mode", FNPreferenceType.BOOLEAN, true), // 切换为bossModeFragment

    /**
     * The semicolon closes the constant list; new constants go before this one, each with its own
     * table and key.
     */
    ENFORCE_NORMAL_MODE("boss", "enforce_normal_mode", FNPreferenceType.BOOLEAN, true); // 切换为normalModeFragment

    /**
     * Several constants share a table, so key must be unique within each table.
     */
    public   String      table;        // 表名
    /**
     * These fields are public and not final, and each constant exists once per process, so an
     * assignment to them changes the entry for all callers.
     */
    public   String      key;          // 键值key名
    public   FNPreferenceType type;   // 数据类型
    /**
     * Set by the constructor for every constant; true makes getTabName prefix the table with the
     * current account.
     */
    public   boolean perAccount = false;    // 是否独立账号

    /**
     * The arguments follow the order shown in the format comment: table, key, type, then the
     * per-account flag.
     */
    FNPreferences(final String table, final String key, final FNPreferenceType type, boolean perAccount) {
        this.table = table;
        this.key = key;

        this.type = type;

        this.perAccount = perAccount;
    }

    /**
     * put accepts any Object; read the value back with the getter that matches type.
     */
    public final void put(Object val){
        // Forwards this constant and the raw value; no check against type happens here, so any
        // Object reaches FNPreferencesDao unchanged.
        FNPreferencesDao.put(this, val);
    }

    /**
     * Each getter hands this constant and the caller's default to FNPreferencesDao, which decides
     * when the default applies; the getter chosen should match type.
     */
    public final int getInt(int defaultValue){
        return FNPreferencesDao.getInt(this,defaultValue);
    }

    public final float getFloat(float defaultValue){
        return FNPreferencesDao.getFloat(this,defaultValue);
    }

    public final long getLong(long defaultValue){
        return FNPreferencesDao.getLong(this, defaultValue);
    }

    /**
     * getTabName calls this on ACCOUNT with a null default, so a per-account lookup goes through
     * the DAO once for the account string first.
     */
    public final String getString(String defaultValue){
        return FNPreferencesDao.getString(this,defaultValue);
    }

    public final boolean getBoolean(boolean defaultValue){
        return FNPreferencesDao.getBoolean(this,defaultValue);
    }

    /**
     * 取得独立账号表名(账号#表名)
     * 或普通表名
     */
    public final String getTabName() {
        // For example, account "u1" and table "favors" give "u1#favors". If ACCOUNT yields null,
        // string concatenation gives "null#favors", so all per-account values share that one table
        // while ACCOUNT is unset.
        return perAccount ? ACCOUNT.getString(null) + "#" + table : table;
    }
}
