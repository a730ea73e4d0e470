/*
 * Builds a tiled text watermark for a view's background from the logged-in user's cached contact,
 * gated by a bitmask preference. applyWatermark checks isWatermarkEnabled, fills a
 * WatermarkConfig, copies it into WatermarkParams, renders one tile and sets it as a
 * RepeatingBitmapDrawable background. buildWatermarkBitmap draws two tilted lines and passes
 * single-line cases to buildTextBitmap. When the watermark is disabled the background becomes
 * transparent; when the contact is not cached a user-info request may be started and returned
 * instead.
 */
package im.yixin.b.qiye.common.ui.views.watermark;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.text.TextUtils;
import android.view.View;

import im.yixin.b.qiye.common.log.LogUtil;
import im.yixin.qiye.common.util.ScreenUtil;
import im.yixin.b.qiye.model.dao.preferences.FNPreferences;
import im.yixin.b.qiye.model.core.UserSession;
import im.yixin.b.qiye.module.contact.ContactsDataCache;
import im.yixin.b.qiye.module.contact.model.Contact;
import im.yixin.b.qiye.module.login.manager.LoginFlow;
import im.yixin.b.qiye.module.teamsns.widget.ViewCompat;
import im.yixin.b.qiye.network.http.FNHttpClient;
import im.yixin.b.qiye.network.http.trans.base.HttpTrans;
import im.yixin.qiye.R;

/**
 * 水印生成器
 */
public final class WatermarkHelper {

    public static final boolean isWatermarkEnabled(boolean isImageAttachment) {
        // Bit 0x02 covers image attachments and bit 0x01 everything else; a stored value of 3
        // enables both, and the default 0 enables neither.
        int mode = isImageAttachment ? 0x02 : 0x01;
        int settingValue = FNPreferences.ALLOW_WATER_MARK.getInt(0);
        return (settingValue & mode) != 0;
    }

    /**
     * Returns a non-null HttpTrans only when the watermark is enabled, the account's contact is
     * not cached and needFetchUser is true; every other path returns null. In both missing-contact
     * cases the background is left as it was.
     */
    public static final HttpTrans applyWatermark(View watermarkLayout, boolean needFetchUser, boolean isImageAttachment) {
        final boolean isEnable = isWatermarkEnabled(isImageAttachment);
        if (isEnable) {
            // get user info
            String account = UserSession.getAccount();
            Contact contact = ContactsDataCache.getInstance().getContactFromCache(account);
            if (contact != null) {
                // 获取水印参数
                String realName = contact.getRealName();
                // Names longer than 15 characters keep their first 15; empty or null names pass
                // through unchanged.
                String shortName = (!TextUtils.isEmpty(realName) && realName.length() > 15) ? (realName.substring(0, 15)) : realName;
                WatermarkConfig watermarkConfig = new WatermarkConfig();
                watermarkConfig.offsetY = ScreenUtil.dpToPx(30);
                watermarkConfig.paddingBottom = ScreenUtil.dpToPx(40);
                watermarkConfig.spacing = ScreenUtil.dpToPx(100);
                watermarkConfig.title = UserSession.getContext().getString(R.string.app_name);
                String identifier;
                String email = contact.getEmail();
                // The contact's email prefix is used when present; otherwise business accounts use
                // the last four characters of the app account and other accounts use its email
                // prefix.
                if (TextUtils.isEmpty(email)) {
                    String appAccount = UserSession.getAppAccount();
                    boolean isBizAcc = LoginFlow.isBizType(FNPreferences.ACCOUNT_TYPE.getInt(1));
                    if (isBizAcc) {
                        identifier = appAccount.substring(appAccount.length() - 4);
                    } else {
                        identifier = LoginFlow.getEmailPrefix(appAccount);
                    }
                } else {
                    identifier = LoginFlow.getEmailPrefix(email);
                }
                // The subtitle is the shortened name and the identifier joined by one space.
                watermarkConfig.subTitle = String.format("%s %s", shortName, identifier);
                // 构建水印背景图片
                WatermarkParams watermarkParams = new WatermarkParams(watermarkConfig.title, watermarkConfig.subTitle,
                        watermarkConfig.textSize, watermarkConfig.textColor, watermarkConfig.offsetX,
                        watermarkConfig.spacing, watermarkConfig.offsetY, watermarkConfig.paddingTop,
                        watermarkConfig.paddingBottom, watermarkConfig.angle, watermarkConfig.strokeColor);
                // buildWatermarkBitmap returns null when both texts are empty or allocation fails,
                // and the drawable is then built without a shader.
                RepeatingBitmapDrawable drawable = new RepeatingBitmapDrawable(buildWatermarkBitmap(watermarkParams));
                ViewCompat.setBackground(watermarkLayout, drawable);
            } else {
                if (needFetchUser) {
                    // fetch user info
                    return FNHttpClient.getUserInfo(UserSession.getAccount(), null);
                }
            }
        } else {
            watermarkLayout.setBackgroundResource(R.color.transparent);
        }
        return null;
    }

