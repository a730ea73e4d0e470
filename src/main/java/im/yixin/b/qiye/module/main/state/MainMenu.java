/*
 * Builds and shows a popup menu anchored to a view, and runs an action for whichever item is
 * picked. Items are added in the order send SMS, conference, scan, speed. The click listener
 * dispatches on the integer tags 3000 to 3003 that were given when the items were created.
 * Selection, scanning and conference open new screens, while speed only notifies the hosting
 * activity.
 */
package im.yixin.b.qiye.module.main.state;

import android.app.Activity;
import android.view.View;

import im.yixin.b.qiye.common.ui.activity.TActionBarActivity;
import im.yixin.b.qiye.common.ui.views.popupmenu.PopupMenu2;
import im.yixin.b.qiye.common.ui.views.popupmenu.PopupMenuItem;
import im.yixin.b.qiye.model.core.UserSession;
import im.yixin.b.qiye.module.barcode.activity.CaptureQRCodeActivity;
import im.yixin.b.qiye.module.me.PrivacyFlags;
import im.yixin.qiye.module.selector.SelectorConfigs;
import im.yixin.qiye.module.selector.SelectorOptions;
import im.yixin.b.qiye.module.selector.activity.ContactSelectActivity;
import im.yixin.b.qiye.module.telemeeting.TelMainActivity;
import im.yixin.b.qiye.module.work.AppHelper;
import im.yixin.qiye.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 弹出菜单
 */
public final class MainMenu {

    /**
     * The menu is rebuilt on every call. Send SMS and scan always appear, conference only when
     * AppHelper.hasApp reports it for this company id, and speed only when
     * PrivacyFlags.isBossModeAllowed().
     */
    public static void showMainMenu(final Activity activity, View anchorView) {
        List<PopupMenuItem> list = new ArrayList<>();
        // Each tag here must match a case in onItemClick, or picking that item does nothing.
        list.add(new PopupMenuItem(3000, activity.getString(R.string.menu_send_team_sms)));
        String companyId = UserSession.getCompanyId();
        if (AppHelper.hasApp(companyId, "conference")) {
            list.add(new PopupMenuItem(3003, activity.getString(R.string.tele_lable)));
        }
        list.add(new PopupMenuItem(3001, activity.getString(R.string.menu_scan_qr_code)));
        if (PrivacyFlags.isBossModeAllowed()) {
            list.add(new PopupMenuItem(3002, activity.getString(
                    R.string.menu_height_speed)));
        }

        PopupMenu2 menu = new PopupMenu2(activity, list, new PopupMenu2.OnItemClickListener() {

            @Override
            public void onItemClick(PopupMenuItem item) {
                switch (item.tag) {
                case 3000:
                    SelectorOptions config = SelectorConfigs.recentContactsConfig();
                    // Opens the contact selector with the recent-contacts configuration and passes
                    // 101 as its third argument.
                    ContactSelectActivity.start(activity, config, 101);
                    break;
                case 3001:
                    CaptureQRCodeActivity.start(activity);
                    break;
                case 3002:
                    // The speed action needs a TActionBarActivity for notifyUI. Under any other
                    // Activity, that item does nothing.
                    if (activity instanceof TActionBarActivity) {
                        ((TActionBarActivity) activity).notifyUI(3000,
                                3008,
                                true);
                    }
                    break;
                case 3003:
                    // Only the event tracking depends on the activity type. TelMainActivity opens
                    // with 2 either way.
                    if (activity instanceof TActionBarActivity) {
                        ((TActionBarActivity) activity).trackEvent("Telecon_Quick_Mobile_aos",
                                null);
                    }
                    TelMainActivity.start(activity, 2);
                    break;
                default:
                    break;
                }
            }
        });
        // The popup is created fresh on each call and is not kept, so nothing is shared between
        // calls.
        menu.show(anchorView);
    }
}
