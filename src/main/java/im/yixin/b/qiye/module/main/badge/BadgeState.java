package im.yixin.b.qiye.module.main.badge;

/**
 * 一种角标的数目（type 0 为消息未读）
 */
public final class BadgeState {
    private final int type;
    private final int count;

    public BadgeState(int type, int count) {
        this.type = type;
        this.count = count;
    }

    public int getType() {
        return type;
    }

    public int getCount() {
        return count;
    }
}
