/*
 * Holds two contact predicates and factories that each build a SelectorOptions for one picker
 * flow: owner transfer, multi-select, task assignment, phone meeting, forwarding, groups and
 * recent contacts. Each factory fills in the title, counts, hints and contact type. It then
 * attaches filters, a result handler and a customization that supplies the function row and opens
 * nested pickers through ContactSelectActivity.start. The filters rely on isCurrentUser and
 * isUserIdEmpty, which look only at ContactsContact entries. groupConfig serves as the nested
 * picker for the task and phone-meeting flows.
 */
package im.yixin.qiye.module.selector;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.netease.nimlib.sdk.team.constant.TeamMemberType;

import im.yixin.b.qiye.common.util.NumberParser;
import im.yixin.b.qiye.model.core.UserSession;
import im.yixin.b.qiye.model.dao.preferences.FNPreferences;
import im.yixin.b.qiye.module.contact.ContactsCustomization;
import im.yixin.b.qiye.module.contact.FuncItem;
import im.yixin.b.qiye.module.contact.IContact;
import im.yixin.b.qiye.module.contact.card.SpecialContactEnum;
import im.yixin.b.qiye.module.contact.item.BaseContactItem;
import im.yixin.b.qiye.module.contact.item.ContactItem;
import im.yixin.b.qiye.module.contact.item.ContactItemFilter;
import im.yixin.b.qiye.module.contact.item.LabelItem;
import im.yixin.b.qiye.module.contact.model.ContactsContact;
import im.yixin.b.qiye.module.contact.model.DepartNumberContactsContact;
import im.yixin.b.qiye.module.contact.model.DepartmentContact;
import im.yixin.b.qiye.module.contact.model.PhoneContact;
import im.yixin.b.qiye.module.contact.model.PhoneTeamMemberContact;
import im.yixin.b.qiye.module.contact.viewholder.BaseContactViewHolder;
import im.yixin.b.qiye.module.selector.activity.ContactSelectActivity;
import im.yixin.b.qiye.module.team.contact.TeamMemberContact;
import im.yixin.b.qiye.module.telemeeting.telbean.TelContact;
import im.yixin.qiye.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 常用Configs
 */
public final class SelectorConfigs {

    /**
     * True when the item wraps a ContactsContact whose user id equals the session account;
     * TextUtils.equals also treats two nulls as equal. Other contact types always give false.
     */
    public static boolean isCurrentUser(ContactItem item) {
        if (item.getContact() instanceof ContactsContact) {
            ContactsContact contactsContact = (ContactsContact) item.getContact();
            return TextUtils.equals(UserSession.getAccount(), contactsContact.getContact().getUserId());
        }
        return false;
    }

    /**
     * True when the item wraps a ContactsContact whose user id is null or empty; other contact
     * types give false.
     */
    public static boolean isUserIdEmpty(ContactItem item) {
        if (item.getContact() instanceof ContactsContact) {
            ContactsContact contactsContact = (ContactsContact) item.getContact();
            return TextUtils.isEmpty(contactsContact.getContact().getUserId());
        }
        return false;
    }

    /**
     * Picker for handing group ownership to another member of teamId; itemFilter marks the current
     * owner and members of type Apply.
     */
    public static SelectorOptions ownerTransferConfig(final String teamId) {
        SelectorOptions options = new SelectorOptions();
        options.teamId = teamId;
        options.searchEnabled = true;
        options.title = "将群主移交给";
        options.contactType = 3;
        options.itemFilter = new ContactItemFilter() {
            @Override
            public boolean filter(BaseContactItem item) {
                if (item instanceof LabelItem) {
                    return false;
                }
                // Items that are not labels are assumed to wrap a TeamMemberContact; the check
                // returns true only for the Owner or Apply type.
                TeamMemberContact member = (TeamMemberContact) ((ContactItem) item).getContact();
                return member.getTeamMember().getType() == TeamMemberType.Owner || member.getTeamMember()
                        .getType() == TeamMemberType.Apply;
            }
        };
        options.showSearchBar = false;
        return options;
    }

