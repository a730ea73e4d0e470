/*
 * Shows the messages of a merged chat record in a RecyclerView, one row per MergeMsg, typed by its
 * getMt() value. onCreateViewHolder maps each type to a layout and holder and falls back to an
 * unknown-type holder. onBindViewHolder switches on the same type and hands the row to the
 * holder's bind code. Sender rows share BaseMsgViewHolder.bind for avatar, name and time, and that
 * method reads the previous message in the shared list to decide whether the avatar shows. Image,
 * file and link rows read a fastjson JSONObject payload from getC() and open preview, attachment
 * or web screens on click.
 */
package im.yixin.b.qiye.module.session.imagesearch;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import im.yixin.b.qiye.common.media.picker.activity.PreviewUrlOrFileActivity;
import im.yixin.b.qiye.common.util.LinkSpans;
import im.yixin.b.qiye.common.util.ListUtils;
import im.yixin.qiye.common.file.FileUtil;
import im.yixin.qiye.common.util.ClipboardHelper;
import im.yixin.qiye.common.util.DateUtil;
import im.yixin.qiye.common.util.ToastUtil;
import im.yixin.b.qiye.model.core.ImageHelper;
import im.yixin.b.qiye.model.core.UserSession;
import im.yixin.b.qiye.module.file.FileIconHelper;
import im.yixin.b.qiye.module.teamsns.protocol.JSONKey;
import im.yixin.b.qiye.module.webview.WebViewActivity;
import im.yixin.b.qiye.module.work.email.attachment.AttachmentActivity;
import im.yixin.b.qiye.common.ui.views.imageview.HeadImageView;
import im.yixin.b.qiye.module.sticker.helper.MoonUtil;
import im.yixin.b.qiye.network.http.res.MergeMsg;
import im.yixin.qiye.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * @Title: RecyclerView的适配器
 */
