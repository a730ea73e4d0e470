/*
 * Keeps the contact tree as a map from department id to Node. The tree is built under one lock
 * from the department and contact caches. buildTree walks departments down from the first child of
 * "0", hangs user and inactive-contact nodes under their departments, and computes counts with
 * root.init(). It then either swaps the new map in and broadcasts a notice, or, after
 * cantRefreshTree has run, parks it in newNodes until refreshTree swaps it in. Readers call
 * getNode without the lock, and the volatile nodes field makes each swap visible as a whole map.
 */
package im.yixin.b.qiye.module.contact.tree;

import im.yixin.b.qiye.common.executor.ExecutorManager;
import im.yixin.b.qiye.common.log.LogUtil;
import im.yixin.b.qiye.common.util.RemoteSender;
import im.yixin.b.qiye.model.dao.preferences.FNPreferences;
import im.yixin.b.qiye.module.contact.ContactsDataCache;
import im.yixin.b.qiye.module.contact.DepartmentDataCache;
import im.yixin.b.qiye.module.contact.model.Contact;
import im.yixin.b.qiye.module.contact.model.Department;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 通讯录树形结构管理
 *
 */
public class ContactTreeCache {

    private static final String TAG = ContactTreeCache.class.getSimpleName();

    /**
     * Live map that getNode reads without the lock; buildTree, refreshTree and clear all replace
     * it with another map rather than editing it in place.
     */
    private volatile HashMap<String, Node> nodes = new HashMap<>();

    /**
     * Tree built while publishing is held back; refreshTree moves it into nodes and sets this back
     * to null.
     */
    private HashMap<String, Node> newNodes;

    private boolean isBuilding = false;
    private boolean needRefresh = false;

    private volatile boolean init = false;

    /**
     * Set by cantRefreshTree and cleared by refreshTree; while it is true and nodes is non-null,
     * buildTree stores its result in newNodes instead of publishing it.
     */
    private boolean canNotRefreshTree = false;

    private final Object lock = new Object();

    // singleton
    private ContactTreeCache() {
    }

    /**
     * Holder idiom: JVM class initialization creates the single instance once, on the first
     * getInstance call.
     */
    static class InstanceHolder {
        final static ContactTreeCache instance = new ContactTreeCache();
    }

    public static ContactTreeCache getInstance() {
        return InstanceHolder.instance;
    }

    /**
     * Empties both maps; init stays true, so isNull() is the check for an empty tree.
     */
    public void clear() {
        synchronized (lock) {
            if (nodes != null) {
                nodes = new HashMap<>();
            }
            if (newNodes != null) {
                newNodes.clear();
            }
        }
    }

    public boolean isInit() {
        return this.init;
    }

    // 构建通讯录树
    public void buildTree() {
        synchronized (lock) {
            // With no top department there is nothing to root the tree at, so the current tree
            // stays as it is and init is not set.
            Department topDepartment = DepartmentDataCache.getInstance().getFirstChildDepartment("0");
            if (topDepartment == null) {
                return;
            }
            // Other threads wait on the lock, so only a call that re-enters on the building thread
            // can see this flag; it records needRefresh and leaves.
            if (this.isBuilding) {
                this.needRefresh = true;
                return;
            }

            this.isBuilding = true;
            this.needRefresh = false;
            Node root = new Node(topDepartment.getDeptId(), Node.TYPE_DEP, topDepartment.getVisible());
            // This local map shadows the field: the whole tree is built on the side, so readers
            // keep seeing the old map until the swap.
            HashMap<String, Node> newNodes = new HashMap<>();
            newNodes.put(root.getId(), root);
            long t1 = System.currentTimeMillis();
            // 构建部门树
            buildDeparmentNode(root, newNodes);

            // 构建好部门树
            List<Contact> contacts = ContactsDataCache.getInstance().getAllContacts();
            // Users are keyed by userId and inactive contacts by guid; only department nodes enter
            // the map, so getNode finds departments alone.
            List<Contact> contactExs = ContactsDataCache.getInstance().getNotActiveAllContacts();
            // 填充联系人
            fillContacts(contacts, newNodes, Node.TYPE_USER);
            // 填充联系人扩展
            fillContacts(contactExs, newNodes, Node.TYPE_CONTACT);
            long t2 = System.currentTimeMillis();
            float dtime = t2 - t1;
            // 初始化节点
            root.init();
            // Counts are computed here, under the lock, so readers of a freshly swapped tree
            // normally find them ready.
            LogUtil.logVerbose("contact_cache", "build contact tree: " + dtime + "ms");

            // 保存节点
            if (this.nodes == null || !this.canNotRefreshTree) {
                // A first build, or a build while publishing is not held back, goes live at once;
                // otherwise the tree waits in newNodes, and a later build overwrites it.
                this.nodes = newNodes;

                // 通知树已重建
                RemoteSender.sendRemote(3000, 3032, null);
            } else {
                this.newNodes = newNodes;
            }

            this.isBuilding = false;
            this.init = true;
        }
    }

