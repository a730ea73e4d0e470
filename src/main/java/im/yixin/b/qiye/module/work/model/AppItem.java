package im.yixin.b.qiye.module.work.model;

import im.yixin.b.qiye.common.util.NumberParser;
import im.yixin.b.qiye.module.work.WorkConfig;

/**
 * A work app as the app list sends it (visible 1 shows it on the work tab, sortNum orders it),
 * with its red dot kept on the client.
 */
public class AppItem implements Comparable<AppItem> {

    private String appId;
    private String appName;
    private String icon;
    private String url;
    private int visible;
    private String sortNum;
    private WorkConfig.RedDotType type;
    private int count;

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getAppName() {
        return appName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public int getVisible() {
        return visible;
    }

    public void setVisible(int visible) {
        this.visible = visible;
    }

    public String getSortNum() {
        return sortNum;
    }

    public void setSortNum(String sortNum) {
        this.sortNum = sortNum;
    }

    public WorkConfig.RedDotType getType() {
        return type;
    }

    public void setType(WorkConfig.RedDotType type) {
        this.type = type;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    /**
     * The app list's order: higher sortNum first (7 before 3); an unparsable sortNum on this side
     * sorts first, then one on the other side sorts last.
     */
    @Override
    public int compareTo(AppItem other) {
        Integer v1 = NumberParser.parseInteger(sortNum);
        Integer v2 = NumberParser.parseInteger(other.getSortNum());
        if (v1 == null) {
            return v2 == null ? 0 : -1;
        }
        if (v2 == null) {
            return 1;
        }
        return v2 - v1;
    }
}
