/*
 * Creates a label or renames one, depending on whether a label came with the intent. The trimmed
 * name is sent with LabelsRemote.addLabels in both modes; a new label carries id 0 and a rename
 * keeps the existing id. When the response with action 2135 matches the stored transaction, the
 * screen finishes with RESULT_OK and returns the server's label under "label". LabelsListActivity
 * reads that label for request code 2.
 */
package im.yixin.b.qiye.module.todo.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.TextView;

import im.yixin.qiye.common.content.Remote;
import im.yixin.qiye.common.util.ActionBarHelper;
import im.yixin.qiye.common.util.ToastUtil;
import im.yixin.b.qiye.common.ui.activity.TActionBarActivity;
import im.yixin.b.qiye.common.ui.views.dialog.ProgressDialogs;
import im.yixin.b.qiye.common.ui.views.widget.NoEmojiClearableEditText;
import im.yixin.b.qiye.module.todo.data.Label;
import im.yixin.b.qiye.module.todo.data.source.LabelsRemote;
import im.yixin.b.qiye.network.http.code.HttpResHintUtils;
import im.yixin.b.qiye.network.http.trans.base.FNHttpsTrans;
import im.yixin.b.qiye.network.http.trans.base.HttpTrans;
import im.yixin.qiye.R;

/**
 * Label Text input Activity.
 */

public class SetLabelActivity extends TActionBarActivity {

    /**
     * Character cap for the name, applied by the input filter and shown in the counter.
     */
    public static final int MAX_INPUT_LENGTH = 20;

    private static final String EXTRA_KEY = "label";

    private NoEmojiClearableEditText mInputView;
    private TextView mHintView;
    private TextView mOkButton;
    private Label mLabel;
    private FNHttpsTrans mFNHttpsTrans;

    /**
     * A null label adds no extra, which puts the screen in create mode; the request code is 2.
     */
    public static void start(Activity activity, Label label) {
        Intent intent = new Intent(activity, SetLabelActivity.class);
        if (label != null) {
            intent.putExtra(EXTRA_KEY, label);
        }
        activity.startActivityForResult(intent, 2);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_set_label);
        mOkButton = ActionBarHelper.addRightTextButton(this, "", null);
        mInputView = (NoEmojiClearableEditText) findView(R.id.input);
        InputFilter[] filters = new InputFilter[1];
        filters[0] = new InputFilter.LengthFilter(MAX_INPUT_LENGTH);
        mInputView.setFilters(filters);
        mHintView = (TextView) findView(R.id.hint);
        mHintView.setText("0/" + MAX_INPUT_LENGTH);
        mInputView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The button depends on the trimmed text, so a name of only spaces cannot be sent,
                // while the counter counts raw characters: "  ab " shows 5/20 but "ab" is sent.
                mOkButton.setEnabled(s.toString().trim().length() > 0);
                mHintView.setText(s.length() + "/" + MAX_INPUT_LENGTH);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        mOkButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String name = mInputView.getText().toString().trim();
                Label label;
                if (mLabel != null) {
                    // Renaming to the same name after trimming sends nothing and finishes with no
                    // result set.
                    if (TextUtils.equals(name, mLabel.getName())) {
                        finish();
                        return;
                    }
                    // Keeping mLabel's id makes the request refer to the existing label; the task
                    // count is passed as 0 in both branches.
                    label = new Label(mLabel.getId(), name, 0);
                } else {
                    label = new Label(0, name, 0);
                }
                ProgressDialogs.show(v.getContext(), "", true);
                mFNHttpsTrans = LabelsRemote.addLabels(label);
            }
        });
        // The watcher is already attached, so the setText below runs onTextChanged, which sets the
        // counter and enables the button for the prefilled name. In create mode the button stays
        // disabled until a non-blank name is typed.
        mLabel = (Label) getIntent().getSerializableExtra(EXTRA_KEY);
        if (mLabel != null) {
            setTitle("");
            mOkButton.setText("");
            mInputView.setText(mLabel.getName());
            mInputView.setSelection(mLabel.getName().length());
        } else {
            setTitle("");
            mOkButton.setText("");
            mOkButton.setEnabled(false);
        }
    }

    @Override
    public void onReceiveRemote(Remote remote) {
        // result of the add/edit label request
        if (remote.action == 2135) {
            HttpTrans httpTrans = (HttpTrans) remote.getObject();
            if (httpTrans.same(mFNHttpsTrans)) {
                ProgressDialogs.dismiss();
                if (httpTrans.isSuccess()) {
                    ToastUtil.showToast(this, (mLabel == null ? "" : ""));
                    Intent intent = new Intent();
                    // The label returned is the response data, not the one built locally.
                    intent.putExtra(EXTRA_KEY, httpTrans.getResData());
                    setResult(RESULT_OK, intent);
                    finish();
                } else {
                    HttpResHintUtils.showHint(this, (FNHttpsTrans) httpTrans);
                }
            }
        }
    }
}
