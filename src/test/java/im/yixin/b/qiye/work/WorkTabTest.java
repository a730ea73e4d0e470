package im.yixin.b.qiye.work;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.widget.GridView;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.Callable;

import im.yixin.b.qiye.AppRun;
import im.yixin.b.qiye.module.clouddisk.activity.TeamCloudDiskListActivity;
import im.yixin.b.qiye.module.main.fragment.HomeFragment;
import im.yixin.b.qiye.module.work.model.AppItem;
import im.yixin.qiye.R;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class WorkTabTest {
    @BeforeClass
    public static void servers() {
        AppRun.startServers();
    }

    @After
    public void close() {
        AppRun.closeAll();
    }

    static Activity workTab() {
        return showWorkTab(AppRun.login("alice@example.com", "alice12345"));
    }

    public static Activity showWorkTab(Activity main) {
        return showTab(main, 2);
    }

    /** Pages the main screen to the tab at the index. */
    public static Activity showTab(Activity main, int index) {
        for (Fragment f : ((FragmentActivity) main).getSupportFragmentManager().getFragments()) {
            if (f instanceof HomeFragment) {
                ((HomeFragment) f).viewPager.setCurrentItem(index);
            }
        }
        return main;
    }

    /** Waits until the work tab has loaded its apps and taps the app; returns the screen it opens. */
    public static Activity openApp(Activity main, String appId) {
        GridView grid = apps(main);
        int i = appPosition(grid, appId);
        grid.performItemClick(null, i, i);
        return AppRun.next(main);
    }

    /** The position of the app's cell in the work tab's grid. */
    public static int appPosition(GridView grid, String appId) {
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            if (appId.equals(((AppItem) grid.getAdapter().getItem(i)).getAppId())) {
                return i;
            }
        }
        throw new AssertionError("no app " + appId);
    }

    public static GridView apps(final Activity main) {
        AppRun.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                GridView grid = (GridView) main.findViewById(R.id.op_apps);
                return grid != null && grid.getAdapter() != null && grid.getAdapter().getCount() > 0;
            }
        }, 10000);
        return (GridView) main.findViewById(R.id.op_apps);
    }

    /**
     * The company's visible apps, highest sortNum first; the contact app is not a work app, and an
     * odd count is padded with an empty cell.
     */
    @Test
    public void workTabListsTheCompanyApps() {
        GridView grid = apps(workTab());
        StringBuilder ids = new StringBuilder();
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            ids.append(((AppItem) grid.getAdapter().getItem(i)).getAppId()).append(' ');
        }
        assertEquals("approval report bossnotice clouddisk conference workcircle attendance null ", ids.toString());
    }

    /** An app of the client's own (a "yixinwork" local action) opens its native screen. */
    @Test
    public void localActionAppOpensItsScreen() {
        assertEquals(TeamCloudDiskListActivity.class, openApp(workTab(), "clouddisk").getClass());
    }
}
