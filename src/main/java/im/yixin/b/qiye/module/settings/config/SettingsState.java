/*
 * Lazily created process-wide holder for a switch flag and a timestamp. The getter is synchronized
 * so that concurrent first calls create only one instance, and the fields are volatile so writes
 * are seen across threads.
 */
package im.yixin.b.qiye.module.settings.config;

/**
 * 设置属性状态
 */
public final class SettingsState {

    private static SettingsState instance;
    public static synchronized SettingsState getInstance() {
        if(instance == null) {
            instance = new SettingsState();
        }
        return instance;
    }



    /** 开关状态 */
    public volatile boolean enabled;

    /** 时间戳 */
    public volatile long timestamp;

}
