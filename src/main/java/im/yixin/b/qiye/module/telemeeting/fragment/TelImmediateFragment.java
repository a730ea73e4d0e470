/*
 * Lists immediate phone-meeting records and lets the user start a new meeting or repeat a listed
 * one, on top of the paging list base class. Loading follows the base class: requestList sends the
 * request with the cursor from getLastTime, and onReceiveRemote passes action 2091 to
 * handleRemote. A new meeting opens the contact selector, whose result is read back in
 * onActivityResult. A repeat sends a recreate request, and its reply arrives as action 2093. Both
 * paths first check the bound mobile, country code "86", call state and, through TelConfigManager,
 * whether a meeting is already running (nowId not 0).
 */
package im.yixin.b.qiye.module.telemeeting.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.BaseAdapter;

import im.yixin.qiye.common.content.Remote;
import im.yixin.b.qiye.common.ui.views.dialog.MessageDialogs;
import im.yixin.b.qiye.common.ui.views.dialog.ProgressDialogs;
import im.yixin.b.qiye.common.util.NetworkUtils2;
import im.yixin.qiye.common.util.ToastUtil;
import im.yixin.b.qiye.model.core.UserSession;
import im.yixin.b.qiye.module.audiovideo.CallStateGuard;
import im.yixin.b.qiye.module.contact.ContactsDataCache;
import im.yixin.qiye.module.selector.SelectorConfigs;
import im.yixin.qiye.module.selector.SelectorOptions;
import im.yixin.qiye.module.selector.SelectorResultCache;
import im.yixin.b.qiye.module.selector.activity.ContactSelectActivity;
import im.yixin.b.qiye.module.telemeeting.HistoryActivity;
import im.yixin.b.qiye.module.telemeeting.TelCreateNowActivity;
import im.yixin.b.qiye.module.telemeeting.TelNowDialogHelp;
import im.yixin.b.qiye.module.telemeeting.adapter.TelNowListAdapter;
import im.yixin.b.qiye.module.telemeeting.config.TelConfigManager;
import im.yixin.b.qiye.module.telemeeting.telbean.TelContact;
import im.yixin.b.qiye.network.http.FNHttpClient;
import im.yixin.b.qiye.network.http.res.tel.TelCreateNowResInfo;
import im.yixin.b.qiye.network.http.res.tel.TelGetNowItemResInfo;
import im.yixin.b.qiye.network.http.res.tel.TelGetNowListResInfo;
import im.yixin.b.qiye.network.http.res.tel.TelMyResInfo;
import im.yixin.b.qiye.network.http.trans.base.FNHttpsTrans;
import im.yixin.b.qiye.network.http.trans.tel.TelRecreateNowTrans;
import im.yixin.qiye.R;

import java.util.ArrayList;
import java.util.List;

public class TelImmediateFragment extends TelListFragment<TelGetNowItemResInfo> {

  /**
   * Argument key for the launch source. onAttach reads it, and startCreateNow passes it on to
   * TelCreateNowActivity.
   */
  public static final String ARG_PHONE_FROM = "from";

  /**
   * Request code for the contact selector, matched again in onActivityResult.
   */
  public static final int SELECT_CONTACT_REQ = 1000;

  //来自哪里
  private int from;

  @Override
  public void onAttach(Context context) {
    super.onAttach(context);

    // Read once on attach. A missing key gives 1.
    this.from = getArguments().getInt(ARG_PHONE_FROM, 1);
  }

  @Override
  protected void requestList(long lastTime, int requestSize) {
    // lastTime is 0 for a fresh load from onCurrent; otherwise it is the last record's create
    // time, so the server returns the next page of at most requestSize items.
    FNHttpClient.telGetNowList(0, lastTime, requestSize);
  }

  @Override
  protected List<TelGetNowItemResInfo> parseRespond(FNHttpsTrans trans) {
    // The cast assumes the reply for this request carries a TelGetNowListResInfo.
    TelGetNowListResInfo res = (TelGetNowListResInfo) trans.getResData();
    return res.getList();
  }

  @Override
  protected int hasMore(FNHttpsTrans trans) {
    TelGetNowListResInfo res = (TelGetNowListResInfo) trans.getResData();
    // The base class disables pull-up paging when this returns 0.
    return res.getHasMore();
  }

  @Override
  protected BaseAdapter getAdapter() {
    return new TelNowListAdapter(dataset, getContext());
  }


  @Override
  protected long getLastTime() {
    if (dataset != null && dataset.size() > 0) {
      // The paging cursor is the create time of the last loaded record. An empty list returns 0,
      // the same cursor onCurrent uses for a full reload.
      return dataset.get(dataset.size() - 1).getLastCreateTime();
    }
    return 0;
  }

  @Override
  protected void onTelItemClick(int position) {
    TelMyResInfo telMyResInfo = TelConfigManager.getInstance().getTelMyResInfo();
    // Nothing happens while the meeting config is not loaded. A repeat is allowed only when no
    // meeting is running (nowId 0); otherwise a toast reports the running one.
    if (telMyResInfo != null) {
      if (telMyResInfo.getNowId() == 0) {
        onRecreateNow(position);
      } else {
        ToastUtil.showToast(getContext(), getString(R.string.tel_has_runing));
      }
    }
  }

  private void onRecreateNow(int position) {
    if (NetworkUtils2.checkNetworkWithMessage(getContext(), R.string.network_is_not_available)) {
      trackEvent("Telecon_HistoryStart_Mobile_aos", null);
      doRecreateNow(position);
    }
  }

