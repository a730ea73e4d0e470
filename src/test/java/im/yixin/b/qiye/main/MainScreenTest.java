/*
 * Logs in and walks the four main tabs in the order Contact, Work, Me, Sessions. For each tab it
 * checks that home's view pager moved to that tab and that the tab's fragment class is attached
 * with a view among home's child fragments. It also checks that the selected title's colour
 * differs from a neighbour's and from the background behind it, and that two unselected icons come
 * from different resources. The class runs in Robolectric's native graphics mode, and each tab
 * ends with AppRun.screenshot named "main-" plus the lowercased tab name.
 */
package im.yixin.b.qiye.main;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.GraphicsMode;

import im.yixin.b.qiye.AppRun;
import im.yixin.b.qiye.module.main.activity.MainActivity;
import im.yixin.b.qiye.module.main.fragment.HomeFragment;
import im.yixin.b.qiye.module.main.tab.MainTab;
import im.yixin.qiye.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MainScreenTest {
    @BeforeClass
    public static void servers() {
        AppRun.startServers();
    }

    @After
    public void close() {
        AppRun.closeAll();
    }

    @Test
    public void tappingEachTabShowsItsFragment() throws Exception {
        Activity main = AppRun.login("alice@example.com", "alice12345");
        assertEquals(MainActivity.class, main.getClass());
        final HomeFragment home = (HomeFragment) ((FragmentActivity) main).getSupportFragmentManager()
                .findFragmentById(R.id.container_home);
        ViewGroup strip = (ViewGroup) ((ViewGroup) main.findViewById(R.id.main_tabs)).getChildAt(0);
        assertEquals(4, strip.getChildCount());
        for (final MainTab tab : new MainTab[]{MainTab.CONTACT, MainTab.WORK, MainTab.ME, MainTab.SESSIONS}) {
            strip.getChildAt(tab.tabIndex).performClick();
            // The click does not move the pager at once, so the test waits up to 2000 ms for the
            // current item to equal the tab's index.
            AppRun.idleUntil(new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    return home.viewPager.getCurrentItem() == tab.tabIndex;
                }
            }, 2000);
            boolean found = false;
            // One matching fragment is enough; requiring a non-null view excludes a fragment that
            // is added but has not yet built its view.
            for (Fragment f : home.getChildFragmentManager().getFragments()) {
                if (f.getClass() == tab.fragmentClass && f.isAdded() && f.getView() != null) {
                    found = true;
                }
            }
            assertTrue(tab.name(), found);
            // the selected title stands apart from the other titles and from what lies behind it
            TextView title = (TextView) strip.getChildAt(tab.tabIndex).findViewById(R.id.tab_title_label);
            // (tabIndex + 1) % 4 wraps around, so index 3 compares with index 0; the modulus
            // relies on the strip having exactly the 4 children asserted above.
            TextView other = (TextView) strip.getChildAt((tab.tabIndex + 1) % 4).findViewById(R.id.tab_title_label);
            assertNotEquals(other.getCurrentTextColor(), title.getCurrentTextColor());
            View behind = title;
            // Climbs the parents from the title until one has a background; the cast below needs
            // that background to be a ColorDrawable.
            while (behind.getBackground() == null) {
                behind = (View) behind.getParent();
            }
            assertNotEquals(((ColorDrawable) behind.getBackground()).getColor(), title.getCurrentTextColor());
            // two unselected tabs show icons of their own
            View next = strip.getChildAt((tab.tabIndex + 1) % 4).findViewById(R.id.tab_icon);
            View after = strip.getChildAt((tab.tabIndex + 2) % 4).findViewById(R.id.tab_icon);
            // Compares the resource ids the two icon drawables were created from, so two tabs
            // showing the same icon resource fail even if they are drawn in different places.
            assertNotEquals(Shadows.shadowOf(next.getBackground()).getCreatedFromResId(),
                    Shadows.shadowOf(after.getBackground()).getCreatedFromResId());
            AppRun.screenshot(main, "main-" + tab.name().toLowerCase());
        }
    }
}
