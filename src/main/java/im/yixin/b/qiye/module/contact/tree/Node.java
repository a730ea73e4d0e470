/*
 * Tree node for a department, registered user or inactive contact, with visibility and member
 * counts that are worked out only when first read. init walks the children recursively through
 * their getters and caches the results for one permission mode. The static CURRENT_PERMISSION is
 * shared by all nodes, and switching it makes each node recompute on its next getter call. Under
 * the restricted mode a department is visible if it or any descendant is visible.
 */
package im.yixin.b.qiye.module.contact.tree;

import java.util.List;

/**
 * 可见数的树形结构
 */
public class Node {

    /**
     * Global mode compared against each node's permission field to decide whether its cached
     * values are stale.
     */
    public static int CURRENT_PERMISSION = 1; // 当前权限

    public static final int VISIBLE_PERMISSION = 1; // 受限权限
    public static final int VISIBLE_PERMISSION_IGNORE = 2; // 忽略隐藏权限

    public static final int TYPE_DEP = 1;
    public static final int TYPE_USER = 2;
    public static final int TYPE_CONTACT = 3;

    private String id;
    private int type;
    private int visible;
    /**
     * Effective visibility after init: the node's own flag, raised to 1 when any child is visible,
     * or always 1 when permission is ignored.
     */
    private int currentVisible;

    /**
     * childDepNum counts direct child departments only, while the user and contact counts sum the
     * whole subtree; a person in two departments under the same ancestor adds two there.
     */
    private int childDepNum;
    private int childUsersNum;
    private int childContactsNum;

    /**
     * Mode the cached values were computed for; init recomputes whenever it differs from
     * CURRENT_PERMISSION.
     */
    private int permission = VISIBLE_PERMISSION;

    private List<Node> childNodes;

    /**
     * Children must be complete before the first getter or init call: setChildNodes does not reset
     * this flag, so later changes go uncounted until the mode switches.
     */
    private boolean isInitd;

    public Node(String id, int type, int visible) {
        this.id = id;
        this.type = type;
        this.visible = visible;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getVisible() {
        return visible;
    }

    public void setVisible(int visible) {
        this.visible = visible;
    }

    public List<Node> getChildNodes() {
        return childNodes;
    }

    public void setChildNodes(List<Node> childNodes) {
        this.childNodes = childNodes;
    }

    /**
     * 当前部门直属人是否可见
     */
    public int getCurrentVisible() {
        init();
        return currentVisible;
    }

    public int getChildDepNum() {
        init();
        return childDepNum;
    }

    public int getChildUsersNum() {
        init();
        return childUsersNum;
    }

    public int getChildContactsNum() {
        init();
        return childContactsNum;
    }

    /**
     * 递归计数
     */
    public void init() {
        // 是否已经初始化
        if (this.isInitd && this.permission == CURRENT_PERMISSION) {
            return;
        }

        // 判断可见性
        this.permission = CURRENT_PERMISSION;
        // Under the restricted mode visibility starts from the node's own flag; in ignore mode
        // every node counts as visible.
        if (this.permission == VISIBLE_PERMISSION) {
            this.currentVisible = this.visible;
        } else {
            this.currentVisible = 1;
        }

        childDepNum = 0;
        childUsersNum = 0;
        childContactsNum = 0;

        if (childNodes == null || childNodes.size() == 0) {
            this.isInitd = true;
            return;
        }
        for (Node node : childNodes) {

            // 属下有一个可见 则这个层级就可见
            if (node.getCurrentVisible() == 1) {
                this.currentVisible = 1;
            }

            // Ignore mode counts every member, and counts a child department by its raw visible
            // flag, since currentVisible is always 1 here.
            if (this.permission == Node.VISIBLE_PERMISSION_IGNORE) {
                if (node.getType() == Node.TYPE_CONTACT) {
                    // 联系人
                    childContactsNum++;
                } else if (node.getType() == Node.TYPE_USER) {
                    // 注册人员
                    childUsersNum++;
                } else if (node.getType() == Node.TYPE_DEP) {
                    childDepNum += (node.getVisible() == 1 ? 1 : 0);
                    // 部门情况下下 累加
                    childUsersNum += node.getChildUsersNum();
                    childContactsNum += node.getChildContactsNum();
                }
            } else {
                // Restricted mode counts only visible users and contacts, and a child department
                // only if it is visible. Its subtree totals are added either way, but a hidden
                // child department adds zero, since any visible member would have made it visible.
                if (node.getType() == Node.TYPE_CONTACT && node.getCurrentVisible() == 1) {
                    // 联系人
                    childContactsNum++;
                } else if (node.getType() == Node.TYPE_USER && node.getCurrentVisible() == 1) {
                    // 注册人员
                    childUsersNum++;
                } else if (node.getType() == Node.TYPE_DEP) {
                    childDepNum += (node.getCurrentVisible() == 1 ? 1 : 0);
                    // 部门情况下下 累加
                    childUsersNum += node.getChildUsersNum();
                    childContactsNum += node.getChildContactsNum();
                }
            }
        }
        this.isInitd = true;
    }

}
