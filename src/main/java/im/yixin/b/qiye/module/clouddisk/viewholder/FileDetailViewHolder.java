/*
 * Binds one cloud-disk entry to a list row. The row shows the name, icon and size, either the
 * modify time or an upload status, a checkbox, and an expandable more-menu with download, delete,
 * rename and move. On each bind the row asks its FileDetailViewClickListener which entry has its
 * menu open, and menu toggles and taps are reported back to that listener. setMoreMenuState keeps
 * the arrow and dividers in step with the menu's visibility.
 */
package im.yixin.b.qiye.module.clouddisk.viewholder;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import im.yixin.qiye.common.file.FileUtil;
import im.yixin.qiye.common.util.DateUtil;
import im.yixin.qiye.common.ui.listener.ItemViewHolder;
import im.yixin.b.qiye.model.core.UserSession;
import im.yixin.b.qiye.module.clouddisk.UploadTeamFileTaskManager;
import im.yixin.b.qiye.module.clouddisk.model.TeamFileMeta;
import im.yixin.b.qiye.module.clouddisk.util.TeamFileUtil;
import im.yixin.qiye.R;

public class FileDetailViewHolder extends ItemViewHolder {
    /**
     * Ids passed to onMenuInMoreClick to tell which more-menu action was tapped.
     */
    public static final int MENU_DOWNLOAD = 0x0001;
    public static final int MENU_DELETE = 0x0002;
    public static final int MENU_RENAME = 0x0003;
    public static final int MENU_MOVE = 0x0004;

    protected TeamFileMeta teamFileMeta;
    protected ImageView btnMore;
    protected TextView fileName,fileModifyTime,fileSize,menuDownload,menuRemove,menuRename,menuMove;
    protected CheckBox checkBox;
    protected ImageView fileIcon;
    protected LinearLayout moreMenuAreaView;  //更多菜单区域(包括下载，删除，重命名，移动)
    private FileDetailViewClickListener clickListener;
    protected View marginDivider,fullDivider; //分割线
    private UploadTeamFileTaskManager uploadTeamFileTaskManager = UploadTeamFileTaskManager.getInstance();

    @Override
    protected int getResId() {
        return R.layout.view_detail_file_list_item;
    }

    @Override
    protected void inflate() {
        // Uses the platform checkbox id, so the layout's CheckBox needs that id for isChecked and
        // setChecked to work.
        checkBox = (CheckBox) view.findViewById(android.R.id.checkbox);
        fileIcon= (ImageView) view.findViewById(R.id.file_icon);
        fileName = (TextView) view.findViewById(R.id.file_name);
        fileModifyTime = (TextView) view.findViewById(R.id.file_modify_time);
        fileSize = (TextView) view.findViewById(R.id.file_size);
        btnMore= (ImageView) view.findViewById(R.id.btn_more);
        moreMenuAreaView=(LinearLayout) view.findViewById(R.id.more_menu_area);
        menuDownload=(TextView) view.findViewById(R.id.menu_download);
        menuRemove=(TextView) view.findViewById(R.id.menu_remove);
        menuRename = (TextView) view.findViewById(R.id.menu_rename);
        menuMove = (TextView) view.findViewById(R.id.menu_move);

        // An inset divider between rows and a full-width one under the last row; setMoreMenuState
        // picks which shows.
        marginDivider = view.findViewById(R.id.margin_divider);
        fullDivider = view.findViewById(R.id.full_divider);
    }

