/*
 * Serializable holder of search settings with final fields; the arrays are stored as given, not
 * copied, so later changes to them show through this object.
 */
package im.yixin.b.qiye.module.contact.search;

import java.io.Serializable;

/**
 * 全局搜索的选项：初始关键字、要搜的条目类型及每类最多显示几条、是否显示"更多"
 */
public class SearchOption implements Serializable {
    public final String query;
    public final int[] types;
    public final int[] showMax;
    public final boolean isShowMore;

    public SearchOption(String query, int[] types, int[] showMax, boolean isShowMore) {
        this.query = query;
        this.types = types;
        this.showMax = showMax;
        this.isShowMore = isShowMore;
    }
}
