/*
 * Builds the rows of a profile list from profile items, choosing a layout by each item's type: 1 a
 * separator, 2 a key-value field, 3 the avatar header, 4 the department path and 5 the signature.
 * Field values come from the contact, which must be assigned before such rows are drawn. Every row
 * except separators picks its divider by looking at the next item. convertView is ignored, so each
 * call inflates a new row.
 */
package im.yixin.b.qiye.module.me.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;

import im.yixin.b.qiye.common.ui.views.imageview.HeadImageView;
import im.yixin.qiye.common.util.ScreenUtil;
import im.yixin.b.qiye.model.dao.preferences.FNPreferences;
import im.yixin.b.qiye.model.core.UserSession;
import im.yixin.b.qiye.module.contact.DepartmentDataCache;
import im.yixin.b.qiye.module.contact.model.Contact;
import im.yixin.b.qiye.module.contact.model.Department;
import im.yixin.b.qiye.module.contact.model.FieldItem;
import im.yixin.b.qiye.module.login.CountryNameFormatter;
import im.yixin.b.qiye.module.me.ProfileFieldKey;
import im.yixin.b.qiye.module.me.ProfileItem;
import im.yixin.b.qiye.module.me.ProfileUtils;
import im.yixin.qiye.R;

import java.util.List;

public final class ProfileAdapter extends BaseAdapter {

    private Context context;

    /**
     * Source of the shown values; getView reads it for field and signature rows, so it must be set
     * before those rows are drawn.
     */
    public Contact contact;
    /**
     * Held by reference, not copied; changes to the caller's list show after notifyDataSetChanged.
     */
    private List<ProfileItem> items;

