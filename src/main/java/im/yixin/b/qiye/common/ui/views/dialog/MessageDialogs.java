/*
 * Static helpers that build BaseAlertDialog instances for common cases: a one-button message, an
 * OK/cancel confirmation and a button-only info box. Each helper hides the title or message when
 * its text is empty. Button clicks dismiss the dialog before control passes to the caller. The
 * one-button helpers show the dialog themselves; the OK/cancel helpers only build and return it,
 * so the caller must call show.
 */
package im.yixin.b.qiye.common.ui.views.dialog;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import im.yixin.qiye.R;

/**
 * 公用显示对话框的方法集合
 */
public final class MessageDialogs {

    public static void showDialogFromResIds(Context context, int titleResId, int messageResId, int okResId, boolean
        cancelable, View.OnClickListener clickListener) {
        // A resource id of 0 becomes empty text, which showMessageDialog then treats as a hidden
        // title, a hidden message, or the default button label.
        String title = titleResId == 0 ? "" : context.getString(titleResId);
        String message = messageResId == 0 ? "" : context.getString(messageResId);
        String okText = okResId == 0 ? "" : context.getString(okResId);
        showMessageDialog(context, title, message, okText, cancelable, clickListener);
    }

    public static BaseAlertDialog showMessageDialog(Context context, CharSequence title, CharSequence message,
                                                    CharSequence okText, boolean cancelable, final View.OnClickListener
                                                        clickListener) {
        final BaseAlertDialog dialog = new BaseAlertDialog(context, (byte) 0);
        if (TextUtils.isEmpty(title)) {
            dialog.setTitleVisible(false);
        } else {
            dialog.setTitle(title);
        }

        if (TextUtils.isEmpty(message)) {
            dialog.setMessageVisible(false);
        } else {
            dialog.setMessage(message);
        }

        dialog.setCancelable(cancelable);
        // Empty or null okText falls back to the R.string.iknow label. The click dismisses first,
        // then calls clickListener if one was given.
        dialog.setPositiveButton(TextUtils.isEmpty(okText) ? context.getString(R.string.iknow) : okText, BaseAlertDialog.accentColor,
            new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    if (clickListener != null) {
                        clickListener.onClick(v);
                    }

                }
            });

        dialog.show();
        return dialog;
    }

    public static BaseAlertDialog showConfirmDialog(Context context, CharSequence title, CharSequence message,
                                                    boolean cancelable, final ConfirmCallback callback) {
        // Passes null for both button labels, leaving them to setDefaultPositiveButton and
        // setNegativeButton.
        return showOkCancelDialog(context, title, message, null, null, cancelable, callback);
    }

    public static BaseAlertDialog showDownloadConfirmDialog(Context context, final ConfirmCallback callback) {
        // The empty title hides the title bar; the dialog is cancelable and is returned without
        // being shown.
        return showOkCancelDialog(context, "", context.getString(R.string.non_wifi_download_hint),
                context.getString(R.string.confirm_download), context.getString(R.string.cancel), true, callback);
    }

    public static BaseAlertDialog showOkCancelDialog(Context context, CharSequence title, CharSequence message,
                                                     CharSequence okText, CharSequence cancelText, boolean cancelable,
                                                     final ConfirmCallback callback) {
        final BaseAlertDialog dialog = new BaseAlertDialog(context, (byte) 0);
        // Both listeners dismiss before calling back, so the callback runs after the dialog has
        // closed, and callback must be non-null by the time a button is pressed.
        View.OnClickListener onOkListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                callback.doOkAction();
            }
        };
        View.OnClickListener onCancelListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                callback.doCancelAction();
            }
        };

        if (TextUtils.isEmpty(title)) {
            dialog.setTitleVisible(false);
        } else {
            dialog.setTitle(title);
        }

        if (TextUtils.isEmpty(message)) {
            dialog.setMessageVisible(false);
        } else {
            dialog.setMessage(message);
        }

        dialog.setDefaultPositiveButton(okText, onOkListener);
        dialog.setNegativeButton(cancelText, onCancelListener);
        dialog.setCancelable(cancelable);
        // Not shown here: the caller calls show on the returned dialog.
        return dialog;
    }

    /**
     * message is the body text and buttonText the button label. The title is always hidden
     * and the dialog is always cancelable.
     */
    public static BaseAlertDialog showInfoDialog(Context context, CharSequence message, CharSequence buttonText) {
        final BaseAlertDialog dialog = new BaseAlertDialog(context, (byte) 0);
        dialog.setTitleVisible(false);

        if (TextUtils.isEmpty(message)) {
            dialog.setMessageVisible(false);
        } else {
            dialog.setMessage(message);
        }

        dialog.setCancelable(true);
        // Empty buttonText falls back to R.string.iknow, and the button only dismisses.
        dialog.setPositiveButton(TextUtils.isEmpty(buttonText) ? context.getString(R.string.iknow) : buttonText, BaseAlertDialog.accentColor,
            new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
        dialog.show();
        return dialog;
    }

    public interface ConfirmCallback {
        void doCancelAction();

        void doOkAction();
    }

    public static void showForwardFailedDialog(Context context, int fromWhere, View.OnClickListener clickListener) {
        String defaultMessage = context.getString(R.string.action_unable);
        // fromWhere 0 gives the generic action_unable text. A value of 1 formats
        // choose_forward_failed_hint with the first literal, and any other value uses the second.
        String message = (fromWhere == 0 ? defaultMessage : context.getString(R.string.choose_forward_failed_hint, (1 == fromWhere ? "转发" : "收藏")));
        // A null title and null button text mean no title bar and the default button label. Back
        // and outside touches cannot cancel this dialog.
        showMessageDialog(context, null, message, null, false, clickListener);
    }
}
