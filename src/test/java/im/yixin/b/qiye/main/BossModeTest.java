/*
 * Drives boss mode end to end against the stub servers. It logs in, opens the Me tab, goes through
 * settings into the boss mode setting screen, switches boss mode on, then switches it back from
 * the boss screen's menu. Each switch is checked three ways: whether a BossFragment sits in
 * container_boss, the visibility of the home container, and the IS_BOSS_MODE preference. Servers
 * start once for the class, and AppRun.closeAll runs after every test.
 */
package im.yixin.b.qiye.main;

import android.app.Activity;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.Callable;

import im.yixin.b.qiye.AppRun;
import im.yixin.b.qiye.common.ui.views.popupmenu.PopupMenuItem;
import im.yixin.b.qiye.model.dao.preferences.FNPreferences;
import im.yixin.b.qiye.module.main.boss.activity.BossModeSettingActivity;
import im.yixin.b.qiye.module.main.boss.fragment.BossFragment;
import im.yixin.b.qiye.module.main.tab.MainTab;
import im.yixin.b.qiye.module.settings.activity.SettingsActivity;
import im.yixin.qiye.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class BossModeTest {
    @BeforeClass
    public static void servers() {
        AppRun.startServers();
    }

    @After
    public void close() {
        AppRun.closeAll();
    }

    @Test
    public void switchingBossModeOnInTheSettingsShowsTheBossScreenAndItsMenuSwitchesBack() {
        // The first child of main_tabs is the tab strip, and MainTab.tabIndex picks the Me tab in
        // it; the settings button is looked up only after that tab is clicked.
        final Activity main = AppRun.login("alice@example.com", "alice12345");
        ((ViewGroup) ((ViewGroup) main.findViewById(R.id.main_tabs)).getChildAt(0))
                .getChildAt(MainTab.ME.tabIndex).performClick();
        main.findViewById(R.id.btn_goto_setting).performClick();
        Activity settings = AppRun.next(main);
        assertEquals(SettingsActivity.class, settings.getClass());
        settings.findViewById(R.id.item_setting_switch_boss_mode).performClick();
        Activity bossSetting = AppRun.next(settings);
        assertEquals(BossModeSettingActivity.class, bossSetting.getClass());

        bossSetting.findViewById(R.id.btn_switch_boss_mode).performClick();
        // The switch is asynchronous, so the looper runs for up to 5000 ms until the boss fragment
        // is attached and home is INVISIBLE; checking only one of the two could pass halfway
        // through the switch.
        AppRun.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return bossFragment(main) != null
                        && main.findViewById(R.id.container_home).getVisibility() == View.INVISIBLE;
            }
        }, 5000);
        // The default is false, so this passes only if the preference was actually written as
        // true.
        assertTrue(FNPreferences.IS_BOSS_MODE.getBoolean(false));

        // the boss screen's menu: "close high speed" goes back to the four tabs
        bossFragment(main).onItemClick(new PopupMenuItem(2, main.getString(R.string.menu_close_height_speed)));
        // Waits for the reverse state: no fragment in container_boss and home VISIBLE again.
        AppRun.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return bossFragment(main) == null
                        && main.findViewById(R.id.container_home).getVisibility() == View.VISIBLE;
            }
        }, 5000);
        assertFalse(FNPreferences.IS_BOSS_MODE.getBoolean(false));
    }

    /**
     * Returns null when container_boss holds no fragment, which the waits use to tell the two
     * modes apart; the cast needs main to be a FragmentActivity.
     */
    private static BossFragment bossFragment(Activity main) {
        return (BossFragment) ((FragmentActivity) main).getSupportFragmentManager().findFragmentById(R.id.container_boss);
    }
}