public final class MergeMsgAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Backing list shared by the adapter and its inner holders, which read neighbors and payloads
     * from it by position.
     */
    private List<MergeMsg> messages;
    Context context;

    public MergeMsgAdapter(Context context, List<MergeMsg> messages) {
        this.context = context;
        this.messages = messages;
    }

    /**
     * viewType comes from getItemViewType, that is, the message's getMt() value.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;
        switch (viewType) {
            case MergeMsg.MSG_TYPE_TEXT:
                holder = new TextViewHolder2(LayoutInflater.from(parent.getContext()).inflate(R.layout.view_mege_msg_viewholder_text, parent, false));
                break;
            case MergeMsg.MSG_TYPE_IMAGE:
                holder = new ImageViewHolder2(LayoutInflater.from(parent.getContext()).inflate(R.layout.view_mege_msg_viewholder_image, parent, false));
                break;
            case MergeMsg.MSG_TYPE_FILE:
                holder = new FileViewHolder2(LayoutInflater.from(parent.getContext()).inflate(R.layout.view_mege_msg_viewholder_file, parent, false));
                break;
            case MergeMsg.MSG_TYPE_LINK:
                holder = new LinkViewHolder2(LayoutInflater.from(parent.getContext()).inflate(R.layout.view_mege_msg_viewholder_link, parent, false));
                break;
            case MergeMsg.MSG_TYPE_TIMTIP:
                holder = new TimeTipViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.view_mege_msg_viewholder_timetip, parent, false));
                break;


        }
        // Any type not matched above gets the placeholder layout, so the returned holder is never
        // null.
        if (holder == null) {
            holder = new UnknownViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.view_mege_msg_viewholder_unknow, parent, false));
        }

        return holder;
    }

    // 绑定数据到视图
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder h, int position) {
        // Each guarded case checks the holder class before casting, so a holder of another class
        // is left unbound rather than throwing.
        int msgType = getItemViewType(position);
        switch (msgType) {
            case MergeMsg.MSG_TYPE_TEXT:
                if (h instanceof TextViewHolder2) {
                    final TextViewHolder2 holder = (TextViewHolder2) h;
                    MergeMsg msg = messages.get(position);
                    // The text is whatever getC() returns, turned into a string.
                    holder.bindText(msg, msg.getC().toString(), position);
                    // Set on every bind because holders are recycled. The listener copies the
                    // current trimmed text and shows a confirmation toast.
                    holder.contentView.setOnLongClickListener(new View.OnLongClickListener() {
                        @Override
                        public boolean onLongClick(View v) {
                            ClipboardHelper.copyToClipboard(context, holder.contentView.getText().toString().trim());
                            ToastUtil.showToast(context, R.string.copy_done);


                            return true;
                        }
                    });
                }
                break;
            case MergeMsg.MSG_TYPE_IMAGE:
                if (h instanceof ImageViewHolder2) {
                    final ImageViewHolder2 holder = (ImageViewHolder2) h;
                    try {
                        MergeMsg msg = messages.get(position);
                        holder.bind(msg, position);
                        // Any exception here, such as a payload that is not a JSONObject or has no
                        // url, is caught and printed, and the row keeps whatever was set before
                        // it.
                        JSONObject payload = (JSONObject) msg.getC();
                        final String url = payload.getString(JSONKey.URL);
                        String finalUrl = url;
                        // A url without an http prefix is treated as a local path. finalUrl is
                        // used only for the availability check; the display call and the preview
                        // receive the raw url.
                        if (!url.startsWith("http")) {
                            finalUrl = "file://" + url;
                        }

                        // Missing keys default to createTime 0 and expire -1. The containsKey
                        // checks give that -1, since fastjson's getIntValue yields 0 for an absent
                        // key.
                        final long createTime = payload.containsKey(JSONKey.FILE_CREATE_TIME) ? payload.getLongValue(
                                JSONKey.FILE_CREATE_TIME) : 0;
                        final int expire = payload.containsKey(JSONKey.FILE_EXPIRE) ? payload.getIntValue(JSONKey.FILE_EXPIRE) : -1;
                        final boolean expired = FileUtil.isExpired(createTime, expire);
                        // A remote image counts as available when the image loader's disk cache
                        // holds it, and a local one when a file exists at the plain path.
                        File file = null;
                        if (finalUrl.startsWith("http")) {
                            file = ImageLoader.getInstance().getDiskCache().get(finalUrl);
                        } else {
                            // 本地文件按原路径检查，不带 file:// 前缀
                            file = new File(url);
                        }
                        // Only an expired image with no available copy shows the invalid
                        // placeholder; an expired but cached image still displays.
                        if (expired && (file == null || !file.exists())) {
                            holder.imageView.setVisibility(View.GONE);
                            holder.invalidLayout.setVisibility(View.VISIBLE);
                        } else {
                            holder.invalidLayout.setVisibility(View.GONE);
                            holder.imageView.setVisibility(View.VISIBLE);
                            ImageHelper.display(url, holder.imageView, holder.imageOptions);
                        }

                        // Opens the attachment screen with an attachment built from nulls and zero
                        // size. It passes true in the slot where the file row passes its expired
                        // flag.
                        holder.invalidLayout.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                AttachmentActivity.start(context, FileUtil.buildEmailAttachment(null, null, 0L), true, true, 0L, -1);
                            }
                        });
                        // Preview receives a one-item list with the raw url, together with the
                        // expiry values computed at bind time.
                        holder.imageView.setOnClickListener(new View.OnClickListener() {


                            @Override
                            public void onClick(View v) {
                                ArrayList<String> urls = new ArrayList<>(1);
                                urls.add(url);
                                PreviewUrlOrFileActivity.start(context, urls, expired, createTime, expire);
                            }
                        });


                    } catch (Exception e) {
                        // Failures are only printed; the adapter keeps binding later rows.
                        e.printStackTrace();
                    }


                }
                break;

            case MergeMsg.MSG_TYPE_FILE:
                if (h instanceof FileViewHolder2) {
                    FileViewHolder2 holder = (FileViewHolder2) h;
                    holder.bindFile(position);
                }
                break;
            case MergeMsg.MSG_TYPE_LINK:
                if (h instanceof LinkViewHolder2) {
                    LinkViewHolder2 holder = (LinkViewHolder2) h;
                    holder.bindLink(position);
                }
                break;


            case MergeMsg.MSG_TYPE_TIMTIP:
                // Unlike the other cases, this cast has no instanceof guard, so it relies on
                // onCreateViewHolder having built a TimeTipViewHolder for this type.
                TimeTipViewHolder holder = (TimeTipViewHolder) h;
                MergeMsg msg = messages.get(position);
                // Concatenating with "" turns the content into text; a null content shows as the
                // word null.
                holder.timeText.setText(msg.getContent() + "");
                break;
        }
    }

    /**
     * getMt() of the message at that position selects the row type, both when the holder is
     * created and when it is bound.
     */
    @Override
    public int getItemViewType(int position) {
        return messages.get(position).getMt();

    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        if (messages == null) {
            return 0;
        }
        return messages.size();
    }

    /**
     * Common header for sender rows: avatar, display name and send time.
     */
    private class BaseMsgViewHolder extends RecyclerView.ViewHolder {
        HeadImageView avatarView;
        TextView nameView;
        TextView timeView;

        public BaseMsgViewHolder(View view) {
            super(view);
            avatarView = (HeadImageView) view.findViewById(R.id.head_image);
            nameView = (TextView) view.findViewById(R.id.name_text);
            timeView = (TextView) view.findViewById(R.id.time_text);
        }


        /**
         * Called first by each typed bind, so the header is filled before the type-specific
         * content.
         */
        public void bind(MergeMsg msg, int position) {
            avatarView.loadAvatar(msg.getUid());
            nameView.setText(msg.getNa());
            // getT() is multiplied by 1000, so it is taken as seconds and formatted as
            // milliseconds.
            timeView.setText(DateUtil.formatDayLabelWithTime(msg.getT() * 1000L));
            //同一个人的连续消息，就把头像隐藏
            try {
                // The avatar is made INVISIBLE, keeping its space, when the previous message has
                // the same uid and is not of unknown type; two texts in a row from one sender show
                // one avatar. Each branch sets visibility, which resets recycled holders.
                if (ListUtils.isIndexValid(messages, position - 1)) {
                    if (messages.get(position - 1).getMt() != MergeMsg.MSG_TYPE_UNKNOW && TextUtils.equals(msg.getUid(), messages.get(position - 1).getUid())) {
                        avatarView.setVisibility(View.INVISIBLE);
                    } else {
                        avatarView.setVisibility(View.VISIBLE);
                    }
                } else {
                    avatarView.setVisibility(View.VISIBLE);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }


        }
    }

    /**
     * Text row; unlike the other holders, it takes its text as an argument instead of reading it
     * from the list.
     */
    final class TextViewHolder2 extends BaseMsgViewHolder {
        TextView contentView;

        public TextViewHolder2(View view) {
            super(view);
            contentView = (TextView) view.findViewById(R.id.content_text);
        }

        /**
         * 设置文本内容
         *
         * @param txt
         */
        public void bindText(MergeMsg msg, String txt, int position) {
            // Emoji codes become image spans first, and links are then made clickable on that
            // spanned text.
            super.bind(msg, position);

            SpannableString input = MoonUtil.identifyFaceExpression(UserSession.getContext(), contentView, txt,
                    ImageSpan.ALIGN_BASELINE, 0.45f);
            // 判定链接
            SpannableString text = LinkSpans.linkifyLinks(context, input);
            contentView.setText(text);
        }
    }


    /**
     * Link card showing an image, a title and the url; a click opens the url in the in-app web
     * view.
     */
    private final class LinkViewHolder2 extends BaseMsgViewHolder {
        public View linkView;
        public ImageView iconView;
        public TextView titleView;
        public TextView descView;
        /**
         * Image options built per holder: cached in memory and on disk, a grey placeholder while
         * loading, and a default picture for an empty uri or a failed load.
         */
        public DisplayImageOptions imageOptions = new DisplayImageOptions.Builder().cacheInMemory(true)
                .cacheOnDisk(true).showImageOnLoading(R.color.color_e5e5e5).showImageForEmptyUri(R.drawable.pic_load_default)
                .showImageOnFail(R.drawable.pic_load_default).build();
        public LinkViewHolder2(View view) {
            super(view);

            linkView = view.findViewById(R.id.content_link);
            iconView = (ImageView) view.findViewById(R.id.link_icon);
            titleView = (TextView) view.findViewById(R.id.link_title);
            descView = (TextView) view.findViewById(R.id.link_desc);

        }

        /**
         * 设置链接内容
         */
        public void bindLink(int position) {
            // Reads title, desc, url and img from the JSON payload. If the payload is not a
            // JSONObject, the cast throws, the exception is caught, and the card fields keep their
            // previous values.
            MergeMsg msg = messages.get(position);
            super.bind(msg, position);
            try {
                final JSONObject object = (JSONObject) msg.getC();
                String title = object.getString(JSONKey.TITLE);
                String desc = object.getString(JSONKey.DESC);
                final String url = object.getString(JSONKey.URL);
                String img = object.getString(JSONKey.IMG);
                ImageHelper.display(img, iconView, imageOptions);
                // An empty title falls back to the description; the second line shows the url
                // itself.
                titleView.setText(TextUtils.isEmpty(title) ? desc : title);
                descView.setText(url);
                linkView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        WebViewActivity.start(context, url);
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }


    /**
     * Image row; onBindViewHolder binds it by using imageView, invalidLayout and imageOptions
     * directly.
     */
    final class ImageViewHolder2 extends BaseMsgViewHolder {
        ImageView imageView;
        public DisplayImageOptions imageOptions = new DisplayImageOptions.Builder().cacheInMemory(true)
                .cacheOnDisk(true).showImageOnLoading(R.color.color_e5e5e5).showImageForEmptyUri(R.drawable.pic_load_default)
                .showImageOnFail(R.drawable.pic_load_default).build();
        LinearLayout invalidLayout;

        public ImageViewHolder2(View view) {
            super(view);
            imageView = (ImageView) view.findViewById(R.id.content_image);
            invalidLayout = (LinearLayout) view.findViewById(R.id.ll_invalid);
        }


    }


    /**
     * File row: a type icon chosen from the file name, the name, the formatted size, and a click
     * that opens the attachment screen.
     */
    private final class FileViewHolder2 extends BaseMsgViewHolder {
        View fileContainer;
        ImageView iconView;
        TextView fileNameView;
        TextView sizeView;


        public FileViewHolder2(View view) {
            super(view);

            fileContainer = view.findViewById(R.id.content_file);
            iconView = (ImageView) view.findViewById(R.id.file_icon);
            fileNameView = (TextView) view.findViewById(R.id.file_name);
            sizeView = (TextView) view.findViewById(R.id.file_size);
        }


        public void bindFile(int position) {
            MergeMsg msg = messages.get(position);
            super.bind(msg, position);
            try {

                JSONObject payload = (JSONObject) msg.getC();
                final String fileName = payload.getString(JSONKey.FILENAME);
                // fastjson's getLongValue yields 0 when the size key is absent.
                final long size = payload.getLongValue(JSONKey.SIZE);
                final String url = payload.getString(JSONKey.URL);

                iconView.setImageResource(FileIconHelper.getFileIcon(fileName));
                fileNameView.setText(fileName);
                sizeView.setText(FileUtil.formatFileSizePrecise(size));
                // Same expiry defaults as image rows: createTime 0 and expire -1 when the keys are
                // absent.
                final long createTime = payload.containsKey(JSONKey.FILE_CREATE_TIME) ? payload.getLongValue(
                        JSONKey.FILE_CREATE_TIME) : 0;
                final int expire = payload.containsKey(JSONKey.FILE_EXPIRE) ? payload.getIntValue(JSONKey.FILE_EXPIRE) : -1;
                final boolean expired = FileUtil.isExpired(createTime, expire);
                // The click passes url, name and size together with the expiry values, so the
                // attachment screen gets the expired flag as computed at bind time.
                fileContainer.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        AttachmentActivity.start(context, FileUtil.buildEmailAttachment(url, fileName, size), expired, false, createTime, expire);
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }


    /**
     * Time separator row without a sender header; it shows the message content as its text.
     */
    private final class TimeTipViewHolder extends RecyclerView.ViewHolder {
        TextView timeText; // 消息内容上方显示的时间


        public TimeTipViewHolder(View view) {
            super(view);
            timeText = (TextView) view.findViewById(R.id.time_text);
        }


    }


    /**
     * Placeholder for types the adapter does not render; it binds nothing.
     */
    private final class UnknownViewHolder extends RecyclerView.ViewHolder {
        public UnknownViewHolder(View view) {
            super(view);
        }
    }

}
