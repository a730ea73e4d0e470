/*
 * ListView adapter for current telephone conferences, built on BaseAdapter with an ItemHolder kept
 * in the view tag for reuse. getView inflates tel_nows_item only when no convert view is given,
 * then calls refresh. refresh fills the theme, the member count and the month-day of the last
 * creation time. It also makes the hint view open TelNowDetailActivity for that row's item. The
 * list is kept by reference, so changes to it show only after notifyDataSetChanged.
 */
package im.yixin.b.qiye.module.telemeeting.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import im.yixin.qiye.common.util.DateUtil;
import im.yixin.b.qiye.module.telemeeting.TelNowDetailActivity;
import im.yixin.b.qiye.network.http.res.tel.TelGetNowItemResInfo;
import im.yixin.qiye.R;

import java.util.List;

public class TelNowListAdapter extends BaseAdapter {
    private List<TelGetNowItemResInfo> mTelNowConference;
    private LayoutInflater mInflater;
    private Context mContext;

    public TelNowListAdapter(List<TelGetNowItemResInfo> telNowList, Context context) {
        mTelNowConference = telNowList;
        mContext = context;
        mInflater = LayoutInflater.from(mContext);
    }

    @Override
    public int getCount() {
        if (mTelNowConference == null) {
            return 0;
        }
        return mTelNowConference.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns null for a null or empty list; other out-of-range positions still go to
        // List.get.
        if (mTelNowConference == null || mTelNowConference.size() == 0) {
            return null;
        }
        return mTelNowConference.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the position itself, or 0 when no list is set.
        if (mTelNowConference == null) {
            return 0;
        }
        return position;
    }

    @Override
    public View getView(int position, View convertView, final ViewGroup parent) {
        ItemHolder itemHolder;
        if (convertView != null) {
            itemHolder = (ItemHolder) convertView.getTag();
        } else {
            convertView = mInflater.inflate(R.layout.tel_nows_item, parent, false);
            itemHolder = new ItemHolder(convertView);
            convertView.setTag(itemHolder);
        }
        // The list is read without a null check; getCount returns 0 for a null list, so no row is
        // requested then.
        itemHolder.refresh(mTelNowConference.get(position), position);
        return convertView;
    }

    private class ItemHolder {
        private TextView conferenceTheme;
        private TextView conferenceCount;
        private TextView conferenceTime;
        private TextView nextHint;

        public ItemHolder(View convertView) {
            conferenceTheme = (TextView) convertView.findViewById(R.id.tel_con_theme);
            conferenceCount = (TextView) convertView.findViewById(R.id.tel_con_count);
            conferenceTime = (TextView) convertView.findViewById(R.id.tel_con_time);
            nextHint = (TextView) convertView.findViewById(R.id.tel_next_hint);
        }

        public void refresh(final TelGetNowItemResInfo telGetNow, int position) {
            conferenceTheme.setText(telGetNow.getTheme());
            // The member count is wrapped as (N人), e.g. 3 members gives (3人).
            conferenceCount.setText("(" + telGetNow.getMembers() + "人)");
            String dateTime = DateUtil.formatDateMonthDay(telGetNow.getLastCreateTime());
            conferenceTime.setText(dateTime);

            // The listener captures this call's telGetNow. Each refresh installs a new one for the
            // row's current item, so a reused view never opens the old conference.
            nextHint.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    TelNowDetailActivity.start(mContext, telGetNow);
                }
            });
        }
    }
}
