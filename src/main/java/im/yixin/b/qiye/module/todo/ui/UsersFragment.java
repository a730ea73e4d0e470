/*
 * Lists people by contact name in a ListView whose adapter is backed directly by the names field,
 * while users holds the matching ids at the same positions. update refills both lists together, so
 * a tapped row's position finds the id whose profile card is opened. An empty list shows the
 * centred hint view in place of the rows.
 */
package im.yixin.b.qiye.module.todo.ui;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import im.yixin.b.qiye.common.ui.fragment.TFragment;
import im.yixin.b.qiye.module.contact.ContactsDataCache;
import im.yixin.b.qiye.module.contact.card.ProfileCardActivity;
import im.yixin.qiye.R;
import im.yixin.qiye.common.content.Remote;

import java.util.ArrayList;
import java.util.List;

/**
 * The people of a to-do (receivers or copyers) by name; a tap opens a person's card. With nobody
 * the given hint is shown.
 */
public class UsersFragment extends TFragment {

    /**
     * Parallel to names: index i of each list is the same person, so both must change together.
     */
    private final List<Long> users = new ArrayList<>();

    private final List<String> names = new ArrayList<>();

    private ArrayAdapter<String> adapter;

    private TextView emptyView;

    public static UsersFragment newInstance() {
        return new UsersFragment();
    }

    @Override
    public int getContainerId() {
        return R.id.container;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        FrameLayout root = new FrameLayout(inflater.getContext());
        ListView listView = new ListView(inflater.getContext());
        emptyView = new TextView(inflater.getContext());
        emptyView.setGravity(Gravity.CENTER);
        root.addView(listView);
        root.addView(emptyView);
        listView.setEmptyView(emptyView);
        // The adapter wraps the names list itself, so update only has to refill names and notify.
        adapter = new ArrayAdapter<>(inflater.getContext(), android.R.layout.simple_list_item_1, names);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes users, which holds as long as update keeps users and names
                // the same length.
                ProfileCardActivity.start(getActivity(), String.valueOf(users.get(position)));
            }
        });
        return root;
    }

    public void update(List<Long> users, String emptyHint) {
        this.users.clear();
        names.clear();
        // A null list leaves both lists empty, so the hint view is shown.
        if (users != null) {
            this.users.addAll(users);
            for (Long uid : users) {
                names.add(ContactsDataCache.getInstance().getContactName(String.valueOf(uid)));
            }
        }
        // Before onCreateView has run, emptyView and adapter are null; the lists are still filled,
        // and the adapter created later reads them.
        if (emptyView != null) {
            emptyView.setText(emptyHint);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * No server answers are handled by this fragment.
     */
    @Override
    public void onReceiveRemote(Remote remote) {
    }
}
