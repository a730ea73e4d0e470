/*
 * Holds one selector row: label is displayed, value travels with it.
 */
package im.yixin.b.qiye.common.ui.views.dialog;

/**
 * 选择器entity
 * 
 * 
 */
public final class SelectorItem {

    public String label;

    public String value;
}
