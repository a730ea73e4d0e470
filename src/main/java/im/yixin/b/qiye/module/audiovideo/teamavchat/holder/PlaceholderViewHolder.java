package im.yixin.b.qiye.module.audiovideo.teamavchat.holder;

public class PlaceholderViewHolder {
}
