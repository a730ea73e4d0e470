/*
 * Serves list rows from the current AbsContactDataList. load and query build a fresh list in a
 * ContactDataTask on the AsyncTask thread pool, and only the most recently started task may
 * replace the data, on the main thread. Subclasses hook in through onNonDataItems, onPreReady and
 * onPostLoad. addViewHolder maps each item type to a holder class and a view type number, and
 * there is one extra type for rows without a holder. The letter index map is shared with
 * LetterIndexHelper and refilled in place on each update.
 */
package im.yixin.b.qiye.module.contact.adapter;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import im.yixin.b.qiye.common.pinyin.TextClassifier;
import im.yixin.b.qiye.common.ui.views.liv.LetterIndexHelper;
import im.yixin.b.qiye.common.ui.views.liv.LetterIndexView;
import im.yixin.b.qiye.module.contact.ContactGroupStrategy;
import im.yixin.b.qiye.module.contact.item.BaseContactItem;
import im.yixin.b.qiye.module.contact.item.ContactItemFilter;
import im.yixin.b.qiye.module.contact.item.LabelItem;
import im.yixin.b.qiye.module.contact.item.SeperateItem;
import im.yixin.b.qiye.module.contact.model.AbsContactDataList;
import im.yixin.b.qiye.module.contact.model.ContactDataList;
import im.yixin.b.qiye.module.contact.model.ContactDataTask;
import im.yixin.b.qiye.module.contact.provider.IDataProvider;
import im.yixin.b.qiye.module.contact.viewholder.BaseContactViewHolder;

/**
 * 通讯录列表 adapter：按分组策略归类 provider 给出的数据，按条目类型选用登记的 ViewHolder。
 * 数据在后台线程组装，完成后在主线程替换并回调 onPostLoad。
 */
public class ContactDataAdapter extends BaseAdapter {

    protected final Context context;

    private final ContactGroupStrategy groupStrategy;

    private final IDataProvider dataProvider;

    /**
     * itemType -> ViewHolder 类
     */
    private final SparseArray<Class<? extends BaseContactViewHolder>> viewHolders = new SparseArray<Class<? extends BaseContactViewHolder>>();

    /**
     * itemType -> ListView 的视图类型序号
     */
    private final SparseArray<Integer> viewTypes = new SparseArray<Integer>();

    /**
     * 字母 -> 首行位置，随每次加载更新（字母索引条读取同一对象）
     */
    private final Map<String, Integer> indexes = new HashMap<String, Integer>();

    private ContactItemFilter filter;

    private AbsContactDataList datas;

    private TextClassifier query;

    private ContactDataTask currentTask;

    public ContactDataAdapter(Context context, ContactGroupStrategy groupStrategy, IDataProvider dataProvider) {
        this.context = context;
        this.groupStrategy = groupStrategy;
        this.dataProvider = dataProvider;
        // Starts from an empty built list, so getCount and load work before any data has loaded.
        this.datas = new ContactDataList(groupStrategy);
        this.datas.build();
    }

    public final void addViewHolder(int itemType, Class<? extends BaseContactViewHolder> viewHolder) {
        viewHolders.put(itemType, viewHolder);
        // A view type number is assigned only on first registration: re-registering an itemType
        // swaps the holder class but keeps its number, and numbers run 0, 1, 2 in registration
        // order.
        if (viewTypes.get(itemType) == null) {
            viewTypes.put(itemType, viewTypes.size());
        }
    }

    public final void setFilter(ContactItemFilter filter) {
        // Applies from the next load or query; the data already shown is not filtered again.
        this.filter = filter;
    }

    public final TextClassifier getQuery() {
        return query;
    }

    public final LetterIndexHelper createLivIndex(ListView listView, LetterIndexView livIndex, TextView hitText, ImageView hitImage) {
        // Hands over this very map, so the helper sees new positions after every updateData
        // without being rebuilt.
        return new LetterIndexHelper(listView, livIndex, hitText, hitImage, indexes);
    }

    /**
     * 加载全部数据；reload 为 false 且已有数据时不重新加载
     */
    public final void load(boolean reload) {
        // A false reload loads only when the current list is empty.
        if (!reload && !datas.isEmpty()) {
            return;
        }
        startLoad(null);
    }

    /**
     * 按关键字搜索；空关键字等同全部加载
     */
    public final void query(String text) {
        startLoad(TextUtils.isEmpty(text) ? null : new TextClassifier(text));
    }

