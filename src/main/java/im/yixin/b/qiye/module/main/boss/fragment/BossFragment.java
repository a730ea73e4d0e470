package im.yixin.b.qiye.module.main.boss.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.StatusCode;
import com.netease.nimlib.sdk.auth.AuthServiceObserver;

import im.yixin.qiye.common.content.Remote;
import im.yixin.b.qiye.common.events.AnalyticsEvents;
import im.yixin.b.qiye.common.ui.fragment.TFragment;
import im.yixin.b.qiye.common.ui.views.popupmenu.PopupMenu2;
import im.yixin.b.qiye.common.ui.views.popupmenu.PopupMenuItem;
import im.yixin.b.qiye.common.ui.views.scrollview.ScrollListenScrollView;
import im.yixin.qiye.common.util.ScreenUtil;
import im.yixin.b.qiye.model.dao.preferences.FNPreferences;
import im.yixin.b.qiye.module.barcode.activity.CaptureQRCodeActivity;
import im.yixin.b.qiye.module.contact.search.GlobalSearchActivity;
import im.yixin.qiye.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Boss home screen. It hosts NewMessageFragment and AppFragment, a popup menu, an online status
 * banner and a shortcut back to the top.
 */
public class BossFragment extends TFragment implements View.OnClickListener, View.OnTouchListener, PopupMenu2.OnItemClickListener, ScrollListenScrollView.OnScrollListener {
    private NewMessageFragment newMessageFragment;
    private AppFragment appFragment;
    private PopupMenu2 popupMenu;
    private View moreButton;
    private ScrollListenScrollView scrollView;
    private View msgCountContainer;
    private View firstTipView;
    private View appContainer;
    private TextView statusText;
    private int scrollOffset;
    private int statusBarHeight;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.boss_fragment, container, false);
    }

    @Override
    public void onReceiveRemote(Remote remote) {
        switch (remote.action) {
            case 3008:
                // Whenever action 3008 arrives, the popup is dismissed through its window if it is
                // showing.
                if (popupMenu != null && popupMenu.isShowing()) {
                    popupMenu.popupWindow.dismiss();
                }
                break;
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Tags 1 and 2 are the values matched in onItemClick.
        PopupMenuItem scanItem = new PopupMenuItem(1, getString(R.string.menu_scan_qr_code));
        PopupMenuItem closeBossModeItem = new PopupMenuItem(2, getString(R.string.menu_close_height_speed));
        List<PopupMenuItem> popupMenuItems = new ArrayList<PopupMenuItem>();
        popupMenuItems.add(scanItem);
        popupMenuItems.add(closeBossModeItem);
        popupMenu = new PopupMenu2(getContext(), popupMenuItems, this);
        moreButton = findView(R.id.btn_more);
        msgCountContainer = findView(R.id.msg_count_container);
        scrollView = (ScrollListenScrollView) findView(R.id.scroll_content);
        firstTipView = findView(R.id.boss_tip_first);
        appContainer = findView(R.id.app_container);
        statusText = (TextView) findView(R.id.tv_status);
        scrollView.scrollListener = this;
        msgCountContainer.setOnClickListener(this);
        moreButton.setOnClickListener(this);
        findView(R.id.btn_search).setOnClickListener(this);
        // onScrolled compares against it.
        statusBarHeight = ScreenUtil.getStatusBarHeight(getContext());
        firstTipView.setOnTouchListener(this);
        // The tip shows only on the first entry, because the flag defaults to true and is cleared
        // right after.
        firstTipView.setVisibility(FNPreferences.IS_FIRST_ENTER_BOSS.getBoolean(true) ? View.VISIBLE : View.GONE);
        FNPreferences.IS_FIRST_ENTER_BOSS.put(false);
        newMessageFragment = new NewMessageFragment();
        appFragment = new AppFragment();
        // AppFragment reports app_container as its container id, which is the view onScrolled
        // tracks.
        addFragments(newMessageFragment, appFragment);

        // Registered here and removed in onDestroy through the same statusObserver field, so that
        // field must not be reassigned in between.
        observeOnlineStatus(true);
    }

    private void observeOnlineStatus(boolean on) {
        NIMClient.getService(AuthServiceObserver.class).observeOnlineStatus(statusObserver, on);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        trackEvent(AnalyticsEvents.EventName.EnterBossMode, null);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        observeOnlineStatus(false);
    }

    @Override
    public int getContainerId() {
        return R.id.container_boss;
    }

    @Override
    public void onItemClick(PopupMenuItem item) {
        switch (item.tag) {
            case 1:
                CaptureQRCodeActivity.start(getContext());
                break;
            case 2:
                notifyUI(3000, 3008, false);
                break;
            default:
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_more:
                popupMenu.show(moreButton);
                break;
            case R.id.btn_search:
                GlobalSearchActivity.start(getContext());
                break;
            case R.id.msg_count_container:
                scrollView.smoothScrollTo(0, 0);
                break;
            default:
                break;
        }
    }

    @Override
    public final void onScrolled(int ct) {
        this.scrollOffset = ct;
        int[] location = new int[2];
        appContainer.getLocationInWindow(location);
        // The shortcut appears once the app container's top, less 63 dp, reaches the status bar
        // height. For example, at 2 px per dp with a 50 px status bar, it shows when the container
        // top is at or above 176 px.
        int y = location[1] - ScreenUtil.dpToPx(63.0F);
        msgCountContainer.setVisibility(y <= statusBarHeight ? View.VISIBLE : View.GONE);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        firstTipView.setVisibility(View.GONE);
        // Returning true consumes the touch so it doesn't reach the views under the tip.
        return true;
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        if (scrollView != null) {
            // Restores the last offset recorded by onScrolled when the fragment resumes.
            scrollView.scrollTo(0, scrollOffset);
        }
        super.onResume();
    }


    Observer<StatusCode> statusObserver = new Observer<StatusCode>() {
        @Override
        public void onEvent(StatusCode code) {
            // Statuses for which wontAutoLogin() is true leave the banner as it was. Any other
            // status hides it unless it is one of the states below.
            if (!code.wontAutoLogin()) {
                statusText.setVisibility(View.GONE);
                if (code == StatusCode.NET_BROKEN) {
                    statusText.setVisibility(View.VISIBLE);
                    statusText.setText(R.string.net_broken);
                } else if (code == StatusCode.CONNECTING) {
                    statusText.setVisibility(View.VISIBLE);
                    statusText.setText(R.string.boss_connecting);
                } else if (code == StatusCode.SYNCING || code == StatusCode.LOGINING) {
                    statusText.setVisibility(View.VISIBLE);
                    statusText.setText(R.string.boss_getting);
                }
            }
        }
    };
}
