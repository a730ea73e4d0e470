/*
 * Shows a conference call in progress as a grid of members and keeps it in step with the server.
 * start passes the ids, theme and count through the intent. onCreate requests the conference info,
 * binds the float service and watches login status. Server replies and pushes arrive in
 * onReceiveRemote by action code and update nowInfo's member list in memory; refreshGrid then
 * rebuilds dataset (add cell, self, then the rest) for the adapter. Mute and member-state actions
 * only send requests and leave the grid to a later push, except that a call-again reply resets
 * that member's state; a 15-second timeout re-requests the info if no mute push arrives.
 */
package im.yixin.b.qiye.module.telemeeting;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.text.TextUtils;
import android.util.Pair;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.StatusCode;
import com.netease.nimlib.sdk.auth.AuthServiceObserver;
import com.netease.nimlib.sdk.msg.MessageBuilder;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;

import im.yixin.qiye.common.content.Remote;
import im.yixin.b.qiye.common.ui.activity.ActivityStack;
import im.yixin.qiye.common.ui.listener.BaseListAdapter;
import im.yixin.qiye.common.ui.listener.ItemViewHolder;
import im.yixin.qiye.common.ui.listener.ViewTypeProvider;
import im.yixin.b.qiye.common.ui.views.dialog.BaseAlertDialog;
import im.yixin.b.qiye.common.ui.views.dialog.ListAlertDialog;
import im.yixin.b.qiye.common.ui.views.dialog.MessageDialogs;
import im.yixin.b.qiye.common.util.NetworkUtils2;
import im.yixin.qiye.common.util.DateUtil;
import im.yixin.qiye.common.util.ToastUtil;
import im.yixin.b.qiye.model.core.UserSession;
import im.yixin.qiye.module.selector.SelectorConfigs;
import im.yixin.qiye.module.selector.SelectorResultCache;
import im.yixin.b.qiye.module.selector.activity.ContactSelectActivity;
import im.yixin.qiye.module.session.helper.MessageSender;
import im.yixin.b.qiye.module.telemeeting.adapter.TelMemberHolder;
import im.yixin.b.qiye.module.telemeeting.config.TelConfigManager;
import im.yixin.b.qiye.module.telemeeting.telbean.TelContact;
import im.yixin.b.qiye.network.http.FNHttpClient;
import im.yixin.b.qiye.network.http.code.HttpResHintUtils;
import im.yixin.b.qiye.network.http.req.tel.TelSetMemberReqInfo;
import im.yixin.b.qiye.network.http.res.tel.TelAddMemberResInfo;
import im.yixin.b.qiye.network.http.res.tel.TelGetNowInfoResInfo;
import im.yixin.b.qiye.network.http.trans.base.FNHttpsTrans;
import im.yixin.b.qiye.network.http.trans.tel.TelAddMemberTrans;
import im.yixin.b.qiye.network.http.trans.tel.TelAllMuteTrans;
import im.yixin.b.qiye.network.http.trans.tel.TelEndNowTrans;
import im.yixin.b.qiye.network.http.trans.tel.TelGetNowInfoTrans;
import im.yixin.b.qiye.network.http.trans.tel.TelSetMemberTrans;
import im.yixin.b.qiye.nim.fnpush.msg.NowTelAddMembersMsg;
import im.yixin.b.qiye.nim.fnpush.msg.NowTelAllMuteStateMsg;
import im.yixin.b.qiye.nim.fnpush.msg.NowTelStartOrEndMsg;
import im.yixin.b.qiye.nim.fnpush.msg.NowTelStateChangeMsg;
import im.yixin.b.qiye.nim.trans.NimTrans;
import im.yixin.qiye.R;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;

/**
 * 进行中的电话会议
 */

public class TelNowActivity extends TelBindServiceActivity implements View.OnClickListener, ViewTypeProvider {
    /**
     * Intent extra keys written by start and read back in initParam; ARG_COUNT ends up in
     * selectNumber.
     */
    public static final String ARG_NOWID = "arg_nowid";
    public static final String ARG_CALLID = "arg_callid";
    public static final String ARG_THEME = "arg_theme";
    public static final String ARG_COUNT = "arg_count";
    /**
     * Conference id from the intent. A value of 0 means the extra was missing, and init finishes
     * the screen at once in that case.
     */
    private long nowId;
    /**
     * Starts as the intent value and is overwritten with nowInfo's call id on each successful info
     * reply. afterStateChangePush drops pushes whose call id differs from it.
     */
    private long callId;
    /**
     * Backing list of the grid adapter. Once refreshGrid has run, index 0 is a placeholder add
     * cell, so a click at position 0 opens the contact picker and positions 1 and up map to
     * members.
     */
    private List<TelContact> dataset;

    private BaseListAdapter mAdapter;

    private TextView mTimeTv;
    private TextView mSilenceAllTv;

    /**
     * Shown in place of mSilenceAllTv while a mute-all request is pending.
     */
    private ProgressBar mRequestingMute;//静音状态网络请求进度

    private TextView mNumberTv;
    private TextView mThemeTv;

    /**
     * These two lines show the latest two entries of stateHintQueue, newest in tel_now_msg1.
     */
    private TextView tel_now_msg1;
    private TextView tel_now_msg2;

    /**
     * Obtained from TelConfigManager rather than created here. notifyMsgUiChange casts it to
     * LinkedList, so it must be one, and offerStateHint keeps it at two entries or fewer.
     */
    private Queue<String> stateHintQueue;

    private String theme;
    private int selectNumber;


