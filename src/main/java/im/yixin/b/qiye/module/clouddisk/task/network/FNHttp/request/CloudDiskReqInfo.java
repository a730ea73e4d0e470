/*
 * Base payload for cloud disk requests; subclasses inherit keyfrom, filled from
 * CloudDiskUtils.getKeyFrom() at construction and replaceable through the setter.
 */
package im.yixin.b.qiye.module.clouddisk.task.network.FNHttp.request;

import im.yixin.b.qiye.module.clouddisk.util.CloudDiskUtils;

/**
 * 云盘请求基类
 */
public class CloudDiskReqInfo {

    /**
     * 业务标识
     */
    protected String keyfrom = CloudDiskUtils.getKeyFrom();

    public String getKeyfrom() {
        return keyfrom;
    }

    public void setKeyfrom(String keyfrom) {
        this.keyfrom = keyfrom;
    }
}
