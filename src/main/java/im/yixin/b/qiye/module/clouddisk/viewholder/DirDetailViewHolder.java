/*
 * Shows a folder row with the file row binding, then swaps in a folder icon and hides download,
 * which the parent binding has just made visible.
 */
package im.yixin.b.qiye.module.clouddisk.viewholder;

import android.view.View;

import im.yixin.qiye.R;

public class DirDetailViewHolder extends FileDetailViewHolder {

    @Override
    protected void refresh(Object item) {
        super.refresh(item);
        fileIcon.setImageDrawable(context.getResources().getDrawable(R.drawable.file_folder));
        menuDownload.setVisibility(View.GONE);
    }
}
