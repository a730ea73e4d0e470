package im.yixin.b.qiye.module.team.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import im.yixin.qiye.common.ui.listener.BaseListAdapter;
import im.yixin.qiye.common.ui.listener.ViewTypeProvider;
import im.yixin.qiye.module.team.member.TeamMemberGridHolder;

import java.util.List;

/**
 * List adapter for team members that, when a member click listener is set, attaches it to each
 * row's grid holder.
 */
public final class TeamMemberAdapter extends BaseListAdapter {

	public interface RefreshListener {
		void refresh();
	}

	public interface ConfirmListener {
		void confirm();
	}

	public static final class Mode {
		public static final int FIRST = 1, SECOND = 2, THIRD = 3;

		protected Mode() {
		}
	}

	public static final class Item {
		public int index;
		public String title;
		public String subtitle;

		public Item(int idx, String title, String subtitle) {
			this.index = idx;
			this.title = title;
			this.subtitle = subtitle;
		}
	}

	public RefreshListener refreshListener;
	public ConfirmListener confirmListener;
	public TeamMemberGridHolder.MemberClickListener memberClickListener;
	private Context context;

	public TeamMemberAdapter(Context context, List<?> itemList,
			ViewTypeProvider provider, RefreshListener refreshListener,
			ConfirmListener confirmListener) {
		super(context, itemList, provider);
		this.context = context;
		this.refreshListener = refreshListener;
		this.confirmListener = confirmListener;
	}

	@Override
	public final View getView(int position, View contentView, ViewGroup container) {
		View view = super.getView(position, contentView, container);
		// When a member click listener is set, every row's view tag must be a TeamMemberGridHolder,
		// or the cast below throws. When no listener is set, rows are returned untouched.
		if (memberClickListener != null) {
			TeamMemberGridHolder holder = (TeamMemberGridHolder) view.getTag();
			holder.setListener(memberClickListener);
		}
		return view;
	}
}