    @Override
    protected void refresh(Object item) {
    	// Kept in a field so the click handlers set below act on whichever entry this row was
    	// bound to last.
    	teamFileMeta=(TeamFileMeta) item;

        //get the image resource by extensions
        fileIcon.setImageDrawable(context.getResources().getDrawable(TeamFileUtil.getFileIconResourceId(teamFileMeta.getName())));
        // Reset on each bind because subclasses such as DirDetailViewHolder may hide it after this
        // call.
        menuDownload.setVisibility(View.VISIBLE);
    	fileName.setText(teamFileMeta.getName());
        fileSize.setText(FileUtil.formatFileSize(teamFileMeta.getSize()));
        // An unfinished entry shows an upload status instead of its time: "uploading" while the
        // upload manager reports it active, otherwise a tap-to-continue prompt.
        if(!teamFileMeta.isDirty()) {
            fileModifyTime.setVisibility(View.VISIBLE);
            fileModifyTime.setText(DateUtil.formatDateTimeSlash(teamFileMeta.getLastUpdateTime()));
        }else{
            String text=UserSession.getContext().getString(uploadTeamFileTaskManager.isUploading(teamFileMeta)?R.string.is_uploading:R.string.is_uploading_click_to_continue);
            fileModifyTime.setText(text);
        }

        // The menu opens only on the row whose file id matches the listener's open entry, so a
        // reused row does not keep another entry's open menu.
        if(clickListener==null||clickListener.getMoreMenuItemData()==null){
            moreMenuAreaView.setVisibility(View.GONE);
        }else{
            TeamFileMeta openMenuItem=clickListener.getMoreMenuItemData();
            moreMenuAreaView.setVisibility(teamFileMeta.getFileId()==openMenuItem.getFileId()?View.VISIBLE:View.GONE);
        }
        // Must follow the visibility set above, since the arrow and dividers are derived from it.
        setMoreMenuState();
        btnMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles first, then updates the arrow and dividers, then reports the new open
                // state, row view and position so the listener can record the open entry.
                moreMenuAreaView.setVisibility(moreMenuAreaView.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
                setMoreMenuState();
                if (clickListener!=null){
                    clickListener.onMoreMenuItemChange(view,isLastItem(), moreMenuAreaView.getVisibility() == View.VISIBLE,teamFileMeta);
                }
            }
        });
        // Each menu item only forwards its id and the current entry; the listener performs the
        // action.
        menuDownload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickListener!=null){
                    clickListener.onMenuInMoreClick(MENU_DOWNLOAD, teamFileMeta);
                }
            }
        });
        menuRemove.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickListener !=null){
                    clickListener.onMenuInMoreClick(MENU_DELETE, teamFileMeta);
                }
            }
        });
        menuRename.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickListener!=null){
                    clickListener.onMenuInMoreClick(MENU_RENAME, teamFileMeta);
                }
            }
        });
        menuMove.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickListener!=null){
                    clickListener.onMenuInMoreClick(MENU_MOVE, teamFileMeta);
                }
            }
        });
    }

    /**
     * Open menu shows the up arrow and no divider. A closed menu shows the down arrow, with the
     * full divider on the last row and the inset one elsewhere.
     */
    public void setMoreMenuState(){
        if(moreMenuAreaView.getVisibility()== View.VISIBLE){
            btnMore.setImageResource(R.drawable.menu_more_expand_up);

            marginDivider.setVisibility(View.GONE);
            fullDivider.setVisibility(View.GONE);

        }else {
            btnMore.setImageResource(R.drawable.menu_more_expand_down);

            if(isLastItem()) {
                marginDivider.setVisibility(View.GONE);
                fullDivider.setVisibility(View.VISIBLE);
            }else {
                marginDivider.setVisibility(View.VISIBLE);
                fullDivider.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Implemented by the list owner, which supplies the open-menu entry and receives toggles and
     * menu actions.
     */
    public interface FileDetailViewClickListener{
        TeamFileMeta getMoreMenuItemData();
        void onMoreMenuItemChange(View itemView, boolean isLastView, boolean isShow, TeamFileMeta teamFileMeta);
        void onMenuInMoreClick(int menuId, TeamFileMeta dataSource);
    }

    /**
     * The check state lives only in the widget; refresh never sets it.
     */
    public boolean isChecked(){
        return checkBox.isChecked();
    }
    public void setChecked(boolean isChecked){
        checkBox.setChecked(isChecked);
    }

    public void setClickListener(FileDetailViewClickListener listener){
        clickListener=listener;
    }
}
