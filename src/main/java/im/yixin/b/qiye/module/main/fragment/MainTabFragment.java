package im.yixin.b.qiye.module.main.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import im.yixin.b.qiye.common.ui.fragment.TabFragment;
import im.yixin.b.qiye.module.main.tab.MainTab;

/**
 * 首页 Tab 页的基类：按 MainTab 给出的布局建视图，视图就绪后调用一次 onInit
 */
public abstract class MainTabFragment extends TabFragment {

    private MainTab tabData;

    private boolean inited;

    public final void attachTabData(MainTab tab) {
        this.tabData = tab;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(tabData.layoutId, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (!inited) {
            inited = true;
            onInit();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        inited = false;
    }

    protected final boolean inited() {
        return inited;
    }

    /**
     * 视图建好后初始化本页
     */
    protected abstract void onInit();
}
