/*
 * Builds its three rows in code: a seven-column emoji grid, a four-column sticker grid and a tab
 * bar, stacked vertically, with only one grid visible at a time. Emoji keys are read once at
 * construction, while the sticker list is refilled from StickerManager's collection each time show
 * runs and emptied by onPause. Clicks on either grid go to the current listener by position, so
 * each adapter and its click handler index the same list. setWithSticker gates both the tab bar
 * and the sticker page, and showPage ignores a request for the sticker page while stickers are
 * off.
 */
package im.yixin.b.qiye.module.sticker.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import im.yixin.b.qiye.module.sticker.helper.EmojiManager;
import im.yixin.b.qiye.module.sticker.helper.MoonUtil;
import im.yixin.b.qiye.module.sticker.loader.Loader;
import im.yixin.b.qiye.module.sticker.model.StickerCollectionItem;
import im.yixin.b.qiye.module.sticker.model.StickerItem;
import im.yixin.b.qiye.module.sticker.model.StickerManager;
import im.yixin.qiye.R;

/**
 * Emoticon panel of the input bar: a page of emoji with a delete key and, when stickers are
 * allowed, a page of the user's collected stickers ending with the "add" tile. Two tabs at the
 * bottom switch the pages.
 */
public class EmoticonPickerView extends LinearLayout {

    /**
     * Appended as the last emoji key, so the final cell of the emoji grid is the delete key and a
     * click on it hands this string to onEmojiSelected.
     */
    public static final String DELETE_KEY = "/DEL";

    private IEmoticonSelectedListener listener;
    private boolean withSticker;
    private GridView emojiGrid;
    private GridView stickerGrid;
    private View tabs;
    /**
     * Backing list of EmojiAdapter and the emoji click handler: every tag in EmojiManager's order
     * followed by DELETE_KEY, filled once in init and not changed afterwards.
     */
    private final List<String> emojiKeys = new ArrayList<String>();
    /**
     * Backing list of StickerAdapter and the sticker click handler; empty until show, and when
     * stickers are allowed it ends with an id-less item that draws as the add tile.
     */
    private final List<StickerCollectionItem> stickers = new ArrayList<StickerCollectionItem>();
    private StickerAdapter stickerAdapter;

    public EmoticonPickerView(Context context) {
        super(context);
        init(context);
    }

    public EmoticonPickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    /**
     * Converts density-independent pixels to whole pixels by truncation; e.g. 200 dp at density
     * 3.0 gives 600 px.
     */
    private int dp(int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
    }

