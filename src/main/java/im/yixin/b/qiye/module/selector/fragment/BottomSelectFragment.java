/*
 * Keeps the set of picked people and departments for a contact selector screen and drives its
 * bottom bar, which holds a count tip and a confirm button. The host changes the selection through
 * addContact, addContacts and the removal methods, then calls refreshState, which reads the two
 * maps to enable or disable the controls. On confirm, the code either submits the chosen
 * departments directly or merges people with the members of chosen departments, checks the count
 * against the min and max, and passes the list to prepareResult. prepareResult lets
 * SelectorRequestHelper take the result first; otherwise finishWithResult packs ids, names and
 * types into an Intent and either confirms it or closes the screen.
 */
package im.yixin.b.qiye.module.selector.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import im.yixin.qiye.common.content.Remote;
import im.yixin.b.qiye.common.ui.fragment.TFragment;
import im.yixin.b.qiye.common.ui.views.dialog.MessageDialogs;
import im.yixin.qiye.common.util.ToastUtil;
import im.yixin.b.qiye.module.contact.DepartmentDataCache;
import im.yixin.b.qiye.module.contact.IContact;
import im.yixin.b.qiye.module.contact.item.ItemTypes;
import im.yixin.b.qiye.module.contact.model.ContactsContact;
import im.yixin.b.qiye.module.contact.model.Department;
import im.yixin.b.qiye.module.contact.model.DepartmentContact;
import im.yixin.b.qiye.module.contact.model.SpecialContactsContact;
import im.yixin.qiye.module.selector.SelectorOptions;
import im.yixin.qiye.module.selector.SelectorRequestHelper;
import im.yixin.qiye.module.selector.SelectorResultCache;
import im.yixin.b.qiye.module.selector.activity.ContactSelectShowAllActivity;
import im.yixin.qiye.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Set;

/**
 * 选人界面底部的已选数量与确认操作栏
 */
public class BottomSelectFragment extends TFragment implements View.OnClickListener {
    /**
     * Both maps are keyed by contact id, so adding the same id again replaces the entry.
     * LinkedHashMap keeps pick order, and getSelectedContacts and the confirm path preserve that
     * order.
     */
    protected HashMap<String, IContact> contacts = new LinkedHashMap<>(); // 待选用户
    protected HashMap<String, IContact> departments = new LinkedHashMap<>(); // 待选部门

    private SelectorOptions options;

    /**
     * The field is static, so one value is shared by every instance. Whichever fragment last ran
     * onActivityCreated or onStart owns it, and onReceiveRemote in any other instance returns
     * without acting.
     */
    private static int requestToken;

    private Callback2 callback;
    private RelativeLayout bottomBar;

    /**
     * The options travel in the arguments Bundle, but the callback is held only in a field, so it
     * is set only on fragments built here.
     */
    public static BottomSelectFragment newInstance(SelectorOptions options, Callback2 callback) {
        BottomSelectFragment fragment = new BottomSelectFragment();
        Bundle args = new Bundle();
        args.putSerializable("EXTRA_OPTION", options);
        fragment.setArguments(args);
        fragment.callback = callback;
        return fragment;
    }

