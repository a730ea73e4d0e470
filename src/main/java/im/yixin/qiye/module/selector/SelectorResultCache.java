/*
 * Holds the selector's result Intent behind a static SoftReference so that it can be read after
 * the activity finishes. It also shows the send-confirmation dialog and expands selected
 * departments into contacts. The getters never return null: a missing or collected Intent, or a
 * missing extra, gives a new empty Intent or list. showConfirmDialog caches the Intent only when
 * the user confirms, then finishes with an empty RESULT_OK Intent, so the data itself travels
 * through this cache. buildContacts walks the department tree recursively and applies the option
 * filters to each person.
 */
package im.yixin.qiye.module.selector;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import im.yixin.b.qiye.common.ui.views.dialog.BaseAlertDialog;
import im.yixin.b.qiye.common.ui.views.dialog.MessageDialogs;
import im.yixin.b.qiye.module.contact.ContactsDataCache;
import im.yixin.b.qiye.module.contact.IContact;
import im.yixin.b.qiye.module.contact.item.ContactItem;
import im.yixin.b.qiye.module.contact.model.Contact;
import im.yixin.b.qiye.module.contact.model.ContactsContact;
import im.yixin.b.qiye.module.contact.model.DepartNumberContactsContact;
import im.yixin.b.qiye.module.contact.model.DepartmentContact;
import im.yixin.b.qiye.module.contact.model.SpecialContactsContact;
import im.yixin.b.qiye.module.contact.tree.ContactTreeCache;
import im.yixin.b.qiye.module.contact.tree.Node;
import im.yixin.qiye.R;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.List;

/**
 * 联系人选择器的对结果数据的缓存
 */
public final class SelectorResultCache {

	/* 传递元数据的Intent */
	private static SoftReference<Intent> cachedIntent;

	/**
	 * 设置intent
	 * 
	 * @param intent
	 *            已缓存的intent
	 */
	public static void setIntent(Intent intent) {
		// A SoftReference can be cleared by the garbage collector under memory pressure, so
		// readers must cope with the Intent being gone.
		cachedIntent = new SoftReference<>(intent);
	}

	/**
	 * 获取intent,不允许为空
	 * 
	 * @return 缓存的intent
	 */
	public static Intent getIntent() {
		// Returns a new empty Intent rather than null; anything put into that Intent is not
		// cached.
		if (cachedIntent == null || cachedIntent.get() == null) {
			return new Intent();
		} else {
			return cachedIntent.get();
		}
	}

	/**
	 * 获取结果类型数组,不允许为空
	 * 
	 * @return 结果类型数组
	 */
	public static ArrayList<Integer> getResultTypes() {
		if (cachedIntent == null) {
			return new ArrayList<>();
		}

		Intent data = cachedIntent.get();
		if (data == null) {
			return new ArrayList<>();
		} else {
			ArrayList<Integer> result = data.getIntegerArrayListExtra("RESULT_DATA_TYPE");
			// A missing extra gives an empty list instead of null.
			if (result == null) {
				return new ArrayList<>();
			} else {
				return result;
			}
		}
	}

	/**
	 * 获取结果字符串数组,不允许为空
	 * 
	 * @return 结果字符串数组
	 */
	public static ArrayList<String> getResultStrings(String key) {
		if (cachedIntent == null) {
			return new ArrayList<>();
		}

		Intent data = cachedIntent.get();
		if (data == null) {
			return new ArrayList<>();
		} else {
			// key names the extra; an absent key gives an empty list.
			ArrayList<String> result = data.getStringArrayListExtra(key);
			if (result == null) {
				return new ArrayList<>();
			} else {
				return result;
			}
		}
	}

	public static void showConfirmDialog(final Activity activity, final String title, final int count,
			final Intent intent) {
		// Cancel does nothing beyond the dismiss that CancelClickListener already performs.
		MessageDialogs.ConfirmCallback callback = new MessageDialogs.ConfirmCallback() {
			@Override
			public void doOkAction() {
				// The Intent is cached only on OK, so a cancel leaves any earlier cached Intent in
				// place.
				SelectorResultCache.setIntent(intent);

				// The result Intent is empty; receivers read the data through getIntent here.
				activity.setResult(Activity.RESULT_OK, new Intent());
				activity.finish();
			}

			@Override
			public void doCancelAction() {

			}
		};
		// title becomes the message text, and count decides whether ConfirmDialog adds a person
		// count.
		BaseAlertDialog dialog = new ConfirmDialog(activity, count, title);
		OkClickListener okClickListener = new OkClickListener(dialog, callback);
		CancelClickListener cancelClickListener = new CancelClickListener(dialog, callback);

		dialog.setTitle("确定发送给：");
		// An empty title hides the message line instead of showing it blank.
		if (TextUtils.isEmpty(title)) {
			dialog.setMessageVisible(false);
		} else {
			dialog.setMessage(title);
		}
		dialog.setDefaultPositiveButton(activity.getString(R.string.ok), okClickListener);
		dialog.setNegativeButton(activity.getString(R.string.cancel), cancelClickListener);
		// 返回键可以退出
		dialog.setCancelable(true);
		dialog.show();
	}