    /**
     * Called from both constructors, so a view inflated from XML gets the same grids and tab bar;
     * the sticker grid and tab bar start hidden, matching withSticker's default of false.
     */
    private void init(Context context) {
        setOrientation(VERTICAL);
        emojiKeys.addAll(EmojiManager.getTags());
        emojiKeys.add(DELETE_KEY);

        emojiGrid = new GridView(context);
        emojiGrid.setNumColumns(7);
        emojiGrid.setAdapter(new EmojiAdapter());
        emojiGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (listener != null) {
                    listener.onEmojiSelected(emojiKeys.get(position));
                }
            }
        });
        // Both grids get the same fixed 200 dp height, so switching pages keeps the panel the same
        // size.
        addView(emojiGrid, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp(200)));

        stickerGrid = new GridView(context);
        stickerGrid.setNumColumns(4);
        stickerAdapter = new StickerAdapter();
        stickerGrid.setAdapter(stickerAdapter);
        stickerGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (listener != null) {
                    // The position maps straight into stickers, so a click on the last cell passes
                    // the id-less add item to the listener like any collected sticker.
                    listener.onCustomStickerSelected(stickers.get(position));
                }
            }
        });
        stickerGrid.setVisibility(GONE);
        addView(stickerGrid, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp(200)));

        LinearLayout tabBar = new LinearLayout(context);
        tabBar.setOrientation(HORIZONTAL);
        // The emoji tab's label is the emoji of the first tag in EmojiManager's list.
        TextView emojiTab = tab(context, EmojiManager.getEmoji(EmojiManager.getTags().get(0)));
        emojiTab.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showPage(false);
            }
        });
        tabBar.addView(emojiTab);
        TextView stickerTab = tab(context, "\u2606");
        stickerTab.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showPage(true);
            }
        });
        tabBar.addView(stickerTab);
        tabs = tabBar;
        tabs.setVisibility(GONE);
        addView(tabBar, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    private TextView tab(Context context, String text) {
        TextView tab = new TextView(context);
        tab.setText(text);
        tab.setGravity(Gravity.CENTER);
        tab.setPadding(dp(16), dp(8), dp(16), dp(8));
        return tab;
    }

    public void setListener(IEmoticonSelectedListener listener) {
        this.listener = listener;
    }

    /**
     * Whether the collected-sticker page is offered.
     */
    public void setWithSticker(boolean withSticker) {
        this.withSticker = withSticker;
        // Hiding the tabs alone would leave the sticker grid up if it was showing, so turning
        // stickers off also falls back to the emoji page; the sticker list itself only changes at
        // the next show.
        tabs.setVisibility(withSticker ? VISIBLE : GONE);
        if (!withSticker) {
            showPage(false);
        }
    }

    /**
     * Shows the panel for this listener, on the emoji page, with the collection as it is now.
     */
    public void show(IEmoticonSelectedListener listener) {
        setListener(listener);
        // Stickers are loaded before the page switch, and show always lands on the emoji page even
        // if the sticker page was last open.
        loadStickers();
        showPage(false);
    }

    /**
     * Lets go of the sticker images while the screen is paused; show loads them again.
     */
    public void onPause() {
        // After this the sticker grid has no cells until show calls loadStickers again; the emoji
        // grid is untouched.
        stickers.clear();
        stickerAdapter.notifyDataSetChanged();
    }

    private void loadStickers() {
        stickers.clear();
        // With stickers off the list stays empty and the sticker grid has no cells; otherwise each
        // collection entry is cast to StickerCollectionItem, as StickerManager fills it from the
        // collection table, and a blank item with null id is appended, e.g. three collected
        // stickers give four cells with the add tile last.
        if (withSticker) {
            for (StickerItem item : StickerManager.getInstance().getCollectionStickers().getStickers()) {
                stickers.add((StickerCollectionItem) item);
            }
            stickers.add(new StickerCollectionItem());
        }
        stickerAdapter.notifyDataSetChanged();
    }

    private void showPage(boolean stickerPage) {
        // The sticker page is shown only while withSticker is true; any other request shows the
        // emoji grid.
        boolean sticker = stickerPage && withSticker;
        emojiGrid.setVisibility(sticker ? GONE : VISIBLE);
        stickerGrid.setVisibility(sticker ? VISIBLE : GONE);
    }

    private class EmojiAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return emojiKeys.size();
        }

        @Override
        public Object getItem(int position) {
            return emojiKeys.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled TextView is reused, and gravity and padding are set again either way.
            TextView cell = convertView instanceof TextView ? (TextView) convertView : new TextView(getContext());
            cell.setGravity(Gravity.CENTER);
            cell.setPadding(0, dp(8), 0, dp(8));
            String key = emojiKeys.get(position);
            // The delete key gets a fixed symbol instead of going through
            // MoonUtil.identifyFaceExpression like the other tags.
            if (DELETE_KEY.equals(key)) {
                cell.setText("\u232B");
            } else {
                MoonUtil.identifyFaceExpression(getContext(), cell, key, 0);
            }
            return cell;
        }
    }

    private class StickerAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return stickers.size();
        }

        @Override
        public Object getItem(int position) {
            return stickers.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Loader keys its pending map on the view, so loading a recycled cell replaces its
            // earlier address and a late answer for the old sticker is dropped.
            StickerImageView cell = convertView instanceof StickerImageView ? (StickerImageView) convertView
                    : new StickerImageView(getContext());
            // Layout params are set before Loader.load reads them; with width MATCH_PARENT, which
            // is negative, Loader gets no target size and decodes the image in full.
            cell.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp(70)));
            StickerCollectionItem item = stickers.get(position);
            // A null id marks the add tile, which shows a bundled drawable and makes no Loader
            // call.
            if (item.getId() == null) {
                cell.setImageResource(R.drawable.add_pic);
            } else {
                // Thumbnail on, animation off, no progress bar and markShown off: a GIF sticker
                // shows only its first frame here and the view's tag stays Boolean.FALSE.
                Loader.getInstance().load(cell, true, false, null, item.getCategory(), item.getName(), item.getUrl(),
                        item.getSuffix(), false);
            }
            return cell;
        }
    }
}
