/*
 * Lazily builds one shared location client, configured for a single fix with address lookup and
 * caching off. Both the client and its options are exposed as public fields. The first context
 * passed in is used only to reach its application context.
 */
package im.yixin.b.qiye.common.location;

import android.content.Context;

import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;

/**
 * 定位组件代理
 */
public final class LocationHelper {
    //定位参数选项
    public AMapLocationClientOption clientOption;
    //定位发起端
    public AMapLocationClient client = null;
    public static LocationHelper instance;

    private LocationHelper(Context context) {
        try {
            // The application context is used so that the shared instance does not keep an
            // activity alive.
            client = new AMapLocationClient(context.getApplicationContext());
        } catch (Exception e) {
            // the location SDK declares its constructor as throwing
            throw new IllegalStateException(e);
        }
        AMapLocationClientOption option = new AMapLocationClientOption();
        //请求地址
        option.setNeedAddress(true);
        option.setOnceLocation(true);
        //关闭缓存机制
        option.setLocationCacheEnable(false);
        // 设置定位协议
        AMapLocationClientOption.setLocationProtocol(AMapLocationClientOption.AMapLocationProtocol.HTTP);
        clientOption = option;
        client.setLocationOption(option);
    }

    public static LocationHelper getInstance(Context context) {
        if (context == null) {
            return null;
        }
        // Later calls ignore their context and return the first instance. Only a null context
        // yields null, even after an instance exists.
        if (instance == null) {
            instance = new LocationHelper(context);
        }

        return instance;
    }
}
