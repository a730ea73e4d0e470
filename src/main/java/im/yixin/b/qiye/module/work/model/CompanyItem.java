/*
 * Plain holder of one company's lists; setters keep the given references, and getters return null
 * until set.
 */
package im.yixin.b.qiye.module.work.model;

import java.util.List;

/**
 * A company's part of the app list: its installed apps, banners and the apps that only pass
 * messages.
 */
public class CompanyItem {

    private String companyId;
    /**
     * Sorting with AppItem's natural order puts higher sortNum first.
     */
    private List<AppItem> appList;
    private List<BannerBean> bannerList;
    /**
     * Same AppItem type as appList, kept as a separate list.
     */
    private List<AppItem> msgPassList;

    public String getCompanyId() {
        return companyId;
    }

    public void setCompanyId(String companyId) {
        this.companyId = companyId;
    }

    public List<AppItem> getAppList() {
        return appList;
    }

    public void setAppList(List<AppItem> appList) {
        this.appList = appList;
    }

    public List<BannerBean> getBannerList() {
        return bannerList;
    }

    public void setBannerList(List<BannerBean> bannerList) {
        this.bannerList = bannerList;
    }

    public List<AppItem> getMsgPassList() {
        return msgPassList;
    }

    public void setMsgPassList(List<AppItem> msgPassList) {
        this.msgPassList = msgPassList;
    }
}
