/*
 * Splits the InputAction list into pages of eight, each shown as a four-column GridView inside a
 * ViewPager. Page bounds come from shifting the page index left by 3, and a click maps back to the
 * full list through the page number stored as the grid's tag. The adapter works on its own copy of
 * the list taken at construction. Every page reports POSITION_NONE, so notifyDataSetChanged
 * rebuilds them all.
 */
package im.yixin.b.qiye.module.session.input.grid;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import im.yixin.b.qiye.module.session.actions.InputAction;
import im.yixin.qiye.R;

import java.util.ArrayList;
import java.util.List;

public final class ActionPagerAdapter extends PagerAdapter {

    private final Context           context;
    private final ViewPager         pager;
    private final List<InputAction> actions;

    /**
     * Must stay 8, because the page bounds and the click handler compute the same size as a shift
     * by 3.
     */
    private final int pageSize = 8;
    private final int pageCount;

    public ActionPagerAdapter(ViewPager pager, List<InputAction> actions) {
        this.context = pager.getContext();
        this.actions = new ArrayList<>(actions);
        this.pager = pager;
        // Ceiling division: 9 actions give (9 + 7) / 8 = 2 pages, and 0 actions give 0 pages.
        this.pageCount = (actions.size() + pageSize - 1) / pageSize;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        int start = position << 3;
        int end = (position + 1) << 3;
        // Clamps the last page: with 10 actions, page 1 spans 8 to 10.
        end = end > actions.size() ? actions.size() : end;

        List<InputAction> buttonList = actions.subList(start, end);

        GridView gridView = new GridView(context);
        ActionGridAdapter adapter = new ActionGridAdapter(context, buttonList);
        gridView.setAdapter(adapter);
        gridView.setNumColumns(4);
        // Posted to run later rather than inline; it resets the pager height each time a page is
        // created.
        container.post(new Runnable() {
            @Override
            public void run() {
                ViewGroup.LayoutParams layoutParams = pager.getLayoutParams();
                layoutParams.height = context.getResources().getDimensionPixelOffset(R.dimen.message_bottom_function_viewpager_height);
                pager.setLayoutParams(layoutParams);
            }
        });
        gridView.setSelector(R.color.transparent);
        gridView.setHorizontalSpacing(0);
        gridView.setVerticalSpacing(0);
        gridView.setGravity(Gravity.CENTER);
        gridView.setTag(position);
        // 点击跳转
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                int page = (Integer) parent.getTag();
                // Rebuilds the index in the full list from the tag: position 2 on page 1 gives 8 +
                // 2 = 10.
                int pos = (page << 3) + position;
                InputAction action = actions.get(pos);
                action.onClick();
            }
        });
        container.addView(gridView);
        return gridView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }

    @Override
    public int getCount() {
        return pageCount;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
}
