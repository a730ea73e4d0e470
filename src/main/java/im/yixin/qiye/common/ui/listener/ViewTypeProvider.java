package im.yixin.qiye.common.ui.listener;

/**
 * 供应商提供视图类型-viewholder映射的适配器。
 */
public interface ViewTypeProvider {

    /**
     * 返回可在此适配器中使用的不同视图类型的计数。
     *
     * @return 可用视图类型的计数
     */
    int getViewTypeCount();

    /**
     * 返回给定位置的视图类型。
     *
     * @param position 要为其返回视图类型的位置
     * @return 给定位置的视图类型
     */
    Class<? extends ItemViewHolder> viewHolderAtPosition(int position);

    /**
     * 在给定位置返回项目的可用性。
     *
     * @param position 要查询其可用性的位置
     * @return true：如果给定位置的项目可用；否则为false
     */
    boolean enabled(int position);
}
