/*
 * Defines the fixed entries, such as teams or file helper, that lead contact lists, and the view
 * holder that draws them. Each entry is a static constant with no state of its own, so the holder
 * tells them apart only by reference: it compares the item with == against each constant to pick a
 * label and icon, and a new FuncItem would match no branch. The provide methods put together the
 * set of entries for each screen. Each item reports ItemTypes.FUNC and a null group.
 */
package im.yixin.b.qiye.module.contact;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import im.yixin.b.qiye.model.dao.preferences.FNPreferences;
import im.yixin.b.qiye.module.contact.adapter.ContactDataAdapter;
import im.yixin.b.qiye.module.contact.item.BaseContactItem;
import im.yixin.b.qiye.module.contact.item.ItemTypes;
import im.yixin.b.qiye.module.contact.item.LabelItem;
import im.yixin.b.qiye.module.contact.viewholder.BaseContactViewHolder;
import im.yixin.qiye.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 功能项，通讯录里的固定项目，如"企业通知"等
 */
public final class FuncItem extends BaseContactItem {

    /**
     * Distinct instances told apart only by identity.
     */
    public static final FuncItem FUNC_TEAMS = new FuncItem();
    public static final FuncItem FUNC_NEW_CHAT = new FuncItem();
    public static final FuncItem FUNC_SELECT_TEAM = new FuncItem();
    public static final FuncItem FUNC_TEAM_LIST = new FuncItem();
    public static final FuncItem FUNC_BIZ = new FuncItem(); // 企业通知
    public static final FuncItem FUNC_APP_AIDE = new FuncItem(); // app小助手
    public static final FuncItem FUNC_ADD_RECEIVER = new FuncItem(); // 添加接收人
    public static final FuncItem FUNC_NOTICE_TEAM = new FuncItem(); // 群通知
    public static final FuncItem FUNC_AT = new FuncItem(); // @所有人
    public static final FuncItem FUNC_FILE_AIDE = new FuncItem(); // 文件助手
    public static final FuncItem FUNC_PHONE_CONTACT = new FuncItem();
    public static final FuncItem FUNC_CONTACTS = new FuncItem();

    /**
     * Each call builds a new list, so callers can add to it without changing the lists of other
     * calls.
     */
    public static List<BaseContactItem> provideContactFunc() {
        List<BaseContactItem> list = new ArrayList<>();
        list.add(FUNC_CONTACTS);
        list.add(FUNC_TEAMS);
        return list;
    }

    public static List<BaseContactItem> provideNewChatFunc() {
        List<BaseContactItem> list = new ArrayList<>();
        list.add(FUNC_NEW_CHAT);
        list.add(FUNC_SELECT_TEAM);
        list.add(FUNC_FILE_AIDE);
        return list;
    }

    public static List<BaseContactItem> provideSelectTeamFunc() {
        List<BaseContactItem> list = new ArrayList<>();
        list.add(FUNC_SELECT_TEAM);
        return list;
    }

    public static List<BaseContactItem> provideNoticeTeamFunc() {
        List<BaseContactItem> list = new ArrayList<>();
        list.add(FUNC_NOTICE_TEAM);
        return list;
    }

    public static List<BaseContactItem> provideTeamListTeamFunc() {
        List<BaseContactItem> list = new ArrayList<>();
        list.add(FUNC_TEAM_LIST);
        return list;
    }

    public static List<BaseContactItem> provideATFunc() {
        List<BaseContactItem> list = new ArrayList<>();
        list.add(FUNC_AT);
        return list;
    }

    public static List<BaseContactItem> provideSelectorContactsFunc() {
        List<BaseContactItem> list = new ArrayList<>();
        list.add(FUNC_CONTACTS);
        return list;
    }
    public static List<BaseContactItem> providerPhoneMeetingFunc(){
        List<BaseContactItem> list = new ArrayList<>();
        list.add(FUNC_PHONE_CONTACT);
        list.add(FUNC_SELECT_TEAM);
        return list;
    }

    /**
     * 获取任务功能
     */
    public static List<BaseContactItem> providerTaskFunc(){
        List<BaseContactItem> list = new ArrayList<>();
        list.add(FUNC_SELECT_TEAM);
        return list;
    }

    @Override
    public final String belongsGroup() {
        // These entries give null as their group.
        return null;
    }


    @Override
    public final int getItemType() {
        return ItemTypes.FUNC;
    }

