/*
 * Pages favors out of the local table into one growing list. The createTime of the last row of
 * each page serves as the cursor for the next query. The list and the cursor live in the singleton
 * and stay until clear or reload is called, and no method here is synchronized.
 */
package im.yixin.b.qiye.module.favor.model;

import im.yixin.b.qiye.common.log.LogUtil;
import im.yixin.b.qiye.model.dao.table.FavorTableHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * 收藏数据加载管理类
 * <pre>
 *     单例 构造函数私有 维护查询起始收藏时间
 *     内置条数20
 * </pre>
 */

public class PagerLoadManager {
    private static final String TAG = "PagerLoadManager";
    private static final int NUMBER_EACH_PAGE = 20;// 每页条数
    /**
     * 已加载数据中最后一条的收藏时间 初始值0
     */
    private long curFavorCreateTime = 0;
    private List<FavorModel> mFavorData;

    public static PagerLoadManager getInstance() {
        return Inner.instance;
    }

    private static class Inner {
        static PagerLoadManager instance = new PagerLoadManager();
    }

    private PagerLoadManager() {
        curFavorCreateTime = 0;
        mFavorData = new ArrayList<>();
    }

    /**
     * 按默认额度加载数据{@link #NUMBER_EACH_PAGE}
     *
     * @return true：没有加载到数据； false：加载到了数据
     */
    public boolean load() {
        return load(NUMBER_EACH_PAGE);
    }


    /**
     * 按传入参数加载数据
     *
     * @param numOfPage 所需要的数据条数
     * @return true：没有加载到数据； false：加载到了数据
     */
    public boolean load(int numOfPage) {
        // Starts as true, meaning nothing came back, so a caller can stop asking for more pages.
        boolean result = true;

        List<FavorModel> allAddFavor = FavorTableHelper.query(curFavorCreateTime, numOfPage);
        if (null != allAddFavor && allAddFavor.size() > 0) {
            result = false;
            // If a 20-row page ends with a favor created at time T, the next load queries from T.
            curFavorCreateTime = allAddFavor.get(allAddFavor.size() - 1).getCreateTime();
            LogUtil.logInfo(TAG, "curFavorCreateTime = " + curFavorCreateTime);
            mFavorData.addAll(allAddFavor);
        }

        return result;
    }

    /**
     * Returns the live list, not a copy; clear empties it in place.
     */
    public List<FavorModel> getData() {
        return mFavorData;
    }

    /**
     * 清空数据,起始收藏时间归零
     */
    public void clear() {
        curFavorCreateTime = 0;
        mFavorData.clear();
    }

    /**
     * 清空数据 重新加载
     */
    public void reload() {
        clear();
        load();
    }
}
