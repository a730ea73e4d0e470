/*
 * Lets the user pick one label from the labels held by LabelsManager, plus an empty "no label"
 * entry added at the end, in a single-choice list. The label passed in is checked at start. The
 * right action button returns the checked label with RESULT_OK, but only if its id differs from
 * the starting label's; otherwise the screen closes with no result set. The add button opens
 * SetLabelActivity, and the label it returns (request code 2) becomes the selection before the
 * list is rebuilt.
 */
package im.yixin.b.qiye.module.todo.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import im.yixin.qiye.common.content.Remote;
import im.yixin.qiye.common.util.ActionBarHelper;
import im.yixin.qiye.common.ui.listener.ItemViewHolder;
import im.yixin.qiye.common.ui.listener.ViewTypeProvider;
import im.yixin.b.qiye.common.ui.activity.TActionBarActivity;
import im.yixin.b.qiye.module.todo.adapter.LabelViewHolder;
import im.yixin.b.qiye.module.todo.adapter.LabelsAdapter;
import im.yixin.b.qiye.module.todo.data.Label;
import im.yixin.b.qiye.module.todo.data.source.LabelsManager;
import im.yixin.qiye.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Labels List Activity.
 */

public class LabelsListActivity extends TActionBarActivity implements ViewTypeProvider {

    private ListView mLabelListView;
    private LabelsAdapter mAdapter;
    /**
     * Label whose id update checks in the list; on confirm it is replaced by the checked row, if
     * any.
     */
    private Label mSelectedLabel;

    private TextView mAddLabelButton;
    /**
     * Label the screen opened with; only its id is used, to decide whether a result is returned.
     */
    private Label mOriginalLabel;

    /**
     * Both overloads put the label under "label" and use request code 1; with this one the result
     * goes to the fragment's onActivityResult.
     */
    public static void start(Fragment fragment, Label selectedLabel) {
        Intent flagIntent = new Intent(fragment.getActivity(), LabelsListActivity.class);
        flagIntent.putExtra("label", selectedLabel);
        fragment.startActivityForResult(flagIntent, 1);
    }

    public static void start(Activity activity, Label selectedLabel) {
        Intent flagIntent = new Intent(activity, LabelsListActivity.class);
        flagIntent.putExtra("label", selectedLabel);
        activity.startActivityForResult(flagIntent, 1);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_todo_labels);
        ActionBarHelper.addRightTextButton(this, "", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // with no row checked (the given label is not listed), the label stays as it was
                int checked = mLabelListView.getCheckedItemPosition();
                if (checked != ListView.INVALID_POSITION) {
                    mSelectedLabel = mAdapter.getItems().get(checked);
                }
                // Ids are compared, so picking a row with the same id as the starting label counts
                // as no change, and the caller gets the default RESULT_CANCELED.
                if (mOriginalLabel.getId() != mSelectedLabel.getId()) {
                    Intent intent = new Intent();
                    intent.putExtra("label", mSelectedLabel);
                    setResult(RESULT_OK, intent);
                }
                finish();
            }
        });
        mLabelListView = (ListView) findViewById(R.id.label_list_view);
        mLabelListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                mLabelListView.setItemChecked(position, true);
            }
        });
        mAddLabelButton = (TextView) findViewById(R.id.add_label_button);
        mAddLabelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SetLabelActivity.start(getContext(), null);
            }
        });
        List<Label> labels = new ArrayList<>();
        mAdapter = new LabelsAdapter(this, labels, this);
        mLabelListView.setAdapter(mAdapter);
        // Single choice lets getCheckedItemPosition in the confirm handler return the one checked
        // row.
        mLabelListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        mSelectedLabel = (Label) getIntent().getSerializableExtra("label");
        // A missing extra is treated as the empty label, so the empty entry appended by update is
        // the one checked when the ids match.
        if (mSelectedLabel == null) {
            mSelectedLabel = Label.createEmptyLabel();
        }
        mOriginalLabel = mSelectedLabel;
        update();
    }

    /**
     * Rebuilds the rows from LabelsManager and checks the row whose id equals mSelectedLabel's; if
     * no id matches, no row is checked here.
     */
    private void update() {
        mAdapter.getItems().clear();
        LabelsManager labelsManager = LabelsManager.getInstance();
        List<Label> labels = labelsManager.getLabels(false);
        // The empty label is appended last, so "no label" is always the final row.
        labels.add(Label.createEmptyLabel());
        mAdapter.getItems().addAll(labels);
        mAdapter.notifyDataSetChanged();
        for (int i = 0; i < labels.size(); i++) {
            if (mSelectedLabel.getId() == labels.get(i).getId()) {
                mLabelListView.setItemChecked(i, true);
                break;
            }
        }
    }

    @Override
    public void onReceiveRemote(Remote remote) {
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // a label was added or edited in SetLabelActivity
        if (requestCode == 2 && resultCode == RESULT_OK) {
            // The label returned by SetLabelActivity becomes the selection, so the update below
            // checks its row once the new list holds it.
            mSelectedLabel = (Label) data.getSerializableExtra("label");
            update();
        }
    }

    @Override
    public Class<? extends ItemViewHolder> viewHolderAtPosition(int position) {
        return LabelViewHolder.class;
    }

    @Override
    public boolean enabled(int position) {
        return true;
    }

    @Override
    public int getViewTypeCount() {
        return 1;
    }
}
