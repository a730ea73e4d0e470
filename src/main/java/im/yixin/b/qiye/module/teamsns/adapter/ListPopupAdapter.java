package im.yixin.b.qiye.module.teamsns.adapter;

public class ListPopupAdapter {
}
