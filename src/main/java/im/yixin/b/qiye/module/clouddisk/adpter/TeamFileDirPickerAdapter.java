package im.yixin.b.qiye.module.clouddisk.adpter;

import android.content.Context;

import java.util.List;

import im.yixin.b.qiye.module.clouddisk.model.TeamFileMeta;
import im.yixin.qiye.common.ui.listener.BaseListAdapter;
import im.yixin.qiye.common.ui.listener.ViewTypeProvider;

/**
 * Directory list of the move-to picker; its rows come from the provider's view holders.
 */
public class TeamFileDirPickerAdapter extends BaseListAdapter<TeamFileMeta> {

    public TeamFileDirPickerAdapter(Context context, List<TeamFileMeta> items, ViewTypeProvider viewTypeProvider) {
        super(context, items, viewTypeProvider);
    }
}
