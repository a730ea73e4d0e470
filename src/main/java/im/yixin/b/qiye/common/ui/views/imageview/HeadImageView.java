package im.yixin.b.qiye.common.ui.views.imageview;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.alibaba.fastjson.JSONObject;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import im.yixin.b.qiye.common.prefs.AccountPrefs;
import im.yixin.b.qiye.model.core.ImageHelper;
import im.yixin.b.qiye.module.contact.ContactsDataCache;
import im.yixin.b.qiye.module.contact.card.SpecialContactEnum;
import im.yixin.b.qiye.module.contact.model.Contact;
import im.yixin.qiye.R;

/**
 * Shows a user's head image: a special contact's own icon, otherwise the contact's icon URL
 * (an icon key of the company's default-icon map is replaced by its URL), with the default head
 * image while loading or when there is none.
 */
public class HeadImageView extends ImageView {

    /** Size in pixels of a head image loaded without a given size. */
    public static final int DEFAULT_SIZE = 120;

    private static final DisplayImageOptions OPTIONS = new DisplayImageOptions.Builder()
            .showImageOnLoading(R.drawable.default_card_head)
            .showImageForEmptyUri(R.drawable.default_card_head)
            .showImageOnFail(R.drawable.default_card_head)
            .cacheInMemory(true)
            .cacheOnDisk(true)
            .build();

    public HeadImageView(Context context) {
        super(context);
    }

    public HeadImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HeadImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void loadAvatar(String account) {
        loadAvatar(account, DEFAULT_SIZE);
    }

    public void loadAvatar(String account, int size) {
        if (ImageLoader.getInstance().isInited()) {
            ImageLoader.getInstance().cancelDisplayTask(this);
        }
        SpecialContactEnum special = TextUtils.isEmpty(account) ? null
                : SpecialContactEnum.getSpecialContactByUid(account);
        if (special != null) {
            setImageResource(special.getIcon());
            return;
        }
        Contact contact = ContactsDataCache.getInstance().getContact(account);
        String url = contact == null ? null : iconUrl(contact.getIcon());
        if (TextUtils.isEmpty(url)) {
            setImageResource(R.drawable.default_card_head);
            return;
        }
        ImageHelper.display(getImageUri(url), this, OPTIONS);
    }

    /**
     * The URI a head image is loaded (and kept in the memory cache) under.
     */
    public static String getImageUri(String url) {
        return url;
    }

    public void setAccount(String account) {
        loadAvatar(account);
    }

    public void setUserId(String userId) {
        loadAvatar(userId);
    }

    private static String iconUrl(String icon) {
        if (TextUtils.isEmpty(icon)) {
            return null;
        }
        String json = AccountPrefs.getDefaultIconUrl();
        if (!TextUtils.isEmpty(json)) {
            JSONObject defaults = JSONObject.parseObject(json);
            if (defaults != null && defaults.containsKey(icon)) {
                return defaults.getString(icon);
            }
        }
        return icon;
    }
}
