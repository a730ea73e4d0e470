/*
 * Base row view: create stores the context, calls the subclass's inflate with an inflater for that
 * context, and keeps the returned view for getView.
 */
package im.yixin.b.qiye.module.contact.viewholder;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import im.yixin.b.qiye.module.contact.adapter.ContactDataAdapter;
import im.yixin.b.qiye.module.contact.item.BaseContactItem;

/**
 * 通讯录列表行的视图；ContactDataAdapter 按条目类型登记并以无参构造创建
 */
public abstract class BaseContactViewHolder<T extends BaseContactItem> {

    protected Context context;

    private View view;

    /**
     * Must run before getView, or before any subclass uses context; until it does, both view and
     * context are null.
     */
    public final View create(Context context) {
        this.context = context;
        view = inflate(LayoutInflater.from(context));
        return view;
    }

    public final View getView() {
        return view;
    }

    public abstract View inflate(LayoutInflater inflater);

    public abstract void refresh(ContactDataAdapter adapter, int position, T item);
}
