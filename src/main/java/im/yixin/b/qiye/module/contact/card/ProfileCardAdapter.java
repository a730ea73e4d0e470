/*
 * Builds the rows of a profile card list from a list of ViewEntry items. getView picks a builder
 * from each entry's view type; the builder inflates a fresh layout, fills in title and value,
 * wires click actions, and calls updateLine, which chooses the divider by looking at the next
 * entry. All builders read the shared mLists and context. Phone rows dial, send SMS or copy using
 * the entry's extValue, falling back to the displayed value when that is empty.
 */
package im.yixin.b.qiye.module.contact.card;

import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import im.yixin.b.qiye.common.ui.views.dialog.MenuDialog;
import im.yixin.b.qiye.common.util.LinkSpans;
import im.yixin.b.qiye.common.log.LogUtil;
import im.yixin.qiye.common.util.ClipboardHelper;
import im.yixin.qiye.common.util.ScreenUtil;
import im.yixin.qiye.common.util.ToastUtil;
import im.yixin.b.qiye.module.contact.DepartmentDataCache;
import im.yixin.b.qiye.module.contact.model.Contact;
import im.yixin.b.qiye.module.contact.model.Department;
import im.yixin.b.qiye.module.me.ProfileUtils;
import im.yixin.qiye.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 个人名片列表适配器
 */
public class ProfileCardAdapter extends BaseAdapter {

    /**
     * Used for inflating layouts, reading string resources, clipboard access, toasts and showing
     * the phone menu dialog.
     */
    private Context context;

    /**
     * Kept as the reference passed in; getCount, getItem, getItemViewType and updateLine's look at
     * the following row all read it, so rows follow its current order and size.
     */
    private List<ViewEntry> mLists;

    private Contact contact;

    /**
     * Package-private, so only code in this package creates the adapter; the list is stored
     * without copying.
     */
    ProfileCardAdapter(List<ViewEntry> lists, Context con) {
        this.mLists = lists;
        this.context = con;
    }

    @Override
    public int getCount() {
        return mLists.size();
    }