    /**
     * Draws the title and subtitle as two parallel lines tilted up by the angle, spacing pixels
     * apart horizontally. Returns null when both texts are empty or the bitmap cannot be
     * allocated, and passes to buildTextBitmap when only one text is present.
     */
    private static final Bitmap buildWatermarkBitmap(final WatermarkParams params) {
        if (TextUtils.isEmpty(params.title) && TextUtils.isEmpty(params.subTitle)) {
            return null;
        }
        if (TextUtils.isEmpty(params.subTitle)) {
            return buildTextBitmap(params, params.title);
        } else if (TextUtils.isEmpty(params.title)) {
            return buildTextBitmap(params, params.subTitle);
        }
        Paint paint = new Paint();
        paint.setColor(params.textColor);
        paint.setAntiAlias(true);
        paint.setTextAlign(Paint.Align.LEFT);
        paint.setTextSize(params.textSize);
        Rect bounds = new Rect();
        paint.getTextBounds(params.title, 0, params.title.length(), bounds);
        // Measured widths get 6 extra pixels, so the path is slightly longer than the glyph
        // bounds.
        final int titleWidth = bounds.width() + 6;
        final int titleHeight = bounds.height();
        bounds.setEmpty();
        paint.getTextBounds(params.subTitle, 0, params.subTitle.length(), bounds);
        final int subTitleWidth = bounds.width() + 6;
        final int subTitleHeight = bounds.height();
        final int spacing = params.spacing;
        double rad = Math.toRadians(params.angle);
        // Example at 30 degrees with offsetX 0, offsetY 30, spacing 100, a 100x20 title and a
        // 140x20 subtitle: 30 + 10 + 43.3 + 10 + 100 + 60.6 = 253.9, so width is 254.
        double maxWidth = params.offsetX + params.offsetY + titleHeight * Math.sin(rad) + titleWidth * Math.cos(rad) / 2 +
                subTitleHeight * Math.sin(rad) + spacing + subTitleWidth * Math.cos(rad) / 2;
        final int width = (int) maxWidth + 1;
        // vertical extent of each rotated text line
        double titleExtentY = Math.sin(rad) * titleWidth + Math.cos(rad) * titleHeight;
        double subTitleExtentY = subTitleHeight * Math.cos(rad) + Math.sin(rad) * subTitleWidth;
        // The taller line sits with its baseline start paddingBottom above the bottom edge; the
        // other line is centred on paddingTop plus half the taller line's extent.
        boolean titleShowUp = titleExtentY >= subTitleExtentY;
        // Only the taller rotated line sets the height. In that example titleExtentY is 67.3 and
        // subTitleExtentY is 87.3, so with paddingBottom 120 the height is 208 and the subtitle
        // sits at the bottom.
        final int height = (int) (Math.max(titleExtentY, subTitleExtentY) + params.paddingTop + params.paddingBottom) + 1;
        Bitmap bitmap;
        try {
            // An ARGB_8888 allocation can throw OutOfMemoryError on large sizes; it is logged and
            // the tile is skipped by returning null.
            bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        } catch (OutOfMemoryError e) {
            LogUtil.logTrace("watermark", e.getMessage());
            return null;
        }
        Canvas canvas = new Canvas(bitmap);
        Path path = new Path();
        // Tilted glyphs lean left by textHeight times sin(angle), so the start is moved right by
        // that amount to keep their tops inside the left edge; 20 * 0.5 gives 10 in the example.
        int startX1 = (int) (params.offsetX + titleHeight * Math.sin(rad));
        // In the example the title is the shorter line, so startY1 = 0 + 43.7 + 25, truncated to
        // 68, while the subtitle starts at 208 - 120 = 88.
        int startY1 = titleShowUp ? (height - params.paddingBottom) : (int) (params.paddingTop + subTitleExtentY / 2 + Math.sin(rad) * titleWidth / 2.0);
        int stopX1 = (int) (startX1 + Math.cos(rad) * titleWidth);
        int stopY1 = (int) (startY1 - Math.sin(rad) * titleWidth);
        // Shifting by half the width difference along the slope lines up the two lines' centres,
        // spacing apart; in the example 10 - 17.3 + 100 gives 92.
        int startX2 = (int) (startX1 + (titleWidth - subTitleWidth) / 2f * Math.cos(rad) + spacing);
        int startY2 = titleShowUp ? (int) (params.paddingTop + titleExtentY / 2 + Math.sin(rad) * subTitleWidth / 2.0) : (height - params.paddingBottom);
        int stopX2 = (int) (startX2 + Math.cos(rad) * subTitleWidth);
        int stopY2 = (int) (startY2 - Math.sin(rad) * subTitleWidth);
        // Two-line tiles get an opaque white background; single-line tiles from buildTextBitmap
        // are left transparent.
        canvas.drawColor(Color.WHITE);
        path.moveTo(startX1, startY1);
        path.lineTo(stopX1, stopY1);
        canvas.drawTextOnPath(params.title, path, 0, 0, paint);
        // Reset so the subtitle's segment does not continue from the title's line.
        path.reset();
        path.moveTo(startX2, startY2);
        path.lineTo(stopX2, stopY2);
        canvas.drawTextOnPath(params.subTitle, path, 0, 0, paint);
        return bitmap;
    }

