/*
 * Builds the personal tab: the avatar, name and account come from the contact cache, a red dot
 * follows SettingsState, and the user's work status can be viewed and changed. onInit binds the
 * views and calls loadProfile, which draws the cached status and asks FNHttpClient for a fresh
 * one. Replies arrive later through onReceiveRemote, where a fetch reply updates the shared
 * workStatus field and a set reply counts only if it matches pendingTrans. refreshWorkStatus draws
 * the status and also stores, in the text view's tag, whether it may be changed; onClick reads
 * that tag before it opens the status menu.
 */
package im.yixin.b.qiye.module.main.fragment;

import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.netease.mobidroid.DATracker;

import im.yixin.b.qiye.common.build.ActivityTracker;
import im.yixin.qiye.common.content.Remote;
import im.yixin.b.qiye.common.ui.views.dialog.MenuDialog;
import im.yixin.b.qiye.common.ui.views.dialog.MessageDialogs;
import im.yixin.b.qiye.common.ui.views.dialog.ProgressDialogs;
import im.yixin.b.qiye.common.ui.views.imageview.HeadImageView;
import im.yixin.b.qiye.module.clouddisk.dialog.EasyClearableEditDialog;
import im.yixin.b.qiye.module.contact.ContactsDataCache;
import im.yixin.b.qiye.module.contact.model.Contact;
import im.yixin.b.qiye.module.favor.activity.FavorListActivity;
import im.yixin.b.qiye.module.login.manager.LoginFlow;
import im.yixin.b.qiye.module.me.activity.MyCardInfoActivity;
import im.yixin.b.qiye.module.settings.activity.SettingsActivity;
import im.yixin.b.qiye.module.settings.config.SettingsState;
import im.yixin.b.qiye.module.workstatus.WorkStatus;
import im.yixin.b.qiye.module.workstatus.WorkStatusEnum;
import im.yixin.b.qiye.model.core.UserSession;
import im.yixin.b.qiye.network.http.FNHttpClient;
import im.yixin.b.qiye.network.http.code.HttpResHintUtils;
import im.yixin.b.qiye.network.http.req.FetchWorkStatusReqInfo;
import im.yixin.b.qiye.network.http.res.FetchWorkStatusResInfo;
import im.yixin.b.qiye.network.http.trans.FetchWorkStatusTrans;
import im.yixin.b.qiye.network.http.trans.GetUserInfoTrans;
import im.yixin.b.qiye.network.http.trans.SetWorkStatusTrans;
import im.yixin.b.qiye.network.http.trans.base.FNHttpsTrans;
import im.yixin.qiye.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MyFragment extends MainTabFragment implements View.OnClickListener {

    private HeadImageView headView;
    private TextView nameView;
    private TextView accountView;
    private ImageView redDotView;

    private TextView workStatusText;
    private ImageView workStatusIcon;

    /**
     * Holds the last set-status request sent from this fragment. A set reply is handled only when
     * it matches this request, so replies to requests started elsewhere neither dismiss the
     * progress dialog nor change the shown status.
     */
    FNHttpsTrans pendingTrans;

    /**
     * Holds the status being shown. Fetch and set replies write it; refreshWorkStatus reads it,
     * and the menu uses it to preselect an entry and to prefill the custom text.
     */
    WorkStatus workStatus = new WorkStatus();

    @Override
    protected void onInit() {
        headView = (HeadImageView) findView(R.id.head_view);
        nameView = (TextView) findView(R.id.my_name);
        accountView = (TextView) findView(R.id.my_account);
        redDotView = (ImageView) findView(R.id.my_img_red);

        workStatusText = (TextView) findView(R.id.btn_set_work_status);
        workStatusIcon = (ImageView) findView(R.id.iv_workstatus);

        // The status text view is itself the click target, so its id btn_set_work_status is one of
        // the cases in onClick.
        findView(R.id.btn_goto_card).setOnClickListener(this);
        findView(R.id.btn_goto_collect).setOnClickListener(this);
        findView(R.id.btn_goto_setting).setOnClickListener(this);
        workStatusText.setOnClickListener(this);

        // Runs after every view is bound, because loadProfile and refreshWorkStatus write into
        // those views.
        loadProfile();
    }

    @Override
    public void onCurrent() {
        super.onCurrent();

        // Each time the tab becomes current, the status is fetched again so changes made elsewhere
        // show up. The fetch is skipped before onInit, since onReceiveRemote would drop its reply
        // at the inited check.
        if (inited()) {
            FNHttpClient.fetchWorkStatus(UserSession.getAccount());
        }
    }

    private void loadProfile() {
        // Profile fields come only from the local contact cache. With no entry for the account,
        // name and avatar stay as they are, but the red dot and work status are still refreshed
        // below.
        Contact data = ContactsDataCache.getInstance().getContact(UserSession.getAccount());
        if (null != data) {
            headView.loadAvatar(UserSession.getAccount());
            nameView.setText(data.getRealName());
            accountView.setText(LoginFlow.getAppAccount());
            // The app account, bound phone, email and real name are handed to the DATracker people
            // profile.
            ActivityTracker.trackUser();
            DATracker.People people = DATracker.getInstance().getPeople();
            Map<String, String> info = new HashMap<>();
            info.put("app_account", UserSession.getAppAccount());
            info.put("phone", data.getBindMobile());
            info.put("email", data.getEmail());
            info.put("name", data.getRealName());
            people.setOnce(info);
        }
        refreshRedDot();
        // Draws whatever workStatus holds before the server answers, marked as changeable. This
        // also sets the tag that onClick needs; a later fetch reply may mark the status read-only.
        refreshWorkStatus(true);

        // The reply comes back as remote action 2148 and is handled in onReceiveRemote.
        FNHttpClient.fetchWorkStatus(UserSession.getAccount());
    }

    private void refreshRedDot() {
        // The dot is visible exactly when SettingsState.enabled is true. The null check skips the
        // update when the view isn't bound.
        boolean hasUnreadFeedback = SettingsState.getInstance().enabled;
        if (redDotView != null) {
            redDotView.setVisibility(hasUnreadFeedback ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public void onReceiveRemote(Remote remote) {
        // Remotes are ignored until onInit has run, because every branch below touches views.
        if (!inited()) {
            return;
        }
        switch (remote.action) {
            case 2009:
                // Action 2009 reloads the profile only when GetUserInfoTrans reports that the
                // user's own info was fetched; action 2011 reloads it unconditionally.
                if (GetUserInfoTrans.isGetMyInfoSuccess(remote)) {
                    loadProfile();
                }
                break;
            case 2011:
                loadProfile();
                break;
            case 2060:
                refreshRedDot();
                break;
            case 2148: {
                FetchWorkStatusTrans trans = (FetchWorkStatusTrans) remote.getObject();

                if (trans.isSuccess()) {
                    FetchWorkStatusReqInfo reqInfo = (FetchWorkStatusReqInfo)trans.getReqData();

                    // Fetch replies for other users are ignored. The request's numeric user id is
                    // turned into a string and must equal the session account exactly; for
                    // example, id 1001 becomes "1001".
                    if (TextUtils.equals(String.valueOf(reqInfo.getUserId()), UserSession.getAccount())) {
                        FetchWorkStatusResInfo resInfo = (FetchWorkStatusResInfo) trans.getResData();

                        int id = resInfo.getStatus().getId();

                        workStatus.setId(id);

                        // Custom statuses take their text from the server reply; predefined ones
                        // take it from the matching WorkStatusEnum entry.
                        if (WorkStatusEnum.isCustom(id)) {
                            workStatus.setText(resInfo.getStatus().getText());
                        } else {
                            WorkStatusEnum wse = WorkStatusEnum.getById(id);
                            workStatus.setText(wse.getText());
                        }

                        // The server decides whether the status may be changed. False dims the
                        // icon to half alpha, greys the text and makes a click show an info dialog
                        // instead of the menu.
                        refreshWorkStatus(resInfo.canChange());
                    }
                }
                break;
            }

            case 2149: {
                SetWorkStatusTrans trans = (SetWorkStatusTrans)remote.getObject();
                // Only the reply to this fragment's latest request dismisses the progress dialog
                // that was shown when the request was sent.
                if (!trans.same(pendingTrans)) {
                    break;
                }

                ProgressDialogs.dismiss();

                if (trans.isSuccess()) {

                    // On success the request data is the WorkStatus built in the menu handler, so
                    // the shown status is copied from what was sent.
                    WorkStatus status = (WorkStatus)trans.getReqData();

                    workStatus.setId(status.getId());
                    workStatus.setText(status.getText());

                    // A status that was just set from here is treated as changeable again.
                    refreshWorkStatus(true);

                } else {
                    // On failure the shown status stays unchanged and HttpResHintUtils shows a
                    // hint for the failed transaction.
                    HttpResHintUtils.showHint(getActivity(), trans);
                }

                break;
            }
        }
    }

    private void refreshWorkStatus(boolean available) {
        // The icon comes from the enum entry for the current id. The text is a fixed prompt when
        // the id is the none status, and otherwise it is the stored text.
        WorkStatusEnum wse = WorkStatusEnum.getById(workStatus.getId());
        String text = WorkStatusEnum.isNone(workStatus.getId()) ? "点击设置工作状态" : workStatus.getText();

        workStatusIcon.setImageResource(wse.getMenuResId());
        workStatusIcon.setAlpha(available ? 1.0f : 0.5f);

        workStatusText.setText(text);
        // The tag records availability for onClick, which unboxes it. The first call, made from
        // loadProfile during onInit, sets it before any click can happen.
        workStatusText.setTag(Boolean.valueOf(available));

        if (available) {
            workStatusText.setTextColor(ContextCompat.getColor(getActivity(), R.color.color_black_ff666666));
        } else {
            workStatusText.setTextColor(ContextCompat.getColor(getActivity(), R.color.color_grey_cccccc));
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_goto_card:
                MyCardInfoActivity.start(getContext());
                break;

            case R.id.btn_goto_setting:
                SettingsActivity.start(getContext());
                break;

            case R.id.btn_goto_collect:
                FavorListActivity.start(getActivity(), FavorListActivity.ParentPage.PersonnalCenter, null);
                break;

            case R.id.btn_set_work_status: {

                // A read-only status shows an info dialog and opens no menu.
                if (!(Boolean)v.getTag()) {
                    MessageDialogs.showInfoDialog(getActivity(), "工作状态已和工作流关联，无法修改", "知道了");
                    return;
                }

                // The menu lists every WorkStatusEnum value in declaration order. Because ids,
                // texts and iconResIds share indices, the clicked index which maps back to an id
                // through ids.
                WorkStatusEnum[] wses = WorkStatusEnum.values();
                final List<Integer> ids = new ArrayList<>(wses.length);
                List<String> texts = new ArrayList<>(wses.length);
                List<Integer> iconResIds = new ArrayList<>(wses.length);
                // Preselects the entry whose id matches the current status, so a match on the
                // third value gives index 2. If nothing matches, index 0 stays selected.
                int selectedIndex = 0;
                for (int i = 0; i < wses.length; ++i) {
                    ids.add(Integer.valueOf(wses[i].getId()));
                    if (WorkStatusEnum.isNone(wses[i].getId())) {
                        texts.add("不设置");
                    } else {
                        texts.add(wses[i].getMenuText());
                    }
                    iconResIds.add(Integer.valueOf(wses[i].getMenuResId()));

                    if (workStatus.getId() == wses[i].getId()) {
                        selectedIndex = i;
                    }
                }
                MenuDialog dialog = new MenuDialog(getActivity(), iconResIds, texts, selectedIndex, new MenuDialog.MenuItemClickListener() {
                    @Override
                    public void onButtonClick(final int which, String text) {

                        // Picking the custom entry opens a text dialog limited to 20 characters.
                        // It is prefilled with the current text only when the current status is
                        // already custom, and it is empty otherwise.
                        if (WorkStatusEnum.isCustom(ids.get(which))) {
                            final EasyClearableEditDialog dialog = new EasyClearableEditDialog(getActivity());
                            dialog.setCancelable(false);
                            dialog.setTitle("自定义工作状态");

                            dialog.setEditTextSingleLine();
                            dialog.setEditTextMaxLength(20, false);
                            dialog.setEditHint(String.format("请输入，最多%d字", 20));
                            dialog.setEditText(WorkStatusEnum.isCustom(workStatus.getId()) ? workStatus.getText() : "");

                            dialog.addPositiveButtonListener(R.string.complete, new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    dialog.dismiss();

                                    String text = dialog.getEditMessage();
                                    final WorkStatus ws = new WorkStatus();
                                    ws.setText(text.trim());
                                    ws.setId(ids.get(which));

                                    // The trimmed text is sent with the custom id while a progress
                                    // dialog shows. The returned transaction is kept so its reply
                                    // can be matched in onReceiveRemote.
                                    ProgressDialogs.show(getActivity(), "", true);
                                    pendingTrans = FNHttpClient.setWorkStatus(ws);
                                }
                            });

                            dialog.addNegativeButtonListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    dialog.dismiss();
                                }
                            });

                            dialog.show();
                        } else {
                            // Predefined entries are sent at once, using the enum's own text.
                            WorkStatusEnum wse = WorkStatusEnum.getById(ids.get(which));
                            final WorkStatus ws = new WorkStatus();
                            ws.setText(wse.getText());
                            ws.setId(ids.get(which));

                            ProgressDialogs.show(getActivity(), "", true);
                            pendingTrans = FNHttpClient.setWorkStatus(ws);
                        }
                    }
                });
                // The menu's text size is set before the dialog is shown.
                dialog.textSize = 14;
                dialog.show();
                break;
            }

        }
    }
}
