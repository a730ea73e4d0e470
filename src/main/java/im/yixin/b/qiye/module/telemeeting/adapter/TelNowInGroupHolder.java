/*
 * List row holder for conferences in a group. refresh shows the theme, member count and
 * last-created date, and wires the hint icon to open TelNowDetailActivity. It also switches
 * between two divider views for the last row.
 */
package im.yixin.b.qiye.module.telemeeting.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import im.yixin.b.qiye.common.ui.adapter.BaseViewHolder;
import im.yixin.b.qiye.common.ui.adapter.HolderAdapter;
import im.yixin.qiye.common.util.DateUtil;
import im.yixin.b.qiye.module.telemeeting.TelNowDetailActivity;
import im.yixin.b.qiye.network.http.res.tel.TelGetNowItemResInfo;
import im.yixin.qiye.R;

public class TelNowInGroupHolder extends BaseViewHolder {

    private TextView theme;
    private TextView count;
    private TextView time;
    private View line;
    private View line2;

    private ImageView nextHint;
    private TelGetNowItemResInfo telNow;

    @Override
    protected HolderAdapter getAdapter() {
        return super.getAdapter();
    }

    @Override
    protected void inflate() {
        nextHint = (ImageView) view.findViewById(R.id.tel_next_hint);
        theme = (TextView) view.findViewById(R.id.tel_con_theme);
        count = (TextView) view.findViewById(R.id.tel_con_count);
        time = (TextView) view.findViewById(R.id.tel_con_time);
        line = view.findViewById(R.id.line);
        line2 = view.findViewById(R.id.line2);
    }

    @Override
    protected void refresh(Object item) {
        telNow = (TelGetNowItemResInfo) item;

        theme.setText(telNow.getTheme());
        // Example: 5 members shows as (5人).
        count.setText("(" + telNow.getMembers() + "人)");
        String dateTime = DateUtil.formatDateMonthDay(telNow.getLastCreateTime());
        time.setText(dateTime);

        // A new listener is attached on each refresh. It reads the telNow field when clicked, so
        // it always opens the item this holder shows at that time.
        nextHint.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TelNowDetailActivity.start(context, telNow);
            }
        });

        // Only the last row shows line2 instead of line. Both visibilities are set every time
        // because views are reused. The list's adapter is a plain BaseListAdapter (see
        // TelNowsInGroupActivity), so the field is read rather than the HolderAdapter-typed getAdapter().
        if (position == adapter.getCount() - 1) {
            line.setVisibility(View.GONE);
            line2.setVisibility(View.VISIBLE);
        } else {
            line.setVisibility(View.VISIBLE);
            line2.setVisibility(View.GONE);
        }
    }

    @Override
    protected int getResId() {
        return R.layout.tel_nows_ingroup_item;
    }
}
