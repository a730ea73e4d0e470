package im.yixin.b.qiye.module.main.boss;

/**
 * Banner entry. The three- and four-argument constructors fix type to small or big banner. The
 * general constructor leaves url and extra null.
 */
public final class BossItem {
    /**
     * 类型 - 大横幅
     */
    public static final int TYPE_BIG_BANNER = 1;

    /**
     * 类型 - 小横幅
     */
    public static final int TYPE_SMALL_BANNER = 2;

    /**
     * 类型
     */
    public int type;

    /**
     * 标题
     */
    public String title;

    /**
     * 内容
     */
    public String content;

    /**
     * 附加信息
     */
    public String extra;

    /**
     * 副标题
     */
    public String subtitle;

    /**
     * 构造器
     *
     * @param type    - 类型
     * @param title   - 标题
     * @param content - 内容
     */
    public BossItem(int type, String title, String content) {
        // Any int is accepted, but only 1 and 2 are defined in this class.
        this.type = type;
        this.title = title;
        this.content = content;
    }

    /**
     * 构造器 - 大横幅
     *
     * @param title   - 标题
     * @param content - 内容
     * @param subtitle - 副标题
     * @param extra   - 附加信息
     */
    public BossItem(String title, String content, String subtitle, String extra) {
        this.type = TYPE_BIG_BANNER;
        this.title = title;
        this.content = content;
        this.subtitle = subtitle;
        this.extra = extra;
    }


    /**
     * 构造器 - 小横幅
     *
     * @param title   - 标题
     * @param content - 内容
     * @param subtitle - 副标题
     */
    public BossItem(String title, String content, String subtitle) {
        this.type = TYPE_SMALL_BANNER;
        this.title = title;
        this.content = content;
        this.subtitle = subtitle;
    }
}