    private void startLoad(final TextClassifier classifier) {
        this.query = classifier;
        // Adds the subclass's non-data items to the list the task fills, in the order
        // onNonDataItems returns them; a null list adds nothing.
        final ContactDataTask task = new ContactDataTask(classifier, dataProvider, filter) {
            @Override
            public void onPreProvide(AbsContactDataList dataList) {
                List<? extends BaseContactItem> items = onNonDataItems();
                if (items != null) {
                    for (BaseContactItem item : items) {
                        dataList.add(item);
                    }
                }
            }
        };
        // Once this assignment is made, any older task sees isCancelled return true and its
        // onPostExecute drops its result.
        currentTask = task;
        // One-slot array through which the host passes the delivered list to onPostExecute; each
        // onData call overwrites it, and the complete flag is ignored, so only the last list given
        // is used.
        final AbsContactDataList[] result = new AbsContactDataList[1];
        task.setHost(new ContactDataTask.Host() {
            @Override
            public boolean isCancelled(ContactDataTask t) {
                return t != currentTask;
            }

            @Override
            public void onData(ContactDataTask t, AbsContactDataList dataList, boolean complete) {
                result[0] = dataList;
            }
        });
        // A new list for each load, so the datas being shown is not touched while the background
        // thread fills this one.
        final AbsContactDataList start = new ContactDataList(groupStrategy);
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                task.run(start);
                return null;
            }

            @Override
            protected void onPostExecute(Void v) {
                // Drops the result if a newer load has started since, or if the task delivered no
                // list.
                if (task != currentTask || result[0] == null) {
                    return;
                }
                // Cleared so that a finished task no longer counts as current.
                currentTask = null;
                onPreReady();
                updateData(result[0]);
                // queryText is null for a full load, all is passed as true, and count is the row
                // count of the list just installed.
                onPostLoad(datas.isEmpty(), classifier != null ? classifier.text : null, true, datas.getCount());
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private void updateData(AbsContactDataList dataList) {
        // Called only from onPostExecute on the main thread, so the swap and notifyDataSetChanged
        // happen on the thread ListView reads from.
        datas = dataList;
        indexes.clear();
        // Refilled rather than replaced, because LetterIndexHelper holds this same map object.
        if (dataList.getIndexes() != null) {
            indexes.putAll(dataList.getIndexes());
        }
        notifyDataSetChanged();
    }

    /**
     * 非数据条目（功能项、全选等），每次加载时加入
     */
    protected List<? extends BaseContactItem> onNonDataItems() {
        return new ArrayList<BaseContactItem>();
    }

    /**
     * 新数据替换进来之前
     */
    protected void onPreReady() {
    }

    /**
     * @param empty     结果为空
     * @param queryText 本次关键字，全部加载为 null
     * @param all       数据已全部给出
     * @param count     行数
     */
    protected void onPostLoad(boolean empty, String queryText, boolean all, int count) {
    }

    @Override
    public int getCount() {
        return datas.getCount();
    }

    @Override
    public Object getItem(int position) {
        return datas.getItem(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are row positions, so they do not follow an item across loads.
        return position;
    }

    @Override
    public boolean isEnabled(int position) {
        Object item = getItem(position);
        // Label and separator rows, and positions with no item, cannot be clicked.
        return item != null && !(item instanceof LabelItem) && !(item instanceof SeperateItem);
    }

    @Override
    public int getViewTypeCount() {
        // One type per registered item type, plus one for the fallback view of rows that have no
        // holder.
        return viewTypes.size() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        BaseContactItem item = (BaseContactItem) getItem(position);
        Integer type = item != null ? viewTypes.get(item.getItemType()) : null;
        // Example: with holders registered for types 5 and then 9, type 5 maps to 0, type 9 to 1,
        // and any other type or a null item to 2.
        return type != null ? type : viewTypes.size();
    }

    @Override
    @SuppressWarnings("unchecked")
    public View getView(int position, View convertView, ViewGroup parent) {
        BaseContactItem item = (BaseContactItem) getItem(position);
        Class<? extends BaseContactViewHolder> clazz = item != null ? viewHolders.get(item.getItemType()) : null;
        if (clazz == null) {
            // A fallback row reuses only an untagged view, since a tagged view belongs to a
            // holder; otherwise a blank View is made.
            return convertView != null && convertView.getTag() == null ? convertView : new View(context);
        }
        BaseContactViewHolder holder = null;
        // A recycled view is reused only when its tag is a holder of exactly this class, not a
        // subclass.
        if (convertView != null && convertView.getTag() != null && convertView.getTag().getClass() == clazz) {
            holder = (BaseContactViewHolder) convertView.getTag();
        } else {
            try {
                // Holder classes need an accessible no-argument constructor; without one, the row
                // fails with an IllegalStateException.
                holder = clazz.newInstance();
            } catch (Exception e) {
                throw new IllegalStateException("cannot create " + clazz.getName(), e);
            }
            convertView = holder.create(context);
            // The tag ties the view to its holder so that a later call can reuse both.
            convertView.setTag(holder);
        }
        // Runs for both new and recycled views, binding this position's item every time.
        holder.refresh(this, position, item);
        return convertView;
    }
}
