/*
 * Shows the contact list screen by hosting one ContactListFragment, started with a department id
 * extra that defaults to "0". On creation it adds the fragment and, when no visible-permission
 * data exists locally, requests it from the server. Back-key and action-bar home presses go to the
 * fragment first, so it can consume them before the activity's default handling runs.
 */
package im.yixin.b.qiye.module.contact.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MenuItem;

import im.yixin.qiye.common.content.Remote;
import im.yixin.b.qiye.model.dao.preferences.FNPreferences;
import im.yixin.b.qiye.module.contact.ContactListFragment;
import im.yixin.b.qiye.module.contact.VisiblePermissionHelper;
import im.yixin.b.qiye.network.http.FNHttpClient;
import im.yixin.b.qiye.common.ui.activity.TActionBarActivity;
import im.yixin.qiye.R;

/**
 * 通信录查看页面
 */
public class ContactListActivity extends TActionBarActivity {

    /**
     * Opens the list at department id "0".
     */
    public static void start(Context context) {
        start(context, "0");
    }

    private ContactListFragment fragment; // 列表Fragment

    /**
     * Puts depId into the intent under EXTRA_DEP_ID; nothing in this activity reads it back.
     */
    public static void start(Context context, String depId) {
        Intent intent = new Intent(context, ContactListActivity.class);
        intent.putExtra(EXTRA_DEP_ID, depId);
        context.startActivity(intent);
    }

    @Override
    public void onReceiveRemote(Remote remote) {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_contact_list);

        addContactListFragment();

        // 可见范围尚未获取时主动拉取
        if (FNPreferences.UPDATE_VISIBLE_TIMETAG.getLong(0L) == 0L && VisiblePermissionHelper.visibleInfo == null) {
            FNHttpClient.getVisiblePermission();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the key-down of the back key is offered to the fragment; a true from onBackKeyDown
        // consumes it, otherwise the base class handles the key.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            if (fragment != null && fragment.onBackKeyDown()) {
                return true;
            } else {
                return super.onKeyDown(keyCode, event);
            }
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home button first tries to close the fragment's search; if that returns false, it
        // falls through to the base handling.
        if (item.getItemId() == android.R.id.home) {
            if (fragment != null && fragment.onCloseSearch()) {
                return true;
            }
        }

        return super.onOptionsItemSelected(item);
    }

    private void addContactListFragment() {
        // The reference is kept so the key and menu handlers can delegate to the fragment; their
        // null checks cover calls made before the fragment exists.
        fragment = new ContactListFragment();
        fragment.setContainerId(R.id.container_contact_list);
        addFragment(fragment);
    }

    public static final String EXTRA_DEP_ID = "EXTRA_DEP_ID";
}
