/*
 * Keeps one process-wide holder of the device's latest Location. The constructor runs getLocation,
 * which prefers the network provider over GPS, stores the last known fix and registers
 * locationListener so later fixes replace it. showLocation only returns the stored value, which
 * stays null until a fix arrives. removeLocationUpdatesListener unregisters the listener and
 * clears the singleton, so the next getInstance builds a fresh instance that chooses its provider
 * again.
 */
package com.talvino.inner.util;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import androidx.core.app.ActivityCompat;

import com.prirator.android.lib.capability.log.L;

import java.util.List;

/**
 * 位置相关方法
 */
public class LocationUtils
{
    protected L log = new L(getClass().getSimpleName());

    private static final String TAG = "LocationUtils";

    private Context mContext;
    /**
     * volatile lets the double-checked locking in getInstance publish a fully constructed
     * instance.
     */
    private static volatile LocationUtils uniqueInstance;
    private LocationManager locationManager;
    private String locationProvider;
    private Location location;

    /**
     * 获得实例
     */
    public static LocationUtils getInstance(Context context)
    {
        if (uniqueInstance == null)
        {
            synchronized (LocationUtils.class)
            {
                if (uniqueInstance == null)
                {
                    // Only the first caller's application context is kept. Later calls ignore their argument
                    // until the instance is cleared.
                    uniqueInstance = new LocationUtils(context);
                }
            }
        }
        return uniqueInstance;
    }

    private LocationUtils(Context context)
    {
        // The singleton keeps the application context, not the caller's own context.
        this.mContext = context.getApplicationContext();
        getLocation();
    }

    // 1.获取位置管理器
    private void getLocation()
    {
        locationManager = (LocationManager) mContext
                .getSystemService(Context.LOCATION_SERVICE);

        // 2.获取位置提供器，GPS或是NetWork
        List<String> providers = locationManager.getProviders(true);

        // If neither provider is enabled, the method returns without registering a listener, so
        // showLocation stays null for this instance's whole life.
        if (providers.contains(LocationManager.NETWORK_PROVIDER))
        {
            log.i("LocationUtils" + "如果是网络定位");
            locationProvider = LocationManager.NETWORK_PROVIDER;
        } else if (providers.contains(LocationManager.GPS_PROVIDER))
        {
            log.i("LocationUtils" + "如果是GPS定位");
            locationProvider = LocationManager.GPS_PROVIDER;
        } else
        {
            log.i("LocationUtils" + "没有可用的位置提供器");
            return;
        }

        // 3.获取上次的位置，一般第一次运行，此值为null
        if (Build.VERSION.SDK_INT >= 23)
        {
            // Check Permissions Now
            if (ActivityCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED)
            {
                // Without fine-location permission on API 23 and above, neither the last known fix
                // nor updates are requested.
                return;
            }
        }

        // This local variable shadows the field, and setLocation is what stores it. The update
        // request below uses the overload without a Looper, so the first getInstance call must run
        // on a thread that has one, such as the main thread.
        Location location = locationManager
                .getLastKnownLocation(locationProvider);

        if (location != null)
        {
            // 显示当前设备的位置信息
            setLocation(location);
        }
        // 监视地理位置变化，第二个和第三个参数分别为更新的最短时间minTime和最短距离minDistace
        locationManager.requestLocationUpdates(locationProvider, 60 * 60, 1000,
                locationListener);// 最短时间60*60毫秒 最短距离 1000米
    }

    LocationListener locationListener = new LocationListener()
    {

        @Override
        public void onLocationChanged(Location location)
        {
            // 如果位置发生变化,重新显示地理位置经纬度
            log.i("LocationUtils" + "onLocationChanged");
            float accuracy = location.getAccuracy();
            // Each new fix replaces the stored one, whatever its accuracy.
            setLocation(location);
        }

        @Override
        public void onProviderDisabled(String provider)
        {
            Log.d(TAG, "onProviderDisabled");

        }

        @Override
        public void onProviderEnabled(String provider)
        {
            Log.d(TAG, "onProviderEnabled");
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras)
        {
            Log.d(TAG, "onStatusChanged");

        }
    };

    private void setLocation(Location location)
    {

        this.location = location;

    }

    /**
     * 返回当前位置
     */
    public Location showLocation()
    {
        return location;
    }

    /**
     * 移除定位监听,并清空实例
     */
    public void removeLocationUpdatesListener()
    {
        if (Build.VERSION.SDK_INT >= 23)
        {
            // Check Permissions Now
            if (ActivityCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED)
            {
                // Without the permission, the listener stays registered and the singleton is not
                // cleared.
                return;
            }
        }
        log.i("LocationUtilsremoveLocationUpdatesListener 1");
        if (locationManager != null)
        {
            // Clearing the static means the next getInstance creates a new instance and registers
            // a new listener.
            uniqueInstance = null;
            locationManager.removeUpdates(locationListener);
            log.i("LocationUtilsremoveLocationUpdatesListener 2");
        }
    }
}
