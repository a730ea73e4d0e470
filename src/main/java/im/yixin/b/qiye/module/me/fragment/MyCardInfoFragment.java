/*
 * Shows the signed-in user's profile as a list of rows and starts the editor for each tapped row.
 * On activity creation it loads the user's contact from the memory cache, falling back to the
 * database, builds the rows and asks the server for fresh user info. Remote events then reload the
 * contact (2009, 2011) or rebuild the rows (2120). refreshItems turns the stored card-field JSON
 * into sorted ProfileItem rows with separator and signature rows. onItemClick sends a tapped row
 * to an edit screen, date picker, sex selector or binding screen; direct updates report back
 * through event 2011.
 */
package im.yixin.b.qiye.module.me.fragment;

import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import im.yixin.qiye.common.content.Remote;
import im.yixin.b.qiye.common.prefs.AccountPrefs;
import im.yixin.b.qiye.common.ui.fragment.TFragment;
import im.yixin.qiye.common.ui.views.datepicker.DatePickerDialog;
import im.yixin.b.qiye.common.ui.views.dialog.ProgressDialogs;
import im.yixin.b.qiye.common.ui.views.dialog.SelectorDialog;
import im.yixin.b.qiye.common.ui.views.dialog.SelectorItem;
import im.yixin.qiye.common.util.DateUtil;
import im.yixin.qiye.common.util.ToastUtil;
import im.yixin.b.qiye.model.dao.preferences.FNPreferences;
import im.yixin.b.qiye.model.core.UserSession;
import im.yixin.b.qiye.module.contact.ContactsDataCache;
import im.yixin.b.qiye.module.contact.DepartmentDataCache;
import im.yixin.b.qiye.module.contact.model.Contact;
import im.yixin.b.qiye.module.contact.model.Department;
import im.yixin.b.qiye.module.contact.model.FieldItem;
import im.yixin.b.qiye.module.login.activity.BindMailActivity;
import im.yixin.b.qiye.module.login.activity.BindMobileSettingActivity;
import im.yixin.b.qiye.module.me.ProfileFieldKey;
import im.yixin.b.qiye.module.me.ProfileFieldType;
import im.yixin.b.qiye.module.me.ProfileItem;
import im.yixin.b.qiye.module.me.activity.MyInfoEditActivity;
import im.yixin.b.qiye.module.me.activity.ShowHeadImageActivity;
import im.yixin.b.qiye.module.me.adapter.ProfileAdapter;
import im.yixin.b.qiye.network.http.FNHttpClient;
import im.yixin.b.qiye.network.http.code.HttpResHintUtils;
import im.yixin.b.qiye.network.http.req.UpdateUserInfoReqInfo;
import im.yixin.b.qiye.network.http.trans.GetUserInfoTrans;
import im.yixin.b.qiye.network.http.trans.UpdateUserInfoTrans;
import im.yixin.qiye.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * 左上头像，姓名，基本资料页面
 * <p/>
 */
public class MyCardInfoFragment extends TFragment implements AdapterView.OnItemClickListener {
    /**
     * The signed-in user's contact, null until a cache or database lookup finds it. refreshItems
     * does nothing while it is null, and onItemClick reads it without a null check.
     */
    private Contact contact;
    private ListView listView;
    private ProfileAdapter adapter;
    /**
     * The list the adapter displays. refreshItems changes it in place and then notifies the
     * adapter, and onItemClick indexes it by the tapped position.
     */
    private List<ProfileItem> items = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.my_card_info_edit_fragment, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        listView = (ListView) findView(R.id.listview);

