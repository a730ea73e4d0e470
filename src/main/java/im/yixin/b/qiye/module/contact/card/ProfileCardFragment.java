/*
 * Shows a contact's profile card. It loads the contact from local storage using an id taken from
 * the host activity's intent. It renders a header with name, avatar, gender icon and
 * frequent-contact star, builds field rows from the stored company card-field settings, and shows
 * bottom buttons according to the contact's state and visibility. onActivityCreated loads data,
 * builds views and requests a refresh if needed; server results come back through onReceiveRemote,
 * which reloads mContact and calls fillData to rebuild mLists for the shared adapter. Scrolling
 * moves the contact name into the action bar once the header name reaches it.
 */
package im.yixin.b.qiye.module.contact.card;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.ActionBar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import im.yixin.b.qiye.common.events.AnalyticsEvents;
import im.yixin.qiye.common.content.Remote;
import im.yixin.b.qiye.common.prefs.AccountPrefs;
import im.yixin.b.qiye.common.ui.activity.TActionBarActivity;
import im.yixin.b.qiye.common.ui.fragment.TFragment;
import im.yixin.b.qiye.common.ui.views.dialog.MessageDialogs;
import im.yixin.b.qiye.common.ui.views.dialog.ProgressDialogs;
import im.yixin.b.qiye.common.ui.views.watermark.WatermarkHelper;
import im.yixin.b.qiye.common.ui.views.imageview.HeadImageView;
import im.yixin.qiye.common.util.ActionBarHelper;
import im.yixin.qiye.common.util.ClipboardHelper;
import im.yixin.qiye.common.util.ToastUtil;
import im.yixin.b.qiye.model.core.UserSession;
import im.yixin.b.qiye.model.dao.preferences.FNPreferences;
import im.yixin.b.qiye.module.contact.ContactsDataCache;
import im.yixin.b.qiye.module.contact.DepartmentDataCache;
import im.yixin.b.qiye.module.contact.VisiblePermissionHelper;
import im.yixin.b.qiye.module.contact.model.Contact;
import im.yixin.b.qiye.module.contact.model.Department;
import im.yixin.b.qiye.module.contact.model.FieldItem;
import im.yixin.b.qiye.module.login.CountryNameFormatter;
import im.yixin.b.qiye.module.me.ProfileFieldKey;
import im.yixin.b.qiye.module.me.activity.ShowHeadImageActivity;
import im.yixin.qiye.module.session.SessionLauncher;
import im.yixin.b.qiye.module.work.email.activity.InlineEmailBindActivity;
import im.yixin.b.qiye.module.work.email.activity.SendInlineEmailActivity;
import im.yixin.b.qiye.module.workstatus.WorkStatusEnum;
import im.yixin.b.qiye.network.http.FNHttpClient;
import im.yixin.b.qiye.network.http.code.HttpResHintUtils;
import im.yixin.b.qiye.network.http.req.FetchWorkStatusReqInfo;
import im.yixin.b.qiye.network.http.req.SetFrequentUserReqInfo;
import im.yixin.b.qiye.network.http.res.FetchWorkStatusResInfo;
import im.yixin.b.qiye.network.http.trans.FetchWorkStatusTrans;
import im.yixin.b.qiye.network.http.trans.GetUserInfoTrans;
import im.yixin.b.qiye.network.http.trans.InviteActiveTrans;
import im.yixin.b.qiye.network.http.trans.SetFrequentUserTrans;
import im.yixin.b.qiye.network.http.trans.base.HttpTrans;
import im.yixin.qiye.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 个人资料页面
 */
public class ProfileCardFragment extends TFragment implements View.OnClickListener, ListView.OnScrollListener {

