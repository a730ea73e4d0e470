/*
 * A POI wrapped with two display flags that the selectable list row reads when it binds.
 */
package im.yixin.b.qiye.module.session.location.model;

import com.amap.api.services.core.PoiItem;

import java.io.Serializable;

/**
 * @description : POI的实体
 */

public final class PoiEntry implements Serializable {

    //是否隐藏详细位置
    public boolean hideDetail;
    //是否选中
    public boolean selected;
    public PoiItem poiItem;
}
