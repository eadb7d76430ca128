/*
 * Process-wide single-shot location lookup through the AMap client. The first getInstance call
 * builds the client for a one-time fix with address lookup and registers the task itself as the
 * client's listener. Callers set a listener and then call start. Each result becomes either a
 * Position carrying the area code and district, or a failure callback carrying the client's error
 * code.
 */
package cn.milevio.qujingdata.widget.amap;

import android.content.Context;

import cn.milevio.qujingdata.widget.greendao.Position;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;

/**
 * 高德定位：单次定位，结果交给 OnLocationGetListener
 */
public class LocationTask implements AMapLocationListener {

    private static LocationTask instance;

    private AMapLocationClient client;
    private OnLocationGetListener listener;

    private LocationTask(Context context) {
        client = new AMapLocationClient(context);
        AMapLocationClientOption option = new AMapLocationClientOption();
        option.setOnceLocation(true);
        option.setNeedAddress(true);
        client.setLocationOption(option);
        client.setLocationListener(this);
    }

    public static synchronized LocationTask getInstance(Context context) {
        if (instance == null) {
            // Only the first call's context reaches the client; contexts passed on later calls are
            // ignored.
            instance = new LocationTask(context);
        }
        return instance;
    }

    public void setLocationGetListener(OnLocationGetListener listener) {
        // Replaces any earlier listener; only the latest one receives results.
        this.listener = listener;
    }

    public void start() {
        client.startLocation();
    }

    @Override
    public void onLocationChanged(AMapLocation location) {
        if (location.getErrorCode() == AMapLocation.LOCATION_SUCCESS) {
            Position position = new Position();
            position.setAdcode(location.getAdCode());
            position.setDistrict(location.getDistrict());
            listener.onLocationGet(position);
        } else {
            listener.onFailedGet(location.getErrorCode());
        }
    }
}
