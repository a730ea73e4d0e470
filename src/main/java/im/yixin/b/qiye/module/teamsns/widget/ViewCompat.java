package im.yixin.b.qiye.module.teamsns.widget;

public class ViewCompat {
}
