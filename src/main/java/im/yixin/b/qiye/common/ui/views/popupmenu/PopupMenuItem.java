package im.yixin.b.qiye.common.ui.views.popupmenu;

/**
 * One entry of a PopupMenu2: the tag the click handler switches on and the title shown.
 */
public class PopupMenuItem {

    public int tag;

    public String title;

    public PopupMenuItem(int tag, String title) {
        this.tag = tag;
        this.title = title;
    }
}
