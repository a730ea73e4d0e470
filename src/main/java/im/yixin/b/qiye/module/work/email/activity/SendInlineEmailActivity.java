/*
 * A compose screen for the company mailbox, built in code as a scrolling form of four text fields
 * and an attachment list. Sending validates the To addresses, then runs three steps in order: a
 * compose-id request, an attachment upload tied to that id, and the delivery request. Each step
 * starts from the reply to the one before. pendingTrans holds the request in flight, so
 * onReceiveRemote ignores replies meant for others. Picked files are kept as local paths and
 * copied into the cache when needed.
 */
package im.yixin.b.qiye.module.work.email.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;

import im.yixin.b.qiye.common.ui.activity.TActionBarActivity;
import im.yixin.b.qiye.common.ui.views.dialog.ProgressDialogs;
import im.yixin.b.qiye.model.dao.table.EmailTableHelper;
import im.yixin.b.qiye.module.work.email.Email;
import im.yixin.b.qiye.module.work.email.EmailAttachAdapter;
import im.yixin.b.qiye.module.work.email.EmailAttachUploadTask;
import im.yixin.b.qiye.module.work.email.EmailHelper;
import im.yixin.b.qiye.module.work.email.SendEmailHelper;
import im.yixin.b.qiye.module.work.email.holder.InlineEmailAttachViewHolder;
import im.yixin.b.qiye.network.http.res.email.GetComposeIdResInfo;
import im.yixin.b.qiye.network.http.task.HttpTaskManager;
import im.yixin.b.qiye.network.http.trans.base.HttpTrans;
import im.yixin.b.qiye.network.http.trans.email.GetComposeIdTrans;
import im.yixin.b.qiye.network.http.trans.email.SendEmailTrans;
import im.yixin.qiye.common.content.Remote;
import im.yixin.qiye.common.file.FileUtil;
import im.yixin.qiye.common.ui.listener.ItemViewHolder;
import im.yixin.qiye.common.ui.listener.ViewTypeProvider;
import im.yixin.qiye.common.util.ActionBarHelper;
import im.yixin.qiye.common.util.ToastUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Writes a mail from the company mailbox: recipients, copies, subject, text and attachments. A
 * reply or forward (given the original mail's id) starts with the original's subject and quoted
 * text. Sending asks the mail server for a compose id, uploads the attachments to it, then
 * delivers.
 */
public class SendInlineEmailActivity extends TActionBarActivity implements ViewTypeProvider {

    /**
     * Intent extra keys; the start overloads write them and fillFromIntent reads them back.
     */
    private static final String EXTRA_TO = "extra_to";
    private static final String EXTRA_CC = "extra_cc";
    private static final String EXTRA_MID = "extra_mid";
    private static final String EXTRA_TYPE = "extra_type";

    /**
     * The request code matched in onActivityResult for the file picker's result.
     */
    private static final int REQ_PICK_FILE = 1;

    private EditText toView;
    private EditText ccView;
    private EditText subjectView;
    private EditText contentView;

    private EmailAttachAdapter attachAdapter;

    /**
     * Shared with attachAdapter. The ADD entry stays last and every picked file is inserted just
     * before it, so the add button is always the final row.
     */
    private final List<EmailAttachAdapter.AttachItem> attachItems = new ArrayList<>();

    /**
     * Only a reply whose transaction is this exact object is handled; each new request replaces
     * it.
     */
    private HttpTrans pendingTrans;

    /**
     * Kept so onDestroy can remove its callback.
     */
    private EmailAttachUploadTask uploadTask;

    /**
     * Opens an empty form.
     */
    public static void start(Context context) {
        start(context, new ArrayList<String>());
    }

    /**
     * Prefills only the To field; copies are empty and there is no original mail.
     */
    public static void start(Context context, ArrayList<String> recipients) {
        start(context, recipients, new ArrayList<String>(), null, null);
    }

    /**
     * type "forward" forwards the mail mid; any other type replies to it.
     */
    public static void start(Context context, ArrayList<String> recipients, ArrayList<String> copies, String mid, String type) {
        // A null mid or type is stored as is and later means a new mail rather than a reply.
        Intent intent = new Intent(context, SendInlineEmailActivity.class);
        intent.putStringArrayListExtra(EXTRA_TO, recipients);
        intent.putStringArrayListExtra(EXTRA_CC, copies);
        intent.putExtra(EXTRA_MID, mid);
        intent.putExtra(EXTRA_TYPE, type);
        // Starting from a non-Activity context requires FLAG_ACTIVITY_NEW_TASK; without it
        // startActivity throws.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // No layout file is used: the fields and the attachment list stack vertically inside one
        // ScrollView.
        LinearLayout form = new LinearLayout(this);
        form.setOrientation(LinearLayout.VERTICAL);
        toView = field(form, "收件人");
        ccView = field(form, "抄送");
        subjectView = field(form, "主题");
        contentView = field(form, "正文");
        contentView.setMinLines(6);
        ListView attachList = new ListView(this) {
            @Override
            protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
                // Inside a ScrollView a ListView would otherwise measure about one row. An AT_MOST
                // spec with a very large height makes it measure every attachment row. The value
                // is shifted right by two because a measure spec keeps its mode in the top two
                // bits.
                super.onMeasure(widthMeasureSpec, View.MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, View.MeasureSpec.AT_MOST));
            }
        };
        form.addView(attachList, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        ScrollView scrollView = new ScrollView(this);
        scrollView.addView(form);
        setContentView(scrollView);

        // The ADD entry is added before the adapter exists, so the list never starts empty.
        attachItems.add(new EmailAttachAdapter.AttachItem(EmailAttachAdapter.AttachItemTag.ADD, null));
        attachAdapter = new EmailAttachAdapter(this, attachItems, this, new EmailAttachAdapter.AddAttachmentCallback() {
            @Override
            public void onAddAttachment() {
                // GET_CONTENT with any MIME type and CATEGORY_OPENABLE asks for files that can be
                // opened as a stream, which toLocalFile relies on.
                Intent pick = new Intent(Intent.ACTION_GET_CONTENT);
                pick.setType("*/*");
                pick.addCategory(Intent.CATEGORY_OPENABLE);
                startActivityForResult(pick, REQ_PICK_FILE);
            }
        });
        attachAdapter.setHolderEventListener(new InlineEmailAttachViewHolder.HolderEventListener() {
            @Override
            public void onRemoveAttachment(String path) {
                // Removes only the first EMAIL entry with this path. The ADD entry can't match
                // because of the tag check, and a path added twice needs two removals.
                for (int i = 0; i < attachItems.size(); i++) {
                    if (attachItems.get(i).getTag() == EmailAttachAdapter.AttachItemTag.EMAIL
                            && TextUtils.equals(attachItems.get(i).getUrl(), path)) {
                        attachItems.remove(i);
                        break;
                    }
                }
                attachAdapter.notifyDataSetChanged();
            }
        });
        attachList.setAdapter(attachAdapter);

        ActionBarHelper.addRightTextButton(this, "发送", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                send();
            }
        });
        // Runs after all four fields exist, since it writes into each of them.
        fillFromIntent();
    }

    private EditText field(LinearLayout form, String hint) {
        EditText editText = new EditText(this);
        editText.setHint(hint);
        form.addView(editText, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        return editText;
    }

    private void fillFromIntent() {
        toView.setText(join(getIntent().getStringArrayListExtra(EXTRA_TO)));
        ccView.setText(join(getIntent().getStringArrayListExtra(EXTRA_CC)));
        String mid = getIntent().getStringExtra(EXTRA_MID);
        // A mid with no row in the mail table falls back to a plain new mail with only the
        // recipients filled.
        Email original = TextUtils.isEmpty(mid) ? null : EmailTableHelper.getEmailByMid(mid);
        if (original == null) {
            return;
        }
        // Any type other than "forward", null included, is treated as a reply.
        boolean forward = "forward".equals(getIntent().getStringExtra(EXTRA_TYPE));
        String subject = original.getSubject() == null ? "" : original.getSubject();
        subjectView.setText((forward ? "Fw: " : "Re: ") + subject);
        // The quote block is two blank lines for the user's text, a separator, the sender's
        // display name, then the original content.
        contentView.setText("\n\n------------------\n" + EmailHelper.getNameByEmail(original.getFrom(), true)
                + "\n" + (original.getContent() == null ? "" : original.getContent()));
    }

    private static String join(List<String> list) {
        // A missing extra gives an empty field; ["a", "b"] becomes "a, b".
        return list == null ? "" : TextUtils.join(", ", list);
    }

    private static List<String> split(String text) {
        List<String> result = new ArrayList<>();
        // Splits on runs of commas, semicolons (ASCII and full-width) and whitespace; "x, y；z"
        // gives [x, y, z]. The empty part a leading separator leaves is dropped.
        for (String part : text.split("[,;，；\\s]+")) {
            if (!TextUtils.isEmpty(part)) {
                result.add(part);
            }
        }
        return result;
    }

    private void send() {
        // Only the To list is checked here; the copy list is split again at delivery.
        List<String> to = split(toView.getText().toString());
        if (to.isEmpty()) {
            ToastUtil.showToast(this, "请填写收件人");
            return;
        }
        for (String address : to) {
            // Each entry goes through EmailHelper.getEmail before validation. The first bad entry
            // stops the send, and its text appears in the toast.
            if (!EmailHelper.isValidEmail(EmailHelper.getEmail(address))) {
                ToastUtil.showToast(this, "收件人地址有误：" + address);
                return;
            }
        }
        // The progress dialog stays up through all three steps and is dismissed on any failure or
        // on the final reply.
        ProgressDialogs.show(this, "", false);
        GetComposeIdTrans trans = new GetComposeIdTrans();
        // Set before the request goes out, so its reply is recognized.
        pendingTrans = trans;
        HttpTaskManager.getInstance().reqHttpTask(trans);
    }

    private void onComposeId(final String composeId) {
        List<String> files = new ArrayList<>();
        // Only EMAIL entries are uploaded; the ADD entry carries no file.
        for (EmailAttachAdapter.AttachItem item : attachItems) {
            if (item.getTag() == EmailAttachAdapter.AttachItemTag.EMAIL) {
                files.add(item.getUrl());
            }
        }
        uploadTask = new EmailAttachUploadTask(files, composeId, new EmailAttachUploadTask.OnUploadCallback() {
            @Override
            public void onUploadSucceed() {
                // Delivery starts only from the upload's success callback.
                deliver(composeId);
            }

            @Override
            public void onUploadFailed() {
                // A failed upload stops here: nothing is delivered and the form stays for another
                // try.
                ProgressDialogs.dismiss();
                ToastUtil.showToast(SendInlineEmailActivity.this, "附件上传失败");
            }
        });
        uploadTask.execute();
    }

    private void deliver(String composeId) {
        // The fields are read again at delivery time, so edits made during the upload are what
        // gets sent; the last argument is an empty list.
        String body = SendEmailHelper.getSendEmaiReqData(composeId, subjectView.getText().toString(),
                contentView.getText().toString(), split(toView.getText().toString()),
                split(ccView.getText().toString()), new ArrayList<String>());
        SendEmailTrans trans = new SendEmailTrans(body);
        pendingTrans = trans;
        HttpTaskManager.getInstance().reqHttpTask(trans);
    }

    @Override
    public void onReceiveRemote(Remote remote) {
        // Replies for other transactions are ignored, including an earlier request that was later
        // replaced.
        if (!(remote.getObject() instanceof HttpTrans) || remote.getObject() != pendingTrans) {
            return;
        }
        HttpTrans trans = (HttpTrans) remote.getObject();
        // This branch reads the result as GetComposeIdResInfo and moves on to the upload.
        if (remote.action == 91001) {
            if (trans.isSuccess() && trans.getResData() != null) {
                onComposeId(((GetComposeIdResInfo) trans.getResData()).getComposeId());
            } else {
                ProgressDialogs.dismiss();
                SendEmailHelper.handlerErrorCode(this, trans.getResCode());
            }
        } else if (remote.action == 91002) {
            // For the delivery reply the dialog is dismissed first. Success then toasts and closes
            // the screen; failure runs the error handler and keeps the form open.
            ProgressDialogs.dismiss();
            if (trans.isSuccess()) {
                ToastUtil.showToast(this, "邮件已发送");
                finish();
            } else {
                SendEmailHelper.handlerErrorCode(this, trans.getResCode());
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled picks, other request codes and results without a URI are ignored.
        if (requestCode != REQ_PICK_FILE || resultCode != RESULT_OK || data == null || data.getData() == null) {
            return;
        }
        String path = toLocalFile(data.getData());
        if (path != null) {
            // Inserted at size() - 1, just before the ADD entry; with one file already present,
            // the new file becomes index 1 and ADD moves to index 2.
            attachItems.add(attachItems.size() - 1, new EmailAttachAdapter.AttachItem(EmailAttachAdapter.AttachItemTag.EMAIL, path));
            attachAdapter.notifyDataSetChanged();
        }
    }

    /**
     * A picked file as a path: file URIs directly, content URIs copied into the cache.
     */
    private String toLocalFile(Uri uri) {
        // File URIs are used in place, without copying.
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        // The file name comes from the URI's last segment, or is "attachment" when there is none.
        String name = uri.getLastPathSegment() == null ? "attachment" : FileUtil.getFileName(uri.getLastPathSegment());
        // The timestamp prefix keeps two picks with the same name from overwriting each other, as
        // in mail_attach_<millis>_report.pdf.
        File target = new File(getCacheDir(), "mail_attach_" + System.currentTimeMillis() + "_" + name);
        InputStream in = null;
        OutputStream out = null;
        try {
            in = getContentResolver().openInputStream(uri);
            // openInputStream can return null; in that case no attachment is added.
            if (in == null) {
                return null;
            }
            out = new FileOutputStream(target);
            byte[] buffer = new byte[8192];
            int n;
            // read returns -1 at the end of the stream, which ends the loop.
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            return target.getAbsolutePath();
        } catch (Exception e) {
            ToastUtil.showToast(this, "无法读取该文件");
            return null;
        } finally {
            // Both streams are closed whether or not the copy worked, and errors on close are
            // ignored.
            try {
                if (in != null) {
                    in.close();
                }
                if (out != null) {
                    out.close();
                }
            } catch (Exception ignored) {
            }
        }
    }

    @Override
    public void onDestroy() {
        // The upload may outlive the screen, so its callback is removed before the activity is
        // torn down.
        if (uploadTask != null) {
            uploadTask.removeCallBack();
        }
        super.onDestroy();
    }

    /**
     * Every attachment row, ADD included, uses InlineEmailAttachViewHolder, so one view type is
     * enough.
     */
    @Override
    public int getViewTypeCount() {
        return 1;
    }

    @Override
    public Class<? extends ItemViewHolder> viewHolderAtPosition(int position) {
        return InlineEmailAttachViewHolder.class;
    }

    @Override
    public boolean enabled(int position) {
        // Every row, including ADD, accepts clicks.
        return true;
    }
}
