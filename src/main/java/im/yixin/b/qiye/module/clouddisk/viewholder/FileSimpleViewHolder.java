/*
 * Binds an entry's name to a plain list row, with a full-width divider under the last row and an
 * inset divider under the others.
 */
package im.yixin.b.qiye.module.clouddisk.viewholder;

import android.view.View;
import android.widget.TextView;

import im.yixin.qiye.common.ui.listener.ItemViewHolder;
import im.yixin.b.qiye.module.clouddisk.model.TeamFileMeta;
import im.yixin.qiye.R;

public class FileSimpleViewHolder extends ItemViewHolder {
	private TextView fileName;
	private TeamFileMeta teamFileMeta;
	protected View marginDivider,fullDivider; //分割线
    @Override
    protected int getResId() {
        return R.layout.view_simple_file_list_item;
    }

    @Override
    protected void inflate() {
    	fileName=(TextView) view.findViewById(R.id.file_name);
    }

    @Override
    protected void refresh(Object item) {
    	teamFileMeta=(TeamFileMeta) item;
    	// The dividers are looked up on every bind, since inflate only finds the name view.
    	marginDivider = view.findViewById(R.id.margin_divider);
        fullDivider = view.findViewById(R.id.full_divider);
    	fileName.setText(teamFileMeta.getName());
    	if(isLastItem()) {
            marginDivider.setVisibility(View.GONE);
            fullDivider.setVisibility(View.VISIBLE);
        }else {
            marginDivider.setVisibility(View.VISIBLE);
            fullDivider.setVisibility(View.GONE);
        }
    }
}
