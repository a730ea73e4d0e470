/*
 * Shows a favorited file under the shared header. The row gets an icon picked by FileIconHelper
 * from the display name, the display name itself, and the byte size formatted by
 * FileUtil.formatFileSizePrecise.
 */
package im.yixin.b.qiye.module.favor.viewholder;

import android.widget.ImageView;
import android.widget.TextView;

import com.netease.nimlib.sdk.msg.attachment.FileAttachment;

import im.yixin.qiye.common.file.FileUtil;
import im.yixin.b.qiye.module.file.FileIconHelper;
import im.yixin.qiye.R;

/**
 * 文件消息ViewHolder
 */
public class FileViewHolder extends BaseViewHolder {

    private ImageView ivFileIcon;

    private TextView tvFileName;

    private TextView tvFileSize;


    @Override
    protected int getResId() {
        return R.layout.item_file_favor;
    }


    @Override
    protected void inflate() {
        super.inflate();
        ivFileIcon = (ImageView) findView(R.id.icon_file);
        tvFileName = (TextView) findView(R.id.file_name);
        tvFileSize = (TextView) findView(R.id.file_size);
    }


    @Override
    protected void refresh(Object data) {
        super.refresh(data);
        // The favor bound to this row must carry a FileAttachment; the display name drives both
        // the icon and the name text.
        final FileAttachment attach = this.getAttach(data);
        String path = attach.getPath();

        // icon
        ivFileIcon.setImageResource(FileIconHelper.getFileIcon(attach.getDisplayName()));

        // name
        tvFileName.setText(attach.getDisplayName());

        // size
        tvFileSize.setText(FileUtil.formatFileSizePrecise(attach.getSize()));

    }
}