    /**
     * Multi-select colleague picker. preSelectedIds are passed on unchanged, and results come back
     * as icon and guid lists through IconGuidResultHandler.
     */
    public static SelectorOptions multiSelectConfig(final boolean showSearchBar, final boolean emptyIdOnly, String title,
            ArrayList<String> preSelectedIds) {
        SelectorOptions options = new SelectorOptions();
        options.title = title;
        options.searchEnabled = false;
        options.showSearchBar = showSearchBar;
        // Integer.MAX_VALUE leaves no practical cap on the number of selections.
        options.maxCount = Integer.MAX_VALUE;
        options.contactType = 65540;
        options.emptyHint = "您还没有常用联系人";
        options.preselectedIds = preSelectedIds;
        // Always matches contacts with an empty id, and also the current user unless emptyIdOnly
        // is true. For example, emptyIdOnly=false with the signed-in user gives true.
        options.tertiaryFilter = new ContactItemFilter() {
            @Override
            public boolean filter(BaseContactItem item) {
                if (item instanceof ContactItem) {
                    ContactItem contactItem = (ContactItem) item;
                    if (emptyIdOnly) {
                        return isUserIdEmpty(contactItem);
                    } else {
                        return isCurrentUser(contactItem) || isUserIdEmpty(contactItem);
                    }
                }
                return false;
            }
        };
        options.resultHandler = new IconGuidResultHandler();
        // The function row opens a multi-select group picker, started with request code 0 and with
        // no mode set.
        options.customization = new ContactsCustomization() {
            @Override
            public Class<? extends BaseContactViewHolder<? extends BaseContactItem>> onGetFuncViewHolderClass() {
                return FuncItem.FuncViewHolder.class;
            }

            @Override
            public List<BaseContactItem> onGetFuncItems() {
                return FuncItem.provideNoticeTeamFunc();
            }

            @Override
            public void onFuncItemClick(Context context, BaseContactItem item) {
                // A new options object is built per tap, so the nested picker shares no state with
                // the outer one.
                SelectorOptions teamOptions = new SelectorOptions();
                teamOptions.title = "群组";
                teamOptions.showSearchBar = false;
                teamOptions.emptyHint = "您还没有加入任何群组";
                teamOptions.contactType = 2;
                teamOptions.searchEnabled = true;
                teamOptions.multiSelect = true;
                ContactSelectActivity.start(context, teamOptions, 0);
            }
        };
        return options;
    }

