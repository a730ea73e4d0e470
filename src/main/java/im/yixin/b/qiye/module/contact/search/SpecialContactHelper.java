/*
 * Builds placeholder Contact entries from SpecialContactEnum values. getSpecialOftenContact parses
 * the account's often-contact JSON and includes each enum whose guid maps to 1.
 * filterSpecialContact appends every enum value that matches the query to the caller's list. Both
 * leave out BIZ_NEWS unless SHOW_BIZ_NEWS is true. isOften applies the same JSON check to a single
 * enum.
 */
package im.yixin.b.qiye.module.contact.search;

import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;

import im.yixin.b.qiye.common.prefs.AccountPrefs;
import im.yixin.b.qiye.common.pinyin.TextClassifier;
import im.yixin.b.qiye.model.dao.preferences.FNPreferences;
import im.yixin.b.qiye.module.contact.card.SpecialContactEnum;
import im.yixin.b.qiye.module.contact.item.BaseContactItem;
import im.yixin.b.qiye.module.contact.item.ContactItem;
import im.yixin.b.qiye.module.contact.item.ItemTypes;
import im.yixin.b.qiye.module.contact.model.Contact;
import im.yixin.b.qiye.module.contact.model.ContactsContact;

import java.util.ArrayList;
import java.util.List;

/**
 * 特殊联系人帮助类
 */
public class SpecialContactHelper {

	public static List<BaseContactItem> getSpecialOftenContact() {
		List<BaseContactItem> result = new ArrayList<BaseContactItem>();
		List<ContactsContact> source = new ArrayList<ContactsContact>();
		JSONObject jso = JSONObject.parseObject(AccountPrefs.getSpecialOftenContact());

		SpecialContactEnum[] specialContactEnums = SpecialContactEnum.values();
		for (SpecialContactEnum contactEnum : specialContactEnums) {
			// containsKey is checked first so getInteger is never unboxed for a missing key.
			// Values other than 1 are excluded.
			if (jso.containsKey(contactEnum.getGuid()) && jso.getInteger(contactEnum.getGuid()).intValue() == 1) {
				if (contactEnum == SpecialContactEnum.BIZ_NEWS && !FNPreferences.SHOW_BIZ_NEWS.getBoolean(false)) {
					continue;
				}
				// A null query adds the entry with no filtering.
				addSpecialItem(contactEnum, source, null);
			}
		}
		
		for (ContactsContact contact : source) {
			result.add(new ContactItem(contact, ItemTypes.CONTACT));
		}
		return result;
	}

	/**
	 * Appends to the caller's list rather than returning a new one.
	 */
	public static void filterSpecialContact(List<ContactsContact> source, TextClassifier query) {
		SpecialContactEnum[] specialContactEnums = SpecialContactEnum.values();
		for (SpecialContactEnum contactEnum : specialContactEnums) {
			if (contactEnum == SpecialContactEnum.BIZ_NEWS && !FNPreferences.SHOW_BIZ_NEWS.getBoolean(false)) {
				continue;
			}
			addSpecialItem(contactEnum, source, query);
		}
	}

	private static void addSpecialItem(SpecialContactEnum contactEnum, List<ContactsContact> source, TextClassifier query) {
		// Only user id, name, visibility 1 and an empty email are set.
		Contact contact = new Contact();
		contact.setUserId(contactEnum.getUserId());
		contact.setName(contactEnum.getName());
		contact.setVisible(1);
		contact.setEmail("");
		
		// A null or empty query adds every entry; otherwise ContactSearch.hitContacts decides.
		if(query != null && !TextUtils.isEmpty(query.text)) {
			if(!ContactSearch.hitContacts(contact, query)) {
				return;
			}
		} 
		
		source.add(new ContactsContact(contact));
	}

	public static final boolean isOften(SpecialContactEnum contactEnum) {
		JSONObject jso = JSONObject.parseObject(AccountPrefs.getSpecialOftenContact());
		return jso.containsKey(contactEnum.getGuid()) && jso.getInteger(contactEnum.getGuid()).intValue() == 1;
	}
}
