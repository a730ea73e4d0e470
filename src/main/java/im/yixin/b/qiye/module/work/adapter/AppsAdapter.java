/*
 * Binds a list of AppItem objects to grid or list cells showing an icon, a name and a badge.
 * getView reuses recycled views through a holder stored in the view tag, and the holder's refresh
 * sets every piece of view state on each bind. Icons load through Universal Image Loader with one
 * set of display options per adapter, and the badge follows the item's RedDotType and count.
 */
package im.yixin.b.qiye.module.work.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import im.yixin.b.qiye.module.work.model.AppItem;
import im.yixin.qiye.R;

import java.util.List;

public class AppsAdapter extends BaseAdapter {

    /**
     * Held by reference, not copied, so changes to the caller's list appear only after the adapter
     * is told the data changed.
     */
    private List<AppItem> mAppItems;

    private Context mContext;
    private LayoutInflater mInflater;
    /**
     * Default icon while loading and on failure, memory and disk caching, RGB_565 bitmaps and
     * corners rounded with radius 6.
     */
    private DisplayImageOptions options = createImageOptions();

    public AppsAdapter(List<AppItem> messages, Context mContext) {
        this.mAppItems = messages;
        this.mContext = mContext;
        mInflater = LayoutInflater.from(mContext);
    }

    private static final DisplayImageOptions createImageOptions() {
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.op_app_default_icon)
                .showImageOnFail(R.drawable.op_app_default_icon)
                .cacheInMemory(true).cacheOnDisk(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .displayer(new RoundedBitmapDisplayer(6)).build();
        return options;
    }

    @Override
    public int getCount() {
        return mAppItems == null ? 0 : mAppItems.size();
    }

    @Override
    public Object getItem(int position) {
        // A null or empty list gives null; any other position is passed straight to the list.
        return (mAppItems == null || mAppItems.size() == 0) ? null : mAppItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        AppsItemHolder holder = null;
        if (convertView != null) {
            // Every view created below gets its holder as its tag, so a recycled view always
            // carries one.
            holder = (AppsItemHolder) convertView.getTag();
        } else {
            convertView = mInflater.inflate(R.layout.apps_space_item, parent, false);
            holder = new AppsItemHolder(convertView);
            convertView.setTag(holder);
        }
        // Recycled views keep the visibility of their earlier item, so refresh must set the state
        // of all four views on every call.
        holder.refresh(mAppItems.get(position), position);
        return convertView;
    }

    private class AppsItemHolder {
        private TextView appName;
        private TextView numberRedDot;
        private ImageView appIcon;
        private ImageView singleRedDot;

        public AppsItemHolder(View view) {
            appName = (TextView) view.findViewById(R.id.op_app_name);
            appIcon = (ImageView) view.findViewById(R.id.op_app_icon);
            singleRedDot = (ImageView) view.findViewById(R.id.op_single_red);
            numberRedDot = (TextView) view.findViewById(R.id.op_numb_red);
        }

        public void refresh(AppItem item, int position) {
            appName.setText(item.getAppName());

            String icon = item.getIcon();
            if (TextUtils.isEmpty(icon)) {
                icon = "drawable://2131165633";
            }
            ImageLoader.getInstance().displayImage(icon, appIcon, options);
            if (item.getAppId() == null) {
                // Items without an appId become invisible placeholders; INVISIBLE keeps their
                // space in the layout, unlike GONE.
                appIcon.setVisibility(View.INVISIBLE);
                appName.setVisibility(View.INVISIBLE);
            } else {
                appIcon.setVisibility(View.VISIBLE);
                appName.setVisibility(View.VISIBLE);
            }
            if (item.getType() != null) {
                switch (item.getType()) {
                    case NO_RED_DOT:
                        singleRedDot.setVisibility(View.GONE);
                        numberRedDot.setVisibility(View.GONE);
                        break;
                    case SIGLE_RED_DOT:
                        singleRedDot.setVisibility(View.VISIBLE);
                        numberRedDot.setVisibility(View.GONE);
                        break;
                    case NUMB_RED_DOT:
                        singleRedDot.setVisibility(View.GONE);
                        numberRedDot.setVisibility(View.VISIBLE);
                        // Counts above 99 are capped in the text: 150 shows "99+" and 7 shows "7".
                        String num = item.getCount() > 99 ? "99+" : item.getCount() + "";
                        numberRedDot.setText(num);
                        break;
                    default:
                        break;
                }
            } else {
                // With no badge type set, both badges are hidden.
                singleRedDot.setVisibility(View.GONE);
                numberRedDot.setVisibility(View.GONE);
            }
        }
    }
}