    /**
     * Task assignee picker. The limit comes from preferences, the title says 分派 or 抄送 depending on
     * onlyAssign, and two leader id lists feed the secondary and tertiary filters.
     */
    public static SelectorOptions taskAssignConfig(final boolean onlyAssign, ArrayList<String> preselectedIds,
            final List<String> unExcLeaderIDs, final List<String> sucExcLeaderIDs) {
        SelectorOptions options = new SelectorOptions();
        options.searchEnabled = false;
        options.showSearchBar = true;
        options.minCount = 0;
        options.maxCount = FNPreferences.TASK_RECEIVER_LIMIT.getInt(0);
        // A stored limit of zero or less falls back to 40.
        if (options.maxCount <= 0) {
            options.maxCount = 40;
        }
        // With maxCount 40 and onlyAssign true, the title reads 选择1-40人分派待办; with onlyAssign
        // false, it ends in 抄送待办.
        options.title = String
                .format("选择1-%d人%s待办", options.maxCount, onlyAssign ? "分派" : "抄送");
        // exceedHint formats the same maxCount into the tel_now_max string resource.
        options.exceedHint = UserSession.getContext().getResources().getString(R.string.tel_now_max, options.maxCount);
        // minCount is 0 here, so the minimum formatted into minCountTip is 0.
        options.minCountTip = UserSession.getContext().getResources()
                .getString(R.string.tel_now_min, options.minCount);
        // Same contact type and empty hint as multiSelectConfig.
        options.contactType = 65540;
        options.emptyHint = "您还没有常用联系人";
        options.preselectedIds = preselectedIds;
        // Returns true for contacts that are not departments and whose id is in unExcLeaderIDs; a
        // null list never matches.
        options.secondaryFilter = new ContactItemFilter() {
            @Override
            public boolean filter(BaseContactItem item) {
                if (item instanceof ContactItem) {
                    ContactItem contactItem = (ContactItem) item;
                    if (contactItem.getContact() instanceof DepartmentContact) {
                        return false;
                    }
                    return null != unExcLeaderIDs && unExcLeaderIDs
                            .contains(contactItem.getContact().getContactId());
                }
                return false;
            }
        };
        options.tertiaryFilter = new ContactItemFilter() {
            @Override
            public boolean filter(BaseContactItem item) {
                if (item instanceof ContactItem) {
                    ContactItem contactItem = (ContactItem) item;
                    // Matches the current user, contacts with an empty id, and any contact id in
                    // sucExcLeaderIDs when that list is not null.
                    return isCurrentUser(contactItem) || isUserIdEmpty(contactItem) || (null != sucExcLeaderIDs && sucExcLeaderIDs
                            .contains(contactItem.getContact().getContactId()));
                }
                return false;
            }
        };
        // Builds the same icon and guid lists as IconGuidResultHandler, under the same extra keys.
        options.resultHandler = new ResultHandler() {
            private static final long serialVersionUID = -2688737846171705300L;

            @Override
            public void handle(Intent intent, List<IContact> selected) {
                ArrayList<String> icons = new ArrayList<String>();
                ArrayList<String> guids = new ArrayList<String>();
                for (IContact c : selected) {
                    // Any entry that is not a ContactsContact fails this cast.
                    ContactsContact contact = (ContactsContact) c;
                    icons.add(contact.getContact().getIcon());
                    guids.add(contact.getContact().getGuid());
                }
                intent.putStringArrayListExtra("icons", icons);
                intent.putStringArrayListExtra("guids", guids);
            }
        };
        options.customization = new ContactsCustomization() {
            @Override
            public Class<? extends BaseContactViewHolder<? extends BaseContactItem>> onGetFuncViewHolderClass() {
                return FuncItem.FuncViewHolder.class;
            }

            @Override
            public List<BaseContactItem> onGetFuncItems() {
                return FuncItem.providerTaskFunc();
            }

            @Override
            public void onFuncItemClick(Context context, BaseContactItem item) {
                // Only the select-team item reacts: it opens groupConfig with request code 110.
                // Other items do nothing.
                if (item == FuncItem.FUNC_SELECT_TEAM) {
                    ContactSelectActivity.start(context, groupConfig(), 110);
                }
            }
        };
        return options;
    }