    /**
     * Request code for the inline email bind screen; onActivityResult checks it to open the
     * compose screen after a successful bind.
     */
    private static final int REQUEST_CODE_BIND_EMAIL = 1;
    protected HeadImageView mHead;
    protected TextView mTvName;
    protected ImageView btnSetOften;
    protected ListView mListView;
    protected ProfileCardAdapter adapter;
    protected View mTopBg;
    protected View mBtnContainer;
    protected View mBtnCenter;
    protected TextView mBtnSend;
    protected TextView mBtnSendEmail;
    protected TextView btnEdit;
    /**
     * Backing list of the adapter, which holds this same list. fillData therefore clears and
     * refills it in place and then calls notifyDataSetChanged, rather than assigning a new list.
     */
    protected List<ViewEntry> mLists = new ArrayList<>();
    /**
     * Stays null when neither the database nor the in-memory cache has the contact; most handlers
     * check for null before using it.
     */
    protected Contact mContact;
    private View mHideTip;
    /**
     * Id read from the intent; isUserId tells whether it is a user id or the other kind of id
     * accepted by getContactFromDB and getUserInfo.
     */
    protected String mAcount;
    protected TextView mTvWorkStatus;
    /**
     * Defaults to true when the intent lacks the extra. It picks which getUserInfo argument
     * carries mAcount and gates the work-status fetch.
     */
    private boolean isUserId;
    private ImageView mListViewBg;
    /**
     * Holds what applyWatermark returns on the first layout; onReceiveRemote compares an incoming
     * GetUserInfoTrans with it through same() before reapplying the watermark.
     */
    private HttpTrans mFetchContactHttpTrans;
    /**
     * Cached so onScroll can read the bar height and change the title on every scroll callback.
     */
    private ActionBar actionBar;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.profile_card_layout, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // The cast requires the host to be a TActionBarActivity; the initial title comes from
        // getTitleString, which subclasses may override.
        actionBar = ((TActionBarActivity) getActivity()).getSupportActionBar();
        actionBar.setTitle(getTitleString());
        super.onActivityCreated(savedInstanceState);
        // Order matters: initData loads mContact, initViews creates the header views, and
        // initTitle creates btnEdit. fillData toggles all of these, so it must run after the three
        // of them.
        initData();
        initViews();
        initTitle();
        fillData();
        updateData();

