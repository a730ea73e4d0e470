/*
 * Lists chat messages found by a search, one row per IMMessage, with avatar, sender name, text,
 * status icon and time. getView reuses rows through a view holder kept in the view tag and picks
 * the sender's display name. It cuts the message so the keyword falls on the first line, and
 * routes both name and text through the holder's highlight. highlight colors the first
 * case-insensitive occurrence of the public keyword, which starts as an empty string.
 */
package im.yixin.b.qiye.module.session.imagesearch;

import android.content.Context;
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
import android.widget.ImageView;
import android.widget.TextView;

import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;

import im.yixin.b.qiye.common.ui.views.imageview.HeadImageView;
import im.yixin.qiye.common.util.DateUtil;
import im.yixin.qiye.common.util.ScreenUtil;
import im.yixin.b.qiye.model.core.UserSession;
import im.yixin.b.qiye.module.contact.ContactsDataCache;
import im.yixin.b.qiye.module.contact.model.Contact;
import im.yixin.b.qiye.module.sticker.helper.MoonUtil;
import im.yixin.b.qiye.module.team.cache.TeamCache;
import im.yixin.qiye.R;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 消息搜索ListView的Adapter
 */
public final class MessageSearchAdapter extends BaseAdapter {
    
    /**
     * Search term; highlight matches it ignoring case, while the first-line cut in getView
     * compares it case-sensitively.
     */
    public String keyword;

    private      Context          context;
    private      List<IMMessage>  messages;
    private      Set<TextView> trackedViews   = new HashSet<TextView>();

    /**
     * Resolved once when the class is loaded, from the session context.
     */
    public static final int highlightColor = ContextCompat.getColor(UserSession.getContext(), R.color.main_green);

    public MessageSearchAdapter(Context context, List<IMMessage> messages) {
        this.context = context;
        this.messages = messages;
        this.keyword="";
    }

    @Override
    public int getCount() {
        return messages.size();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public Object getItem(int position) {
        return messages.get(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Recycled rows carry their holder in the view tag; new rows inflate the layout and attach
        // a holder to it.
        MessageViewHolder holder = null;
        if (convertView != null) {
            holder = (MessageViewHolder) convertView.getTag();
        } else {
            convertView = LayoutInflater.from(context)
                            .inflate(R.layout.message_search_list_view_item, parent, false);
            holder = new MessageViewHolder(convertView);
            convertView.setTag(holder);
        }

        IMMessage message = messages.get(position);
        holder.avatarView.loadAvatar(message.getFromAccount()); // 头像图片

        // Caps the name width at the screen width minus 140dp.
        int maxwidth = ScreenUtil.screenWidth - ScreenUtil.dpToPx(140.0f);  //140 是固定宽度
        holder.nickView.setMaxWidth(maxwidth);
        // In team sessions the name is chosen by priority: contact remark name, then team
        // nickname, then real name. Other sessions take the contact name from the cache.
        if (message.getSessionType() == SessionTypeEnum.Team) {
            Contact contact = ContactsDataCache.getInstance().getContact(message.getFromAccount());
            String nickAlias = contact != null ? contact.getRemarkName() : "";
            String teamNick = TeamCache.getInstance().getTeamNick(message.getSessionId(), message.getFromAccount());
            String realName = contact != null ? contact.getRealName() : "";
            String nick = !TextUtils.isEmpty(teamNick) ? teamNick : realName;
            nick = !TextUtils.isEmpty(nickAlias) ? nickAlias : nick;
            // Passing null as rich text makes highlight build a plain span over the name.
            holder.nickView.setText(holder.highlight(nick, null)); // 名称
        } else {
            holder.nickView.setText(holder.highlight(ContactsDataCache.getInstance().getContactName(message.getFromAccount()), null)); // 名称
        }


        String text = message.getContent();
        TextView textView = holder.messageView;
        // Empty content clears the text view, so a recycled row does not keep old text.
        if (!TextUtils.isEmpty(text)) {
            int width = textView.getMeasuredWidth();
            // Falls back to the screen width minus 86dp when the view has not been measured yet.
            if (width <= 0) {
                width = ScreenUtil.screenWidth - ScreenUtil.dpToPx(86.0f);
            }
            // Laid out only to find where the first line ends.
            StaticLayout layout = new StaticLayout(text, textView.getPaint(), width, Layout.Alignment.ALIGN_NORMAL, 1.0f, 0.0f, true);
            int start = layout.getLineStart(0);
            int end = Math.min(layout.getLineEnd(0), text.length());
            // If the keyword appears only after the first line, the text restarts at the keyword
            // behind "...". An empty keyword is found at index 0 of the first line, so nothing is
            // cut.
            if (text.substring(start, end).indexOf(keyword) < 0 && text.indexOf(keyword) >= 0) {
                text = "..." + text.substring(text.indexOf(keyword));
            }
            // 对表情文本进行处理
            SpannableString richText = MoonUtil.makeSpannableStringTags(context, text, 0.45f, 0, false);
            // When MoonUtil returns emoji-tagged text, that text is colored in place; otherwise
            // highlight builds a plain copy of text.
            textView.setText(holder.highlight(text, richText));
        } else {
            textView.setText("");
        }


        // Only failed messages show the warning icon; every other status hides it, which also
        // resets recycled rows.
        switch (message.getStatus()) {
        case fail:
            holder.statusView.setImageResource(R.drawable.nim_g_ic_failed_small);
            holder.statusView.setVisibility(View.VISIBLE);
            break;
        default:
            holder.statusView.setVisibility(View.GONE);
        }

        String time = DateUtil.formatSessionTime(message.getTime(),
                false);
        holder.timeView.setText(time); // 时间
        return convertView;
    }


    /**
     * Row views looked up once per inflated layout.
     */
    private final class MessageViewHolder {
        HeadImageView avatarView; // 头像
        TextView nickView; // 备注名存在则显示备注名，否则显示具体名称
        TextView messageView; // 文本内容
        TextView timeView; // 时间（格式化）
        ImageView statusView; // 状态（成功时不显示，失败时显示感叹号）
        private TextView secondNickView; // 辅助名称
        public MessageViewHolder(View view) {
            avatarView = (HeadImageView) view.findViewById(R.id.img_head);
            nickView = (TextView) view.findViewById(R.id.tv_nick_name);
            messageView = (TextView) view.findViewById(R.id.tv_message);
            timeView = (TextView) view.findViewById(R.id.tv_date_time);
            statusView = (ImageView) view.findViewById(R.id.img_msg_status);
            secondNickView = (TextView) view.findViewById(R.id.tv_nick_name_second); // 辅助名称显示
        }

        /**
         * 将搜索字符标记为特殊颜色
         */
        final SpannableString highlight(String msg, SpannableString richMsg) {
            // Offsets are computed on msg and applied to richMsg, so both must hold the same
            // characters in the same order.
            SpannableString highlightMsg = richMsg == null ? new SpannableString(msg) : richMsg;
            // Only the first occurrence is colored, over keyword.length() characters; an empty
            // keyword gives a zero-length span at index 0.
            int highlightIndex = msg.toLowerCase().indexOf(keyword.toLowerCase());
            if (highlightIndex >= 0) {
                highlightMsg.setSpan(new ForegroundColorSpan(highlightColor), highlightIndex, highlightIndex
                                + keyword.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            return highlightMsg;
        }
    }

}
