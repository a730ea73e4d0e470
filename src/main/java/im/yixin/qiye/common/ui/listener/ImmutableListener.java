package im.yixin.qiye.common.ui.listener;

/**
 * 不可变数据 观察者
 */

public interface ImmutableListener {

    /**
     * 数据变化了
     */
    void onImmutable();
}
