/*
 * Process-wide singleton holding a tab count. setCount is synchronized, so writes from any thread
 * serialize on the instance.
 */
package im.yixin.b.qiye.module.main.state;

/**
 * 导航栏状态（数目)
 */
public final class MainTabState {

    private static MainTabState instance = new MainTabState();

    private int count = 0;

    public static MainTabState getInstance() {
        return instance;
    }

    public synchronized void setCount(int count) {
        this.count = count;
    }

}
