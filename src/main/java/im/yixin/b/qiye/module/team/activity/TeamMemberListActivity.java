/*
 * Hosts TeamMemberListFragment in a generic fragment container and routes back and home presses to
 * it first. When the fragment's collapseSearch returns true the press is consumed; otherwise the
 * base activity handles it. Remote events are ignored.
 */
package im.yixin.b.qiye.module.team.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MenuItem;

import com.netease.nimlib.sdk.team.model.TeamMember;

import im.yixin.qiye.common.content.Remote;
import im.yixin.b.qiye.common.ui.activity.TActionBarActivity;
import im.yixin.b.qiye.module.team.fragment.TeamMemberListFragment;
import im.yixin.qiye.R;

public class TeamMemberListActivity extends TActionBarActivity {
    private TeamMemberListFragment fragment;

    /**
     * Puts the team id under EXTRA_ID and the member under EXTRA_DATA; this activity's own code
     * never reads either extra.
     */
    public static void start(Context context, String teamId, TeamMember teamMember) {
        Intent intent = new Intent(context, TeamMemberListActivity.class);
        intent.putExtra("EXTRA_ID", teamId);
        intent.putExtra("EXTRA_DATA", teamMember);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_common_fragment_container);
        // A new fragment instance is created and passed to addFragment on every onCreate, whether
        // or not savedInstanceState is null.
        fragment = new TeamMemberListFragment();
        addFragment(fragment);
    }

    @Override
    public void onReceiveRemote(Remote remote) {
      
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            // The fragment field is null-checked; collapseSearch returning true means the press
            // was spent closing the search, so the activity stays open.
            if (fragment != null && fragment.collapseSearch()) {
                return true;
            }
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        final int id = item.getItemId();
        if (id == android.R.id.home) {
            if (fragment != null && fragment.collapseSearch()) {
                return true;
            }
        }

        return super.onOptionsItemSelected(item);
    }
}