    /**
     * Phone-meeting picker. minCount is formatted into minCountTip.
     * maxCount and exceedHint are stored unchanged.
     */
    public static SelectorOptions phoneMeetingConfig(Context context, String title, String exceedHint, int minCount, int maxCount) {
        // Phone-meeting picker. The caller supplies the title, limits and exceed hint; the
        // tertiary filter marks the signed-in user and members without an enabled phone; results
        // come back as TelContact records.
        SelectorOptions options = new SelectorOptions();
        options.title = title;
        options.searchEnabled = false;
        options.showSearchBar = true;

        options.minCount = minCount;
        options.maxCount = maxCount;
        options.exceedHint = exceedHint;
        options.minCountTip = context.getResources().getString(R.string.tel_now_min, options.minCount);

        options.contactType = 65542;
        options.emptyHint = "没有可选的电话号码";
        // Header and footer are both shown, unlike the colleague picker in forwardConfig, which
        // hides both.
        options.showFooter = true;
        options.showHeader = true;
        // Only DepartNumberContactsContact and PhoneTeamMemberContact entries can match. For
        // either, true means the user id equals the session account or the phone is not enabled.
        options.tertiaryFilter = new ContactItemFilter() {
            @Override
            public boolean filter(BaseContactItem item) {
                if (item instanceof ContactItem) {
                    ContactItem contactItem = (ContactItem) item;
                    if (contactItem.getContact() instanceof DepartNumberContactsContact) {
                        DepartNumberContactsContact departNumberContactsContact = (DepartNumberContactsContact) contactItem.getContact();
                        return TextUtils.equals(departNumberContactsContact.getContact().getUserId(), UserSession.getAccount()) || !departNumberContactsContact.isPhoneEnable();
                    } else if (contactItem.getContact() instanceof PhoneTeamMemberContact) {
                        PhoneTeamMemberContact phoneTeamMemberContact = (PhoneTeamMemberContact) contactItem.getContact();
                        return TextUtils.equals(phoneTeamMemberContact.getContact().getUserId(), UserSession.getAccount()) || !phoneTeamMemberContact.isPhoneEnable();
                    }
                }
                return false;
            }
        };

        // Builds one TelContact per selected entry, in order; which branch runs depends on the
        // entry's runtime type.
        options.resultHandler = new ResultHandler() {
            private static final long serialVersionUID = -2688737846171705300L;

            @Override
            public void handle(Intent intent, List<IContact> selected) {
                ArrayList<TelContact> telContacts = new ArrayList<TelContact>();
                for (IContact c : selected) {
                    TelContact telContact = new TelContact();
                    // DepartNumberContactsContact is checked first, so an object that is also a
                    // PhoneTeamMemberContact takes this branch.
                    if (c instanceof DepartNumberContactsContact) {
                        DepartNumberContactsContact contact = (DepartNumberContactsContact) c;
                        telContact.setName(contact.getContact().getName());
                        telContact.setGuid(NumberParser.parseLong(contact.getContact().getGuid()));
                        // Active department contacts get a uid and the bound phone, or privacy
                        // flag 1 when no phone is bound. Inactive ones get only the bound mobile,
                        // which may be empty, and no uid.
                        if (contact.isActive()) {
                            telContact.setUid(NumberParser.parseLong(contact.getContact().getUserId()));
                            String bindPhone = contact.getContact().getBindMobile();
                            if (TextUtils.isEmpty(bindPhone)) {
                                telContact.setPrivacyFlag(1);
                            } else {
                                telContact.setPhone(bindPhone);
                            }
                        } else {
                            telContact.setPhone(contact.getContact().getBindMobile());
                        }
                    } else if (c instanceof PhoneContact) {
                        PhoneContact contact = (PhoneContact) c;
                        // A PhoneContact already holds a TelContact, which replaces the fresh one
                        // built above.
                        telContact = contact.getTelContact();
                    } else if (c instanceof PhoneTeamMemberContact) {
                        PhoneTeamMemberContact contact = (PhoneTeamMemberContact) c;
                        telContact.setName(contact.getContact().getName());
                        telContact.setGuid(NumberParser.parseLong(contact.getContact().getGuid()));
                        // Team members always get a uid and guid; the phone or privacy flag
                        // follows the same rule as for active department contacts.
                        telContact.setUid(NumberParser.parseLong(contact.getContact().getUserId()));
                        String bindPhone = contact.getContact().getBindMobile();
                        if (TextUtils.isEmpty(bindPhone)) {
                            telContact.setPrivacyFlag(1);
                        } else {
                            telContact.setPhone(bindPhone);
                        }
                    }
                    // An entry of any other type still adds a TelContact, but one with no fields
                    // set.
                    telContacts.add(telContact);
                }
                // An empty selection still puts an empty list under TelContacts.
                intent.putExtra("TelContacts", telContacts);
            }
        };

        options.customization = new ContactsCustomization() {
            @Override
            public Class<? extends BaseContactViewHolder<? extends BaseContactItem>> onGetFuncViewHolderClass() {
                return FuncItem.FuncViewHolder.class;
            }

            @Override
            public List<BaseContactItem> onGetFuncItems() {
                return FuncItem.providerPhoneMeetingFunc();
            }

            @Override
            public void onFuncItemClick(Context context, BaseContactItem item) {
                // Select-team opens groupConfig with request code 108; other items do nothing.
                if (item == FuncItem.FUNC_SELECT_TEAM) {
                    ContactSelectActivity.start(context, groupConfig(), 108);
                }
            }
        };
        return options;
    }

