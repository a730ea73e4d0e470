/*
 * Feeds a list view with booked teleconferences, one row per element of the list passed in, which
 * the adapter keeps by reference. getView inflates a row once and caches its text views in a
 * ConferenceItemHolder stored as the row's tag. A recycled row reuses both, and every call then
 * has the holder refresh the row from the conference at that position. The timeType set at
 * construction decides what time text a row shows: the start time for NATURE_TYPE, otherwise the
 * end time or a canceled label.
 */
package im.yixin.b.qiye.module.telemeeting.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import im.yixin.b.qiye.network.http.res.TelBookConferenceResInfo;
import im.yixin.qiye.R;
import im.yixin.qiye.common.util.DateUtil;

import java.util.Date;
import java.util.List;

public class TelOrderedConAdapter extends BaseAdapter {
    private Context mContext;
    private LayoutInflater mInflater;
    private List<TelBookConferenceResInfo> mTelConference;
    private int timeType;

    /**
     * These are the values passed as timeType. Only NATURE_TYPE is ever tested, so any other value
     * takes the end-time branch.
     */
    public static int CALENDAR_TYPE = 0;
    public static int NATURE_TYPE = 1;

    public TelOrderedConAdapter(List<TelBookConferenceResInfo> mTelConference, Context mContext, int timeType) {
        this.mTelConference = mTelConference;
        this.mContext = mContext;
        mInflater = LayoutInflater.from(mContext);
        this.timeType = timeType;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the view shows no rows instead of throwing.
        if (mTelConference == null) return 0;
        return mTelConference.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns null for a null or empty list. Otherwise the position goes straight to List.get
        // with no range check.
        if (mTelConference == null || mTelConference.size() == 0) return null;
        return mTelConference.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the row id, so an id follows the position, not the conference,
        // when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ConferenceItemHolder itemHolder;
        // A recycled row already carries the holder that was attached to it when it was first
        // inflated.
        if (convertView != null) {
            itemHolder = (ConferenceItemHolder) convertView.getTag();
        } else {
            convertView = mInflater.inflate(R.layout.tel_nows_item, parent, false);
            itemHolder = new ConferenceItemHolder(convertView);
            TextView hint = (TextView) convertView.findViewById(R.id.tel_next_hint);
            // The arrow drawable is given its minimum size as bounds because setCompoundDrawables
            // draws a drawable only within the bounds already set on it.
            Drawable drawable = mContext.getResources().getDrawable(R.drawable.list_next);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            hint.setCompoundDrawables(null, null, drawable, null);
            convertView.setTag(itemHolder);
        }
        // Reads the list directly rather than through getItem, so the list must still hold this
        // position.
        itemHolder.refresh(mTelConference.get(position), position);
        return convertView;
    }

    private class ConferenceItemHolder {
        private TextView conferenceTheme;
        private TextView conferenceTime;
        private TextView nextHint;

        public ConferenceItemHolder(View contentView) {
            conferenceTheme = (TextView) contentView.findViewById(R.id.tel_con_theme);
            conferenceTime = (TextView) contentView.findViewById(R.id.tel_con_time);
            nextHint = (TextView) contentView.findViewById(R.id.tel_next_hint);
        }

        public void refresh(TelBookConferenceResInfo conference,int position) {
            conferenceTheme.setText(conference.getTheme());
            String timeStr = null;
            // This branch checks no show state, so a canceled conference still shows its start
            // day, with the prefix DateUtil adds, followed by the start label.
            if (timeType == NATURE_TYPE) {
                String startString = mContext.getString(R.string.tel_start);
                timeStr = DateUtil.formatDayWithPrefix(conference.getStartTime()) + " " + startString + " ";
            } else {
                // In the other mode, show state 4 replaces the time with the canceled label. Any
                // other state shows the end time in the pattern yyyy-MM-dd HH:mm, followed by the
                // end label.
                if (conference.getShowState() == 4) {
                    timeStr = mContext.getString(R.string.tel_canceled);
                } else {
                    String endString = mContext.getString(R.string.tel_end);
                    long endTime = conference.getEndTime();
                    timeStr = DateUtil.formatDate(new Date(endTime),"yyyy-MM-dd HH:mm") + " " + endString + " ";
                }

            }
            conferenceTime.setText(timeStr);
            // Only show state 2 gets the running hint. The text is cleared otherwise because a
            // recycled row may still hold the hint from an earlier conference.
            if (conference.getShowState() == 2) {
                String runnString = mContext.getString(R.string.tel_next_hint_running);
                nextHint.setText(runnString);
            } else {
                nextHint.setText("");
            }
        }
    }
}