        // The adapter must exist before loadContact, because refreshItems writes adapter.contact
        // and calls notifyDataSetChanged.
        adapter = new ProfileAdapter(getContext(), items);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);

        loadContact();

        // 同步最新业务联系卡资料
        FNHttpClient.getUserInfo(UserSession.getAccount(), null);
    }


    /**
     * Tries the memory cache first, then the database. When both miss, contact stays null and the
     * rows are left as they were.
     */
    private void loadContact() {
        contact = ContactsDataCache.getInstance().getContact(UserSession.getAccount());
        if (contact == null) {
            contact = ContactsDataCache.getInstance().getContactFromDB(UserSession.getAccount());
        }
        if (contact != null)
            refreshItems();
    }

    @Override
    public void onReceiveRemote(Remote r) {
        switch (r.action) {
            // Reloads only when the fetch succeeded for the user's own info, which picks up the
            // data requested in onActivityCreated.
            case 2009:
                if (!GetUserInfoTrans.isGetMyInfoSuccess(r))
                    return;
                loadContact();
                break;
            case 2011:
                // Closes the progress dialog opened by the date-picker or sex-selector callbacks.
                // On success, reloading the contact redraws the rows with the new value.
                ProgressDialogs.dismiss();
                UpdateUserInfoTrans res = (UpdateUserInfoTrans) r.getObject();
                HttpResHintUtils.showHint(getActivity(), res);
                if (res.isSuccess()) {
                    ToastUtil.showToast(getActivity(), "修改成功");
                    loadContact();
                }
                break;

            case 2120:
                // Rebuilds the rows from the contact already held, without looking it up again.
                refreshItems();
                break;
        }
    }


    private void refreshItems() {
        if (contact == null) {
            return;
        }
        // The adapter reads row values from this contact, so it is set before the rows change.
        adapter.contact = contact;
        items.clear();

        // With no configured fields (none stored yet, or an empty list), items stays cleared and
        // none of the trailing rows are added.
        List<FieldItem> fields = JSONArray.parseArray(AccountPrefs.getCardFields(), FieldItem.class);
        if (fields == null || fields.size() == 0) return;
        // Fields are first ordered by FieldItem's own ordering. The finished rows are sorted again
        // by ProfileItem's ordering below.
        Collections.sort(fields);
        for (FieldItem f : fields) {
            // Fields with isShow 2 get no row at all.
            if (f.getIsShow() == 2) {
                continue;
            }

            ProfileFieldKey k = ProfileFieldKey.fromKey(f.getField());
            // A key that ProfileFieldKey doesn't know is an extension field and becomes a plain
            // type-2 row.
            if (k == null) {
                items.add(new ProfileItem(2, f, f.getSort()));
                continue;
            }

            switch (k) {
                case ICON:
                    // The avatar field is the only one that gets a type-3 row.
                    items.add(new ProfileItem(3, f, f.getSort()));
                    break;
                case NAME:
                    items.add(new ProfileItem(2, f, f.getSort()));
                    break;
                case SEX:
                    items.add(new ProfileItem(2, f, f.getSort()));
                    break;

                case DEPARTMENT:
                    // One row is added for each department the user belongs to. The department
                    // must be cached with state 1, and the membership state must be 1 or 5.
                    // Without per-department info, only the single departmentId is checked against
                    // the same department-state rule.
                    if (contact.getDepInfos() != null) {
                        for (Contact.DepInfo dinfo : contact.getDepInfos()) {
                            Department d = DepartmentDataCache.getInstance().getDepartment(dinfo.getDepId());
                            if (d == null || d.getState() != 1)
                                continue;
                            if (dinfo.getState() == 1 ||
                                    dinfo.getState() == 5) {
                                items.add(new ProfileItem(f, f.getSort(), dinfo.getDepId()));
                            }
                        }
                    } else {
                        Department d = DepartmentDataCache.getInstance().getDepartment(contact.getDepartmentId());
                        if (d != null && d.getState() == 1)
                            items.add(new ProfileItem(f, f.getSort(), contact.getDepartmentId()));
                    }
                    break;

                case POSITION:
                    items.add(new ProfileItem(2, f, f.getSort()));
                    break;
                case MOBILE:
                    items.add(new ProfileItem(2, f, f.getSort()));
                    break;
                case EMAIL:
                    // Setting editType to 0 here makes onItemClick return early for the email row.
                    f.setEditType(0);
                     items.add(new ProfileItem(2, f, f.getSort()));
                    break;
                case BIND_MOBILE:
                    items.add(new ProfileItem(2, f, f.getSort()));
                    break;
                default:

            }

        }

        Collections.sort(items);
        // 判断item第一条
        for (int i = 0; i < items.size(); i++) {
            // Only field rows are in the list at this point, so fieldItem is non-null. A type-1
            // row goes in before the first row whose isFix is 2. The break is needed: after the
            // insert, that same row sits at i+1, so the loop would otherwise match it again and
            // keep inserting. Example: [icon, name, position(fix 2)] becomes [icon, name,
            // separator, position].
            if (items.get(i).fieldItem.getIsFix() == 2) {
                items.add(i, new ProfileItem(1, null, 0));
                break;
            }
        }

        // A type-1 row closes the field rows unless one is already last. It is also added when
        // every field was skipped and items is empty.
        if (items.isEmpty() || items.get(items.size() - 1).type != 1) {
            items.add(new ProfileItem(1, null, 0));
        }
        // 个人签名
        items.add(new ProfileItem(5, null, Integer.MAX_VALUE));
        // The signature row and the final type-1 row are added after the sort, so their sort
        // values don't change their place at the end.
        items.add(new ProfileItem(1, null, 0));

        adapter.notifyDataSetChanged();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        ProfileItem item = items.get(position);
        FieldItem fieldItem = item.fieldItem;
        // Every row built with a null field item takes this branch and opens the signature editor.
        // That covers the signature row and the type-1 rows from refreshItems.
        if (fieldItem == null) {
            MyInfoEditActivity.start(getActivity(), ProfileFieldType.SIGNITURE.key, contact.getSign());
            return;
        }

        // An editType of 0 means no action on tap; the email row is one such case.
        if (fieldItem.getEditType() == 0) {
            return;
        }

        ProfileFieldKey k = ProfileFieldKey.fromKey(fieldItem.getField());
        if (k == null) {
            // 扩展字段
            if (fieldItem.getFieldType() == 3) { // 时间格式
                long now = System.currentTimeMillis();
                final String field = fieldItem.getField();
                Calendar calendar = Calendar.getInstance(Locale.getDefault());
                calendar.setTimeInMillis(now);

                ContextThemeWrapper dpContext = new ContextThemeWrapper(getActivity(), R.style.DatePickerTheme);
                DatePickerDialog datePickerDialog = new DatePickerDialog(dpContext, getActivity().getString(R.string.op_select_date), calendar, new DatePickerDialog.DatePickerListener() {
                    @Override
                    public void onDateSelected(Calendar dateTime) {
                        final Date date = dateTime.getTime();
                        String dateValue = DateUtil.dateFormat.format(date);
                        UpdateUserInfoReqInfo req = new UpdateUserInfoReqInfo();
                        req.setExtName(field);
                        req.setExtValue(dateValue);
                        FNHttpClient.updateUserInfo(req);
                        ProgressDialogs.show(getContext(), "", true);
                    }
                });
                datePickerDialog.show();
            } else {
                ProfileFieldType type = ProfileFieldType.EXTENTION;
                // These assignments change the shared EXTENTION enum constant itself, so the
                // values persist for later readers. Field types other than 1, 2 and 4 keep
                // whatever group and maxLength an earlier row left there.
                type.title = fieldItem.getShowName();
                type.key = fieldItem.getField();
                if (fieldItem.getFieldType() == 1) { // 电话
                    type.group = 1;
                    type.maxLength = 32;
                } else if (fieldItem.getFieldType() == 2) {
                    type.group = 2;
                    type.maxLength = 64;
                } else if (fieldItem.getFieldType() == 4) {
                    type.group = 0;
                    type.maxLength = 64;
                }
                // The current value comes from the contact's extension JSON. It stays an empty
                // string when the JSON parses to null or lacks this field.
                JSONObject extJson = JSONObject.parseObject(contact.getExtField());
                String currentValue = "";
                if (extJson != null && extJson.containsKey(fieldItem.getField())) {
                    currentValue = extJson.getString(fieldItem.getField());
                }
                MyInfoEditActivity.start(getActivity(), type.key, currentValue);
            }

            return;
        }

        switch (k) {
            case ICON:
                ShowHeadImageActivity.start(getContext(), contact.getIcon(), true);
                break;
            case NAME:
                MyInfoEditActivity.start(getActivity(), ProfileFieldType.NAME.key, contact.getName());
                break;
            case SEX:
                List<SelectorItem> list = new ArrayList<>();
                SelectorItem male = new SelectorItem();
                SelectorItem female = new SelectorItem();
                male.label = "男";
                female.label = "女";
                list.add(male);
                list.add(female);
                int current = -1;
                // Maps the stored sex to a selector index: 1 → 0 (男), 2 → 1 (女). Any other value
                // passes -1.
                if (contact.getSex() == 1) {
                    current = 0;
                } else if (contact.getSex() == 2) {
                    current = 1;
                }
                SelectorDialog dialog = new SelectorDialog(getContext(), "性别", current, list);
                dialog.listener = new SelectorDialog.SelectionListener() {

                    @Override
                    public void onSelected(SelectorItem item, int position) {
                        UpdateUserInfoReqInfo req = new UpdateUserInfoReqInfo();
                        // Turns the index back into the stored code: position 0 sends 1, position
                        // 1 sends 2.
                        req.setSex(position + 1);
                        FNHttpClient.updateUserInfo(req);
                        ProgressDialogs.show(getContext(), "", true);
                    }
                };
                dialog.show();

                break;

            case DEPARTMENT:

                break;

            case POSITION:
                MyInfoEditActivity.start(getActivity(), ProfileFieldType.JOP.key, contact.getPosition());
                break;
            case MOBILE:
                MyInfoEditActivity.start(getActivity(), ProfileFieldType.NUMBER.key, contact.getMobile());
                break;


            case EMAIL:
                // The bind-mail screen opens only when the bound-email preference is false, which
                // is also its default.
                if (!FNPreferences.IS_EMAIL_BIND.getBoolean(false)) {
                    BindMailActivity.start(getContext());
                }
                break;
            case BIND_MOBILE:
                BindMobileSettingActivity.start(getActivity());
                break;
        }
    }

    @Override
    public int getContainerId() {
        return R.id.fragment_container;
    }

}
