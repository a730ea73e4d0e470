/*
 * Shows an app-helper conversation screen whose messages can be filtered by app, using a bottom
 * filter bar and a popup list of apps. Both pieces sit in ViewStubs that are inflated on demand.
 * Their inflate listeners capture the inflated views and wire the click handlers, and the list
 * listener builds its adapter only if the bar was inflated first. reloadAppItems is the shared
 * refresh path: it rebuilds appItems, reconciles selectedAppId with the new list and shows or
 * hides the bar. Picking a row stores selectedAppId and passes it to the AppAideInputPanel made in
 * createMessageView, which must exist before any filter change reaches it.
 */
package im.yixin.b.qiye.module.session.fragment;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.os.Bundle;
import android.support.v4.view.ViewCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewPropertyAnimator;
import android.view.ViewStub;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.netease.nimlib.sdk.msg.model.IMMessage;

import im.yixin.qiye.common.content.Remote;
import im.yixin.b.qiye.model.core.UserSession;
import im.yixin.b.qiye.model.dao.preferences.FNPreferences;
import im.yixin.b.qiye.model.dao.table.AppAideTableHelper;
import im.yixin.qiye.module.session.helper.AppAideHelper;
import im.yixin.b.qiye.module.session.input.SessionContext;
import im.yixin.b.qiye.module.session.input.tip.AppAideInputPanel;
import im.yixin.b.qiye.module.session.input.tip.MessageView;
import im.yixin.b.qiye.module.work.AppHelper;
import im.yixin.b.qiye.module.work.model.AppItem;
import im.yixin.qiye.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 企信小助手
 */
public class AppAideFragment extends MessageFragment implements View.OnClickListener, AdapterView.OnItemClickListener {
    /**
     * 底部输入扩展框的视图
     */
    private ViewStub panelStub;

    /**
     * list弹框的视图
     */
    private ViewStub listPanelStub;
    private LayoutInflater inflater;

    /**
     * 底部输入框
     */
    View panelView;

    /**
     * 筛选按钮
     */
    View filterButton;
    TextView filterName;

    /**
     * list遮罩
     */
    View maskView;
    /**
     * list整个视图
     */
    View listPanelView;

    /**
     * list
     */
    ListView listView;
    AppAideAdapter adapter;

    private AppAideInputPanel helper;
    /**
     * 企信小助手的所有app
     */
    private List<AppItem> appItems;

    private ViewPropertyAnimator showAnimator;
    private ViewPropertyAnimator hideAnimator;

    /**
     * 选中的appId
     */
    private String selectedAppId = null;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Kept for the adapter's getView, which inflates list rows with it.
        inflater = LayoutInflater.from(getContext());

        maskView = rootView.findViewById(R.id.mask);
        panelStub = (ViewStub) rootView.findViewById(R.id.app_aide_panel);
        listPanelStub = (ViewStub) rootView.findViewById(R.id.app_aide_list_panel);

        // 底部输入框默认不显示
        if (messageLayout != null) {
            messageLayout.getBottomLayout().setVisibility(View.GONE);
        }

        if (panelStub != null) {
            // The listener must be set before the stub is made visible. Making a ViewStub visible
            // the first time inflates it and fires this callback, which is the only place
            // panelView, filterButton and filterName are assigned.
            panelStub.setOnInflateListener(new ViewStub.OnInflateListener() {
                @Override
                public void onInflate(ViewStub stub, View inflated) {
                    panelView = inflated;
                    filterButton = inflated.findViewById(R.id.fliter_button);
                    filterName = (TextView) inflated.findViewById(R.id.fliter_name);
                    filterButton.setOnClickListener(AppAideFragment.this);
                    filterName.setOnClickListener(AppAideFragment.this);
                }

            });

            // This list only decides the bar's first visibility; reloadAppItems below replaces it
            // with the helper's list.
            appItems = AppHelper.getAppItemsNoContact(UserSession.getCompanyId());
            if (appItems != null && appItems.size() != 0) {
                panelStub.setVisibility(View.VISIBLE);
            } else {
                panelStub.setVisibility(View.GONE);
            }
        }

