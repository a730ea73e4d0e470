/*
 * Shows a read-only list of the meeting contacts passed in through start. The contacts travel as a
 * Serializable extra under ARG_TEL_CONTACTS and are read back in initData before the views are
 * built. They then go to a BaseListAdapter that uses this activity as its ViewTypeProvider, so
 * every row is drawn by TelContactListViewHolder.
 */
package im.yixin.b.qiye.module.telemeeting;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.widget.ListView;

import im.yixin.qiye.common.content.Remote;
import im.yixin.qiye.common.ui.listener.BaseListAdapter;
import im.yixin.qiye.common.ui.listener.ViewTypeProvider;
import im.yixin.qiye.common.ui.listener.ItemViewHolder;
import im.yixin.b.qiye.common.ui.activity.TActionBarActivity;
import im.yixin.b.qiye.module.telemeeting.adapter.TelContactListViewHolder;
import im.yixin.b.qiye.module.telemeeting.telbean.TelContact;
import im.yixin.qiye.R;

import java.util.ArrayList;

public class TelContactListActivity extends TActionBarActivity implements ViewTypeProvider{
    public static final String ARG_TEL_CONTACTS = "arg_tel_contacts";
    private ListView contactListView;
    private ArrayList<TelContact> telContacts;
    private BaseListAdapter<TelContact>adapter ;
    /**
     * The ArrayList is put as a Serializable extra, which initData casts back to the same list
     * type.
     */
    public static void start(Context context,ArrayList<TelContact> telContacts){
        Intent intent = new Intent(context,TelContactListActivity.class);
        intent.putExtra(ARG_TEL_CONTACTS,telContacts);
        context.startActivity(intent);

    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tel_now_contacts);
        // Data must be read before initView, because initList hands telContacts straight to the
        // adapter.
        initData();
        initView();

    }

    private void initData() {
        telContacts = (ArrayList<TelContact>) getIntent().getSerializableExtra(ARG_TEL_CONTACTS);
    }

    private void initList(){
        contactListView = (ListView) findViewById(R.id.tel_contacts);
        // This activity is passed as the view-type provider, so the three overrides below decide
        // each row's holder class, its enabled state and the type count.
        adapter = new BaseListAdapter<TelContact>(this,telContacts,this);
        contactListView.setAdapter(adapter);
    }


    private void initView() {
        initActionBar();
        initList();
    }

    private void initActionBar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.tel_toolbar);
        setSupportActionBar(toolbar);
        ActionBar ab = getSupportActionBar();
        if (ab != null) {
            ab.setDisplayHomeAsUpEnabled(true);
            ab.setHomeAsUpIndicator(R.drawable.arrow);
        }
    }

    @Override
    public void onReceiveRemote(Remote remote) {

    }

    @Override
    public Class<? extends ItemViewHolder> viewHolderAtPosition(int position) {
        return TelContactListViewHolder.class;
    }

    @Override
    public boolean enabled(int position) {
        return false;
    }

    @Override
    public int getViewTypeCount() {
        // One type matches viewHolderAtPosition, which returns the same holder class for every
        // position.
        return 1;
    }
}
