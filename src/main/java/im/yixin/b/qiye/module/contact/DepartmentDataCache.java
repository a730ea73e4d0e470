/*
 * Keeps a process-wide in-memory copy of departments keyed by deptId, which buildCache loads from
 * DepartmentTableHelper. The hierarchy exists only as parentId links: ancestor queries walk these
 * links upward through the map, and child queries scan every cached value. A department whose
 * parentId is "0" counts as a root.
 */
package im.yixin.b.qiye.module.contact;

import android.text.TextUtils;

import im.yixin.b.qiye.common.util.RemoteSender;
import im.yixin.b.qiye.model.dao.table.DepartmentTableHelper;
import im.yixin.b.qiye.module.contact.model.Department;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class DepartmentDataCache {

    private Map<String, Department> id2DepartmentMap = new ConcurrentHashMap<>();
    private volatile boolean init = false;

    public boolean isInit() {
        return init;
    }

    /**
     * With exceptRootDep true, departments whose parentId is "0" are skipped.
     */
    public List<Department> getAllDepartments(boolean exceptRootDep){
        List<Department> list = new ArrayList<>();
        for(Department department: id2DepartmentMap.values()){
            if(exceptRootDep && isRootDepartment(department.getDeptId())){
                continue;
            }
            list.add(department);
        }
        return list;
    }

    static class InstanceHolder {
        static final DepartmentDataCache instance = new DepartmentDataCache();
    }

    public synchronized static DepartmentDataCache getInstance() {
        return InstanceHolder.instance;
    }

    // 构造缓存
    public void buildCache() {
        // Read before clear(), so the map stays empty only while it is refilled.
        List<Department> list = DepartmentTableHelper.getDepartments();
        clear();

        addOrUpdateDepartment(list);
        // Set after the map is filled, then the same RemoteSender codes as the contact cache are
        // sent.
        init = true;
        RemoteSender.sendRemote(3000, 3002, null);
    }

    public void clear() {
        if(id2DepartmentMap != null) {
            id2DepartmentMap.clear();
        }
    }

    public void addOrUpdateDepartment(List<Department> list) {
        if(list == null || list.isEmpty()) {
            return;
        }

        for(Department d : list) {
            if(d != null) {
                // A duplicate deptId replaces the earlier entry.
                id2DepartmentMap.put(d.getDeptId(), d);
            }
        }
    }

    public Department getDepartment(String departmentId){
        if(TextUtils.isEmpty(departmentId)){
            return null;
        }

        return id2DepartmentMap.get(departmentId);
    }

    // 得到本部门及所有的上级部门
    public List<Department> getSuperDepartments(String deptId) {
        List<Department> list = new ArrayList<>();

        if(TextUtils.isEmpty(deptId)) {
            return list;
        }
        Department cur;
        // Walks parent links until an id is not cached. Example: C's parent is B, B's parent is A,
        // A's parent is "0": getSuperDepartments("C") gives [C, B, A].
        while((cur = id2DepartmentMap.get(deptId)) != null) {
            list.add(cur);
            deptId = cur.getParentId();
        }
        return list;
    }

    // 得到第一个父部门为deptId的部门
    public Department getFirstChildDepartment(String deptId) {
        // Returns a direct child; with several children, which one depends on map iteration
        // order. deptId must be non-null here and in the child lookups below.
        for(Department d : id2DepartmentMap.values()) {
            if(deptId.equals(d.getParentId())) {
                return d;
            }
        }
        return null;
    }

    // 得到直接下级部门
    public List<Department> getChildDepartments(String deptId) {
        List<Department> list = new ArrayList<>();
        for(Department d : id2DepartmentMap.values()) {
            if(deptId.equals(d.getParentId())) {
                list.add(d);
            }
        }
        return list;
    }

    // 得到直接下级部门ID
    public List<String> getChildDepartmentIds(String deptId) {
        // Returns null, not an empty list, when there are no direct children.
        List<String> list = null;
        for(Department d : id2DepartmentMap.values()) {
            if(deptId.equals(d.getParentId())) {
                if(list == null) {
                    list = new ArrayList<>();
                }
                list.add(d.getDeptId());
            }
        }
        return list;
    }

    // 得到部门的直接下级部门数量
    public int getChildDepartmentNum(String deptId) {
        int cnt = 0;
        for(Department d : id2DepartmentMap.values()) {
            if(deptId.equals(d.getParentId())) {
                cnt++;
            }
        }
        return cnt;
    }

    /**
     * 判断是否是我的部门
     * deptId 目标部门Id
     * startDeptId 我的部门层级路径
     */
    public boolean isMyDepartment(String deptId, String startDeptId) {
        // startDeptId是他所在的层级路径中的任一级，deptId是他所属部门的祖先
        List<Department> superDepartments = getSuperDepartments(startDeptId);
        // Example: with the chain C, B, A and startDeptId C, a deptId of C, B or A gives true,
        // while a sibling of C gives false.
        for(Department superDep: superDepartments){
            if(deptId.equals(superDep.getDeptId())){
                //本人所属部门是目标部门的子或者本人所属部门就是目标部门
                return true;
            }
        }
        return false;
    }

    /**
     * 是否为根部门
     */
    public boolean isRootDepartment(String deptId){
        Department department = getDepartment(deptId);
        // An id that is not cached gives false.
        return department != null && TextUtils.equals("0", department.getParentId());
    }

    /**
     * 获取所有上层部门的id，各层部门之间按层级顺序排序，低层部门在前，上层部门在后
     */
    public List<String> getSuperDepartmentIds(String departmentId) {
        // Null for an empty or uncached id; an empty list when the department has no cached
        // parent.
        if(TextUtils.isEmpty(departmentId)) {
            return null;
        }
        List<String> ids = new ArrayList<>(8);
        Department current = id2DepartmentMap.get(departmentId);
        if(current == null){
            return null;
        }

        //如果没有上层父级部门了，中断
        departmentId = current.getParentId();
        // The starting department is left out. Example: with the chain C, B, A, passing C gives
        // [B, A].
        while(id2DepartmentMap.containsKey(departmentId)){
            current = id2DepartmentMap.get(departmentId);
            ids.add(current.getDeptId());
            departmentId = current.getParentId();
        }

        return ids;
    }

}
