/*
 * Lists call members with a checkbox each, and toggles a member's selection when its row is
 * tapped. The constructor copies each (account, selected) pair into an AvChatInfo with a display
 * name from the user cache, then hands the list to MemberAdapter. Taps flip AvChatInfo.selected in
 * that copy, not the Pair values passed in.
 */
package im.yixin.b.qiye.module.audiovideo.teamavchat;

import android.content.Context;
import android.content.DialogInterface;
import android.util.Pair;

import im.yixin.b.qiye.common.ui.views.dialog.ListDialog;
import im.yixin.b.qiye.module.audiovideo.AudioVideoManager;
import im.yixin.b.qiye.module.audiovideo.teamavchat.adapter.MemberAdapter;
import im.yixin.b.qiye.module.audiovideo.teamavchat.model.AvChatInfo;

import java.util.ArrayList;
import java.util.List;

public final class MuteDialog extends ListDialog {

	public interface Callback2 {
	}

	private MemberAdapter adapter;
	private List<Pair<String, Boolean>> members;
	public Callback2 listener;

	public MuteDialog(Context context, List<Pair<String, Boolean>> members) {
		super(context, members.size());
		this.members = members;
		setTitleText("屏蔽音频");

		setCanceledOnTouchOutside(false);


		List<AvChatInfo> list = new ArrayList();
		for (Pair<String, Boolean> entry : members) {
			AvChatInfo item = new AvChatInfo();
			item.accountId = entry.first;
			// Unboxing here means a pair with a null Boolean throws a NullPointerException.
			item.selected = entry.second.booleanValue();
			item.displayName = AudioVideoManager.getUserCache().getDisplayName(item.accountId);

			list.add(item);
		}
		adapter = new MemberAdapter(context, list);
		setAdapter(adapter, new DialogInterface.OnClickListener() {
			@Override
			public final void onClick(DialogInterface dialog, int which) {
				AvChatInfo item = (AvChatInfo) adapter.getItem(which);
				if (item == null) {
					return;
				}

				// The flag is changed in place on the adapter's item, and notifyDataSetChanged
				// then redraws the checkbox icon.
				item.selected = !item.selected;
				adapter.notifyDataSetChanged();
			}
		});
	}

}
