package im.yixin.b.qiye.module.todo.ui;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import im.yixin.qiye.common.content.Remote;
import im.yixin.qiye.common.util.ToastUtil;
import im.yixin.qiye.common.ui.listener.ItemViewHolder;
import im.yixin.qiye.common.ui.listener.ViewTypeProvider;
import im.yixin.b.qiye.common.ui.fragment.TFragment;
import im.yixin.b.qiye.common.ui.views.dialog.ListDialog;
import im.yixin.b.qiye.common.ui.views.dialog.ProgressDialogs;
import im.yixin.b.qiye.common.ui.views.dialog.MessageDialogs;
import im.yixin.b.qiye.model.core.UserSession;
import im.yixin.b.qiye.module.todo.SystemLabelType;
import im.yixin.b.qiye.module.todo.adapter.EmptyViewHolder;
import im.yixin.b.qiye.module.todo.adapter.LabelsAdapter;
import im.yixin.b.qiye.module.todo.adapter.LabelsDrawerViewHolder;
import im.yixin.b.qiye.module.todo.data.Label;
import im.yixin.b.qiye.module.todo.data.source.LabelsRemote;
import im.yixin.b.qiye.network.http.code.HttpResHintUtils;
import im.yixin.b.qiye.network.http.trans.base.FNHttpsTrans;
import im.yixin.qiye.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Labels Fragment.
 */

public class LabelsFragment extends TFragment implements ViewTypeProvider {

    /**
     * Set at the end of onViewCreated; refreshLabels returns early while it is false, because
     * mLabelListView and mLabelsAdapter are still null before then.
     */
    private boolean mInit;

    private ListView mLabelListView;
    private LabelsAdapter mLabelsAdapter;
    /**
     * Transaction of the latest delete request; onReceiveRemote compares each response with it, so
     * only this fragment's own delete closes the progress dialog.
     */
    private FNHttpsTrans mFNHttpsTrans;

