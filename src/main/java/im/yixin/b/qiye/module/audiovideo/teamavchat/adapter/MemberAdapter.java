/*
 * Backs a list of AvChatInfo rows, each showing an avatar, a name, and a checked or unchecked icon
 * driven by the selected flag. getView reuses convertView through a ViewHolder stored as its tag.
 * Once selected changes and notifyDataSetChanged is called, the icons are redrawn from the current
 * items.
 */
package im.yixin.b.qiye.module.audiovideo.teamavchat.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import im.yixin.b.qiye.common.ui.views.imageview.HeadImageView;
import im.yixin.b.qiye.module.audiovideo.teamavchat.model.AvChatInfo;
import im.yixin.qiye.R;

import java.util.List;

/**
 * 音视频通讯屏蔽用户列表Adapter
 */

public final class MemberAdapter extends BaseAdapter {

	private Context context;

	/**
	 * Held by reference, so in-place edits by the caller show after notifyDataSetChanged; a null
	 * list counts as zero rows.
	 */
	private List<AvChatInfo> members;

	public MemberAdapter(Context context, List<AvChatInfo> members) {
		this.context = context;
		this.members = members;
	}

	@Override
	public int getCount() {
		return this.members == null ? 0 : this.members.size();
	}

	@Override
	public Object getItem(int position) {
		if (this.members == null) {
			return null;
		}

		// There is no bounds check, so an out-of-range position throws from List.get.
		return this.members.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are just the positions, so they don't follow an item if the list is reordered.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			LayoutInflater inflater = LayoutInflater.from(context);
			if (inflater != null) {
				// Inflated with a null parent, so the layout root's parameters are not resolved
				// against the list.
				convertView = inflater.inflate(R.layout.team_avchat_voice_mute_item, null);
				viewHolder.avatar = (HeadImageView) convertView.findViewById(R.id.head_image);
				viewHolder.nickName = (TextView) convertView.findViewById(R.id.tv_nick_name);
				viewHolder.muteIcon = (ImageView) convertView.findViewById(R.id.img_mute);

				convertView.setTag(viewHolder);
			}
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		AvChatInfo item = (AvChatInfo) getItem(position);

		// Every bound field is set on each call, because a recycled view still shows the previous
		// row's data.
		viewHolder.avatar.loadAvatar(item.accountId);

		viewHolder.nickName.setText(item.displayName);
		viewHolder.muteIcon.setImageResource(item.selected ? R.drawable.nim_contact_checkbox_checked_green2 : R.drawable.nim_contact_checkbox_unchecked2);

		return convertView;
	}

	private static final class ViewHolder {

		HeadImageView avatar;

		TextView nickName;

		ImageView muteIcon;
	}
}
