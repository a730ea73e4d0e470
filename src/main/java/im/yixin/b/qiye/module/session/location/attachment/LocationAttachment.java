/*
 * Holds a shared location for a message attachment and converts it to and from a fastjson
 * JSONObject. The JSON fields match LocationInfo's name, address, latitude and longitude.
 */
package im.yixin.b.qiye.module.session.location.attachment;

import com.alibaba.fastjson.JSONObject;

import im.yixin.b.qiye.module.session.attachment.CustomAttachment;
import im.yixin.b.qiye.module.session.location.model.LocationInfo;

/**
 * @description : 位置信息解析
 */

public final class LocationAttachment extends CustomAttachment {

    public LocationInfo location;

    public LocationAttachment() {
        super(14);
    }

    @Override
    protected void fillFromJson(JSONObject data) {
        try {
            // fastjson maps JSON keys onto LocationInfo's public fields by name; any exception is
            // caught here and leaves location unchanged.
            location = JSONObject.toJavaObject(data, LocationInfo.class);
        } catch (Exception e) {

        }
    }

    @Override
    protected JSONObject toJsonObject() {
        // Packs the same LocationInfo fields that fillFromJson reads back.
        return (JSONObject) JSONObject.toJSON(location);
    }
}
