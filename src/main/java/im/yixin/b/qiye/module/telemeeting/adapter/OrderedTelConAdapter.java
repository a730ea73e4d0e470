/*
 * ListView adapter for booked telephone conferences. getView reuses convert views through a
 * ConferenceItemHolder kept in the view tag and calls its refresh with the row's item. refresh
 * picks the time text by the timeType given to the constructor, shows a running hint for show
 * state 2, and picks the divider image for the last row. The list is held by reference, so changes
 * to it show only after notifyDataSetChanged.
 */
package im.yixin.b.qiye.module.telemeeting.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import im.yixin.qiye.common.util.DateUtil;
import im.yixin.b.qiye.network.http.res.TelBookConferenceResInfo;
import im.yixin.qiye.R;

import java.util.Date;
import java.util.List;

public class OrderedTelConAdapter extends BaseAdapter {
    private List<TelBookConferenceResInfo> mTelConference;
    private LayoutInflater mInflater;
    private Context mContext;

    /**
     * Values for the constructor's dateType. refresh tests only for NATURE_TYPE, so CALENDAR_TYPE
     * and any other number take the end-time branch.
     */
    public static int CALENDAR_TYPE = 0;
    public static int NATURE_TYPE = 1;
    private int timeType;

    public OrderedTelConAdapter(List<TelBookConferenceResInfo> telConlist, Context context, int dateType) {
        mTelConference = telConlist;
        mContext = context;
        mInflater = LayoutInflater.from(mContext);
        timeType = dateType;
    }

    @Override
    public int getCount() {
        if (mTelConference == null) {
            return 0;
        }
        return mTelConference.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns null for a null or empty list; any other out-of-range position still goes to
        // List.get.
        if (mTelConference == null || mTelConference.size() == 0) {
            return null;
        }
        return mTelConference.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the position itself, or 0 when no list is set.
        if (mTelConference == null) {
            return 0;
        }
        return position;
    }

    @Override
    public View getView(int position, View convertView, final ViewGroup parent) {
        ConferenceItemHolder conferenceItemHolder;
        if (convertView != null) {
            conferenceItemHolder = (ConferenceItemHolder) convertView.getTag();
        } else {
            convertView = mInflater.inflate(R.layout.tel_conference_item, parent, false);
            conferenceItemHolder = new ConferenceItemHolder(convertView);
            convertView.setTag(conferenceItemHolder);
        }
        // The list is read without a null check; getCount returns 0 for a null list, so no row is
        // requested then.
        conferenceItemHolder.refresh(mTelConference.get(position), position);
        return convertView;
    }

    private class ConferenceItemHolder {
        private TextView conferenceTheme;
        private TextView conferenceTime;
        private TextView nextHint;
        private ImageView bottomLine;

        public ConferenceItemHolder(View convertView) {
            conferenceTheme = (TextView) convertView.findViewById(R.id.tel_con_theme);
            conferenceTime = (TextView) convertView.findViewById(R.id.tel_con_time);
            nextHint = (TextView) convertView.findViewById(R.id.tel_next_hint);
            bottomLine = (ImageView) convertView.findViewById(R.id.tel_divider);
        }

        public void refresh(TelBookConferenceResInfo telConference, int position) {
            conferenceTheme.setText(telConference.getTheme());

            String time = null;
            if (timeType == NATURE_TYPE) {
                time = mContext.getString(R.string.tel_start);
                // The start text is the formatDateTimeSlash output, a space, the tel_start string
                // and a trailing space.
                time = DateUtil.formatDateTimeSlash(telConference.getStartTime()) + " " + time + " ";
            } else {
                // Outside NATURE mode, show state 4 replaces the time with tel_canceled. Other
                // states show the end time as yyyy-MM-dd HH:mm followed by tel_end, e.g. an end at
                // 14:05 prints its date, then 14:05.
                if (telConference.getShowState() == 4) {
                    time = mContext.getString(R.string.tel_canceled);
                } else {
                    String endStr = mContext.getString(R.string.tel_end);
                    long end = telConference.getEndTime();
                    time = DateUtil.formatDate(new Date(end), "yyyy-MM-dd HH:mm") + " " + endStr + " ";
                }
            }
            conferenceTime.setText(time);

            // Only show state 2 gets the running hint; every other state clears the text, because
            // the row view may be reused from a running item.
            if (telConference.getShowState() == 2) {
                String hint = mContext.getString(R.string.tel_next_hint_running);
                nextHint.setText(hint);
            } else {
                nextHint.setText("");
            }

            // Compares object identity with the last element rather than the position: the row
            // holding that instance gets tel_line, every other row gets tel_line2.
            if (telConference == mTelConference.get(mTelConference.size()-1)) {
                bottomLine.setImageResource(R.drawable.tel_line);
            } else {
                bottomLine.setImageResource(R.drawable.tel_line2);
            }
        }
    }
}