    /**
     * Builds the launch intent; context.startActivity is called on whatever context is passed in.
     */
    public static void start(Context context, long nowId, long callId, String theme, int selectNumbers) {
        Intent intent = new Intent(context, TelNowActivity.class);
        intent.putExtra(ARG_NOWID, nowId);
        intent.putExtra(ARG_CALLID, callId);
        intent.putExtra(ARG_THEME, theme);
        intent.putExtra(ARG_COUNT, selectNumbers);
        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tel_now_activity);
        init();
    }

    /**
     * Must run before the nowId check in init, because that check reads the value set here; the
     * hint queue is fetched here too so notifyMsgUiChange in initView can use it.
     */
    private void initParam() {
        nowId = getIntent().getLongExtra(ARG_NOWID, 0);
        callId = getIntent().getLongExtra(ARG_CALLID, 0);
        theme = getIntent().getStringExtra(ARG_THEME);
        selectNumber = getIntent().getIntExtra(ARG_COUNT, 0);
        dataset = new ArrayList<>();
        stateHintQueue = TelConfigManager.getInstance().getStateHintQueue();
    }

    /**
     * The order matters. Views are created before requestNowInfo because its reply writes to them.
     * The observer is registered last, after the early return, so a missing id never leaves it
     * registered.
     */
    private void init() {
        initParam();
        if (nowId == 0) {
            finish();
            return;
        }
        initView();
        requestNowInfo(nowId);
        startAndBindFloatService();
        registerObservers(true);
    }


    /**
     * Re-requests the conference info only when the SDK will still auto-login and the status is
     * SYNCING or LOGINING. Any other status, or one where wontAutoLogin is true, is ignored, as is
     * any event while finishing.
     */
    Observer<StatusCode> userStatusObserver = new Observer<StatusCode>() {
        @Override
        public void onEvent(StatusCode code) {
            if (code.wontAutoLogin() || (code != StatusCode.SYNCING && code != StatusCode.LOGINING)
                    ) return;

            if (isFinishing()) return;
            requestNowInfo(nowId);
        }
    };

    // 注册监听
    private void registerObservers(boolean register) {
        // The same observer instance is passed with true from init and with false from onDestroy,
        // which is what allows the unregister to match.
        NIMClient.getService(AuthServiceObserver.class).observeOnlineStatus(userStatusObserver, register);
    }

    /**
     * Wires the grid, the buttons and the hint lines. It ends with notifyMsgUiChange so that hints
     * already in the shared queue show at once.
     */
    private void initView() {
        findViewById(R.id.tel_now_close).setOnClickListener(this);
        GridView mGridView = (GridView) findView(R.id.tel_member_gridview);
        mAdapter = new BaseListAdapter(this, dataset, this);
        mGridView.setAdapter(mAdapter);
        mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                onItemClickAgent(position);
            }
        });
        mTimeTv = (TextView) findViewById(R.id.tel_now_time);
        mThemeTv = (TextView) findViewById(R.id.tel_now_theme);
        tel_now_msg1 = (TextView) findViewById(R.id.tel_now_msg1);
        tel_now_msg2 = (TextView) findViewById(R.id.tel_now_msg2);
        if (theme != null) {
            mThemeTv.setText(theme);
        }
        mNumberTv = (TextView) findView(R.id.tel_menbers_count);
        findViewById(R.id.tel_now_end).setOnClickListener(this);
        // The tag on this view selects which request a mute-all click sends; doForbidAll sets it
        // to 1 or 0 after each state update.
        mSilenceAllTv = (TextView) findView(R.id.tel_now_silent_all);
        mRequestingMute = (ProgressBar) findView(R.id.tel_requesting_mute);
        mSilenceAllTv.setOnClickListener(this);
        mSilenceAllTv.setTag(1);//设置初始缺省状态，以响应“全部静音”的点击操作
        notifyMsgUiChange();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Sends notification 3024 on channel 3000 each time the screen becomes visible; onDestroy
        // sends 3023 or 3025 on the same channel.
        notifyUI(3000, 3024, null);
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * Fires the info request and returns at once; the reply is handled later by
     * afterGetTelInfoRes. With no network it only shows a message and sends nothing.
     */
    private void requestNowInfo(long id) {
        if (!NetworkUtils2.checkNetworkWithMessage(this, R.string.network_is_not_available)) {
            return;
        }
        FNHttpClient.telNowInfo(id, 0, 0);
    }

    /**
     * isRapidRepeat drops a click that follows the previous one too quickly, so a double tap sends
     * one request.
     */
    @Override
    public void onClick(View v) {
        if (DateUtil.isRapidRepeat()) {
            return;
        }
        switch (v.getId()) {
            case R.id.tel_now_close:
                close();
                break;
            case R.id.tel_now_end:
                stopNow();
                break;
            case R.id.tel_now_silent_all:
                onAllMuteClick();
                break;
            default:
                break;
        }
    }

    /**
     * [全部静音]
     */
    private void onAllMuteClick() {
        // Each guard returns before showMuteProgress, so the button is never left hidden without a
        // request in flight. nowInfo is required because both mute requests read its nowId.
        if (!NetworkUtils2.checkNetworkWithMessage(this, R.string.network_is_not_available)) {
            return;
        }
        if (nowInfo == null) {
            return;
        }
        if (mSilenceAllTv.getTag() == null) {
            return;
        }
        showMuteProgress();
        // Tag 1, set by doForbidAll when allMute is 1, sends telAllMute with 0; any other tag
        // sends it with 1. The progress is shown first so the 15-second timeout covers the
        // request.
        if (((int) mSilenceAllTv.getTag()) == 1) {
            setCloseMuteAll();
        } else {
            setOpenMuteAll();
        }
    }

    /**
     * [成员点击操作]
     */
    private void onItemClickAgent(int position) {
        // Position 0 is the add cell; any other position indexes dataset directly. The own tile is
        // found by comparing the account string with the uid written as a decimal string, so uid
        // 1001 matches "1001".
        if (!NetworkUtils2.checkNetworkWithMessage(this, R.string.network_is_not_available)) {
            return;
        }
        if (DateUtil.isRapidRepeat()) {
            return;
        }
        if (position == 0) {
            //添加
            onAddMemberClick();
        } else {
            final TelContact contact = dataset.get(position);
            //自己操作
            if (UserSession.getAccount().equals(contact.getUid() + "")) {
                showSheetForSelf(contact);
                return;
            }
            //其他人员点击操作
            switch (contact.getState()) {
                case 3:
                    showSheetForFail(contact);
                    break;
                case 2:
                    showSheetForOff(contact);
                    break;
                case 1:
                    showSheetForLinked(contact);
                    break;
                case 4:
                    showSheetForSilent(contact);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Position 0 calls the member again; position 1 removes them through tickMember.
     */
    private void showSheetForFail(final TelContact contact) {
        TelNowDialogHelp.showSheetNow(TelNowActivity.this, contact.getName(), new String[]{
                        "",
                        ""
                },
                new ListAlertDialog.ItemClickListener() {
                    @Override
                    public void onItemClick(View view, int position, Pair<String, String> hintAndId) {
                        if (position == 0) {
                            callAgain(contact);
                            return;
                        }
                        if (position == 1) {
                            tickMember(contact);
                        }
                    }
                });
    }


    /**
     * The own tile never offers removal. State 1 sends mute state 1, state 4 sends mute state 2,
     * and states 2 and 3 offer only a call-again.
     */
    private void showSheetForSelf(final TelContact contact) {
        switch (contact.getState()) {
            case 1:
                TelNowDialogHelp.showSheetNow(TelNowActivity.this, "我（主持人）", new String[]{
                                ""
                        },
                        new ListAlertDialog.ItemClickListener() {
                            @Override
                            public void onItemClick(View view, int position, Pair<String, String> hintAndId) {
                                if (position == 0) {
                                    setSilentMember(contact, 1);
                                }
                            }
                        });
                break;
            case 4:
                TelNowDialogHelp.showSheetNow(TelNowActivity.this, "我（主持人）", new String[]{
                                ""
                        }, new ListAlertDialog.ItemClickListener() {
                            @Override
                            public void onItemClick(View view, int position, Pair<String, String> hintAndId) {
                                // The state is checked again at click time because a push may have
                                // changed it while the sheet was open.
                                if (position == 0 && contact.getState() == 4) {
                                    setSilentMember(contact, 2);
                                }
                            }
                        });
                break;
            case 3:
            case 2:
                TelNowDialogHelp.showSheetNow(TelNowActivity.this, "我（主持人）", new String[]{
                        ""
                }, new ListAlertDialog.ItemClickListener() {
                    @Override
                    public void onItemClick(View view, int position, Pair<String, String> hintAndId) {
                        if (position == 0) {
                            callAgain(contact);
                        }
                    }
                });
                break;
            default:
                break;
        }
    }

    /**
     * Position 0 sends the conference details as a chat message; position 1 asks the server to
     * send an SMS.
     */
    private void showShareSheet(final TelContact contact) {
        TelNowDialogHelp.showSheetNow(TelNowActivity.this, "",
                new String[]{"",
                        "发送短信(免费)"}, new ListAlertDialog.ItemClickListener() {
                    @Override
                    public void onItemClick(View view, int position, Pair<String, String> hintAndId) {
                        if (position == 0) {
                            share2Contact(contact);
                            return;
                        }
                        if (position == 1) {
                            sendMsg(contact);
                        }
                    }
                });
    }

    /**
     * uid 0 marks a member with no account uid, whose second option sends the SMS request
     * directly. Any other uid opens the share sheet instead, which can also send a chat message.
     */
    private void showSheetForOff(final TelContact contact) {
        if (contact.getUid() == 0) {
            //用户
            TelNowDialogHelp.showSheetNow(TelNowActivity.this, contact.getName(), new String[]{
                            "",
                            "",
                            ""
                    },
                    new ListAlertDialog.ItemClickListener() {
                        @Override
                        public void onItemClick(View view, int position, Pair<String, String> hintAndId) {
                            if (position == 0) {
                                callAgain(contact);
                                return;
                            }
                            if (position == 1) {
                                sendMsg(contact);
                                return;
                            }
                            if (position == 2) {
                                tickMember(contact);
                            }

                        }
                    });
        } else {
            //云信
            TelNowDialogHelp.showSheetNow(TelNowActivity.this, contact.getName(), new String[]{
                            "",
                            "",
                            ""
                    },
                    new ListAlertDialog.ItemClickListener() {
                        @Override
                        public void onItemClick(View view, int position, Pair<String, String> hintAndId) {
                            if (position == 0) {
                                callAgain(contact);
                                return;
                            }
                            if (position == 1) {
                                showShareSheet(contact);
                                return;
                            }
                            if (position == 2) {
                                tickMember(contact);
                            }

                        }
                    });

        }
    }

    /**
     * Position 0 sends mute state 2 only if the member is still in state 4 at click time; position
     * 1 removes the member.
     */
    private void showSheetForSilent(final TelContact contact) {
        TelNowDialogHelp.showSheetNow(TelNowActivity.this, contact.getName(), new String[]{
                        "",
                        ""
                },
                new ListAlertDialog.ItemClickListener() {
                    @Override
                    public void onItemClick(View view, int position, Pair<String, String> hintAndId) {
                        if (position == 0) {
                            if (contact.getState() == 4) {
                                setSilentMember(contact, 2);
                            }

                        } else if (position == 1) {
                            tickMember(contact);
                        }
                    }
                });

    }

    /**
     * Position 0 sends mute state 1 for a member in state 1. A member who has already moved to
     * state 4 gets a toast instead of a request.
     */
    private void showSheetForLinked(final TelContact contact) {
        TelNowDialogHelp.showSheetNow(TelNowActivity.this, contact.getName(), new String[]{
                        "",
                        ""
                },
                new ListAlertDialog.ItemClickListener() {
                    @Override
                    public void onItemClick(View view, int position, Pair<String, String> hintAndId) {
                        if (position == 0) {
                            if (contact.getState() == 1) {
                                setSilentMember(contact, 1);
                            } else if (contact.getState() == 4) {
                                ToastUtil.showToast(TelNowActivity.this, "已经是静音状态");
                            }
                        } else if (position == 1) {
                            tickMember(contact);
                        }
                    }
                });
    }


    /**
     * telNowChangeState's four trailing ints are used one at a time in this class: the first by
     * callAgain, the second (a mute state) by setSilentMember, the third by tickMember and the
     * fourth here.
     */
    private void sendMsg(TelContact contact) {
        FNHttpClient.telNowChangeState(nowInfo.getNowId(), contact.getMemberId(), 0, 0, 0, 1);
        ToastUtil.showToast(TelNowActivity.this, "");
    }

    /**
     * Fills the share string resource with the theme, conference id and host password from
     * nowInfo, and sends it as a P2P text message to the member's uid as a string.
     */
    private void share2Contact(TelContact contact) {
        String shareHint = TelNowActivity.this.getResources().getString(R.string.tel_now_share_hint, nowInfo.getTheme(), nowInfo.getConfid(), nowInfo.getEmceepwd());
        MessageSender.sendMessage(MessageBuilder.createTextMessage(contact.getUid() + "", SessionTypeEnum.P2P, shareHint));
        ToastUtil.showToast(TelNowActivity.this, "");
    }


    /**
     * Holds the latest call-again request so afterSetMemberStateRes reacts only to its reply. A
     * second callAgain replaces it, and replies for the earlier one are then ignored.
     */
    private FNHttpsTrans callAgainTrans;

    private void callAgain(TelContact contact) {
        callAgainTrans = FNHttpClient.telNowChangeState(nowInfo.getNowId(), contact.getMemberId(), 1, 0, 0, 0);
    }

    /**
     * The server's answer is handled in afterAddMemberRes, which replaces the whole member list.
     */
    private void doAddMember(long nowId, List<TelContact> newMembers) {
        FNHttpClient.telNowAddMember(nowId, newMembers);
    }


    /**
     * Set once a mute-all request has been sent and never cleared. afterSetAllMute ignores replies
     * while it is still null.
     */
    private FNHttpsTrans muteAllTrans;

    private void setOpenMuteAll() {
        if (nowInfo != null) {
            //此处不修改UI，等待云信推送
            muteAllTrans = FNHttpClient.telAllMute(nowInfo.getNowId(), 1);
        }

    }

    private void setCloseMuteAll() {
        if (nowInfo != null) {
            //此处不修改UI，等待云信推送
            muteAllTrans = FNHttpClient.telAllMute(nowInfo.getNowId(), 0);
        }
    }


    /**
     * The state values come from the sheets: 1 from a member in state 1 and 2 from a member in
     * state 4.
     */
    private void setSilentMember(TelContact member, int state) {
        //此处不修改UI，等待云信推送
        FNHttpClient.telNowChangeState(nowInfo.getNowId(), member.getMemberId(), 0, state, 0, 0);
    }

    /**
     * The member stays in the list until a state -1 push makes changeMemberState remove them.
     */
    private void tickMember(TelContact member) {
        //此处不修改UI，等待云信推送
        FNHttpClient.telNowChangeState(nowInfo.getNowId(), member.getMemberId(), 0, 0, 1, 0);
    }


    /**
     * Confirming only sends the end request. The screen closes later, in afterStopNowRes on
     * success or in afterTelEndPush.
     */
    private void stopNow() {
        if (!NetworkUtils2.checkNetworkWithMessage(this, R.string.network_is_not_available)) {
            return;
        }
        if (nowInfo == null) {
            return;
        }
        final BaseAlertDialog dialog = new BaseAlertDialog(this, (byte) 0);
        dialog.setTitle(null);
        dialog.setMessage("是否结束会议？");
        dialog.setNegativeButton("",
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
        dialog.setDefaultPositiveButton(
                "",
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        FNHttpClient.telNowEnd(nowInfo.getNowId());
                        dialog.dismiss();
                    }
                }
        );
        dialog.show();
    }

    /**
     * Leaves the float view showing the conference before finishing, but only when the service is
     * bound and the info has loaded.
     */
    private void close() {
        if (mFloatViewService != null && nowInfo != null) {
            mFloatViewService.showFloat(nowInfo.getNowId());
        }
        finish();
    }

    /**
     * Same float handling as close, so leaving by the back key also keeps the conference shown.
     */
    @Override
    public void onBackPressed() {
        if (mFloatViewService != null && nowInfo != null) {
            mFloatViewService.showFloat(nowInfo.getNowId());
        }
        super.onBackPressed();
    }

    /**
     * Hides the float while this screen is in front and gives the service the conference id. It is
     * skipped when the id is not positive.
     */
    @Override
    protected void afterServiceConnection() {
        if (mFloatViewService != null && this.nowId > 0) {
            mFloatViewService.setNowId(this.nowId);
            mFloatViewService.hideFloat();
        }
    }

    @Override
    public void onReceiveRemote(Remote r) {
        if (isFinishing()) {
            return;
        }
        switch (r.action) {
            case 2094:
                afterGetTelInfoRes(r);
                break;
            case 2095:
                afterAddMemberRes(r);
                break;
            case 2096:
                afterSetMemberStateRes(r);
                break;
            case 2097:
                afterStopNowRes(r);
                break;
            case 3023:
                TelConfigManager.getInstance().setTelEnd();
                break;
            case 7027:
                afterAddMemberPush(r);
                break;
            case 7024:
                afterStateChangePush(r);
                break;
            case 7025:
                afterTelEndPush(r);
                break;
            case 2116:
                afterSetAllMute(r);
                break;
            case 7028:
                afterAllMutePush(r);
                break;
            default:
                break;
        }
    }

    /**
     * Only failures are handled here; on success the button waits for the 7028 push. A failure
     * closes the progress, restores the button from nowInfo, and shows the server message or, if
     * that is empty, a generic hint.
     */
    private void afterSetAllMute(Remote r) {
        if (muteAllTrans != null) {
            TelAllMuteTrans trans = (TelAllMuteTrans) r.getObject();
            if (!trans.isSuccess()) {
                closeMuteProgress();
                if (!TextUtils.isEmpty(trans.getResMsg())) {
                    ToastUtil.showToast(TelNowActivity.this, trans.getResMsg());
                } else {
                    HttpResHintUtils.showHint(this, trans);
                }
            }
        }
    }

    /**
     * Pushes for another conference, or with no data, are dropped before anything changes. A match
     * cancels the timeout and then copies each pushed member state onto the nowInfo member with
     * the same memberId.
     */
    private void afterAllMutePush(Remote r) {
        if (nowInfo == null) {
            return;
        }
        NimTrans nimTrans = (NimTrans) r.getObject();
        NowTelAllMuteStateMsg msg = (NowTelAllMuteStateMsg) nimTrans.getResData();
        NowTelAllMuteStateMsg.Data data = msg.getData();
        if (data == null || nowInfo.getNowId() != data.getNowId()) {
            return;
        }
        mSilenceAllTv.removeCallbacks(muteTimeoutTask);
        //刷新状态，此处是更改内存集合
        for (TelContact contact : data.getMembers()) {
            for (TelContact member : nowInfo.getMemberList()) {
                if (contact.getMemberId() == member.getMemberId()) {
                    member.setState(contact.getState());
                }
            }
        }
        // An actionResult of 0 updates the button quietly and toasts according to the action. Any
        // other value updates the button and shows doForbidAll's hint instead.
        if (data.getActionResult() == 0) {
            //成功
            showMuteText(data.getAllMute(), false);
            if (data.getAction() == 1) {
                ToastUtil.showToast(this, "");
            } else {
                ToastUtil.showToast(this, "");
            }

        } else {
            //失败
            showMuteText(data.getAllMute(), true);
        }

        //更新成员在线数
        refreshNowMsgUi(nowInfo.getMemberList());
        //刷新grid数据集
        refreshGrid(nowInfo.getMemberList());

    }

    /**
     * Any earlier timeout is removed before posting, so only one is pending. If neither a push nor
     * a failure reply arrives within 15000 ms, muteTimeoutTask runs.
     */
    private void showMuteProgress() {
        mSilenceAllTv.setVisibility(View.INVISIBLE);
        mSilenceAllTv.setEnabled(false);
        mRequestingMute.setVisibility(View.VISIBLE);
        mSilenceAllTv.removeCallbacks(muteTimeoutTask);
        mSilenceAllTv.postDelayed(muteTimeoutTask, 15000);
    }

    /**
     * Reads nowInfo.getAllMute, so it relies on nowInfo being loaded. onAllMuteClick checks this
     * before any request that could lead here.
     */
    private void closeMuteProgress() {
        mSilenceAllTv.setVisibility(View.VISIBLE);
        mSilenceAllTv.setEnabled(true);
        mRequestingMute.setVisibility(View.GONE);
        mSilenceAllTv.removeCallbacks(muteTimeoutTask);
        //根据当前状态显示按钮名字，但是不提示
        if (nowInfo.getAllMute() == 1) {
            doForbidAll(true, false);
        } else {
            doForbidAll(false, false);
        }
    }

    /**
     * Does not restore the button itself. It re-requests the info, and the reply's showMuteText
     * call makes the button visible and enabled again.
     */
    Runnable muteTimeoutTask = new Runnable() {
        @Override
        public void run() {
            if (isFinishing()) {
                return;
            }
            requestMuteState();
        }
    };

    private void requestMuteState() {
        requestNowInfo(nowId);
    }

    /**
     * Writes allMute into nowInfo first, so a later closeMuteProgress restores the button from the
     * same value.
     */
    private void showMuteText(int allMute, boolean isShowHint) {
        nowInfo.setAllMute(allMute);
        mSilenceAllTv.setVisibility(View.VISIBLE);
        mSilenceAllTv.setEnabled(true);
        mRequestingMute.setVisibility(View.GONE);
        if (allMute == 1) {
            doForbidAll(true, isShowHint);
        } else {
            doForbidAll(false, isShowHint);
        }
    }

    /**
     * hasDone makes onDestroy send 3023 instead of 3025.
     */
    private void afterStopNowRes(Remote r) {
        TelEndNowTrans trans = (TelEndNowTrans) r.getObject();
        if (trans.isSuccess()) {
            hasDone = true;
            finish();
        } else {
            HttpResHintUtils.showHint(this, trans);
        }
    }


    /**
     * The member list is replaced only when both nowId and callId match the shown conference;
     * replies for another conference are ignored. A failure goes to addMemberError along with the
     * charge URL.
     */
    private void afterAddMemberRes(Remote r) {
        TelAddMemberTrans trans = (TelAddMemberTrans) r.getObject();
        if (trans.isSuccess()) {
            TelAddMemberResInfo resInfo = (TelAddMemberResInfo) trans.getResData();
            if (resInfo.getNowId() == nowInfo.getNowId() && resInfo.getCallId() == nowInfo.getCallId()) {
                nowInfo.setMemberList(resInfo.getMemberList());
                refreshGrid(nowInfo.getMemberList());
                mThemeTv.setText(nowInfo.getTheme());
                refreshNowMsgUi(nowInfo.getMemberList());
            }
            return;
        } else {
            TelNowDialogHelp.addMemberError(TelNowActivity.this, trans, TelConfigManager.getInstance().getChargeUrl());
        }
    }

    /**
     * Only replies for the request in callAgainTrans are handled. The member is found by the
     * memberId in that request and set to state 0. Because dataset holds the same objects as the
     * nowInfo list, notifyDataSetChanged is enough to show the change.
     */
    private void afterSetMemberStateRes(Remote r) {
        TelSetMemberTrans trans = (TelSetMemberTrans) r.getObject();
        if (!trans.same(callAgainTrans)) {
            return;
        }
        long memberId = ((TelSetMemberReqInfo) callAgainTrans.getReqData()).getMemberId();
        for (TelContact member : nowInfo.getMemberList()) {
            if (member.getMemberId() == memberId) {
                member.setState(0);
                break;
            }
        }
        mAdapter.notifyDataSetChanged();

    }


    /**
     * true sets tag 1 and the title tel_cancel_silence, with toast tel_do_silence. false sets tag
     * 0 and the title tel_do_silence, with toast tel_cancel_silence_hint. The toast appears only
     * when isShowHint is set.
     */
    private void doForbidAll(boolean isForbid, boolean isShowHint) {
        int toast = R.string.tel_do_silence;
        int title = R.string.tel_do_silence;
        if (isForbid) {
            mSilenceAllTv.setTag(1);
            toast = R.string.tel_do_silence;
            title = R.string.tel_cancel_silence;
        } else {
            toast = R.string.tel_cancel_silence_hint;
            mSilenceAllTv.setTag(0);
        }
        if (isShowHint) {
            ToastUtil.showToast(TelNowActivity.this, toast);
        }
        mSilenceAllTv.setText(title);
    }


    /**
     * Drops null entries and members already in dataset from the pushed list. Members arriving in
     * state 1 or 4 get a hint line, and this happens before the nowId check.
     */
    private void afterAddMemberPush(Remote r) {
        if (nowInfo == null) {
            return;
        }

        NimTrans nimTrans = (NimTrans) r.getObject();
        NowTelAddMembersMsg resData = (NowTelAddMembersMsg) nimTrans.getResData();
        NowTelAddMembersMsg.Data data = resData.getData();

        if ("".equalsIgnoreCase(data.getFromClient())) {
            return;
        }
        if (data.getAddMembers() == null || data.getAddMembers().size() == 0) {
            return;
        }

        for (Iterator<TelContact> iterator = data.getAddMembers().iterator(); iterator.hasNext(); ) {
            TelContact contact = iterator.next();

            if (contact == null) {
                iterator.remove();
                continue;
            }
            if (getMemberById(contact.getMemberId()) != null) {
                iterator.remove();
                continue;
            }
            if (contact.getState() == 1 || contact.getState() == 4) {
                offerStateHint(contact.getName() + "");
            }
        }

        if (nowId != data.getNowId()) {
            return;
        }
        // New members go to the front of the list. For example, [A, B] plus pushed [C] gives [C,
        // A, B], and refreshGrid then moves self ahead of the others.
        if (nowInfo.getMemberList().size() > 0) {
            nowInfo.getMemberList().addAll(0, data.getAddMembers());
        } else {
            nowInfo.getMemberList().addAll(data.getAddMembers());
        }
        refreshGrid(nowInfo.getMemberList());
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Filtered by callId rather than nowId; callId follows the latest info reply.
     */
    private void afterStateChangePush(Remote r) {
        if (nowInfo == null) {
            return;
        }
        NimTrans nimTrans = (NimTrans) r.getObject();
        NowTelStateChangeMsg resData = (NowTelStateChangeMsg) nimTrans.getResData();

        NowTelStateChangeMsg.NowTelState data = resData.getData();
        if (callId != data.getCallId()) {
            return;
        }

        changeMemberState(data);

    }

    /**
     * A state push for the host, while duration is still 0, starts the timer from nowInfo's
     * elapsed time. State -1 removes the member and rebuilds the grid. States 1, 2 and 4 update
     * the member and build a hint line. State 3 updates the member with no hint. The online count
     * is refreshed whatever the state.
     */
    private void changeMemberState(NowTelStateChangeMsg.NowTelState data) {
        long memberId = data.getMemberId();
        String hint = null;
        String memberName = null;
        int state = data.getState();
        boolean isHost = isHost(memberId);
        if (isHost && duration == 0) {
            resetTime();
        }
        switch (state) {
            case -1:
                TelContact removeMember = removeMemberById(memberId);
                if (removeMember != null) {
                    refreshGrid(nowInfo.getMemberList());
                    hint = removeMember.getName() + "";
                }
                break;
            case 1:
                TelContact contact = null;
                contact = getMemberById(memberId);
                if (contact == null) {
                    break;
                }
                if (isHost) {
                    memberName = "我（主持人）";
                } else {
                    memberName = contact.getName();
                }
                if (data.getOldState() == 4) {
                    hint = memberName + "";
                } else {
                    hint = memberName + "";
                }
                contact.setState(data.getState());
                mAdapter.notifyDataSetChanged();
                break;
            case 2:
                contact = getMemberById(memberId);
                if (contact == null) {
                    break;
                }
                if (isHost) {
                    memberName = "我（主持人）";
                } else {
                    memberName = contact.getName();
                }
                contact.setState(data.getState());
                mAdapter.notifyDataSetChanged();
                hint = memberName + "";
                break;
            case 4:
                contact = getMemberById(memberId);
                if (contact == null) {
                    break;
                }
                if (isHost) {
                    memberName = "我（主持人）";
                } else {
                    memberName = contact.getName();
                }

                contact.setState(data.getState());
                mAdapter.notifyDataSetChanged();
                if (data.getOldState() == 1) {
                    hint = memberName + "";
                } else {
                    hint = memberName + "";
                }
                break;
            case 3:
                contact = getMemberById(memberId);
                if (contact == null) {
                    break;
                }
                contact.setState(data.getState());
                mAdapter.notifyDataSetChanged();
                break;
            default:
                break;
        }
        // A null hint, for example from an unknown member or state 3, is skipped inside
        // offerStateHint.
        offerStateHint(hint);
        refreshNowMsgUi(nowInfo.getMemberList());
    }

    /**
     * Compares against self as set by refreshGrid, so it is false until the first grid build.
     */
    private boolean isHost(long memberId) {
        return (self != null && self.getMemberId() == memberId);
    }

    private TelContact self;

    /**
     * Removes only the first match from nowInfo's list; dataset still holds the member until the
     * grid is rebuilt.
     */
    private TelContact removeMemberById(long id) {
        for (Iterator<TelContact> iterator = nowInfo.getMemberList().iterator(); iterator.hasNext(); ) {
            TelContact contact = iterator.next();
            if (contact.getMemberId() == id) {
                iterator.remove();
                return contact;
            }
        }
        return null;
    }

    /**
     * Searches dataset, which includes the add cell, not nowInfo's list. Members pushed before the
     * first grid build are therefore not found.
     */
    private TelContact getMemberById(long id) {
        if (dataset != null) {
            for (TelContact member : dataset) {
                if (member.getMemberId() == id) {
                    return member;
                }
            }
        }
        return null;
    }


    /**
     * Null until the first successful info reply; most handlers return early while it is null.
     */
    private TelGetNowInfoResInfo nowInfo;

    /**
     * State 3 means the conference has ended: the handler toasts, sends 3023 and finishes.
     * Otherwise it adopts the call id and refreshes the grid, theme, count, timer (when state is
     * 2) and mute button. A failed reply closes the screen only if nothing has loaded yet; later
     * failures keep the old info.
     */
    private void afterGetTelInfoRes(Remote r) {
        TelGetNowInfoTrans trans = (TelGetNowInfoTrans) r.getObject();
        if (trans.isSuccess()) {
            nowInfo = (TelGetNowInfoResInfo) trans.getResData();
            if (nowInfo.getState() == 3) {//电话会议已经结束
                ToastUtil.showToast(this, R.string.tel_con_end);
                this.notifyUI(3000, 3023, null);
                finish();
            } else {//电话会议可正常进行
                callId = nowInfo.getCallId();
                refreshGrid(nowInfo.getMemberList());
                mThemeTv.setText(nowInfo.getTheme());
                refreshNowMsgUi(nowInfo.getMemberList());
                if (nowInfo.getState() == 2) {
                    resetTime();
                }
                if (nowInfo.getAllMute() == 1) {
                    showMuteText(1, false);
                } else {
                    showMuteText(0, false);
                }
            }
        } else {
            if (nowInfo == null) {
                finish();
            }
        }
    }

    /**
     * Shows the count as online/total, built by getOnlineCountHint.
     */
    private void refreshNowMsgUi(List<TelContact> memberList) {
        String onlineCount = getOnlineCountHint(memberList);
        mNumberTv.setText(onlineCount);
    }

    /**
     * Rebuilds dataset as the add cell, then the first member whose uid matches the account, then
     * every other member in list order. For example, [B, self, C] becomes [add, self, B, C]. The
     * members are the same objects as in nowInfo's list.
     */
    private void refreshGrid(List<TelContact> memberList) {
        if (dataset.size() > 0) {
            dataset.clear();
        }
        TelContact addCell = new TelContact();
        addCell.setName("");
        dataset.add(addCell);
        for (TelContact member : memberList) {
            if (UserSession.getAccount().equals(member.getUid() + "")) {
                self = member;
                dataset.add(member);
                break;
            }
        }

        for (TelContact member : memberList) {
            if (!UserSession.getAccount().equals(member.getUid() + "")) {
                dataset.add(member);
            }
        }
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Elapsed seconds. It stays 0 until resetTime has run, which changeMemberState uses as its
     * test for starting the timer.
     */
    private int duration;// 通话时长
    private Runnable mTimeRunnable;

    /**
     * Seconds are taken from nowInfo's milliseconds by integer division, so 65999 ms gives 65. The
     * old runnable is removed first so only one ticks. Each tick shows the duration, adds one and
     * reposts after 1000 ms until the screen is finishing.
     */
    private void resetTime() {
        duration = nowInfo.getMs() / 1000;
        if (mTimeRunnable != null) {
            getHandler().removeCallbacks(mTimeRunnable);
        }
        mTimeRunnable = new Runnable() {
            @Override
            public void run() {
                if (!isFinishing()) {
                    String time = DateUtil.formatDuration(duration);
                    mTimeTv.setText(time);
                    duration++;
                    getHandler().postDelayed(this, 1000);
                } else {
                    getHandler().removeCallbacks(this);
                }
            }
        };
        getHandler().post(mTimeRunnable);
    }

    /**
     * Set only when the end request succeeds, so onDestroy can tell whether this screen ended the
     * conference.
     */
    private boolean hasDone;

    /**
     * With no info loaded yet, any end push closes the screen. Otherwise both nowId and callId
     * must match.
     */
    private void afterTelEndPush(Remote r) {
        if (nowInfo == null) {
            finish();
            return;
        }
        NimTrans nimTrans = (NimTrans) r.getObject();
        NowTelStartOrEndMsg resData = (NowTelStartOrEndMsg) nimTrans.getResData();
        if (resData.getData().getNowId() != nowInfo.getNowId() || resData.getData().getCallId() != nowInfo.getCallId()) {
            return;
        }
        finish();
    }

    /**
     * For example, five members with three in state 1 or 4 gives "3/5". A null or empty list gives
     * the empty string.
     */
    private String getOnlineCountHint(List<TelContact> memberList) {
        if (memberList != null && memberList.size() > 0) {
            return "" + getCountOnline(memberList) + "/" + memberList.size();
        }
        return "";
    }

    private int getCountOnline(List<TelContact> dataList) {
        if (dataList == null) {
            return 0;
        }
        int count = 0;
        for (TelContact member : dataList) {
            if (member.getState() == 1 || member.getState() == 4) {
                count++;
            }
        }
        return count;
    }

    /**
     * Prefixes the hint with the current time and keeps two entries at most: with [a, b] queued,
     * adding c drops a and leaves [b, c]. Empty or null hints are ignored.
     */
    private void offerStateHint(String hint) {
        if (TextUtils.isEmpty(hint)) {
            return;
        }
        String base = DateUtil.formatTime(System.currentTimeMillis(), "");
        hint = base + hint;
        if (stateHintQueue.size() >= 2) {
            stateHintQueue.poll();
            stateHintQueue.offer(hint);
        } else {
            stateHintQueue.offer(hint);
        }
        notifyMsgUiChange();
    }

    /**
     * With two entries, the newer (index 1) goes to tel_now_msg1 and the older to tel_now_msg2.
     * With one entry only tel_now_msg1 is set and tel_now_msg2 keeps its previous state.
     */
    private void notifyMsgUiChange() {
        LinkedList<String> queueData = (LinkedList<String>) stateHintQueue;
        if (queueData.size() == 0) {
            tel_now_msg1.setVisibility(View.INVISIBLE);
            tel_now_msg2.setVisibility(View.INVISIBLE);
        } else if (queueData.size() == 1) {
            tel_now_msg1.setVisibility(View.VISIBLE);
            tel_now_msg1.setText(queueData.get(0));
        } else {
            tel_now_msg1.setVisibility(View.VISIBLE);
            tel_now_msg2.setVisibility(View.VISIBLE);
            tel_now_msg1.setText(queueData.get(1));
            tel_now_msg2.setText(queueData.get(0));
        }
    }

    private void onAddMemberClick() {

        if (nowInfo == null) {
            return;
        }

        // 201 dataset entries means the add cell plus 200 members, after which the picker is not
        // opened.
        if (dataset.size() >= 201) {
            return;
        }
        if (NetworkUtils2.checkNetworkWithMessage(this, R.string.network_is_not_available)) {
            selectContact();
        }
    }

    /**
     * Unregisters the status observer. Sends 3023 if this screen ended the conference; otherwise
     * sends 3025, but only while ActivityStack still holds activities.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        registerObservers(false);
        if (hasDone) {
            notifyUI(3000, 3023, null);
        } else {
            if (ActivityStack.instance.getActivities().size() > 0) {
                notifyUI(3000, 3025, null);
            }
        }
    }

    public static final int SELECT_CONTACT_REQ = 1000;

    /**
     * The picker limit is the remaining room: 201 minus dataset size, so 11 entries (add cell and
     * 10 members) allows 190 more. That limit goes into both the hint string and the selector
     * config.
     */
    private void selectContact() {
        int count = 201 - dataset.size();
        String title = "";
        String hint = getString(R.string.person_limit_in_telmeeting, count);

        ContactSelectActivity.startForResult(this, SelectorConfigs.phoneMeetingConfig(TelNowActivity.this, title, hint, 1, count), SELECT_CONTACT_REQ);
    }

    /**
     * The chosen members are read from SelectorResultCache under "TelContacts", not from the
     * returned intent. Nothing is sent if the info has not loaded or the list is null.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == SELECT_CONTACT_REQ && resultCode == RESULT_OK) {
            if (nowInfo == null) {
                return;
            }
            Intent resultIntent = SelectorResultCache.getIntent();
            ArrayList<TelContact> newMembers = (ArrayList<TelContact>) resultIntent.getSerializableExtra("TelContacts");
            if (newMembers != null) {
                doAddMember(nowInfo.getNowId(), newMembers);
            }
        }
    }

    /**
     * For request code 8, a grant opens the picker. A denial shows the settings dialog only when
     * shouldShowRequestPermissionRationale returns false for the first permission.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (requestCode == 8) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                selectContact();
            } else {
                if (permissions.length > 0 && !ActivityCompat.shouldShowRequestPermissionRationale(TelNowActivity.this, permissions[0])) {
                    MessageDialogs.showDialogFromResIds(this, R.string.permission_dialog_title, R.string.open_call_permission, R.string.login_kickout_ok, true, null);

                }
            }
        }
    }

    /**
     * One holder type serves every cell, including the add cell at position 0, which matches
     * getViewTypeCount returning 1.
     */
    @Override
    public Class<? extends ItemViewHolder> viewHolderAtPosition(int position) {
        return TelMemberHolder.class;
    }

    @Override
    public int getViewTypeCount() {
        return 1;
    }

    /**
     * Every cell is clickable; onItemClickAgent decides what each click does.
     */
    @Override
    public boolean enabled(int position) {
        return true;
    }
}
