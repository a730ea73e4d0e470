/*
 * Base for paged phone-meeting list tabs. It inflates the shared layout, wires the pull-to-refresh
 * list and the two buttons, and leaves fetching, parsing, the adapter and item clicks to
 * subclasses. Loading is asynchronous: doRequestList sets isRequsting and calls requestList, and
 * the subclass must later pass the reply to handleRemote. handleRemote clears the flag, switches
 * pull-up paging on or off from hasMore, and merges the rows through refresh. onCurrent runs on
 * every onStart, reloads from cursor 0 and sets clearDataset, so the next successful reply
 * replaces the list instead of appending to it.
 */
package im.yixin.b.qiye.module.telemeeting.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import im.yixin.qiye.common.content.Remote;
import im.yixin.b.qiye.common.ui.fragment.TabFragment;
import im.yixin.qiye.common.util.ToastUtil;
import im.yixin.b.qiye.module.teamsns.widget.listview.PullToRefreshBase;
import im.yixin.b.qiye.module.teamsns.widget.listview.PullToRefreshListView;
import im.yixin.b.qiye.network.http.code.HttpResHintUtils;
import im.yixin.b.qiye.network.http.trans.base.FNHttpsTrans;
import im.yixin.qiye.R;

import java.util.ArrayList;
import java.util.List;

public abstract class TelListFragment<T> extends TabFragment implements View.OnClickListener {
  /**
   * Page size used for every request, first load and later pages alike.
   */
  protected static final int requestSize = 20;

  protected View tel_first_layer;
  protected ImageView tel_first_icon;
  protected View tel_empty_hint;
  protected TextView tel_now_greet;
  protected TextView tel_now_greet_content;
  protected TextView tel_create;
  protected TextView tel_list_hint;
  protected TextView tel_history;
  protected PullToRefreshListView tel_now_list;

  /**
   * Allows only one request at a time. Only handleRemote clears it, so while a reply is
   * outstanding every other load is dropped.
   */
  protected boolean isRequsting;
  protected BaseAdapter adapter;
  protected List<T> dataset;
  /**
   * Set by onCurrent. refresh uses and resets it after a success, and handleRemote resets it after
   * a failure.
   */
  protected boolean clearDataset;

  @Nullable
  @Override
  public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
    return inflater.inflate(R.layout.tel_immediate_meeting, container, false);
  }

  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
    // initData runs first because init attaches the adapter it creates.
    initData();
    init();
  }

  protected void initData() {
    dataset = new ArrayList<>();
    adapter = getAdapter();
  }

  protected void init() {
    tel_first_layer = findView(R.id.tel_first_layer);
    tel_first_icon = (ImageView) findView(R.id.tel_first_icon);
    tel_empty_hint = findView(R.id.tel_empty_hint);
    tel_now_greet = (TextView) findView(R.id.tel_now_greet);
    tel_now_greet_content = (TextView) findView(R.id.tel_now_greet_content);
    tel_create = (TextView) findView(R.id.tel_create);
    tel_list_hint = (TextView) findView(R.id.tel_list_hint);
    tel_history = (TextView) findView(R.id.tel_history);
    tel_now_list = (PullToRefreshListView) findView(R.id.tel_now_list);
    // Paging works only by pulling at the list's end. The refresh asks for the page after
    // getLastTime.
    tel_now_list.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
    tel_now_list.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
      @Override
      public void onRefresh(PullToRefreshBase<ListView> refreshView) {
        doRequestList(getLastTime(), requestSize);
      }
    });

    ListView refreshableView = tel_now_list.getRefreshableView();
    refreshableView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override
      public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        onTelItemClick(position);
      }
    });
    refreshableView.setAdapter(adapter);
    tel_create.setOnClickListener(this);
    tel_history.setOnClickListener(this);
    decorView();
  }

  protected abstract void decorView();

  protected abstract BaseAdapter getAdapter();

  protected abstract void requestList(long lastTime, int requestSize);

  protected abstract List<T> parseRespond(FNHttpsTrans trans);

  protected abstract int hasMore(FNHttpsTrans trans);

  protected abstract long getLastTime();

  protected abstract void onTelItemClick(int position);

  @Override
  public void onCurrent() {
    // Skipped while hidden or while a request is running, so the reload is dropped, not queued.
    if (isVisible() && !isRequsting) {
      clearDataset = true;
      doRequestList(0, requestSize);
    }
  }

  @Override
  public void onStart() {
    super.onStart();
    onCurrent();
  }

  protected void doRequestList(long lastTime, int requestSize) {
    // A second call made before the reply arrives does nothing.
    if (isRequsting) return;
    isRequsting = true;
    requestList(lastTime, requestSize);
  }

  protected void handleRemote(Remote remote) {
    isRequsting = false;
    tel_now_list.onRefreshComplete();
    FNHttpsTrans trans = (FNHttpsTrans) remote.getObject();
    if (trans.isSuccess()) {
      List<T> infos = parseRespond(trans);
      // hasMore of 0 disables pulling; any other value re-enables it, which also undoes an earlier
      // disable after a reload.
      if (hasMore(trans) == 0) {
        tel_now_list.setMode(PullToRefreshBase.Mode.DISABLED);
      } else {
        tel_now_list.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
      }
      refresh(infos);
    } else {
      // On failure the current rows are kept, and the pending clear is cancelled so a later page
      // appends normally.
      clearDataset = false;
      if (!TextUtils.isEmpty(trans.getResMsg())) {
        ToastUtil.showToast(getActivity(), trans.getResMsg());
      } else {
        HttpResHintUtils.showHint(getActivity(), trans);
      }
    }
  }

  private void refresh(List<T> infos) {
    // After a reload the old rows are dropped before the new ones are added. A null or empty reply
    // then leaves the list empty.
    if (clearDataset) {
      dataset.clear();
    }
    if (infos != null && infos.size() > 0) {
      dataset.addAll(infos);
    }
    if (dataset.size() > 0) {
      adapter.notifyDataSetChanged();
      // Jumps to the top only after a reload, not after appending a page.
      if (clearDataset) {
        tel_now_list.getRefreshableView().setSelection(0);
      }
      tel_first_layer.setVisibility(View.GONE);
      tel_empty_hint.setVisibility(View.GONE);
      tel_list_hint.setVisibility(View.VISIBLE);
    } else {
      // Notified here too, so rows cleared by a reload disappear before the empty layout is shown.
      adapter.notifyDataSetChanged();
      showEmpty();
    }
    if (clearDataset) {
      clearDataset = false;
    }
  }

  private void showEmpty() {
    setEmptyUI();
  }

  protected abstract void setEmptyUI();
}