	/**
	 * 根据选择的部门构建其下所有联系人的数据
	 * 
	 * @param contacts
	 *            结果
	 * @return
	 */
	public static List<ContactsContact> buildContacts(List<IContact> contacts, SelectorOptions options) {
		// Each entry must be a DepartmentContact; any other IContact makes the cast throw
		// ClassCastException.
		List<ContactsContact> results = new ArrayList<ContactsContact>();
		for (int i = 0; i < contacts.size(); i++) {
			DepartmentContact departmentContact = (DepartmentContact) contacts.get(i);
			// 部门
			Node departmentNode = ContactTreeCache.getInstance().getNode(departmentContact.getContactId());
			// Departments missing from the tree, or with a current visibility of 0, add nothing.
			if (departmentNode == null || departmentNode.getCurrentVisible() == 0) {
				continue;
			}
			// 部门下所有子节点（部门和人）
			collectContacts(departmentNode, results, options);
		}

		return results;
	}

	/**
	 * Depth-first walk that appends to the shared list. Type 1 nodes are departments and are
	 * recursed into; other nodes are people.
	 */
	private static void collectContacts(Node parent, List<ContactsContact> contacts, SelectorOptions options) {
		List<Node> children = parent.getChildNodes();
		if (children == null) {
			return;
		}
		for (int i = 0; i < children.size(); i++) {
			// 子节点可以是部门或人
			Node child = children.get(i);
			// A sub-department is entered only if its current visibility is not 0.
			if (child.getType() == 1) {
				if (child.getCurrentVisible() != 0) {
					collectContacts(child, contacts, options);
				}
			} else {
				// 父部门与该成员都不可见时跳过
				if (parent.getVisible() == 0
						&& child.getCurrentVisible() == 0) {
					// A person is kept if either the parent department is visible or the person's
					// own current visibility is non-zero.
					continue;
				}

				// 获得联系人信息
				Contact contact = null;
				// Type 2 reads from the active contact cache; every other person type reads from
				// getNotActiveContact.
				if (child.getType() == 2) {
					contact = ContactsDataCache.getInstance().getContact(child.getId());
				} else {
					contact = ContactsDataCache.getInstance().getNotActiveContact(child.getId());
				}

				// People with no cached contact are skipped.
				if (contact != null) {
					ContactsContact contactsContact;
					// 根据选中模式设置数据
					if (options.contactType == 65543) {
						contactsContact = new DepartNumberContactsContact(contact);
					} else {
						contactsContact = new ContactsContact(contact);
					}

					// 用于过滤器判断
					ContactItem contactItem = new ContactItem(
							contactsContact,
							1);
					// In contactType 65543, a contact with no bound mobile, or with a country code
					// other than 86, puts one SpecialContactsContact at index 0. Checking the head
					// first stops a second one. Example: two such contacts still give a single
					// special entry, and it is added even if the contact is later filtered out.
					if (options.contactType == 65543
							&& (TextUtils.isEmpty(contact.getBindMobile())
									|| !"86".equals(contact.getCountryCode()))) {
						// 未绑定国内手机号时，在列表头部插入一个特殊联系人项
						if (contacts.size() > 0) {
							if (!(contacts.get(0) instanceof SpecialContactsContact)) {
								contacts.add(0, new SpecialContactsContact());
							}
						} else {
							contacts.add(0, new SpecialContactsContact());
						}
					}
					// 是否可选择
					boolean selectable = !((options.itemFilter != null && options.itemFilter.filter(contactItem)) ||
							(options.secondaryFilter != null && options.secondaryFilter.filter(contactItem)) ||
							(options.tertiaryFilter != null && options.tertiaryFilter.filter(contactItem)));
					// A contact is kept only when none of the three filters matches it; a filter
					// returning true excludes it.
					if (selectable) {
						// No de-duplication happens, so a person reached through two selected
						// departments is added twice.
						contacts.add(contactsContact);
					}
				}
			}
		}
	}
}
