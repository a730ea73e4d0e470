/*
 * A serializable location value: a title, detail text and coordinates, stored under these field
 * names.
 */
package im.yixin.b.qiye.module.session.location.model;

import java.io.Serializable;

public class LocationInfo implements Serializable {
    //title
    public String name;
    //detail
    public String address;
    //纬度
    public double latitude;
    //经度
    public double longitude;
}
