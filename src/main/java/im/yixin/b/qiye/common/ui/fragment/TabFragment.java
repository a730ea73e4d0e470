/*
 * Base class for fragments inside tabs: it offers empty hooks that subclasses may override.
 * isCurrent asks an injected TabSelector whether this fragment is the selected one.
 */
package im.yixin.b.qiye.common.ui.fragment;

/**
 * Tab中Fragment的抽象基类
 * ClassName: TabFragment <br/>
 */
public abstract class TabFragment extends TFragment {

    public interface TabSelector {
        /**
         * 判断传入的Fragment是否为当前选中的Fragment.
         * @param tf 待判断的Fragment
         * @return 是否为当前Fragment
         */
        public boolean matches(TabFragment tf);
    }

    /**
     * setState must be called first, because state is null until then.
     */
    protected final boolean isCurrent() {
        return state.matches(this);
    }

    /**
     * 切换至本Fragment时的回调，不一定要重写
     */
    public void onCurrent() {}

    /**
     * 当前页面滚动时的回调
     */
    public void onCurrentScrolled() {}

    /**
     * 当前Tab被再次点击时的回调
     */
    public void onCurrentTabClicked() {}

    /**
     * 当前Tab被双击时的回调
     */
    public void onCurrentTabDoubleTap() {}

    /**
     * 离开本Fragment时的回调
     */
    public void onLeave() {}

    private TabSelector state;

    public void setState(final TabSelector ts) {
        state = ts;
    }
}