        if (listPanelStub != null) {
            // The list panel is wired only if panelView already exists; otherwise the list gets no
            // adapter or click listener. The popup is opened from the filter bar, so the bar is
            // normally inflated first.
            listPanelStub.setOnInflateListener(new ViewStub.OnInflateListener() {
                @Override
                public void onInflate(ViewStub stub, View inflated) {
                    listPanelView = inflated;
                    listView = (ListView) inflated.findViewById(R.id.list_view);

                    if (panelView != null) {
                        if (listView != null) {
                            // Refreshes appItems just before the adapter is built, so the first
                            // rendering uses current data.
                            reloadAppItems();
                            adapter = new AppAideAdapter();
                            listView.setAdapter(adapter);
                            listView.setOnItemClickListener(AppAideFragment.this);

                            if (null != maskView) {
                                maskView.setOnClickListener(AppAideFragment.this);
                            }

                            if (null != listPanelView) {
                                // A tap on the panel's root view also closes the popup, the same
                                // as a tap on the mask.
                                listPanelView.findViewById(R.id.list_root).setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        hideAppList();
                                    }
                                });
                            }
                        }
                    }
                }
            });
        }

        reloadAppItems();

        // The data is re-inserted only while the preference reads false, and an unset preference
        // counts as false.
        if (!FNPreferences.APP_AIDE_V2_DATALOAD.getBoolean(false)) {
            AppAideTableHelper.reInsertAppAideData();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // 页面不是resume状态，把弹出框不显示
        if (null != listPanelView && View.VISIBLE == listPanelView.getVisibility()) {
            // Hides the popup at once, without hideAppList's animations. Setting the stub GONE
            // after it has been inflated hides the inflated list panel.
            maskView.setVisibility(View.GONE);
            listPanelStub.setVisibility(View.GONE);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // On return the bar is re-shown only when apps are known; it is never hidden here.
        if (appItems != null && appItems.size() > 0 && panelStub != null) {
            panelStub.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public final boolean handleBackPressed() {
        // Back closes an open popup and is consumed; otherwise the parent handles it.
        if (null != listPanelView && View.VISIBLE == listPanelView.getVisibility()) {
            hideAppList();
            return true;
        }
        return super.handleBackPressed();
    }

    @Override
    public final MessageView createMessageView(SessionContext sessionContext, View messageLayout) {
        // Kept in helper so that filter changes and incoming messages can be routed to this panel.
        helper = new AppAideInputPanel(sessionContext, messageLayout, this);
        return helper;
    }

    @Override
    public void onReceiveRemote(Remote remote) {
        if (null == remote) {
            return;
        }

        // For this what/action pair the payload is cast to IMMessage. The filter is cleared first,
        // so the new message is added to and shown in the unfiltered view.
        if (remote.what == 20000 && remote.action == 20002) {
            final IMMessage message = (IMMessage) remote.getObject();
            resetFilter();
            helper.addMessage(this.messageView.sessionContext, message, true);
            helper.refresh();
        } else if (remote.action == 3003) {
            // This action only hides the filter bar.
            if (panelStub != null) {
                panelStub.setVisibility(View.GONE);
            }
        } else if (remote.action == 3013) {
            // 刷新app列表
            reloadAppItems();
        } else {
            super.onReceiveRemote(remote);
        }
    }

    @Override
    public void onClick(View v) {
        // The button and its label both toggle the popup.
        if (v == filterButton) {
            refreshMessages();
        } else if (v == filterName) {
            refreshMessages();
        } else if (v == maskView) {
            hideAppList();
        }
    }

    @Override
    public final void onMessageSent(IMMessage message) {
        // Removes the stored record keyed by the sent message's uuid, then reloads the app list so
        // the bar and the popup reflect the change.
        AppAideTableHelper.deleteAppAideMsg(message.getUuid());

        reloadAppItems();
    }

    /**
     * 重新获取app列表
     */
    public final void reloadAppItems() {
        appItems = AppAideHelper.getAppAideList();
        if (appItems != null && appItems.size() != 0) {
            AppItem selectApp = null;
            // 判断选中的app是否存在
            for (AppItem item : appItems) {
                // TextUtils.equals is used, so a null selectedAppId matches only an item whose id
                // is also null.
                if (TextUtils.equals(selectedAppId, item.getAppId())) {
                    selectApp = item;
                    break;
                }
            }

            // 选中的app被删除
            if (null != selectApp) {
                // If the current selection is in the list, it is replaced by a synthetic entry
                // with an empty id and the all-info label, appended at the end, so the popup
                // offers "all" instead of the app already chosen. Example: [A, B] with B selected
                // becomes [A, all].
                appItems.remove(selectApp);
                final AppItem appItem = new AppItem();
                appItem.setAppId("");
                appItem.setAppName(getString(R.string.app_aide_all_info));
                appItems.add(appItem);
            } else if (!TextUtils.isEmpty(selectedAppId)) {
                // 不是选中全部部分
                resetFilter();
                // A non-empty selected id that is missing from the new list clears the filter here
                // and in the panel. An empty id, stored after picking the synthetic entry, takes
                // neither branch, so the current filter is kept.
                helper.setFilterAppId(null);
            }

            if (appItems != null && appItems.size() != 0) {
                panelStub.setVisibility(View.VISIBLE);
            } else {
                panelStub.setVisibility(View.GONE);
            }
            // adapter stays null until the list panel has been inflated.
            if (null != adapter) {
                adapter.notifyDataSetChanged();
            }
        } else {
            panelStub.setVisibility(View.GONE);
            // An empty list rather than null keeps the later size checks and the adapter's count
            // valid.
            appItems = new ArrayList<>();
        }
    }

    /**
     * 弹出或者收起appaide列表
     */
    private void refreshMessages() {
        // 页面已经展开
        if (null != listPanelView && View.VISIBLE == listPanelView.getVisibility()) {
            hideAppList();
        } else {
            // 页面收起，就展示
            // 重新获取列表
            reloadAppItems();
            if (appItems != null && appItems.size() != 0) {
                // The first VISIBLE call inflates the list panel and runs its listener, which
                // assigns the listView animated below.
                listPanelStub.setVisibility(View.VISIBLE);
                if (null != maskView) {
                    maskView.setVisibility(View.VISIBLE);
                    if (null != showAnimator) {
                        // View.animate() returns the same animator object on every call, so this
                        // cancel also stops a running hide fade. The mask then restarts from alpha
                        // 0 and fades to 1 over 200 ms.
                        showAnimator.cancel();
                    }
                    maskView.setAlpha(0.0f);
                    showAnimator = maskView.animate().alpha(1.0f).setDuration(200);
                    showAnimator.setListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            // When the fade ends, the callback sets the mask back to full alpha
                            // and visible.
                            ViewCompat.setAlpha(maskView, 1.0f);
                            maskView.setVisibility(View.VISIBLE);
                        }
                    });
                    showAnimator.start();
                }

                // While the mask fades in, the list slides in with the popwindow_animation_in
                // resource.
                listView.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.popwindow_animation_in));
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // position indexes appItems directly, so the list must not change between rendering and
        // the click. The chosen name becomes the filter label.
        selectedAppId = appItems.get(position).getAppId();
        filterName.setText(appItems.get(position).getAppName());
        hideAppList();
        // The panel gets the id after the popup starts closing. Picking the synthetic entry passes
        // an empty id.
        helper.setFilterAppId(selectedAppId);
    }

    /**
     * 列表adapter
     */
    private final class AppAideAdapter extends BaseAdapter {
        @Override
        public Object getItem(int position) {
            return getAppItem(position);
        }

        @Override
        public int getCount() {
            // Returns zero rows while appItems is null.
            return appItems == null ? 0 : appItems.size();
        }

        private AppItem getAppItem(int position) {
            return appItems.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Rows are recycled. A new row and its holder are created only when convertView is
            // null, and a reused row reads its holder back from the tag.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.popup_applist_item, null);
                AppAideViewHolder holder = new AppAideViewHolder();
                holder.name = (TextView) convertView.findViewById(R.id.app_list_name);
                holder.icon = (ImageView) convertView.findViewById(R.id.app_list_icon);
                convertView.setTag(holder);
            }
            AppAideViewHolder holder = (AppAideViewHolder) convertView.getTag();
            AppItem item = getAppItem(position);
            // Only the name text is filled in for each row.
            if (item != null) {
                holder.name.setText(item.getAppName());
            }

            return convertView;
        }
    }

    /**
     * 列表元素的holder
     */
    private final static class AppAideViewHolder {
        TextView name;
        ImageView icon;
    }

    /**
     * 隐藏弹出框
     */
    final void hideAppList() {
        // The mask is forced to alpha 1 so the fade always starts fully visible, then fades to 0
        // over 200 ms and is set GONE at the end. Cancelling first stops an earlier fade on the
        // same animator.
        if (null != maskView) {
            if (null != hideAnimator) {
                hideAnimator.cancel();
            }
            ViewCompat.setAlpha(maskView, 1.0f);
            hideAnimator = maskView.animate().alpha(0.0f).setDuration(200);
            hideAnimator.setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    maskView.setVisibility(View.GONE);
                }
            });

            hideAnimator.start();
        }

        // The stub is set GONE only when the slide-out animation ends. Until then the popup still
        // counts as visible for handleBackPressed and refreshMessages.
        Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.popwindow_animation_out);
        animation.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                listPanelStub.setVisibility(View.GONE);
            }
        });

        listView.startAnimation(animation);
    }

    /**
     * 重置过滤条件
     */
    private void resetFilter() {
        // Clears the filter in both the fragment and the panel, and restores the all-info label.
        // filterName is null if the bar was never inflated.
        selectedAppId = null;
        helper.filterAppId = null;
        if (null != filterName) {
            filterName.setText(R.string.app_aide_all_info);
        }
    }
}