    /**
     * Forward picker. extra is stored on the options untouched, mode 104 is set here and on both
     * nested pickers, and itemFilter marks special accounts.
     */
    public static SelectorOptions forwardConfig(Object extra) {
        SelectorOptions options = new SelectorOptions();
        options.title = "转发至";
        options.showSearchBar = false;
        options.contactType = 4;
        options.mode = 104;
        options.customization = new ContactsCustomization() {
            @Override
            public Class<? extends BaseContactViewHolder<? extends BaseContactItem>> onGetFuncViewHolderClass() {
                return FuncItem.FuncViewHolder.class;
            }

            @Override
            public List<BaseContactItem> onGetFuncItems() {
                return FuncItem.provideNewChatFunc();
            }

            @Override
            public void onFuncItemClick(Context context, BaseContactItem item) {
                // Three branches: select-team opens a group picker with request 102, file helper
                // prepares a result Intent straight away, and any other item opens a colleague
                // picker with request 101.
                if (item == FuncItem.FUNC_SELECT_TEAM) {
                    SelectorOptions options = new SelectorOptions();
                    options.title = "群组";
                    options.mode = 104;
                    options.showSearchBar = false;
                    options.emptyHint = "您还没有加入任何群组";
                    options.contactType = 2;

                    ContactSelectActivity.start(context, options, 102);
                } else if (item == FuncItem.FUNC_FILE_AIDE) {
                    // The file helper result carries the session account as its id with type 1. It
                    // goes to SelectorResultCache.showConfirmDialog rather than to a nested
                    // picker, and context must be an Activity for the cast.
                    Intent intent = new Intent();
                    ArrayList<String> ids = new ArrayList<String>();
                    ArrayList<Integer> types = new ArrayList<Integer>();
                    // The file helper target is the signed-in account itself.
                    ids.add(UserSession.getAccount());
                    types.add(1);
                    intent.putStringArrayListExtra("RESULT_DATA_ID", ids);
                    intent.putIntegerArrayListExtra("RESULT_DATA_TYPE", types);
                    SelectorResultCache.showConfirmDialog((Activity) context, "文件助手", 1, intent);
                } else {
                    SelectorOptions options = new SelectorOptions();
                    options.title = "选择同事";
                    options.searchEnabled = false;
                    options.showSearchBar = true;
                    options.contactType = 65540;
                    options.mode = 104;

                    options.emptyHint = "您还没有常用联系人";
                    options.showFooter = false;
                    options.showHeader = false;
                    // Matches the current user and contacts with an empty user id.
                    options.tertiaryFilter = new ContactItemFilter() {
                        @Override
                        public boolean filter(BaseContactItem item) {
                            if (item instanceof ContactItem) {
                                ContactItem contactItem = (ContactItem) item;
                                return isCurrentUser(contactItem) || isUserIdEmpty(contactItem);
                            }
                            return false;
                        }
                    };
                    ContactSelectActivity.start(context, options, 101);
                }
            }
        };
        // Items that are not labels are assumed to be ContactItem; the result is true only when
        // SpecialContactEnum.isSpecialAccount accepts the contact id.
        options.itemFilter = new ContactItemFilter() {
            @Override
            public boolean filter(BaseContactItem item) {
                if (item instanceof LabelItem) {
                    return false;
                }
                if (SpecialContactEnum.isSpecialAccount(((ContactItem) item).getContact().getContactId())) {
                    return true;
                }
                return false;
            }


        };
        // Stored untouched on the options, for whatever later reads them.
        options.extra = extra;
        return options;
    }

    /**
     * Multi-select group picker with search on; taskAssignConfig and phoneMeetingConfig start it
     * from their function rows.
     */
    public static SelectorOptions groupConfig() {
        SelectorOptions options = new SelectorOptions();
        options.title = "群组";
        options.showSearchBar = false;
        options.emptyHint = "您还没有加入任何群组";
        options.contactType = 2;
        options.searchEnabled = true;
        options.multiSelect = true;
        return options;
    }


    /**
     * Recent-colleagues picker in mode 101. secondaryFilter matches the current user and
     * tertiaryFilter matches contacts with an empty id, so each case goes to a different filter
     * slot.
     */
    public static SelectorOptions recentContactsConfig() {
        SelectorOptions options = new SelectorOptions();
        options.contactType = 65540;
        options.emptyHint = "您还没有常用联系人";
        options.title = "选择同事";
        options.mode = 101;
        options.searchEnabled = false;
        options.secondaryFilter = new ContactItemFilter() {
            @Override
            public boolean filter(BaseContactItem item) {
                if (item instanceof ContactItem) {
                    return isCurrentUser((ContactItem) item);
                }
                return false;
            }
        };
        options.tertiaryFilter = new ContactItemFilter() {
            @Override
            public boolean filter(BaseContactItem item) {
                if (item instanceof ContactItem) {
                    return isUserIdEmpty((ContactItem) item);
                }
                return false;
            }
        };
        return options;
    }
}