    public static final class FuncViewHolder extends BaseContactViewHolder<FuncItem> {

        private TextView funcName;
        private ImageView image;
        protected View imageNew;
        protected View fullDivider;
        protected View marginDivider;

        @Override
        public final  View inflate(LayoutInflater inflater) {
            // Looks the child views up once and keeps them in fields for refresh.
            View view = inflater.inflate(R.layout.func_contacts_item, null);
            view.setBackgroundResource(R.drawable.list_item_selecter);
            image = (ImageView) view.findViewById(R.id.img_head);
            funcName = (TextView)view.findViewById(R.id.tv_func_name);
            imageNew = view.findViewById(R.id.imageNew);
            fullDivider = view.findViewById(R.id.full_divider);
            marginDivider = view.findViewById(R.id.margin_divider);
            return view;
        }

        @Override
        public final void refresh(ContactDataAdapter adapter, int position, FuncItem item) {
            // The badge is hidden first because the holder may be reused; only the FUNC_BIZ branch
            // shows it again.
            imageNew.setVisibility(View.GONE);
            if (item == FuncItem.FUNC_TEAMS) {
                funcName.setText(R.string.func_team);
                image.setBackgroundResource(R.drawable.contact_func_team_icon);
            } else if (item == FuncItem.FUNC_NEW_CHAT) {
                funcName.setText(R.string.func_new_chat);
                image.setBackgroundResource(R.drawable.icon_new_group);
            } else if (item == FuncItem.FUNC_SELECT_TEAM) {
                funcName.setText(R.string.func_select_team);
                image.setBackgroundResource(R.drawable.contact_func_team_icon);
            } else if(item == FuncItem.FUNC_TEAM_LIST){
                funcName.setText(R.string.func_new_team);
                image.setBackgroundResource(R.drawable.icon_new_group);
            } else if(item == FuncItem.FUNC_BIZ){
                funcName.setText(R.string.func_biz);
                image.setBackgroundResource(R.drawable.icon_biz);
                // The badge shows while HAS_ENTER_BIZ_CONTACT is false, which is also its default
                // when unset.
                final  boolean hasNewBiz = !FNPreferences.HAS_ENTER_BIZ_CONTACT.getBoolean(false);
                if (hasNewBiz) {
                    imageNew.setVisibility(View.VISIBLE);
                }
            } else if(item == FuncItem.FUNC_APP_AIDE){
                 funcName.setText(R.string.app_aide);
                 image.setBackgroundResource(R.drawable.app_aide_avator);
            } else if(item == FuncItem.FUNC_ADD_RECEIVER){
                funcName.setText(R.string.func_add_receiver);
                image.setBackgroundResource(R.drawable.icon_add_contact);
            } else if(item == FuncItem.FUNC_NOTICE_TEAM) {
                // Uses the same label text as FUNC_SELECT_TEAM, with a different icon.
                funcName.setText(R.string.func_select_team);
                image.setBackgroundResource(R.drawable.icon_new_group);
            } else if(item == FuncItem.FUNC_AT){
                funcName.setText(R.string.func_at);
                image.setBackgroundResource(R.drawable.at_all);
            } else if(item == FuncItem.FUNC_FILE_AIDE){
                funcName.setText(R.string.func_file_add);
                image.setBackgroundResource(R.drawable.file_assist_head);
            } else if(item == FUNC_PHONE_CONTACT){
                funcName.setText(R.string.func_phone_contact);
                image.setBackgroundResource(R.drawable.ic_select_phone);
            } else if(item == FUNC_CONTACTS){
                funcName.setText(R.string.func_contacts);
                image.setBackgroundResource(R.drawable.ic_department);
            }

            // Divider rule: the last row gets the full-width divider; a row followed by a
            // LabelItem gets none; any other row gets the margin divider. Example: with a count of
            // 3, position 2 is last and shows the full divider, and position 0 shows no divider if
            // item 1 is a LabelItem.
            if(adapter.getCount() == position + 1) {
                fullDivider.setVisibility(View.VISIBLE);
                marginDivider.setVisibility(View.GONE);
            } else {
                fullDivider.setVisibility(View.GONE);
                if(adapter.getCount() > position + 1 && adapter.getItem(position + 1) instanceof LabelItem) {
                    marginDivider.setVisibility(View.GONE);
                } else {
                    marginDivider.setVisibility(View.VISIBLE);
                }
            }
        }

    }

}