    /**
     * Attaches an empty argument bundle; the fragment reads no arguments from it.
     */
    public static LabelsFragment newInstance() {
        Bundle bundle = new Bundle();
        LabelsFragment fragment = new LabelsFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    public LabelsFragment() {

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.frag_labels, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mLabelListView = (ListView) findView(R.id.label_list);
        mLabelListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                mLabelListView.setItemChecked(position, true);
                Label selectedLabel = (Label) parent.getItemAtPosition(position);
                Fragment parentFragment = getParentFragment();
                if (parentFragment instanceof TodoFragment) {
                    ((TodoFragment) parentFragment).changeLabel(selectedLabel, true);
                }
            }
        });
        mLabelListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                Label longClickedLabel = (Label) parent.getItemAtPosition(position);
                // System labels can be neither edited nor deleted, so the long click is consumed
                // (returning true also keeps a normal click from firing) without showing the menu.
                if (SystemLabelType.isSystemLabel(longClickedLabel.getId())) {
                    return true;
                }
                showLongClickMenu(longClickedLabel);
                return true;
            }
        });
        findView(R.id.add_label).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A null label makes SetLabelActivity start in create mode.
                SetLabelActivity.start(getActivity(), null);
            }
        });
        // The adapter starts with no rows; they are filled in later by refreshLabels.
        List<Label> labels = new ArrayList<>();
        mLabelsAdapter = new LabelsAdapter(view.getContext(), labels, this);
        mLabelListView.setAdapter(mLabelsAdapter);
        // The flag is set before the parent is asked for labels, so a refreshLabels call made
        // straight back from updateLabels is not dropped.
        mInit = true;
        Fragment parentFragment = getParentFragment();
        if (parentFragment instanceof TodoFragment) {
            ((TodoFragment) parentFragment).updateLabels();
        }
    }

    /**
     * The first menu item reopens SetLabelActivity with this label for renaming. The second asks
     * for confirmation and then sends a delete request, whose answer is handled in
     * onReceiveRemote.
     */
    private void showLongClickMenu(final Label label) {
        ListDialog listDialog = new ListDialog(getActivity());
        listDialog.setCancelable(true);
        listDialog.setCanceledOnTouchOutside(true);
        listDialog.setTitleText(label.getName());
        listDialog.addItem("", new ListDialog.ItemClickCallback() {
            @Override
            public void onClick() {
                SetLabelActivity.start(getActivity(), label);
            }
        });
        listDialog.addItem("", new ListDialog.ItemClickCallback() {
            @Override
            public void onClick() {
                String message = "\u5220\u9664\u5206\u7c7b\u540e\u5206\u7c7b\u4e2d\u7684\u5f85\u529e\u5c06\u53d8\u4e3a\u65e0\u5206\u7c7b\u72b6\u6001\uff0c\u786e\u8ba4\u5220\u9664\uff1f";
                MessageDialogs.showConfirmDialog(getActivity(),
                        "", message, false, new MessageDialogs.ConfirmCallback() {
                            @Override
                            public void doOkAction() {
                                // The progress dialog shown here is dismissed in onReceiveRemote
                                // once the response matching the transaction stored on the next
                                // line arrives.
                                ProgressDialogs.show(getActivity(), "", true);
                                mFNHttpsTrans = LabelsRemote.deleteLabel(label.getId());
                            }

                            @Override
                            public void doCancelAction() {
                            }
                        }).show();
            }
        });
        listDialog.show();
    }

    @Override
    public void onReceiveRemote(Remote remote) {
        // result of the label delete request
        if (remote.action == 2136) {
            FNHttpsTrans fnHttpsTrans = (FNHttpsTrans) remote.getObject();
            // Responses to other requests with this action are ignored, and so is an older delete
            // once mFNHttpsTrans has been replaced by a newer one.
            if (fnHttpsTrans.same(mFNHttpsTrans)) {
                ProgressDialogs.dismiss();
                if (fnHttpsTrans.isSuccess()) {
                    ToastUtil.showToast(UserSession.getContext(), "");
                } else {
                    // On failure HttpResHintUtils picks the message from the transaction's result.
                    HttpResHintUtils.showHint(UserSession.getContext(), fnHttpsTrans);
                }
            }
        }
    }

    @Override
    public boolean enabled(int position) {
        return true;
    }

    @Override
    public int getViewTypeCount() {
        // Two view types, one for each holder class viewHolderAtPosition can return.
        return 2;
    }

    @Override
    public Class<? extends ItemViewHolder> viewHolderAtPosition(int position) {
        // position indexes the adapter's current items. The out-of-date system label gets
        // EmptyViewHolder only while its task count is zero; every other label, including
        // out-of-date with tasks, gets the drawer row holder.
        Label label = mLabelsAdapter.getItems().get(position);
        if (label.getId() == SystemLabelType.OutOfDate.id
                && label.getTaskNum() == 0) {
            return EmptyViewHolder.class;
        } else {
            return LabelsDrawerViewHolder.class;
        }
    }

    /**
     * Replaces every row and checks the one equal to selectedLabel by Label.equals. Example:
     * labels [A, B, C] with B selected checks index 1; if selectedLabel is absent, index 0 is
     * checked. selectedLabel must not be null whenever labels is non-empty, since equals is called
     * on it.
     */
    public void refreshLabels(List<Label> labels, Label selectedLabel) {
        if (!mInit) {
            return;
        }
        mLabelsAdapter.getItems().clear();
        mLabelsAdapter.getItems().addAll(labels);
        // Notifying before setItemChecked makes the checked index refer to the new rows.
        mLabelsAdapter.notifyDataSetChanged();
        int selectedIndex = 0;
        for (int i = 0; i < labels.size(); i++) {
            if (selectedLabel.equals(labels.get(i))) {
                selectedIndex = i;
                break;
            }
        }
        mLabelListView.setItemChecked(selectedIndex, true);
    }
}