  private void doRecreateNow(int position) {
    // Checks run in order: bound mobile, then country code "86", then call state. Each failure ends
    // the attempt.
    if (TextUtils.isEmpty(UserSession.getBindMobile())) {
      TelNowDialogHelp.showUnusable(getActivity());
      return;
    }
    // Only country code "86" may go on; any other code shows the unbind dialog instead.
    if ("86".equals(UserSession.getCountryCode())) {
      if (!CallStateGuard.canStartCall(false)) {
        return;
      }
      // The progress dialog stays up until the action 2093 reply dismisses it.
      ProgressDialogs.show(getActivity(), null, true);
      // List positions are one ahead of dataset indexes here: position 1 maps to dataset.get(0).
      FNHttpClient.telRecreateNow(dataset.get(position - 1));
    } else {
      TelNowDialogHelp.showUnBind(getActivity());
    }
  }

  @Override
  protected void decorView() {
    tel_list_hint.setText(R.string.tel_now_record);
    // Hides the history entry, so the tel_history case in onClick is not reached from this layout.
    tel_history.setVisibility(View.GONE);
    tel_create.setText(R.string.tel_now_create);
  }


  @Override
  protected void setEmptyUI() {
    tel_first_layer.setVisibility(View.VISIBLE);
    // The greeting is filled with the contact name of the signed-in account.
    String user_name = ContactsDataCache.getInstance().getContactName(UserSession.getAccount());
    String hint = UserSession.getContext().getResources().getString(R.string.tel_now_greet, user_name);
    tel_now_greet.setText(hint);
    tel_now_greet_content.setText(R.string.tel_now_non_hint);
  }

  @Override
  public void onClick(View v) {
    switch (v.getId()) {
      case R.id.tel_create:
        onCreateClick();
        break;
      case R.id.tel_history:
        HistoryActivity.start(getActivity());
        break;
    }
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    // The selection is read from SelectorResultCache, not from data. A missing contact list ends
    // quietly without starting anything.
    if (requestCode == SELECT_CONTACT_REQ && resultCode == Activity.RESULT_OK) {
      Intent intent = SelectorResultCache.getIntent();
      ArrayList<TelContact> contacts = (ArrayList<TelContact>) intent.getSerializableExtra("TelContacts");
      if (contacts != null) {
        startCreateNow(contacts);
      }
    }
  }

  public void startCreateNow(ArrayList<TelContact> contacts) {
    TelMyResInfo telMyResInfo = TelConfigManager.getInstance().getTelMyResInfo();
    if (telMyResInfo != null) {
      // Starts with 0 and nulls, plus the stored from value. Nothing happens if the meeting config
      // is not loaded.
      TelCreateNowActivity.start(getContext(), contacts, 0, null, null, from);
    }
  }

  @Override
  public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
    switch (requestCode) {
      // Request code 8 is the only one handled. A grant goes straight on to contact selection.
      case 8:
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
          selectContact();
        } else {
          // 返回false说明用户在弹出的权限对话中中选择“不再询问”
          if (permissions.length > 0 && !ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), permissions[0])) {
            // Shown only when the system will not ask again, pointing the user to enable the
            // permission by hand.
            MessageDialogs.showDialogFromResIds(getActivity(), R.string.permission_dialog_title, R.string.open_call_permission, R.string.login_kickout_ok, true, null);
          }
        }
        break;
    }
  }

  /**
   * The same bound-mobile, country-code and call-state checks as doRecreateNow, followed by the
   * running-meeting check from onTelItemClick.
   */
  private void onCreateClick() {
    if (TextUtils.isEmpty(UserSession.getBindMobile())) {
      TelNowDialogHelp.showUnusable(getActivity());
      return;
    }
    if ("86".equals(UserSession.getCountryCode())) {
      if (!CallStateGuard.canStartCall(false)) {
        return;
      }
      TelMyResInfo telMyResInfo = TelConfigManager.getInstance().getTelMyResInfo();
      if (telMyResInfo != null) {
        if (telMyResInfo.getNowId() == 0) {
          selectContact();
        } else {
          ToastUtil.showToast(getContext(), getString(R.string.tel_has_runing));
        }
      }
    } else {
      TelNowDialogHelp.showUnBind(getActivity());
    }
  }

  private void selectContact() {
    Context context = getContext();
    // 199 fills both hint strings and is also passed as a limit, together with 2. Both values go
    // to phoneMeetingConfig.
    SelectorOptions selectorOptions = SelectorConfigs.phoneMeetingConfig(context,
            context.getString(R.string.title_select_in_telmeeting, 199),
            context.getString(R.string.max_add_person_in_telmeeting, 199),
            2,
            199);
    ContactSelectActivity.start(getActivity(), selectorOptions, SELECT_CONTACT_REQ);
  }

  @Override
  public void onReceiveRemote(Remote remote) {
    // Action 2091 carries a list reply for the base class, 2093 a recreate reply, and 7025
    // triggers a full reload.
    if (remote.action == 2091) {
      handleRemote(remote);
    } else if (remote.action == 2093) {
      // Dismissed on both success and failure, closing the dialog opened in doRecreateNow.
      ProgressDialogs.dismiss();
      TelRecreateNowTrans trans = (TelRecreateNowTrans) remote.getObject();
      if (trans.isSuccess()) {
        TelCreateNowResInfo res = (TelCreateNowResInfo) trans.getResData();
        // Passes the created meeting as the result and uses source 1, whatever from holds.
        TelCreateNowActivity.start(getActivity(), null, 0, null, res, 1);

      } else if (!isHidden()) {
        TelMyResInfo telMyResInfo = TelConfigManager.getInstance().getTelMyResInfo();
        if (telMyResInfo != null) {
          TelNowDialogHelp.createError(getContext(), trans, telMyResInfo.getRemainingMinutesUrl());
        }
      }
    } else if (remote.action == 7025) {
      onCurrent();
    }
  }
}