        // Hidden until a work-status result arrives under action 2148 with a status other than
        // none.
        mTvWorkStatus.setVisibility(View.GONE);
        if (isUserId && needWrokStatus()) {
            FNHttpClient.fetchWorkStatus(mAcount);
        }
    }


    protected void initTitle() {
        // The action bar button's clicks are routed to onClick, where a visible contact with at
        // least one department membership opens the more screen.
        btnEdit = (TextView) ActionBarHelper.addCustomActionBarView((TActionBarActivity) getActivity(), R.layout.action_right_text_button, -2);
        btnEdit.setText(getString(R.string.card_more));
        btnEdit.setTextColor(getResources().getColor(R.color.white));
        btnEdit.setOnClickListener(this);
    }

    protected void initViews() {
        mListViewBg = (ImageView) findView(R.id.listview_bg);
        // Waits for the first layout so the background has its final size when the watermark is
        // applied. The listener removes itself, so this runs once.
        mListViewBg.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                mListViewBg.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                mFetchContactHttpTrans = WatermarkHelper.applyWatermark(mListViewBg, true, false);
            }
        });
        mListView = (ListView) findView(R.id.list_view);
        // Added before setAdapter, which older platform versions require for header views.
        // getHeadView also assigns mHead, which is why the click listener on mHead is set at the
        // end of this method.
        mListView.addHeaderView(getHeadView());
        adapter = new ProfileCardAdapter(mLists, getActivity());
        mListView.setAdapter(adapter);
        mListView.setOnScrollListener(this);


        mBtnSend = (TextView) findView(R.id.btn_send);
        mBtnSendEmail = (TextView) findView(R.id.btn_send_email);
        mBtnCenter = findView(R.id.btn_center);
        mBtnContainer = findView(R.id.bottom_container);
        mHideTip = findView(R.id.hide_tip);
        mBtnSend.setOnClickListener(this);
        mBtnSendEmail.setOnClickListener(this);

        mHead.setOnClickListener(this);
    }


    private View getHeadView() {
        // Inflated with the list as parent only for layout params (attach false); the ListView
        // attaches it itself as a header.
        View header = getLayoutInflater().inflate(R.layout.profile_card_header, mListView, false);
        mTvName = (TextView) header.findViewById(R.id.card_name);
        mTvWorkStatus = (TextView) header.findViewById(R.id.tv_work_status);
        mHead = (HeadImageView) header.findViewById(R.id.card_head_img);
        btnSetOften = ((ImageView) header.findViewById(R.id.btn_set_often));
        btnSetOften.setOnClickListener(this);
        mTopBg = header.findViewById(R.id.top_bg);
        return header;
    }


    public void initData() {
        isUserId = getActivity().getIntent().getBooleanExtra(ProfileCardActivity.EXTRA_IS_USERID, true);
        mAcount = getActivity().getIntent().getStringExtra(ProfileCardActivity.EXTRA_ID);
        // Database lookup by the kind of id, then a fallback to the in-memory cache by id alone.
        // onReceiveRemote repeats the same two-step lookup.
        mContact = ContactsDataCache.getInstance().getContactFromDB(mAcount, isUserId);
        if (mContact == null) {
            mContact = ContactsDataCache.getInstance().getContact(mAcount);
        }
    }

    public void fillData() {

        // getString and getResources need an attached fragment, so a detached fragment or a
        // missing contact leaves the views untouched.
        if (mContact == null || !isAdded()) {
            return;
        }

        mTvName.setText(mContact.getName());
        mHead.setUserId(mContact.getUserId());

        // Only value 1 shows the pressed star; every other value shows the normal one.
        btnSetOften.setImageResource(mContact.getIsFrequentUser() == 1 ? R.drawable.ic_star_pressed : R.drawable.ic_star_normal);
        // 1 shows the boy icon and 2 the girl icon; any other value clears the drawable so an
        // earlier icon does not remain after a refill.
        if (mContact.getSex() == 1 || mContact.getSex() == 2) {
            Drawable drawable = getResources().getDrawable(mContact.getSex() == 1 ? R.drawable.ic_boy : R.drawable.ic_girl);
            // setCompoundDrawables draws nothing unless bounds are set, so the drawable is sized
            // to its minimum dimensions.
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            mTvName.setCompoundDrawables(null, null, drawable, null);
        } else {
            mTvName.setCompoundDrawables(null, null, null, null);
        }

        // Cleared before any early return, so a hidden or deleted contact never keeps rows from an
        // earlier fill.
        mLists.clear();

        // States 1 and 5 take the active branch; every other state is handled as deleted in the
        // else branch.
        if (mContact.getState() == 1 || mContact.getState() == 5) {

            btnEdit.setVisibility(View.VISIBLE);
            btnSetOften.setVisibility(View.VISIBLE);
            // A non-empty userId means the contact is activated and can be chatted with. The email
            // button and its spacer appear only for biz sessions. An empty userId turns the send
            // button into the invite button handled in onClick.
            if (!TextUtils.isEmpty(mContact.getUserId())) {//已激活
                mBtnSend.setVisibility(View.VISIBLE);
                mBtnSendEmail.setVisibility(UserSession.isBiz() ? View.VISIBLE : View.GONE);
                mBtnCenter.setVisibility(UserSession.isBiz() ? View.VISIBLE : View.GONE);
                mBtnSend.setText(R.string.card_enter_im);
            } else {//未激活,需要邀请激活
                mBtnSendEmail.setVisibility(View.GONE);
                mBtnCenter.setVisibility(View.GONE);
                mBtnSend.setVisibility(View.VISIBLE);
                mBtnSend.setText(R.string.card_not_active);
            }

            // CAN_SEARCH reads 2 when unset. A stored value of 1, or a contact the helper reports
            // as visible, shows the card. Otherwise the hide tip is shown, every action is hidden,
            // and the method returns before any field row is built.
            if (FNPreferences.CAN_SEARCH.getInt(2) == 1 || VisiblePermissionHelper.visible(mContact)) {
                //可见
                mHideTip.setVisibility(View.GONE);
                btnSetOften.setVisibility(View.VISIBLE);
                btnEdit.setVisibility(View.VISIBLE);
                mBtnContainer.setVisibility(View.VISIBLE);
            } else {
                // 不可见
                mHideTip.setVisibility(View.VISIBLE);
                btnSetOften.setVisibility(View.GONE);
                btnEdit.setVisibility(View.GONE);
                mBtnContainer.setVisibility(View.GONE);
                // Notifies with the list just cleared, so existing rows disappear from the screen.
                adapter.notifyDataSetChanged();
                return;
            }
        } else {// 「已删除」状态
            // Deleted contacts keep the send button but with the deleted label and disabled. The
            // field rows below are still built for them.
            mBtnSendEmail.setVisibility(View.GONE);
            mBtnCenter.setVisibility(View.GONE);
            mBtnSend.setText(getString(R.string.profile_card_delete));
            btnEdit.setVisibility(View.GONE);
            btnSetOften.setVisibility(View.GONE);
            mBtnSend.setEnabled(false);
        }

        // Rows are built only when the visibility time tag is non-zero, when the helper already
        // holds visibility info, or when the card is the logged-in user's own. Otherwise the list
        // stays empty and the adapter is not notified.
        if (FNPreferences.UPDATE_VISIBLE_TIMETAG.getLong(0L) != 0 || VisiblePermissionHelper.visibleInfo != null || TextUtils.equals(UserSession.getAccount(), mContact.getUserId())) {//可见范围已请求

            // Card fields come from stored settings as a JSON array; until they exist the header
            // is filled but no rows are added.
            List<FieldItem> cardFields = JSONArray.parseArray(AccountPrefs.getCardFields(), FieldItem.class);
            // No fields are stored until the company settings have arrived.
            if (cardFields == null || cardFields.size() == 0) {
                return;
            }

            // The contact's extra fields hold custom field values keyed by field name; ext is
            // checked for null before use.
            JSONObject ext = JSONObject.parseObject(mContact.getExtField());
            //手动排序
            Collections.sort(cardFields);
            // Makes sure at most one split row is inserted, before the first shown field with
            // isFix 2. Example: sorted fields A (isFix 1), B (isFix 2), C (isFix 2) give rows A,
            // split, B, C.
            boolean fixed = false;
            for (FieldItem fieldItem : cardFields) {
                // A field with isShow 2 is skipped entirely, so it cannot trigger the split row
                // either.
                if (fieldItem.getIsShow() == 2) {//是否展示
                    continue;
                }

                ProfileFieldKey key = ProfileFieldKey.fromKey(fieldItem.getField());
                if (fieldItem.getIsFix() == 2 && !fixed) {//是否固定
                    mLists.add(new ViewEntry(null, null, ViewEntryType.VIEW_TYPE_SPLITE, 0));
                    fixed = true;
                }

                //自定义字段分支
                if (key == null) {
                    // Fields unknown to ProfileFieldKey are custom. They show only when their type
                    // is 2 and ext has a non-empty value under the field name, and the row uses
                    // the field's own label, fieldType and sort.
                    if (ext != null && fieldItem.getType() == 2
                            && ext.containsKey(fieldItem.getField())
                            && !TextUtils.isEmpty(ext.getString(fieldItem.getField()))) {
                        mLists.add(new ViewEntry(fieldItem.getShowName(), ext.getString(fieldItem.getField()), fieldItem.getFieldType(), fieldItem.getSort()));
                    }
                    continue;
                }

                // Known keys without a case below add no row.
                switch (key) {
                    case NAME:
                        mLists.add(new ViewEntry(getString(R.string.profile_card_name), mContact.getRealName(),
                                ViewEntryType.VIEW_TYPE_STRING, 0));
                        break;
                    case DEPARTMENT:
                        if (mContact.getDepInfos() != null) {
                            // One row per department membership. A row is kept when the department
                            // is cached and either the department state is 1 or the membership
                            // state is 1 or 5. The row stores only the department id.
                            for (Contact.DepInfo depInfo : mContact.getDepInfos()) {
                                Department department = DepartmentDataCache.getInstance().getDepartment(depInfo.getDepId());
                                if (department != null && (department.getState() == 1 || (depInfo.getState() == 1 || depInfo.getState() == 5))) {
                                    mLists.add(new DepartmentViewEntry(depInfo.getDepId(),
                                            getString(R.string.profile_card_depart),
                                            ViewEntryType.VIEW_TYPE_DEPARTMENT, 0));//层级关系
                                }
                            }
                        } else {
                            // When there are no memberships, the single departmentId is used
                            // instead, but only for a department in state 1.
                            Department department = DepartmentDataCache.getInstance().getDepartment(mContact.getDepartmentId());
                            if (department != null && department.getState() == 1) {
                                mLists.add(new DepartmentViewEntry(department.getDeptId(),
                                        getString(R.string.profile_card_depart),
                                        ViewEntryType.VIEW_TYPE_DEPARTMENT, 0));//层级关系
                            }
                        }
                        break;
                    case EMAIL:
                        if (!TextUtils.isEmpty(mContact.getEmail())) {
                            mLists.add(new ViewEntry(getString(R.string.profile_card_email), mContact.getEmail(),
                                    ViewEntryType.VIEW_TYPE_EMAIL, 0));
                        }
                        break;
                    case MOBILE:
                        if (!TextUtils.isEmpty(mContact.getMobile())) {
                            mLists.add(new ViewEntry(fieldItem.getShowName(), mContact.getMobile(),
                                    ViewEntryType.VIEW_TYPE_PHONE, fieldItem.getSort()));
                        }
                        break;
                    case BIND_MOBILE:
                        // The short formatted number decides whether the row appears; the long
                        // form, from the same country code and number, is stored in the row too.
                        String bindMobile = CountryNameFormatter.format(mContact.getCountryCode(), mContact.getBindMobile(), false);
                        if (!TextUtils.isEmpty(bindMobile)) {
                            String bindLongMobile = CountryNameFormatter.format(mContact.getCountryCode(), mContact.getBindMobile(), true);
                            mLists.add(new ViewEntry(fieldItem.getShowName(), bindMobile,
                                    bindLongMobile, ViewEntryType.VIEW_TYPE_BIND_PHONE, fieldItem.getSort()));
                        }
                        break;
                    case POSITION:
                        if (!TextUtils.isEmpty(mContact.getPosition())) {
                            mLists.add(new ViewEntry(fieldItem.getShowName(), mContact.getPosition(),
                                    ViewEntryType.VIEW_TYPE_STRING, fieldItem.getSort()));
                        }
                        break;
                }
            }

            // The signature always comes last, after all card fields, with sort 1000. A split row
            // goes before it unless the list is empty or already ends with a split.
            if (!TextUtils.isEmpty(mContact.getSign())) {

                if (mLists.size() > 0
                        && mLists.get(mLists.size() - 1).getViewType() != ViewEntryType.VIEW_TYPE_SPLITE) {
                    mLists.add(new ViewEntry(null, null, ViewEntryType.VIEW_TYPE_SPLITE, 0));
                }
                mLists.add(new ViewEntry(getString(R.string.profile_card_sign), mContact.getSign(),
                        ViewEntryType.VIEW_TYPE_SIGN, 1000));
            }

            // Drops a trailing split row, for example when a fixed split was added but every field
            // after it was empty.
            if (mLists.size() > 0
                    && mLists.get(mLists.size() - 1).getViewType() == ViewEntryType.VIEW_TYPE_SPLITE) {//移除最后的空行
                mLists.remove(mLists.size() - 1);
            }
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * 单击邮箱
     */
    protected void onEmailClicked() {
        // Copies the email and shows a toast; does nothing when the contact or its email is
        // missing.
        if (mContact != null && !TextUtils.isEmpty(mContact.getEmail())) {
            ClipboardHelper.copyToClipboard(getActivity(), mContact.getEmail());
            ToastUtil.showToast(getContext(), getString(R.string.profile_card_copy_email));
        }
    }

    /**
     * 单击头像
     */
    protected void onIconClicked() {

        // For an activated contact, the icon value is first looked up as a key in the stored
        // default-icon JSON; a match supplies the image url, otherwise the icon value itself is
        // shown. An unactivated contact gets a fixed drawable uri.
        if (mContact != null && !TextUtils.isEmpty(mContact.getUserId())) {

            JSONObject icon = JSONObject.parseObject(AccountPrefs.getDefaultIconUrl());
            if (icon.containsKey(mContact.getIcon())) {
                ShowHeadImageActivity.start(getActivity(),icon.getString(mContact.getIcon()),false);
            }else {
                ShowHeadImageActivity.start(getActivity(),mContact.getIcon(),false);
            }
        } else if (mContact != null && TextUtils.isEmpty(mContact.getUserId())) {
            ShowHeadImageActivity.start(getActivity(),"drawable://2131165427",false);
        }
    }


    protected void onSendBtnClick() {
        // Opens the chat session for mAcount; the back-history flag is read from the intent and
        // defaults to false.
        SessionLauncher.start(getActivity(), mAcount, getActivity().getIntent()
                .getBooleanExtra(ProfileCardActivity.EXTRA_P2P_BACK_HISTORY, false));
    }


    protected String getEmail() {
        // Returns an empty string without a contact, so callers' isEmpty checks treat that as no
        // email.
        return mContact != null ? mContact.getEmail() : "";
    }

    public void updateData() {
        // A refresh is requested when the contact is unknown, when its optTag is 0, or when its
        // updateTag is older than an hour. The result arrives in onReceiveRemote under action
        // 2009.
        if (mContact == null) {
            requestUpdate();
        } else {
            if (mContact.getOptTag() == 0 || needUpdate(mContact.getUpdateTag())) {
                requestUpdate();
            }
        }
    }

    private void requestUpdate() {
        // Exactly one argument is non-null: mAcount goes first when it is a user id and second
        // otherwise.
        FNHttpClient.getUserInfo(isUserId ? mAcount : null, !isUserId ? mAcount : null);
    }

    private boolean needUpdate(long updateTag) {
        // The limit is 1000*60*60*1 = 3,600,000 ms. A tag from 61 minutes ago gives 3,660,000,
        // which exceeds it and refreshes. A tag in the future gives a negative difference, so no
        // refresh.
        return System.currentTimeMillis() - updateTag > 1000 * 60 * 60 * 1;//超过一小时
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.card_head_img:
                onIconClicked();
                break;
            case R.id.btn_send:
                if (mContact != null) {
                    // Matches the label set in fillData: an empty userId sends an invite, any
                    // other userId opens chat.
                    if (TextUtils.isEmpty(mContact.getUserId())) {
                        inviteForActive();
                    } else {
                        onSendBtnClick();
                    }
                }
                break;
            case R.id.tv_work_status:
                onEmailClicked();
                break;
            case R.id.btn_send_email:
                onSendEmailBtnClick();
                break;
            case R.id.btn_set_often:
                if (mContact == null) {
                    return;
                }
                // The star flips at once, before the request completes, and a progress dialog
                // opens. The request sends 2 to clear a frequent contact and 1 to set one. The
                // result under action 2075 dismisses the dialog and redraws the star from the
                // stored contact.
                btnSetOften.setImageResource(mContact.getIsFrequentUser() == 1 ? R.drawable.ic_star_normal : R.drawable.ic_star_pressed);
                ProgressDialogs.show(getContext(), "", true);
                FNHttpClient.setFrequentContact(mContact.getGuid(), mContact.getIsFrequentUser() == 1 ? 2 : 1);
                break;
            case R.id.right_btn:
                // Opens the more screen with the contact id of the first department membership;
                // does nothing without memberships.
                if (mContact != null && mContact.getDepInfos() != null && mContact.getDepInfos().size() > 0) {
                    CardMoreActivity.start(getContext(), mContact.getDepInfos().get(0).getContactId());
                }
                break;
        }
    }

    private void inviteForActive() {
        // mContact is non-null here because onClick checks it first; the result comes back under
        // action 2128.
        FNHttpClient.inviteActive(mContact.getGuid());
    }

    @Override
    public void onReceiveRemote(Remote remote) {
        // Actions are numeric codes, and each case casts remote.getObject() to the transaction
        // type it handles.
        switch (remote.action) {
            case 2009://获取人员信息
                GetUserInfoTrans getUserInfoTrans = (GetUserInfoTrans) remote.getObject();
                // The watermark is reapplied only for the result matching the transaction stored
                // during the first layout.
                if (getUserInfoTrans.same(mFetchContactHttpTrans)) {
                    WatermarkHelper.applyWatermark(mListViewBg, false, false);
                }
                // 继续刷新联系人数据
            case 2073:
            case 2120:
            case 2122:
            case 3018:
            case 7020:
                // 联系人数据变化，重新加载
                mContact = ContactsDataCache.getInstance().getContactFromDB(mAcount, isUserId);
                if (mContact == null) {
                    mContact = ContactsDataCache.getInstance().getContact(mAcount);
                }
                fillData();
                break;
            case 2075:
                SetFrequentUserTrans trans = (SetFrequentUserTrans) remote.getObject();
                HttpResHintUtils.showHint(getActivity(), trans);
                ProgressDialogs.dismiss();
                if (trans.isSuccess()) {
                    // The toast text depends on the state sent in the request, where 1 means set;
                    // the contact is reloaded only on success.
                    if (((SetFrequentUserReqInfo) trans.getReqData()).getState() == 1) {
                        ToastUtil.showToast(getContext(), "\u5df2\u8bbe\u4e3a\u5e38\u7528\u8054\u7cfb\u4eba");
                    } else {
                        ToastUtil.showToast(getContext(), "\u5df2\u53d6\u6d88\u5e38\u7528\u8054\u7cfb\u4eba");
                    }
                    mContact = ContactsDataCache.getInstance().getContactFromDB(mAcount, isUserId);
                    if (mContact == null) {
                        mContact = ContactsDataCache.getInstance().getContact(mAcount);
                    }
                }
                // Runs on failure too, so the optimistically flipped star is redrawn from the
                // unchanged contact.
                fillData();
                break;
            case 3037:
            case 3039:
                WatermarkHelper.applyWatermark(mListViewBg, false, false);
                break;
            case 2128:
                InviteActiveTrans inviteActiveTrans = (InviteActiveTrans) remote.getObject();
                String msg;
                if (inviteActiveTrans.isSuccess()) {
                    msg = getString(R.string.invite_active_success);
                } else {
                    // On failure, code 421 also refetches the contact by contact id, which later
                    // refreshes the card under action 2009. The server's message is shown in
                    // either failure case.
                    if (inviteActiveTrans.getResCode() == 421) {
                        FNHttpClient.getUserInfo(null, mContact.getContactId());
                    }
                    msg = inviteActiveTrans.getResMsg();
                }
                ToastUtil.showToast(getContext(), msg);
                break;
            case 2148:
                FetchWorkStatusTrans statusTrans = (FetchWorkStatusTrans) remote.getObject();
                // Only a successful result whose requested user id, as a string, equals mAcount is
                // applied, so results for other profiles are ignored.
                if (statusTrans.isSuccess()
                        && TextUtils.equals(
                        String.valueOf(((FetchWorkStatusReqInfo) statusTrans.getReqData()).getUserId()),
                        mAcount)) {
                    FetchWorkStatusResInfo statusResInfo = (FetchWorkStatusResInfo) statusTrans.getResData();
                    int statusId = statusResInfo.getStatus().getId();
                    if (!WorkStatusEnum.isNone(statusId)) {
                        mTvWorkStatus.setVisibility(View.VISIBLE);
                        String status;
                        // Custom statuses use the server text and other statuses use the enum
                        // text; the icon comes from the enum in both cases.
                        if (WorkStatusEnum.isCustom(statusId)) {
                            status = statusResInfo.getStatus().getText();
                        } else {
                            status = WorkStatusEnum.getById(statusId).getText();
                        }
                        WorkStatusEnum statusEnum = WorkStatusEnum.getById(statusId);
                        mTvWorkStatus.setText(status);
                        mTvWorkStatus.setCompoundDrawablesWithIntrinsicBounds(
                                statusEnum.getMenuResId(), 0, 0, 0);
                    }
                }
                break;
        }
    }

    protected void onSendEmailBtnClick() {
        // Without an email nothing happens. Otherwise two analytics events are tracked, then
        // compose opens if a mailbox is bound, or a bind prompt appears if not.
        if (!TextUtils.isEmpty(getEmail())) {
            trackEvent(AnalyticsEvents.EventName.IntoWriteMailIM_mobile, null);
            trackEvent(AnalyticsEvents.EventName.IntoEnterMailMobile,null);
            if (isBind()) {
                ArrayList<String> emails = new ArrayList<>();
                emails.add(getEmail());
                SendInlineEmailActivity.start(getContext(), emails);
            } else {
                showBindDialog();
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Reached after the bind screen started from showBindDialog returns OK; compose then opens
        // with the contact's email. super still runs for every result.
        if (requestCode == REQUEST_CODE_BIND_EMAIL && resultCode == Activity.RESULT_OK) {
            ArrayList<String> emails = new ArrayList<>();
            emails.add(getEmail());
            SendInlineEmailActivity.start(getContext(), emails);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void showBindDialog() {
        MessageDialogs.showOkCancelDialog(getActivity(), "",
                getString(R.string.inline_email_bo_bind_tip),
                getString(R.string.inline_email_goto_bind),
                getString(R.string.cancel), true,
                new MessageDialogs.ConfirmCallback() {
                    @Override
                    public void doOkAction() {
                        // Started from the fragment so the result is delivered to this fragment's
                        // onActivityResult.
                        InlineEmailBindActivity.startForResult(ProfileCardFragment.this, REQUEST_CODE_BIND_EMAIL);
                    }

                    @Override
                    public void doCancelAction() {

                    }
                }).show();
    }

    private boolean isBind() {
        // Reads the stored JSON array of bound addresses, an empty array by default, and checks
        // whether it contains the logged-in user's own email rather than the contact's.
        return JSON
                .parseArray(
                        FNPreferences.BIND_INLINE_MAIL.getString("[]"),
                        String.class)
                .contains(
                        ContactsDataCache.getInstance().getEmailByUserId(UserSession.getAccount()));
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Compares the header name's vertical window position with the action bar height. Once the
        // name scrolls up to the bar or under it, the bar shows the contact name; otherwise the
        // title is empty.
        if (mContact == null) {
            return;
        }
        int[] location = new int[2];
        mTvName.getLocationInWindow(location);
        if (location[1] <= actionBar.getHeight()) {
            actionBar.setTitle(mContact.getName());
        } else {
            actionBar.setTitle("");
        }
    }

    @Override
    public int getContainerId() {
        return R.id.fragment_container;
    }

    /**
     * Subclasses may override this; it supplies only the initial title, which onScroll replaces
     * while the list scrolls.
     */
    protected String getTitleString() {
        return "";
    }

    /**
     * Combined with isUserId in onActivityCreated to decide whether the work status is fetched.
     */
    public boolean needWrokStatus() {
        return true;
    }

}
