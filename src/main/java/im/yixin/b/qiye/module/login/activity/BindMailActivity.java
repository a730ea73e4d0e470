/*
 * Hosts the mail-binding screen. On a fresh start it reads the logged-in account's email from the
 * contacts cache and shows an `InputMailForBindFragment` built with that email in
 * `R.id.container`. The public `showingInput` flag decides what Back does, and it is saved and
 * restored under "key_mode" when the activity is recreated. `onCreate` adds a right-side text
 * button to the action bar once, and other code can change it through `setRightButton` and
 * `setRightButtonEnabled`.
 */
package im.yixin.b.qiye.module.login.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import im.yixin.qiye.common.content.Remote;
import im.yixin.b.qiye.common.ui.activity.TActionBarActivity;
import im.yixin.qiye.common.util.ActionBarHelper;
import im.yixin.b.qiye.model.core.UserSession;
import im.yixin.b.qiye.module.contact.ContactsDataCache;
import im.yixin.b.qiye.module.login.fragment.InputMailForBindFragment;
import im.yixin.qiye.R;

public class BindMailActivity extends TActionBarActivity {

    /**
     * Created in `onCreate`, so both setters below must only be called after `onCreate` has run.
     */
    private TextView rightButton;
    /**
     * Set only on a fresh start. After recreation only the mode flag is read back, so this stays
     * null.
     */
    public String email;
    public boolean showingInput = false;

    public static void start(Context context) {
        Intent intent = new Intent(context, BindMailActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bind_mail);
        setTitle("");

        rightButton = (TextView) ActionBarHelper.addCustomActionBarView(this,
                R.layout.action_right_text_button, ViewGroup.LayoutParams.WRAP_CONTENT);

        // On recreation only the flag comes back, and `showMailInput` is not called again, so no
        // new fragment is switched in.
        if (savedInstanceState != null) {
            showingInput = savedInstanceState.getBoolean("key_mode");
        } else {
            email = ContactsDataCache.getInstance().getContactFromDB(UserSession.getAccount()).getEmail();
            showMailInput();
        }
    }

    private void showMailInput() {
        // The flag is set before the switch, so a Back press from here on falls through to the
        // default behaviour and closes the screen.
        showingInput = true;
        final InputMailForBindFragment fragment = InputMailForBindFragment.newInstance(email);
        fragment.setContainerId(R.id.container);
        switchContent(fragment);
    }

    @Override
    public void onBackPressed() {
        // While the public flag is false, Back brings the input fragment back instead of leaving
        // the screen.
        if (!showingInput) {
            showMailInput();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // The key must match the one read in `onCreate`, or the mode is lost on recreation.
        outState.putBoolean("key_mode", showingInput);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onReceiveRemote(Remote r) {
    }

    public final void setRightButton(String text, View.OnClickListener listener) {
        rightButton.setText(text);
        rightButton.setOnClickListener(listener);
    }
    
    public final void setRightButtonEnabled(boolean enabled) {
        rightButton.setEnabled(enabled);
    }
}
