/*
 * Keeps a process-wide in-memory copy of contacts in two concurrent maps: activated contacts keyed
 * by userId and not-activated contacts keyed by guid. buildCache reloads both maps from
 * ContactTableHelper, sets the init flag and sends a RemoteSender message. Row changes arrive
 * through the ContactUpdateListener callbacks, which reload one contact or rebuild everything.
 * Updates change the cached Contact objects in place, so holders of a cached instance see new
 * values. Several lookups queue a server request through RequestContactCache or FNHttpClient on a
 * miss, but still return null at once.
 */
package im.yixin.b.qiye.module.contact;

import android.text.TextUtils;

import im.yixin.b.qiye.common.log.LogUtil;
import im.yixin.b.qiye.common.util.RemoteSender;
import im.yixin.b.qiye.model.core.UserSession;
import im.yixin.b.qiye.model.dao.table.ContactTableHelper;
import im.yixin.b.qiye.module.contact.model.Contact;
import im.yixin.b.qiye.network.http.FNHttpClient;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ContactsDataCache implements ContactTableHelper.ContactUpdateListener {

    /**
     * Keyed by userId, both in buildCache and in addOrUpdateContact.
     * ConcurrentHashMap rejects null keys and values, so a contact lacking that id throws on put.
     */
    private Map<String, Contact> id2ContactMap = new ConcurrentHashMap<>();
    /**
     * Not-activated contacts, keyed by getGuid() rather than userId, both in buildCache and in
     * addOrUpdateNotActiveContact.
     */
    private Map<String, Contact> id2NotActiveContactMap = new ConcurrentHashMap<>();
    /**
     * 是否已经初始化完成
     */
    private volatile boolean init = false;

    /**
     * Becomes true after the first buildCache; clear() does not reset it.
     */
    public boolean isInit() {
        return init;
    }

    /**
     * Holder idiom: the JVM creates the instance on the first getInstance call, and class
     * initialization makes that creation thread-safe.
     */
    static class InstanceHolder {
        static final ContactsDataCache instance = new ContactsDataCache();
    }

    public static ContactsDataCache getInstance() {
        return InstanceHolder.instance;
    }

    /**
     * Registering here means the first getInstance call also wires up the table-change callbacks
     * below.
     */
    private ContactsDataCache() {
        ContactTableHelper.setContactUpdateListener(this);
    }

    /**
     * 构造名片的简单信息对象Map，用于通讯录模块
     */
    public void buildCache() {
        long s = System.currentTimeMillis();
        // Both lists are read before clear(), so the maps stay empty only while they are refilled;
        // a reader in that window can still miss entries.
        List<Contact> contacts = ContactTableHelper.getSimpleContactsList();
        List<Contact> plist = ContactTableHelper.getSimpleNotActiveContactsList();
        clear();
        for(Contact c : contacts) {
            if(c != null) {
                id2ContactMap.put(c.getUserId(), c);
            }
        }

        for(Contact p: plist) {
            if(p != null) {
                id2NotActiveContactMap.put(p.getGuid(), p);
            }
        }

        // Set only after both maps are filled; being volatile, other threads see the filled maps
        // once they see true.
        init = true;

        LogUtil.logVerbose("contact_cache", "build contact cache: " + (System.currentTimeMillis() - s) + "ms");
        // Sends the same RemoteSender codes as DepartmentDataCache.buildCache.
        RemoteSender.sendRemote(3000, 3002, null);
    }

    public void clear() {
        id2ContactMap.clear();
        id2NotActiveContactMap.clear();
    }

    @Override
    public void onUpdateByUid(String id) {
        // A null row from the table is dropped by the single-contact overload.
        addOrUpdateContact(ContactTableHelper.getContactById(id, true));
    }

    @Override
    public void onUpdateByGuid(String guid) {
        Contact update = ContactTableHelper.getContactByGuid(guid);
        if(update == null) {
            return;
        }
        // A userId that is empty or "0" routes the row to the not-activated map, keyed by guid;
        // any other userId goes to the activated map.
        if(TextUtils.isEmpty(update.getUserId()) || TextUtils.equals("0", update.getUserId())) {
            addOrUpdateNotActiveContact(update);
        } else {
            addOrUpdateContact(update);
        }
    }

    @Override
    public void onUpdate() {
        // A bulk table change rebuilds both maps from scratch.
        buildCache();
    }

    /**
     * 添加新的联系人，或者修改已有联系人
     */
    public void addOrUpdateContact(Contact c) {
        if(c == null) return;
        // Wraps the contact so it takes the list path with isRequestProfile false and updateRemark
        // true.
        List<Contact> cl = new ArrayList<>(1);
        cl.add(c);
        addOrUpdateContact(cl);
    }

    /**
     * 添加新的联系人或修改已有联系人
     */
    public void addOrUpdateContact(List<Contact> contacts){
        addOrUpdateContact(contacts,false,true);
    }

    /**
     * 添加新的联系人或修改已有联系人
     *
     * @param isRequestProfile 只更新邮箱、姓名、头像和状态
     * @param updateRemark    是否更新常用联系人标记和备注
     */
    public void addOrUpdateContact(List<Contact> contacts, boolean isRequestProfile, boolean updateRemark) {
        if(contacts == null || contacts.isEmpty()) return;
        for(Contact c : contacts) {
            if(c != null) {
                // An existing entry is changed in place; a missing one is stored as the given
                // object itself.
                Contact contact = id2ContactMap.get(c.getUserId());
                // The profile path copies only email, name, icon and state; the name comes from
                // getRealName().
                if(isRequestProfile) {
                    if(contact != null) {
                        contact.setEmail(c.getEmail());
                        contact.setName(c.getRealName());
                        contact.setIcon(c.getIcon());
                        contact.setState(c.getState());
                    } else {
                        // A contact added only from profile data gets its guid set to its userId.
                        c.setGuid(c.getUserId());
                        id2ContactMap.put(c.getUserId(), c);
                    }
                } else {
                    if(contact != null) {
                        contact.setUserId(c.getUserId());
                        contact.setState(c.getState());
                        contact.setEmail(c.getEmail());
                        contact.setName(c.getRealName());

                        // With updateRemark false, the cached frequent flag and remark name are
                        // kept.
                        if(updateRemark){
                            contact.setIsFrequentUser(c.getIsFrequentUser());
                            contact.setRemarkName(c.getRemarkName());
                        }
                        contact.setIcon(c.getIcon());
                        contact.setPosition(c.getPosition());
                        contact.setMobile(c.getMobile());
                        contact.setSign(c.getSign());
                        contact.setUserType(c.getUserType());
                        // Each full in-place update sets optTag to 1 and stamps updateTag with the
                        // current time.
                        contact.setOptTag(1);
                        contact.setUpdateTag(System.currentTimeMillis());
                        contact.setBindMobile(c.getBindMobile());
                        contact.setIsMobileVisible(c.getIsMobileVisible());
                        contact.setContactId(c.getContactId());
                        contact.setDepartmentId(c.getDepartmentId());
                        contact.setCountryCode(c.getCountryCode());
                        contact.setExtField(c.getExtField());
                        contact.setSex(c.getSex());
                        contact.setGuid(c.getGuid());
                        contact.setDepInfos(c.getDepInfos());
                    } else {
                        id2ContactMap.put(c.getUserId(), c);
                    }
                }
            }
        }
    }


    /**
     * 添加或更新未激活用户到引用缓存
     */
    public void addOrUpdateNotActiveContact(Contact p) {
        if (p == null) {
            return;
        }

        List<Contact> pl = new ArrayList<Contact>(1);
        pl.add(p);

        // A single not-activated contact always updates the remark fields as well.
        addOrUpdateNotActiveContact(pl, true);
    }

    /**
     * 添加或更新未激活列用户到引用缓存
     */
    public void addOrUpdateNotActiveContact(List<Contact> persons, boolean updateRemark) {
        if (persons == null || persons.isEmpty()) {
            return;
        }

        for (Contact person : persons) {
            if (person != null) {
                // Looked up by guid; the rest mirrors the full update path of addOrUpdateContact,
                // apart from userId and state.
                Contact cp = id2NotActiveContactMap.get(person.getGuid());
                if (cp != null) {
                    // 已经存在，更新
                    cp.setEmail(person.getEmail());
                    cp.setName(person.getRealName());
                    if(updateRemark){
                        cp.setIsFrequentUser(person.getIsFrequentUser());
                        cp.setRemarkName(person.getRemarkName());
                    }
                    cp.setIcon(person.getIcon());
                    cp.setPosition(person.getPosition());
                    cp.setMobile(person.getMobile());
                    cp.setSign(person.getSign());
                    cp.setUserType(person.getUserType());
                    cp.setOptTag(1);
                    cp.setUpdateTag(System.currentTimeMillis());
                    cp.setBindMobile(person.getBindMobile());
                    cp.setIsMobileVisible(person.getIsMobileVisible());
                    cp.setContactId(person.getContactId());
                    cp.setDepartmentId(person.getDepartmentId());
                    cp.setCountryCode(person.getCountryCode());
                    cp.setExtField(person.getExtField());
                    cp.setSex(person.getSex());
                    cp.setGuid(person.getGuid());
                    cp.setDepInfos(person.getDepInfos());
                } else {
                    // 不存在，添加
                    id2NotActiveContactMap.put(person.getGuid(), person);
                }
            }
        }
    }

    /***
     * 得到所有的激活用户
     */
    public List<Contact> getAllContacts() {
        List<Contact> contacts = new ArrayList<>();
        for(Map.Entry<String, Contact> e : id2ContactMap.entrySet()) {
            // Only contacts in state 1 or 5 are returned; other states stay cached but are
            // filtered out here.
            if(e.getValue().getState() == 1 || e.getValue().getState() == 5) {
                contacts.add(e.getValue());
            }
        }
        return contacts;
    }


    /**
     * 获取联系人
     * @param isFetchIfNull 本地未找到是否从服务器拉取
     * @return 联系人
     */
    public Contact getContactInDetail(String account, boolean isFetchIfNull) {
        if(TextUtils.isEmpty(account)) {
            return null;
        }
        Contact c = id2ContactMap.get(account);
        // The fetch only starts the request; this call still returns null, and its result is not
        // passed back here.
        if(c == null && isFetchIfNull) {
            FNHttpClient.getUserInfo(account, null);
        }
        return c;
    }

    /**
     * 获取联系人对象
     */
    public Contact getContactFromCache(String userId) {
        // Unlike getContact, a miss here never sends a request.
        if(TextUtils.isEmpty(userId)) {
            return null;
        }
        return id2ContactMap.get(userId);
    }

    /**
     * 获取联系人对象
     */
    public Contact getContact(String userId) {
        if(TextUtils.isEmpty(userId)) {
            return null;
        }
        Contact c = id2ContactMap.get(userId);

        if(c == null) {
            // A miss queues a request for the userId, but null is returned now.
            RequestContactCache.getInstance().requestContact(userId);
        }

        return c;
    }


    /***
     * 从DB 拿联系人资料
     */
    public Contact getContactFromDB(String userId) {
        return getContactFromDB(userId,true);
    }

    /***
     * 从DB 拿联系人资料
     */
    public Contact getContactFromDB(String userId, boolean isRequest) {
        // Reads the table directly and does not put the result into the maps; isRequest also
        // decides whether a miss is requested.
        Contact contact = ContactTableHelper.getContactById(userId, isRequest);
        if(contact == null && isRequest) {
            RequestContactCache.getInstance().requestContact(userId);
        }
        return contact;
    }


    /**
     * 获取邮件地址
     */
    public String getEmailByUserId(String userId) {
        // Goes through getContact, so a miss returns "" and also queues a request.
        Contact contact = getContact(userId);
        if(contact != null) {
            return contact.getEmail();
        }
        return "";
    }


    /**
     * 获取用户名称
     */
    public String getContactName(String userId) {
        Contact c = getContact(userId);
        if(c == null) {
            return "";
        }
        // Returns "" both for a missing contact and for a null or empty name.
        if(!TextUtils.isEmpty(c.getName())) {
            return c.getName();
        }
        return "";
    }

    /***
     * 获取用户真实的姓名
     */
    public String getContactRealName(String userId){
        Contact c = getContact(userId);
        if(c == null) {
            return "";
        }

        if(!TextUtils.isEmpty(c.getRealName())) {
            return c.getRealName();
        }
        return "";
    }


    /***
     * 获取用户姓名,当对方为自己就用您来代替
     */
    public String getContactNameNi(String userId) {
        String currentAccount = UserSession.getAccount();
        // The current account gets "您" in place of its own name.
        if(currentAccount.equals(userId)) {
            return "您";
        } else {
            return getContactName(userId);
        }
    }

    /**
     * 判断联系人列表里是否包含此人
     */
    public boolean hasContact(String userId) {
        // Only the activated map is checked, so a not-activated contact gives false.
        return id2ContactMap.containsKey(userId);
    }


    /**
     * 根据邮箱地址获取名片对象
     */
    public Contact getContactByEmail(String email) {
        // Example: two cached contacts share the email, one in state 2, then one in state 1; the
        // loop stops at the state-1 one. If no match is in state 1 or 5, the last match seen in
        // iteration order is returned.
        Contact c = null;
        for(Map.Entry <String, Contact> e: id2ContactMap.entrySet()) {
            if(email.equals(e.getValue().getEmail())) {
                c = e.getValue();
                if(c.getState() == 1 || c.getState() == 5) {
                    break;
                }
            }
        }
        return c;
    }


    /**
     * 获取未激活用户
     */
    public Contact getNotActiveContact(String guid) {
        if(TextUtils.isEmpty(guid)) {
            return null;
        }

        return id2NotActiveContactMap.get(guid);

    }


    /***
     * 得到未激活列表
     */
    public List<Contact> getNotActiveAllContacts() {
        List<Contact> persons = new ArrayList<>();
        for (Map.Entry<String, Contact> e : id2NotActiveContactMap.entrySet()) {
            // Same state 1 or 5 filter as getAllContacts.
            if (e.getValue().getState() == 1 || e.getValue().getState() == 5) {
                persons.add(e.getValue());
            }
        }

        return persons;
    }

    /***
     * 通过guid获取用户
     */
    public final Contact getContactByGuid(String guid) {
        if(TextUtils.isEmpty(guid)) {
            return null;
        }

        // The guid is first tried as a key of the userId-keyed map, then of the guid-keyed
        // not-activated map; a request is queued only if both miss.
        Contact c = id2ContactMap.get(guid);

        if (c == null) {
            c = id2NotActiveContactMap.get(guid);
        }

        if (c == null) {
            RequestContactCache.getInstance().requestContact(guid);
        }

        return c;
    }
}
