/*
 * Reports whether the device's GPS location provider is switched on, by asking the system
 * LocationManager obtained from the given context.
 */
package cn.milevio.qujingdata.utils;

import android.content.Context;
import android.location.LocationManager;

/**
 * 与GPS相关的共通方法
 */
public class GpsUtils {

    /**
     * 获取GPS的开关状态
     * @param context
     * @return
     */
    public final static boolean isGPS(Context context) {
        LocationManager locationManager
                = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // 通过GPS卫星定位
        return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }
}