    /**
     * 构建部门树
     */
    private void buildDeparmentNode(Node upNode, HashMap<String, Node> depNodes) {
        if (upNode.getType() != Node.TYPE_DEP) {
            return;
        }
        // 直属下级所有部门
        List<Department> departments = DepartmentDataCache.getInstance().getChildDepartments(upNode.getId());
        List<Node> nodes = new ArrayList<>();
        // A department whose state is not 1 is skipped together with its whole subtree, so its
        // descendants get no nodes and fillContacts drops their members.
        for (Department department : departments) {

            // 如果部门状态为可用
            if (department.getState() == 1) {
                // 创建部门节点
                Node node = new Node(department.getDeptId(), Node.TYPE_DEP, department.getVisible());
                depNodes.put(node.getId(), node);
                // 构建部门树
                buildDeparmentNode(node, depNodes);
                nodes.add(node);
            }
        }
        // Replaces any previous children; fillContacts later appends people to this same list, so
        // departments come before people in each child list.
        upNode.setChildNodes(nodes);
    }

    /**
     * 填充联系人节点
     */
    private void fillContacts(List<Contact> contacts, HashMap<String, Node> newNodes, int type) {
        for (int i = 0; i < contacts.size(); i++) {
            Contact contact = contacts.get(i);

            List<Contact.DepInfo> depInfos = contact.getDepInfos();
            if (depInfos == null || depInfos.size() == 0) {
                continue;
            }
            for (int j = 0; j < depInfos.size(); j++) {
                Contact.DepInfo depInfo = depInfos.get(j);
                // 正常状态 或者 激活成员
                if (depInfo.getState() == 1 || depInfo.getState() == 5) {
                    // Memberships in departments missing from the map (disabled or outside the top
                    // department) are skipped. A contact in two live departments D1 and D2 gets
                    // two nodes with the same id, one under each.
                    Node parentNode = newNodes.get(depInfo.getDepId());
                    if (parentNode != null) {
                        // 创建联系人
                        String id = (type == Node.TYPE_USER) ? contact.getUserId() : contact.getGuid();
                        Node contactNode = new Node(id, type, contact.getVisible());
                        if (parentNode.getChildNodes() == null) {
                            parentNode.setChildNodes(new ArrayList<Node>());
                        }
                        parentNode.getChildNodes().add(contactNode);
                    }
                }
            }
        }
    }

    /**
     * 不能刷新树
     */
    public void cantRefreshTree() {
        // The flag is set on the cached executor under the lock, so it applies only to builds that
        // take the lock after this task does.
        ExecutorManager.getInstance().cachedExecutor.execute(new Runnable() {
            @Override
            public void run() {
                synchronized (lock) {
                    canNotRefreshTree = true;
                }
            }
        });
    }

    /**
     * 忽略权限
     */
    public void ignoreVisiblePermission(boolean ignore) {
        // The mode is a static on Node shared by every tree; each node recomputes its counts on
        // its next getter call because its cached permission no longer matches.
        Node.CURRENT_PERMISSION = ignore ? Node.VISIBLE_PERMISSION_IGNORE : Node.VISIBLE_PERMISSION;
    }

    /**
     * 是否忽略隐藏的联系人
     */
    public boolean isIgnoreVisiblePermission() {
        return Node.CURRENT_PERMISSION == Node.VISIBLE_PERMISSION_IGNORE;
    }

    /**
     * 可以刷新树
     */
    public void refreshTree() {
        ExecutorManager.getInstance().cachedExecutor.execute(new Runnable() {
            @Override
            public void run() {
                synchronized (lock) {
                    // Publishes a tree parked while refreshes were held back; if none was built
                    // meanwhile, the current tree stays. Unlike buildTree, this swap sends no
                    // remote notice.
                    if (newNodes != null) {
                        nodes = newNodes;
                        newNodes = null;
                    }
                    canNotRefreshTree = false;
                }
            }
        });
    }

    /**
     * 获取节点
     */
    public Node getNode(String id) {
        // The volatile field is read once, so containsKey and get see the same map even if a build
        // swaps it between them.
        HashMap<String, Node> current = nodes;
        if (!current.containsKey(id)) {
            return null;
        }

        return current.get(id);
    }

    private boolean isAllDataLoaded() {
        return FNPreferences.LAST_UPDATE_CONTACT_TIMETAG.getLong(0L) != 0
                && FNPreferences.UPDATE_VISIBLE_TIMETAG.getLong(0L) != 0
                && FNPreferences.LAST_UPDATE_DEPARTMENT_TIMETAG.getLong(0L) != 0;
    }

    public boolean isNull() {
        // True before any successful build and after clear empties the map.
        return nodes == null || nodes.size() == 0;
    }
}
