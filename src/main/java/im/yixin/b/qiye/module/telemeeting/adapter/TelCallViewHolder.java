/*
 * Row holder for a call record list. inflate finds the date and time views in tel_call_item, and
 * refresh splits the formatted start time between those two views.
 */
package im.yixin.b.qiye.module.telemeeting.adapter;

import android.widget.TextView;

import im.yixin.b.qiye.common.ui.adapter.BaseViewHolder;
import im.yixin.b.qiye.common.ui.adapter.HolderAdapter;
import im.yixin.qiye.common.util.DateUtil;
import im.yixin.b.qiye.module.telemeeting.telbean.TelCall;
import im.yixin.qiye.R;

public class TelCallViewHolder extends BaseViewHolder {
    private TextView mDate;
    private TextView mTime;
    private TelCall telCall;

    @Override
    protected HolderAdapter getAdapter() {
        return super.getAdapter();
    }

    @Override
    protected void inflate() {
        mDate = (TextView) view.findViewById(R.id.tel_cal_date);
        mTime = (TextView) view.findViewById(R.id.tel_cal_time);
    }

    @Override
    protected void refresh(Object item) {
        this.telCall = (TelCall) item;

        // The formatted text is split on spaces: part 0 goes to the date view and part 1 to the
        // time view. With no space, reading times[1] throws, the exception is caught and printed,
        // and the time view keeps its previous text.
        String[] times = DateUtil.formatTimeWithPrefix(telCall.getStartTime(),"yyyy/MM/dd").split(" ");
        try{
            mDate.setText(times[0]);
            mTime.setText(times[1]);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    protected int getResId() {
        return R.layout.tel_call_item;
    }
}