    @Override
    public Object getItem(int i) {
        return mLists.get(i);
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    /**
     * BaseAdapter needs each type to be in 0..getViewTypeCount()-1, so getViewType() must stay
     * below ViewEntryType.getTypeCount().
     */
    @Override
    public int getItemViewType(int position) {
        return mLists.get(position).getViewType();
    }

    @Override
    public int getViewTypeCount() {
        return ViewEntryType.getTypeCount();
    }

    @Override
    public boolean isEnabled(int position) {
        // Every type other than the empty row, including split rows, stays enabled.
        int type = getItemViewType(position);
        // 空白行不可点击
        return type != ViewEntryType.VIEW_TYPE_EMPTY;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = null;
        int viewType = getItemViewType(position);
        // Each branch inflates a new view rather than reusing convertView. TIME and STRING share
        // the key-value layout, and PHONE and BIND_PHONE share the number layout, differing only
        // in the flag passed. Any type without a case throws, so a new ViewEntryType constant
        // needs a branch here.
        switch (viewType) {
            case ViewEntryType.VIEW_TYPE_SPLITE:
                view = getSpliteView();
                break;
            case ViewEntryType.VIEW_TYPE_PHONE:
                view = getNumberView(position, parent, false);
                break;
            case ViewEntryType.VIEW_TYPE_EMAIL:
                view = getEmailView(position, parent);
                break;
            case ViewEntryType.VIEW_TYPE_TIME:
            case ViewEntryType.VIEW_TYPE_STRING:
                view = getKeyValueView(position, parent);
                break;
            case ViewEntryType.VIEW_TYPE_EMPTY:
                view = getEmptyView(position);
                break;
            case ViewEntryType.VIEW_TYPE_DEPARTMENT:
                view = getDepartmentView(position, parent);
                break;
            case ViewEntryType.VIEW_TYPE_SIGN:
                view = getSignView(position, parent);
                break;
            case ViewEntryType.VIEW_TYPE_BIND_PHONE:
                view = getNumberView(position, parent, true);
                break;
            default:
                throw new RuntimeException("ProfileCardAdapter  出错啦");
        }

        return view;
    }

    private View getEmailView(int position, ViewGroup parent) {
        // Reuses the key-value row and adds a click that copies the raw value, not the padded
        // title, and shows a confirmation toast.
        View emailView = getKeyValueView(position, parent);
        final ViewEntry viewEntry = mLists.get(position);
        emailView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ClipboardHelper.copyToClipboard(context, viewEntry.getValue());
                ToastUtil.showToast(context, context.getString(R.string.profile_card_copy_email));
            }
        });
        return emailView;
    }


    private View getDepartmentView(int position, ViewGroup parent) {
        // Assumes every department-type entry is a DepartmentViewEntry; any other ViewEntry with
        // that type fails this cast.
        final DepartmentViewEntry profileCardEntry = (DepartmentViewEntry) mLists.get(position);
        View view = LayoutInflater.from(context).inflate(R.layout.profile_card_department, parent, false);

        final HorizontalScrollView scrollView = (HorizontalScrollView) view.findViewById(R.id.scroll_content);
        LinearLayout linearLayout = (LinearLayout) view.findViewById(R.id.depart_content);
        // 添加内容
        final String depId = profileCardEntry.getDepId();
        List<Department> superDepartments = DepartmentDataCache.getInstance().getSuperDepartments(depId);
        // Walks the list from its last element to its first, placing an arrow after every name
        // except the one at index 0. For [A, B, C] the row reads C > B > A. An empty list leaves
        // the row blank.
        for (int i = superDepartments.size() - 1; i >= 0; i--) {
            TextView text = new TextView(context);
            text.setText(superDepartments.get(i).getName());
            linearLayout.addView(text);
            if (i != 0) {
                ImageView iv = new ImageView(context);
                iv.setImageResource(R.drawable.list_next);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                params.rightMargin = ScreenUtil.dpToPx(10.0F);
                params.leftMargin = ScreenUtil.dpToPx(10.0F);
                linearLayout.addView(iv, params);
            }
        }
        // 移动到最右边
        scrollView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        scrollView.post(new Runnable() {
            @Override
            public void run() {
                int offX = scrollView.getChildAt(0).getMeasuredWidth() - scrollView.getWidth();
                scrollView.scrollTo(offX, 0);
            }
        });
        updateLine(view, position);

        return view;
    }

    private View getEmptyView(int position) {
        return View.inflate(context, R.layout.profile_card_empty, null);
    }

    public View getSpliteView() {
        return View.inflate(context, R.layout.profile_card_splite, null);
    }

    public View getKeyValueView(int position, ViewGroup parent) {
        ViewEntry profileCardEntry = mLists.get(position);
        View view = LayoutInflater.from(context).inflate(R.layout.profile_card_key_value, parent, false);

        TextView title = (TextView) view.findViewById(R.id.item_title);
        TextView desc = (TextView) view.findViewById(R.id.item_desc);
        // Long values are cut off with an ellipsis after five lines.
        ProfileUtils.ellipsizeAfterLines(desc, 5);

        String name = profileCardEntry.getTitle();
        // Key-value titles are padded to a four-character width so values line up across rows; the
        // sign row below uses its title as is.
        title.setText(getTitle(name));
        desc.setText(profileCardEntry.getValue());
        updateLine(view, position);

        return view;
    }

    /**
     * 用全角空格把标题补齐到四个字宽
     */
    @NonNull
    private String getTitle(String name) {
        if (name.length() == 1) {
            name = name + "\u3000" + "\u3000" + "\u3000";
        } else if (name.length() == 2) {
            name = name.substring(0, 1) + "\u3000" + name.substring(1, 2) + "\u3000";
        } else if (name.length() == 3) {
            name = name + "\u3000";
        }
        return name;
    }

    public View getSignView(int position, ViewGroup parent) {
        ViewEntry profileCardEntry = mLists.get(position);
        View view = LayoutInflater.from(context).inflate(R.layout.profile_card_sign, parent, false);

        TextView title = (TextView) view.findViewById(R.id.item_title);
        TextView desc = (TextView) view.findViewById(R.id.item_desc);
        ProfileUtils.ellipsizeAfterLines(desc, 5);

        title.setText(profileCardEntry.getTitle());
        // The signature text is passed through LinkSpans so that links in it are marked up before
        // display.
        CharSequence desciption = LinkSpans.linkifyLinks(context, profileCardEntry.getValue());
        desc.setText(desciption);
        updateLine(view, position);

        return view;
    }

    public View getNumberView(int position, ViewGroup parent, boolean isHide) {
        final ViewEntry profileCardEntry = mLists.get(position);
        View view = LayoutInflater.from(context).inflate(R.layout.profile_card_phone, parent, false);

        TextView title = (TextView) view.findViewById(R.id.item_title);
        TextView desc = (TextView) view.findViewById(R.id.item_desc);
        ImageView smsIcon = (ImageView) view.findViewById(R.id.iv_msg);
        ImageView callIcon = (ImageView) view.findViewById(R.id.iv_phone);

        final String desciption = profileCardEntry.getValue();
        title.setText(getTitle(profileCardEntry.getTitle()));
        desc.setText(desciption);
        // The call and SMS icons are set in code on the inflated layout.
        callIcon.setBackgroundResource(R.drawable.ic_call_phone);

        callIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The extValue is used when it is non-empty, otherwise the displayed value. The
                // same fallback is repeated for SMS and in the menu, so a change to the rule has
                // to be made in all three places.
                String phone = profileCardEntry.getExtValue();
                phone = TextUtils.isEmpty(phone) ? profileCardEntry.getValue() : phone;
                ProfileUtils.dialPhone(context, phone);
            }
        });

        smsIcon.setBackgroundResource(R.drawable.ic_send_msg);
        smsIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String phone = profileCardEntry.getExtValue();
                phone = TextUtils.isEmpty(phone) ? profileCardEntry.getValue() : phone;
                ProfileUtils.sendSms(context, phone);
            }
        });
        // Tapping the row body, rather than an icon, opens the four-item menu.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showPhoneMenu(profileCardEntry);
            }
        });
        updateLine(view, position);

        return view;
    }

    private void showPhoneMenu(final ViewEntry profileCardEntry) {
        // Menu positions follow the order the labels are added: 0 dials, 1 sends SMS, 2 copies.
        // Position 3, the cancel label, matches no case, so nothing runs.
        List<String> list = new ArrayList<>();
        list.add("呼叫");
        list.add("发短信");
        list.add("复制");
        list.add("取消");
        MenuDialog dialog = new MenuDialog(context, list, new MenuDialog.MenuItemClickListener() {
            @Override
            public void onButtonClick(int position, String text) {
                String phone = profileCardEntry.getExtValue();
                phone = TextUtils.isEmpty(phone) ? profileCardEntry.getValue() : phone;
                switch (position) {
                    case 0:
                        ProfileUtils.dialPhone(context, phone);
                        break;
                    case 1:
                        ProfileUtils.sendSms(context, phone);
                        break;
                    case 2:
                        // Clipboard failures are caught and logged, so the menu click never
                        // throws. The success toast is shown only if the copy returned normally.
                        try {
                            ClipboardHelper.copyToClipboard(context, phone);
                            ToastUtil.showToast(context, "已复制到剪贴板");
                        } catch (Exception e) {
                            LogUtil.logTrace("clipboard", "clipboard paste error:" + e.getMessage());
                        }
                        break;
                }
            }
        });
        dialog.show();
    }

    private void updateLine(View v, int position) {
        // Every layout passed here must contain both full_line and margin_line. Split and empty
        // rows never call this method.
        View fullLine = v.findViewById(R.id.full_line);
        View marginLine = v.findViewById(R.id.margin_line);
        // The last row shows the full-width line. For a count of 5, position 4 is last.
        if (getCount() == position + 1) {
            fullLine.setVisibility(View.VISIBLE);
            marginLine.setVisibility(View.GONE);
        } else {
            fullLine.setVisibility(View.GONE);
            // Other rows read the next entry. For [phone, email, split], the phone row shows the
            // margin line and the email row shows no line, because the split row itself separates
            // the groups.
            ViewEntry nextViewEntry = mLists.get(position + 1);
            // 下一行是分隔行时不显示短分割线
            if (nextViewEntry.getViewType() == ViewEntryType.VIEW_TYPE_SPLITE) {
                marginLine.setVisibility(View.GONE);
            } else {
                marginLine.setVisibility(View.VISIBLE);
            }
        }
    }

    public void setContact(Contact contact) {
        // Stored for later use; none of the view builders in this adapter read it.
        this.contact = contact;
    }

}
