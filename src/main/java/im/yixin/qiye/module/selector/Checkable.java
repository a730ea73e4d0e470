/*
 * Contract for an object that reports a mode and takes a checked state.
 */
package im.yixin.qiye.module.selector;

public interface Checkable {

    /**
     * 获取列表多选模式
     */
    int getMode();

    /**
     * 自定义选中状态改变处理
     */
    void setChecked(boolean checked);
}
