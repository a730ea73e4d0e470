/*
 * Type-2001 attachment holding two strings, read from and written to the "catalog" and "chartlet"
 * keys of the data object, so parsing and serialization use the same keys.
 */
package im.yixin.b.qiye.module.session.attachment;

import com.alibaba.fastjson.JSONObject;

public class CatalogChartletMessage extends CustomAttachment {
    private final String catalogKey = "catalog";
    private final String chartletKey = "chartlet";
    private String catalog;
    private String chartlet;

    public CatalogChartletMessage() {
        super(2001);
    }

    @Override
    protected final void fillFromJson(JSONObject data) {
        // A missing key gives null here.
        catalog = data.getString(catalogKey);
        chartlet = data.getString(chartletKey);
    }

    @Override
    protected final JSONObject toJsonObject() {
        JSONObject data = new JSONObject();
        data.put(catalogKey, catalog);
        data.put(chartletKey, chartlet);
        return data;
    }
}
