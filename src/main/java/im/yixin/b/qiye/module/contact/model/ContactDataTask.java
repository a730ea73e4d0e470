/*
 * Builds a contact list in rounds, one for each data type of the provider. Each round fetches
 * items for the query, drops those the filter rejects, merges in the previous round's list and
 * builds the result. The host is polled for cancellation between steps and, if the task is not
 * cancelled, receives the final list marked complete. Without a host, the task is never cancelled
 * and publishes nothing.
 */
package im.yixin.b.qiye.module.contact.model;

import im.yixin.b.qiye.common.pinyin.TextClassifier;
import im.yixin.b.qiye.module.contact.item.BaseContactItem;
import im.yixin.b.qiye.module.contact.item.ContactItemFilter;
import im.yixin.b.qiye.module.contact.provider.IDataProvider;

import java.util.List;

/**
 * 联系人数据任务
 */
public class ContactDataTask {

    private final TextClassifier query;
    private final IDataProvider dataProvider;
    private final ContactItemFilter filter;
    private Host host;

    public ContactDataTask(TextClassifier query, IDataProvider dataProvider, ContactItemFilter filter) {
        this.query = query;
        this.dataProvider = dataProvider;
        this.filter = filter;
    }

    public final void setHost(Host host) {
        this.host = host;
    }

    public final void run(AbsContactDataList start) {
        // 检查是否取消
        if (isCancelled()) {
            return;
        }
        // 应用依赖数据
        AbsContactDataList dataList = start;
        // 准备数据
        onPreProvide(dataList);
        // 检查是否取消
        if (isCancelled()) {
            return;
        }
        // 获取数据
        for (int type = 0; type < dataProvider.getDataTypeCount(); type++) {
            // 检查是否取消
            if (isCancelled()) {
                return;
            }
            // 获取数据
            List<BaseContactItem> list = dataProvider.provide(query, type);
            // 加入数据
            AbsContactDataList result = dataList.copy();
            // copy yields a fresh list of the same kind. This round's filtered items go in first,
            // and the previous list is merged in after them, before build.
            add(result, list, filter);
            // 加入依赖数据
            result.add(dataList);
            // 建立数据
            result.build();
            // 检查是否取消
            if (isCancelled()) {
                return;
            }
            // 作为下一轮的依赖数据
            dataList = result;
        }
        // 发布数据
        publish(dataList, true);
    }

    private void publish(AbsContactDataList dataList, boolean complete) {
        if (host != null) {
            dataList.setQuery(query);
            host.onData(this, dataList, complete);
        }
    }

    private boolean isCancelled() {
        return host != null && host.isCancelled(this);
    }

    // 加入数据
    private static void add(AbsContactDataList resultList, List<BaseContactItem> list, ContactItemFilter filter) {
        for (BaseContactItem item : list) {
            // 调用filter过滤
            if (filter != null && filter.filter(item)) {
                continue;
            }
            resultList.add(item);
        }
    }

    // 准备数据的前回调
    public void onPreProvide(AbsContactDataList dataList) {
    }

    /**
     * Decides cancellation for each task and receives the finished list; run sets complete to true
     * on the single publish it makes.
     */
    public interface Host {
        boolean isCancelled(ContactDataTask task);

        void onData(ContactDataTask task, AbsContactDataList dataList, boolean complete);
    }
}