    // 底部状态控件
    private TextView selectButton;
    private TextView numTipView;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View contentView = inflater.inflate(R.layout.contacts_selector_bottom, null);
        return contentView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);


        // 可点击的控件状态初始化
        selectButton = (TextView) findView(R.id.btnSelect);
        numTipView = (TextView) findView(R.id.tv_num_tip);
        bottomBar = (RelativeLayout) findView(R.id.rlCtrl);

        selectButton.setOnClickListener(this);
        numTipView.setOnClickListener(this);

        // 构造参数提取
        options = (SelectorOptions) getArguments().getSerializable("EXTRA_OPTION");
        // The token is mode plus this instance's hash. Int addition wraps silently, which does no
        // harm because the token is only compared for equality.
        requestToken = options.mode + this.hashCode();
        // With showSearchBar false the bar is hidden, and refreshState returns at once, leaving
        // the buttons untouched.
        if (options.showSearchBar) {
            bottomBar.setVisibility(View.VISIBLE);
        } else {
            bottomBar.setVisibility(View.GONE);
        }

        // Initial contacts go through addContacts, which, unlike addContact, does not drop the
        // sub-departments of a newly added department.
        if (callback != null) {
            // 回调添加初始已选联系人
            addContacts(callback.getInitialContacts());
        }
        // This runs after the views and options above are assigned, because refreshState reads
        // both.
        refreshState();
    }

    @Override
    public void onStart() {
        // The fragment reclaims the shared token each time it starts, so remote results reach the
        // fragment the user is now seeing.
        requestToken = options.mode + this.hashCode();
        super.onStart();
    }

    /**
     * Returns early when the bar was hidden because showSearchBar is false. The confirm button
     * stays disabled while fewer than minCount contacts and no department are chosen; any
     * department enables it. For example, with minCount 2, one contact and no department,
     * it is disabled.
     */
    public final void refreshState() {
        if (!options.showSearchBar) {
            return;
        }
        // 根据已选数量刷新状态，数量不足时不可点击
        if (contacts.size() < options.minCount && departments.size() == 0) {
            selectButton.setEnabled(false);
            selectButton.setBackgroundResource(R.drawable.bg_selector_btn_enable);
            selectButton.setTextColor(Color.parseColor("#1affffff")); // 白色阿尔法色值
        } else {
            selectButton.setEnabled(true);
            selectButton.setBackgroundResource(R.drawable.main_green_btn_bg);
            selectButton.setTextColor(Color.WHITE);
        }

        int departmentSize = departments.size();
        int contactSize = contacts.size();
        // Sizes are never negative, so these four branches cover every case. With nothing picked,
        // the tip is disabled and drawn at half opacity, so it cannot open the list screen.
        if (departmentSize == 0 && contactSize == 0) {
            numTipView.setEnabled(false);
            numTipView.setAlpha(0.5f);
            numTipView.setText(getString(R.string.select_num_tip0));
        } else if (departmentSize == 0 && contactSize > 0) {
            numTipView.setEnabled(true);
            numTipView.setAlpha(1f);
            numTipView.setText(getString(R.string.select_num_tip1, contactSize));
        } else if (departmentSize > 0 && contactSize == 0) {
            numTipView.setEnabled(true);
            numTipView.setAlpha(1f);
            numTipView.setText(getString(R.string.select_num_tip2, departmentSize));

        } else if (departmentSize > 0 && contactSize > 0) {
            numTipView.setEnabled(true);
            numTipView.setAlpha(1f);
            numTipView.setText(getString(R.string.select_num_tip3, contactSize, departmentSize));
        }
    }


    /**
     * Names are joined with the ideographic comma '、', placed only between items; for example, [A,
     * B, C] gives "A、B、C", and an empty list gives an empty string.
     */
    private static String joinNames(List<String> list) {
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < list.size(); i++) {
            builder.append(list.get(i));
            if (i != (list.size() - 1)) {
                builder.append("、");
            }
        }
        return builder.toString();
    }


    /**
     * 检查联系人可选数量
     */
    private boolean checkCount(int count) {
        boolean valid;
        // Both bounds are inclusive. With minCount 1 and maxCount 5, a count of 0 or 6 shows a
        // toast and fails, while 1 to 5 pass.
        if (options.minCount > count) {
            valid = showLimitTip(true);
        } else if (options.maxCount < count) {
            valid = showLimitTip(false);
        } else {
            valid = true;
        }
        return valid;
    }


    /**
     * The minimum case shows options.minCountTip and the maximum case shows options.exceedHint. Always
     * returns false, so checkCount passes it straight through.
     */
    private boolean showLimitTip(boolean min) {
        if (min) {
            ToastUtil.showToast(getContext(), options.minCountTip);
        } else {
            ToastUtil.showToast(getContext(), options.exceedHint);
        }
        return false;
    }

    @Override
    public void onReceiveRemote(Remote remote) {
        // Only the instance that currently owns the static token forwards the remote to
        // SelectorRequestHelper; every other instance ignores it.
        if (requestToken != options.mode + this.hashCode()) {
            return;
        }
        SelectorRequestHelper.handleRemoteResult(getActivity(), remote, options);
    }

    @Override
    public String toString() {
        return super.toString();
    }

    @Override
    public void onClick(View view) {
        final int vid = view.getId();
        if (vid == R.id.btnSelect) {
            // When confirmRequired is set, only the chosen departments are counted and submitted,
            // and individually picked people are not part of this result.
            if (options.confirmRequired) {
                // 部门抓取参数应只检查数量，不检查其他限定条件
                List<IContact> items = new ArrayList<>(departments.values());
                if (checkCount(items.size())) {
                    prepareResult(items);
                }
            } else {
                // 默认首先添加单人信息
                final Set<String> ids = new HashSet<>();
                final List<IContact> users = new ArrayList<>();
                final List<IContact> selectedDepartments = new ArrayList<>();
                // ids starts with the ids of the directly picked people, so confirmSelection can
                // skip department members who were already picked.
                for (IContact contact : contacts.values()) {
                    ids.add(contact.getContactId());
                }
                users.addAll(contacts.values());
                selectedDepartments.addAll(departments.values());
                List<ContactsContact> contactList = SelectorResultCache.buildContacts(selectedDepartments, options); // 部门内的人员
                confirmSelection(ids, users, contactList);
            }
        } else if (vid == R.id.tv_num_tip) {
            // The cast holds because getSelectedContacts builds an ArrayList, with people first
            // and departments after.
            ContactSelectShowAllActivity.launch(getActivity(), (ArrayList<IContact>) getSelectedContacts(),
                    options.mode == 109, options.confirmRequired);
        }
    }

    /**
     * Merges department members into users, skipping ids already present, then checks the count
     * again. For a phone-number selector, a SpecialContactsContact at index 0 is treated as a
     * marker, not a member: effectCount drops by one, the merge starts at index 1, and a confirm
     * dialog comes before the result. For example, members [marker, A, B] with no picked people
     * give effectCount 2 and users [A, B], and then the dialog appears.
     */
    private void confirmSelection(Set<String> ids, List<IContact> users, List<ContactsContact> departmentMembers) {
        FragmentActivity ctx = getActivity();
        boolean go = true;
        int effectCount = departmentMembers.size();
        if (options.contactType == ItemTypes.CONTACTS.CONTACT_SELECT_PHONE_NUMBER
                && departmentMembers.size() > 0) {
            if (departmentMembers.get(0) instanceof SpecialContactsContact) {
                effectCount = departmentMembers.size() - 1;
            }
        }

        // Stops with a toast when only departments were chosen and they yield no usable members,
        // for example a phone selector whose member list holds just the marker entry.
        if (users.size() == 0 && departments.size() > 0 && effectCount <= 0) {
            // 所选部门下没有可选人员，提示不能选择
            ToastUtil.showToast(getContext(), getString(R.string.select_dep_no_contact_tip));
            return;
        }

        // hide is true exactly when the marker entry was found above.
        boolean hide = effectCount != departmentMembers.size();

        for (int i = hide ? 1 : 0; i < departmentMembers.size(); i++) {
            IContact contact = departmentMembers.get(i);
            if (!ids.contains(contact.getContactId())) {
                users.add(contact);
                ids.add(contact.getContactId());
            }
        }
        // 合并部门人员后重新校验数量
        go = checkCount(users.size());
        if (go && hide) {
            // The callback captures users, so prepareResult runs only when OK is pressed in the
            // dialog. Cancel does nothing, and the screen stays open.
            MessageDialogs.ConfirmCallback cb = new MessageDialogs.ConfirmCallback() {
                @Override
                public void doOkAction() {
                    prepareResult(users);
                }

                @Override
                public void doCancelAction() {
                }
            };
            MessageDialogs.showConfirmDialog(ctx, "",
                    "所选人员中存在无手机号或国际号码，该人员将无法收到电话会议，仍发起电话会议?", false, cb).show();
        } else if (go) {
            prepareResult(users);
        }
    }


    private void prepareResult(List<IContact> selections) {
        ArrayList<String> resultIds = new ArrayList<>();
        ArrayList<String> resultNames = new ArrayList<>();
        ArrayList<Integer> resultTypes = new ArrayList<>();
        // When the helper reports that it handled the selection, no Intent is built and the screen
        // is not finished here.
        if (SelectorRequestHelper.submitSelection(getActivity(), this.options, selections)) {
            // 如果已被调用方处理，直接返回
            return;
        }

        // The three lists stay index-aligned: position i in ids, names and types describes the
        // same item.
        for (IContact item : selections) {
            resultIds.add(item.getContactId());
            resultNames.add(item.getDisplayName());
            resultTypes.add(item.getContactType());
        }
        finishWithResult(resultIds, resultNames, resultTypes, selections);
    }

    public final void finishWithResult(ArrayList<String> resultIds, ArrayList<String> resultNames, ArrayList<Integer> resultTypes,
                                       List<IContact> selections) {
        Intent intent = new Intent();
        intent.putStringArrayListExtra("RESULT_DATA_ID", resultIds);
        intent.putStringArrayListExtra("RESULT_DATA_NAME", resultNames);
        intent.putIntegerArrayListExtra("RESULT_DATA_TYPE", resultTypes);

        // resultHandler sees the Intent before it is shown in a dialog or cached, so any extras it
        // adds are carried along.
        if (options.resultHandler != null) {
            options.resultHandler.handle(intent, selections);
        }

        // In modes 104 and 10, the result goes to a confirm dialog with the joined names and their
        // count. In every other mode, the filled Intent is stored in SelectorResultCache and the
        // activity finishes with RESULT_OK and an empty Intent, so readers must take the data from
        // the cache.
        if (options.mode == 104 || options.mode == 10) {
            SelectorResultCache.showConfirmDialog(getActivity(), joinNames(resultNames), resultNames.size(), intent);
        } else {
            // 设置结果为 OK
            SelectorResultCache.setIntent(intent);
            getActivity().setResult(Activity.RESULT_OK, new Intent());
            getActivity().finish();
        }
    }


    @Override
    public int getContainerId() {
        return R.id.bottom_select_container;
    }

    /**
     * getInitialContacts supplies the starting selection once, when the view is set up.
     * onContactRemoved reports each sub-department that addContact drops.
     */
    public interface Callback2 {
        List<IContact> getInitialContacts();

        void onContactRemoved(String contactId);
    }

    /**
     * **************** 联系人选择操作方法 **************
     */
    public final int getContactCount() {
        return contacts.size();
    }

    /**
     * For a department, any already chosen department whose super-department chain contains the
     * new one is removed first and reported through the callback. For example, with child D2
     * chosen and its parent D1 added, D2 is removed and D1 is kept. This method does not call
     * refreshState, so the caller must call it to update the bar.
     */
    public final void addContact(IContact contact) {
        if (contact instanceof DepartmentContact) {
            // 涉及到部门的联动添加
            String[] ids = new String[departments.size()];
            // The keys are copied into an array before the loop, so removing entries does not
            // disturb iteration over the map.
            ids = departments.keySet().toArray(ids);
            for (int i = 0; i < ids.length; i++) {
                String id = ids[i];
                List<Department> depList = DepartmentDataCache.getInstance().getSuperDepartments(id);
                for (int j = 0; j < depList.size(); j++) {
                    Department dep = depList.get(j);
                    if (dep.getDeptId().equals(contact.getContactId())) {
                        // 联动删除已选的子部门
                        callback.onContactRemoved(id);
                        departments.remove(id);
                        // break leaves the inner loop after one match, and the outer loop
                        // continues with the next chosen department.
                        break;
                    }
                }
            }
            // The new department is stored after the cleanup; adding an id that is already present
            // just replaces its value.
            departments.put(contact.getContactId(), contact);
        } else {
            contacts.put(contact.getContactId(), contact);
        }
    }

    /**
     * Null is ignored. The target map is chosen by type, and removing an id that is absent changes
     * nothing.
     */
    public final void removeContact(IContact contact) {
        if (contact == null) {
            return;
        }
        HashMap<String, IContact> target = contacts;
        if (contact instanceof DepartmentContact) {
            target = departments;
        }
        if (target.containsKey(contact.getContactId())) {
            target.remove(contact.getContactId());
        }
    }

    /**
     * Each item is put in its map by type, without the sub-department cleanup that addContact does
     * and without refreshing the bar.
     */
    public final void addContacts(@NonNull List<IContact> contacts) {
        for (IContact contact : contacts) {
            if (contact instanceof DepartmentContact) {
                departments.put(contact.getContactId(), contact);
            } else {
                this.contacts.put(contact.getContactId(), contact);
            }
        }
    }

    public final void removeContacts(@NonNull List<IContact> contacts) {
        for (IContact contact : contacts) {
            if (contact instanceof DepartmentContact) {
                departments.remove(contact.getContactId());
            } else {
                this.contacts.remove(contact.getContactId());
            }
        }
    }

    /**
     * Both maps are emptied, but the bar keeps its old look until refreshState runs.
     */
    public final void clearSelection() {
        contacts.clear();
        departments.clear();
    }

    /**
     * Returns a new list with people first and departments after, each in pick order; changing the
     * list does not change the selection.
     */
    public final List<IContact> getSelectedContacts() {
        List<IContact> selected = new ArrayList<>();
        selected.addAll(contacts.values());
        selected.addAll(departments.values());
        return selected;
    }


    /**
     * Returns a copy, so callers cannot change the map through it.
     */
    public final List<IContact> getSelectedDepartments() {
        return new ArrayList<>(departments.values());
    }
}
