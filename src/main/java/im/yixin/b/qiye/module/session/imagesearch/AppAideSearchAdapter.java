/*
 * Lists app-assistant search hits, each row showing a head title and the one text field of an
 * AppAideInfo that contains the public keyword. getView reuses rows through a view holder kept in
 * the view tag. It asks the holder's matchText for the matching field, cuts that text so the match
 * is visible on the first line, and colors the keyword. keyword starts as an empty string, for
 * which matchText returns "" and every content view stays blank.
 */
package im.yixin.b.qiye.module.session.imagesearch;

import android.content.Context;
import android.graphics.Rect;
import android.support.v4.content.ContextCompat;
import android.text.Layout;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.StaticLayout;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import im.yixin.qiye.common.util.ScreenUtil;
import im.yixin.b.qiye.model.core.UserSession;
import im.yixin.b.qiye.module.sticker.helper.MoonUtil;
import im.yixin.b.qiye.network.http.res.AppAideInfo;
import im.yixin.qiye.R;

import java.util.List;

/**
 * 消息搜索ListView的Adapter
 */
public final class AppAideSearchAdapter extends BaseAdapter {
    
    /**
     * Search term, matched case-insensitively and read on each getView and matchText call, so rows
     * already on screen change only when they are bound again.
     */
    public String keyword;

    private      Context          context;
    private      List<AppAideInfo> items;
    /**
     * Scratch rectangle reused to measure title text, so no rectangle is allocated per row.
     */
    private Rect textBounds           = new Rect();
    /**
     * Resolved once when the class is loaded, from the session context rather than from the
     * adapter's context.
     */
    public static final int highlightColor = ContextCompat.getColor(UserSession.getContext(), R.color.main_green);

    public AppAideSearchAdapter(Context context, List<AppAideInfo> items) {
        this.context = context;
        this.items = items;
        this.keyword="";
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Recycled rows carry their holder in the view tag; new rows inflate the layout and attach
        // a holder to it.
        AppAideViewHolder holder = null;
        if (convertView != null) {
            holder = (AppAideViewHolder) convertView.getTag();
        } else {
            convertView = LayoutInflater.from(context)
                            .inflate(R.layout.appaide_message_search_list_view_item, parent, false);
            holder = new AppAideViewHolder(convertView);
            convertView.setTag(holder);
        }
        AppAideInfo appAideInfo = items.get(position);
        //display app head  title
        holder.titleView.setText(appAideInfo.getHeadTitle()+" :");
        //display app content
        TextView textView = holder.contentView;
        // Gets the first of title, content or a form entry that contains the keyword, or "" when
        // none does.
        String contentHighlight = holder.matchText(appAideInfo);
        // An empty match leaves the content view empty.
        textView.setText("");
        if (!TextUtils.isEmpty(contentHighlight)) {
            // The content view may not be measured yet on first layout, so its width is then
            // estimated as the screen width minus fixed margins and the title width.
            int width = textView.getMeasuredWidth();
            if (width <= 0) {
                int titleWidth = 0;
                // An unmeasured title is sized from the bounds of its text, drawn with its own
                // paint.
                if (holder.titleView.getMeasuredWidth() <=0){
                    String titleText = holder.titleView.getText().toString();
                    holder.titleView.getPaint().getTextBounds(titleText, 0, titleText.length(), textBounds);
                    titleWidth= textBounds.width();
                }
                else{
                    titleWidth= holder.titleView.getMeasuredWidth();
                }
                width = ScreenUtil.screenWidth - ScreenUtil.dpToPx(41.0f) - titleWidth - 25;
            }
            // Clamped so StaticLayout never receives a negative width.
            if (width < 0) {
                width = 0;
            }
            // Lays the text out at that width only to find where the first visible line ends.
            StaticLayout layout = new StaticLayout(contentHighlight, textView.getPaint(), width, Layout.Alignment.ALIGN_NORMAL, 1.0f, 0.0f, true);
            int start = layout.getLineStart(0);
            int end = Math.min(layout.getLineEnd(0), contentHighlight.length());
            // When the keyword lies beyond the first line, the text is cut to start at the
            // keyword, after a leading "...". For example, "Weekly report on the new budget plan"
            // with keyword "budget" and room for only "Weekly report on" becomes "...budget plan".
            if (contentHighlight.substring(start, end).toLowerCase().indexOf(keyword.toLowerCase()) < 0 && contentHighlight.toLowerCase().indexOf(keyword.toLowerCase()) >= 0) {
                contentHighlight = "..." + contentHighlight.substring(contentHighlight.toLowerCase().indexOf(keyword.toLowerCase()));
            }
            // 对表情文本进行处理
            SpannableString richText = MoonUtil.makeSpannableStringTags(this.context, contentHighlight, 0.45f, 0, false);
            // Falls back to a plain SpannableString when MoonUtil returns null.
            SpannableString highlightContent = richText == null ? new SpannableString(contentHighlight) : richText;
            // Only the first occurrence is colored; its index is found ignoring case, and the span
            // covers keyword.length() characters from there.
            int highlightIndex = contentHighlight.toLowerCase().indexOf(this.keyword.toLowerCase());
            if (highlightIndex >= 0) {
                highlightContent.setSpan(new ForegroundColorSpan(highlightColor), highlightIndex, highlightIndex + this.keyword.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            textView.setText(highlightContent);
        }
        return convertView;
    }
    
    private final class AppAideViewHolder {
        TextView titleView; // 标题
        TextView contentView; // 内容

        public AppAideViewHolder(View view) {
            titleView = (TextView) view.findViewById(R.id.app_name);
            contentView = (TextView) view.findViewById(R.id.app_content);
        }

        /**
         * Checks fields in a fixed order: title, then content, then each form string. It returns
         * the whole field on the first case-insensitive hit, and "" for a null info, an empty
         * keyword or no hit.
         */
        final String matchText(AppAideInfo appAideInfo) {
            if (appAideInfo != null && !TextUtils.isEmpty(keyword)) {
                if (!TextUtils.isEmpty(appAideInfo.getTitle()) && appAideInfo.getTitle().toLowerCase().indexOf(keyword.toLowerCase()) != -1) {
                    return appAideInfo.getTitle();
                } else if (!TextUtils.isEmpty(appAideInfo.getContent()) && appAideInfo.getContent().toLowerCase().indexOf(keyword.toLowerCase()) != -1) {
                    return appAideInfo.getContent();
                } else {
                    for (String key : appAideInfo.getForm()) {
                        if (key.toLowerCase().indexOf(keyword.toLowerCase()) != -1) {
                            return key;
                        }
                    }
                    return "";
                }
            }
            return "";
        }
    }

}
