/*
 * Edits one profile value in a single text field and saves it. The field key and current value
 * come from the host activity's intent extras "EXTRA_ID" and "EXTRA_DATE". The resolved
 * ProfileFieldType sets the line limit, length limit, keyboard and title, and a Save button is
 * added to the action bar. The fragment watches its own edit text to cap the length, update the
 * counter and toggle Save. Save sends a remark-name request for NICK_NAME or a user-info update
 * otherwise. Events 2073 and 2011 close the progress dialog and, on success, finish the activity.
 */
package im.yixin.b.qiye.module.me.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import im.yixin.qiye.common.content.Remote;
import im.yixin.b.qiye.common.ui.activity.TActionBarActivity;
import im.yixin.b.qiye.common.ui.fragment.TFragment;
import im.yixin.b.qiye.common.ui.views.dialog.ProgressDialogs;
import im.yixin.b.qiye.common.ui.views.widget.NoEmojiClearableEditText;
import im.yixin.qiye.common.util.ActionBarHelper;
import im.yixin.qiye.common.util.ToastUtil;
import im.yixin.b.qiye.module.contact.ContactsDataCache;
import im.yixin.b.qiye.module.contact.model.Contact;
import im.yixin.b.qiye.module.me.ProfileFieldType;
import im.yixin.b.qiye.network.http.FNHttpClient;
import im.yixin.b.qiye.network.http.code.HttpResHintUtils;
import im.yixin.b.qiye.network.http.req.UpdateUserInfoReqInfo;
import im.yixin.b.qiye.network.http.trans.SetRemarkNameTrans;
import im.yixin.b.qiye.network.http.trans.UpdateUserInfoTrans;
import im.yixin.qiye.R;

import java.util.regex.Pattern;

/**
 * 编辑我的资料，（姓名，职务，电话号码，个人签名）
 * <p/>
 */
public class MyInfoEditFragment extends TFragment implements TextWatcher {

    private TextView countView;
    NoEmojiClearableEditText inputEdit;
    private TextView saveView;