    public ProfileAdapter(Context context, List<ProfileItem> datas) {
        this.context = context;
        this.items = datas;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public int getViewTypeCount() {
        // ListView requires every view type to lie between 0 and count minus one; six covers types
        // 0 through 5.
        return 6;
    }

    @Override
    public int getItemViewType(int position) {
        return items.get(position).type;
    }

    @Override
    public boolean isEnabled(int position) {
        // Separator rows are not clickable.
        return getItemViewType(position) != 1;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = null;
        int type = getItemViewType(position);

        ProfileItem profileItem;
        FieldItem fieldItem;
        switch (type) {
            case 1:
                v = View.inflate(context, R.layout.profile_card_splite, null);
                break;

            case 2:
                profileItem = items.get(position);
                v = View.inflate(context, R.layout.item_key_value_edit, null);
                TextView name = (TextView) v.findViewById(R.id.item_title);
                TextView value = (TextView) v.findViewById(R.id.item_desc);
                View iv_edit = v.findViewById(R.id.iv_edit);

                // Rows default to single-line values; only the email case turns this off.
                value.setSingleLine(true);

                //字段
                fieldItem = profileItem.fieldItem;

                String nameStr = fieldItem.getShowName();
                String valueStr = "";
                String field = fieldItem.getField();
                // Edit type 1 marks the field as editable; the email and bound-mobile cases below
                // override this.
                int typeEnabled = fieldItem.getEditType();

                boolean enableEdit = typeEnabled == 1;
                // Fields outside ProfileFieldKey return null here and are read from the contact's
                // extra-field JSON under the same field name.
                ProfileFieldKey fieldKey = ProfileFieldKey.fromKey(field);
                if (fieldKey == null) {
                    //解析额外字段属性
                    JSONObject jsonObject = JSONObject.parseObject(contact.getExtField());
                    // A null parse result or a missing key leaves valueStr at its default.
                    if (jsonObject != null && jsonObject.containsKey(field)) {
                        valueStr = jsonObject.getString(field);
                    }
                    if (TextUtils.isEmpty(valueStr))
                        valueStr = "";
                } else {
                    switch (fieldKey) {
                        case NAME:
                            if (TextUtils.isEmpty(contact.getRealName())) {
                                valueStr = "";
                            } else {
                                valueStr = contact.getRealName();
                            }
                            break;

                        case SEX:
                            //隐藏不明
                            if (contact.getSex() == 1 || contact.getSex() == 2) {
                                if (contact.getSex() == 1) {
                                    valueStr = "";
                                } else if (contact.getSex() == 2) {
                                    valueStr = "";
                                }
                            } else {
                                valueStr = "";
                            }
                            break;

                        case EMAIL:
                            // Email stays editable only if the field allows editing and the stored
                            // email-bound preference is false; for example, edit type 1 with a
                            // bound email hides the edit icon.
                            enableEdit = enableEdit && !FNPreferences.IS_EMAIL_BIND.getBoolean(false);
                            // Multi-line so a long address wraps instead of being cut to one line.
                            value.setSingleLine(false);
                            if (TextUtils.isEmpty(contact.getEmail())) {
                                valueStr = "";
                            } else {
                                valueStr = contact.getEmail();
                            }
                            break;

                        case BIND_MOBILE:
                            {
                                String bindMobile = CountryNameFormatter.format(contact.getCountryCode(), contact.getBindMobile(), false);
                                if (TextUtils.isEmpty(bindMobile))
                                    bindMobile = "";
                                valueStr = bindMobile;
                                // The bound mobile row always shows the edit icon, whatever the
                                // field's edit type.
                                enableEdit = true;
                            }
                            break;

                        case POSITION:
                            if (TextUtils.isEmpty(contact.getPosition())) {
                                valueStr = "";
                            } else {
                                valueStr = contact.getPosition();
                            }
                            break;

                        case MOBILE:
                            if (TextUtils.isEmpty(contact.getMobile())) {
                                valueStr = "";
                            } else {
                                valueStr = contact.getMobile();
                            }
                            break;

                        case SIGN:
                            if (TextUtils.isEmpty(contact.getSign())) {
                                valueStr = "";
                            } else {
                                valueStr = contact.getSign();
                            }
                            break;
                    }
                }
                name.setText(padName(nameStr));
                value.setText(valueStr);
                // GONE removes the icon from layout as well as hiding it.
                iv_edit.setVisibility(enableEdit ? View.VISIBLE : View.GONE);
                setupDivider(v, position);
                break;

            case 3:
                profileItem = items.get(position);
                v = View.inflate(context, R.layout.self_profile_card_header, null);
                name = (TextView) v.findViewById(R.id.item_title);
                HeadImageView headImageView = (HeadImageView) v.findViewById(R.id.card_head_img);

                //字段
                name.setText(padName(""));

                // The header shows the logged-in user's avatar, not the adapter's contact.
                headImageView.setAccount(UserSession.getAccount());
                setupDivider(v, position);
                break;

            case 4:
                profileItem = items.get(position);
                v = View.inflate(context, R.layout.my_info_department, null);
                final HorizontalScrollView scrollView = (HorizontalScrollView) v.findViewById(R.id.scroll_content);
                LinearLayout linearLayout = (LinearLayout) v.findViewById(R.id.depart_content);
                name = (TextView) v.findViewById(R.id.item_title);

                name.setText(padName(""));
                // For type 4 rows, extra holds the department id, as set by ProfileItem's
                // three-argument constructor.
                String departID = (String) profileItem.extra;
                List<Department> parents = DepartmentDataCache.getInstance().getSuperDepartments(departID);
                Department d;
                // Walks the department list from its last element to its first, so the last
                // element is leftmost, and inserts an arrow after each name except the one at
                // index 0, which ends the row; for example, [A, B, C] shows C > B > A.
                for (int i = parents.size() - 1; i >= 0; i--) {
                    d = parents.get(i);
                    TextView item_Department = new TextView(context);
                    item_Department.setText(d.getName());
                    linearLayout.addView(item_Department);

                    if (i != 0) {
                        // 分割线
                        ImageView imageView = new ImageView(context);
                        imageView.setImageResource(R.drawable.list_next);
                        LinearLayout.LayoutParams linearParams = new LinearLayout.LayoutParams(
                                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                        linearParams.rightMargin = ScreenUtil.dpToPx(10.0F);
                        linearParams.leftMargin = ScreenUtil.dpToPx(10.0F);
                        // Arrows get 10 dp on each side, converted to pixels for the layout
                        // params.
                        linearLayout.addView(imageView, linearParams);
                    }
                }
                // Measures with unspecified specs so the content's full measured width is known.
                scrollView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
                // Posted so the scroll view has its laid-out width when the offset is computed.
                scrollView.post(new Runnable() {
                    @Override
                    public void run() {
                        // Scrolls to the right end so the index-0 department stays visible; for
                        // example, content 900 px wide in a 600 px view scrolls by 300.
                        // HorizontalScrollView clamps the negative offset that results when the
                        // content is narrower.
                        scrollView.scrollTo(scrollView.getChildAt(0).getMeasuredWidth() - scrollView.getWidth(), 0);
                    }
                });
                setupDivider(v, position);
                break;

            case 5:
                v = View.inflate(context, R.layout.item_key_value_edit, null);
                TextView sign_name = (TextView) v.findViewById(R.id.item_title);
                TextView sign_value = (TextView) v.findViewById(R.id.item_desc);
                sign_name.setText(padName(""));
                // The signature row reads the contact directly, not a field item.
                sign_value.setText(TextUtils.isEmpty(contact.getSign()) ? "" : contact.getSign());
                // Limits the signature to five lines with an ellipsis once it has been laid out.
                ProfileUtils.ellipsizeAfterLines(sign_value, 5);
                setupDivider(v, position);
                break;

            default:
                break;
        }
        return v;
    }

    /**
     * Widens one-character names with three ideographic spaces (U+3000) so they take four
     * characters of width; two- and three-character names are rebuilt, and longer names pass
     * unchanged.
     */
    @NonNull
    private static String padName(String name) {
        if (name.length() == 1) {
            name = name + "\u3000\u3000\u3000";
        } else if (name.length() == 2)
            name = name.substring(0, 1) + "" + name.substring(1, 2) + "";
        else if (name.length() == 3)
            name = name + "";
        return name;
    }

    /**
     * Picks each row's bottom line. The last row gets the full-width line. Any other row gets the
     * inset margin line unless the next row is a separator. For example, with field, field,
     * separator, row 0 shows the margin line and row 1 shows neither line.
     */
    private void setupDivider(View parent, int position) {
        View fullLine, marginLine;
        // Every non-separator row layout must contain both line views, or the visibility calls
        // below fail.
        fullLine = parent.findViewById(R.id.full_line);
        marginLine = parent.findViewById(R.id.margin_line);
        if (getCount() == position + 1) {
            fullLine.setVisibility(View.VISIBLE);
            marginLine.setVisibility(View.GONE);
        } else {
            fullLine.setVisibility(View.GONE);
            if (items.get(position + 1).type == 1) {
                marginLine.setVisibility(View.GONE);
            } else {
                marginLine.setVisibility(View.VISIBLE);
            }
        }
    }
}