    /**
     * Draws one tilted line on a tile sized to the rotated text's extents plus offsets and
     * padding, with no extra width margin and no background fill. Example at 30 degrees with
     * 100x20 text, offsetX 0, offsetY 30 and paddingBottom 40: width is 30 + 10 + 86.6 → 127,
     * height is 40 + 50 + 17.3 → 108.
     */
    private static Bitmap buildTextBitmap(final WatermarkParams params, final String title) {
        Paint paint = new Paint();
        paint.setColor(params.textColor);
        paint.setAntiAlias(true);
        paint.setTextAlign(Paint.Align.LEFT);
        paint.setTextSize(params.textSize);
        Rect bounds = new Rect();
        paint.getTextBounds(title, 0, title.length(), bounds);
        final int textWidth = bounds.width();
        final int textHeight = bounds.height();

        double rad = Math.toRadians(params.angle);
        final int width = (int) (params.offsetX + params.offsetY + textHeight * Math.sin(rad) + textWidth * Math.cos(rad)) + 1;
        final int height = (int) (params.paddingTop + params.paddingBottom + textWidth * Math.sin(rad) + textHeight * Math.cos(rad)) + 1;

        Bitmap bitmap;
        try {
            bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        } catch (OutOfMemoryError e) {
            LogUtil.logTrace("watermark", e.getMessage());
            return null;
        }
        Canvas canvas = new Canvas(bitmap);
        Path path = new Path();
        int startX = (int) (params.offsetX + textHeight * Math.sin(rad));
        // The baseline starts paddingBottom above the bottom edge and rises by textWidth times
        // sin(angle) toward the top-right.
        int startY = height - params.paddingBottom;
        int stopX = (int) (startX + Math.cos(rad) * textWidth);
        int stopY = (int) (startY - textWidth * Math.sin(rad));
        path.moveTo(startX, startY);
        path.lineTo(stopX, stopY);
        canvas.drawTextOnPath(title, path, 0, 0, paint);
        return bitmap;
    }
}