    /**
     * Resolved from the "EXTRA_ID" extra in onActivityCreated. The click handler and the text
     * watcher both read it, so they assume it is already set.
     */
    ProfileFieldType editType;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.activity_info_edit_layout, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        saveView = ActionBarHelper.addRightTextButton((TActionBarActivity) getActivity(), R.string.save, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 保存控制
                String newData = inputEdit.getText().toString().trim();
                // When the type's editable flag is set, empty text may be saved. Otherwise trimmed
                // text that is empty is rejected with a toast.
                if (editType.editable || !TextUtils.isEmpty(newData)) {
                    if (editType == ProfileFieldType.NICK_NAME) {
                        // 设置备注名
                        final String sessionId = getActivity().getIntent().getStringExtra("session_id");
                        Contact contact = TextUtils.isEmpty(sessionId) ? null
                                : ContactsDataCache.getInstance().getContactFromDB(sessionId, false);
                        if (contact == null) {
                            ToastUtil.showToast(getContext(), "联系人不存在");
                            return;
                        }
                        FNHttpClient.setRemarkName(contact.getGuid(), newData);
                    } else {
                        UpdateUserInfoReqInfo info = new UpdateUserInfoReqInfo();
                        switch (editType) {
                            case NAME:
                                info.setName(newData);
                                break;
                            // 职务
                            case JOP:
                                info.setPosition(newData);
                                break;
                            // 联系电话
                            case NUMBER:
                                // Spaces are removed before checking that only '+', '-' and digits
                                // remain. Example: "138 0000 0000" is sent as "13800000000".
                                if (!isNumeric(newData.replaceAll(" ", ""))) {
                                    ToastUtil.showToast(getContext(), getString(R.string.card_phone_tip));
                                    return;
                                }
                                info.setMobile(newData.replaceAll(" ", ""));
                                break;
                            // 个人签名
                            case SIGNITURE:
                                // The signature is sent untrimmed, unlike name and position, which
                                // use the trimmed text.
                                info.setSignature(inputEdit.getText().toString());
                                break;
                            case EXTENTION:
                                info.setExtName(editType.key);
                                if (editType.group == 1) {
                                    // Extension fields in group 1 get the same phone check and
                                    // space stripping. Other groups send the raw, untrimmed text.
                                    if (!isNumeric(newData.replaceAll(" ", ""))) {
                                        ToastUtil.showToast(getContext(), getString(R.string.card_phone_tip));
                                        return;
                                    }
                                    info.setExtValue(inputEdit.getText().toString().replaceAll(" ", ""));
                                } else {
                                    info.setExtValue(inputEdit.getText().toString());
                                }
                                break;
                            default:
                        }
                        FNHttpClient.updateUserInfo(info);
                    }
                    // Shown after either request. It is dismissed in onReceiveRemote when the
                    // result event arrives.
                    ProgressDialogs.show(getActivity(), getActivity().getString(R.string.loading), true);
                } else {
                    ToastUtil.showToast(getContext(), "不能为空");
                }
            }
        });
        inputEdit = (NoEmojiClearableEditText) findView(R.id.info_edittext);
        countView = (TextView) findView(R.id.info_text);
        inputEdit.addTextChangedListener(this);
        String fieldKey = getActivity().getIntent().getStringExtra("EXTRA_ID");
        String currentValue = getActivity().getIntent().getStringExtra("EXTRA_DATE");
        editType = ProfileFieldType.fromKey(fieldKey);
        // Multi-line types set suppressFilter and also detach the widget's own text watcher. Other
        // types attach it.
        inputEdit.suppressFilter = editType.multiLine;

        if (inputEdit.suppressFilter) {
            inputEdit.removeTextChangedListener(inputEdit);
        } else {
            inputEdit.addTextChangedListener(inputEdit);
        }

        // This runs after this fragment was added as a watcher, so onTextChanged fires for the
        // initial value. That sets the counter and Save state and cuts an over-long value down to
        // maxLength.
        inputEdit.setText(currentValue);
        // maxLines 1 means a single line. Any other value is used as the maximum line count.
        if (editType.maxLines == 1) {
            inputEdit.setSingleLine();
        } else {
            inputEdit.setMaxLines(editType.maxLines);
        }
        if (!TextUtils.isEmpty(currentValue))
            inputEdit.setSelection(inputEdit.getText().length());
        // Phone-group fields get the phone keyboard.
        if (editType.group == 1) {  // 数字键盘
            inputEdit.setInputType(InputType.TYPE_CLASS_PHONE);
        }
        ((TActionBarActivity) getActivity()).getSupportActionBar().setTitle(editType.title);


        // 昵称未设置时，显示提示
        if (editType.key == ProfileFieldType.NICK_NAME.key
                && TextUtils.isEmpty(getActivity().getIntent().getStringExtra("EXTRA_DATE"))) {
            inputEdit.setHint(R.string.set_nick_name);
        }
    }

    @Override
    public int getContainerId() {
        return R.id.fragment_container;
    }

    @Override
    public void onReceiveRemote(Remote r) {
        // Result of a user-info update. On success the activity closes, and the card info list
        // reloads when it receives the same event.
        if (r.action == 2011) {
            ProgressDialogs.dismiss();
            UpdateUserInfoTrans res = (UpdateUserInfoTrans) r.getObject();
            HttpResHintUtils.showHint(getActivity(), res);
            if (res.isSuccess()) {
                ToastUtil.showToast(getActivity(), "修改成功");
                getActivity().finish();
            }
        }
        // Result of the remark-name request sent for NICK_NAME.
        if (r.action == 2073) {
            ProgressDialogs.dismiss();
            SetRemarkNameTrans res = (SetRemarkNameTrans) r.getObject();
            HttpResHintUtils.showHint(getActivity(), res);
            if (res.isSuccess()) {
                ToastUtil.showToast(getActivity(), getActivity().getString(R.string.update_success));
                getActivity().finish();
            }
        }
    }

    private void setSaveEnabled(boolean enabled) {
        // For editable types Save stays enabled no matter what the text is, which matches the
        // click handler accepting empty input for them.
        if (editType.editable)
            return;
        saveView.setEnabled(enabled);
        if (enabled) {
            saveView.setTextColor(getResources().getColor(R.color.fn_green));
        } else {
            saveView.setTextColor(getResources().getColor(R.color.fn_green_disable));
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Over the limit, the text is cut to maxLength with the cursor at the end. That setText
        // triggers this method again with exactly maxLength characters, and the second call
        // updates the counter and Save. Example: 40 characters pasted with maxLength 32 keeps 32
        // and shows "32/32".
        if (TextUtils.isEmpty(s)) {
            setSaveEnabled(false);
            showCount(0);
        } else if (s.length() > editType.maxLength) {
            inputEdit.setText(s.subSequence(0, editType.maxLength));
            inputEdit.setSelection(editType.maxLength);
        } else {
            showCount(s.length());
            setSaveEnabled(true);
        }
    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    private void showCount(int count) {
        // Shows typed length over the limit, e.g. "5/64".
        countView.setText(count + "/" + editType.maxLength);
        countView.setTextColor(android.graphics.Color.GRAY);
    }

    /**
     * Accepts only '+', '-' and digits. The empty string also matches because of the '*', so empty
     * input passes this check.
     */
    private static boolean isNumeric(String str) {
        Pattern pattern = Pattern.compile("[\\+\\-\\d]*");
        return pattern.matcher(str).matches();
    }
}
