/*
 * Contact adapter for global search that adds only a cloud search state field; callers read and
 * write it, and this class itself never changes it.
 */
package im.yixin.b.qiye.module.contact.search;

import android.content.Context;

import im.yixin.b.qiye.module.contact.ContactGroupStrategy;
import im.yixin.b.qiye.module.contact.adapter.ContactDataAdapter;
import im.yixin.b.qiye.module.contact.provider.IDataProvider;

/**
 * 全局搜索列表；另记云搜索的状态（0 可搜索、1 搜索中、2 无结果）
 */
public class GlobalSearchAdapter extends ContactDataAdapter {

    /**
     * Plain int with no range check, so setCloudSearchState accepts any value, not only the three
     * described.
     */
    private int cloudSearchState = 0;

    public GlobalSearchAdapter(Context context, ContactGroupStrategy groupStrategy, IDataProvider dataProvider) {
        super(context, groupStrategy, dataProvider);
    }

    public int getCloudSearchState() {
        return cloudSearchState;
    }

    public void setCloudSearchState(int state) {
        this.cloudSearchState = state;
    }
}
