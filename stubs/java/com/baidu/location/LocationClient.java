// Stand-in for the Baidu location SDK's LocationClient. No device position is read: start()
// reports one fix to each registered listener, at the point given by the system property
// "baidu.location" as "lat,lng" (default 22.5431,114.0579, in Shenzhen). As on a device, the fix
// comes a moment later: it is posted to the calling thread's Looper FIX_DELAY_MS after start(), if
// that thread has a Looper, else delivered at once. stop() drops a fix not yet delivered.
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {

    public static final String LOCATION_PROPERTY = "baidu.location";
    public static final long FIX_DELAY_MS = 2000;

    private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
    private LocationClientOption option;
    private Handler handler;
    private Runnable pending;

    public LocationClient(Context context) {
    }

    public void registerLocationListener(BDLocationListener listener) {
        listeners.add(listener);
    }

    public void setLocOption(LocationClientOption option) {
        this.option = option;
    }

    public LocationClientOption getLocOption() {
        return option;
    }

    public void start() {
        final BDLocation location = readLocation();
        final List<BDLocationListener> targets = new ArrayList<BDLocationListener>(listeners);
        Runnable report = new Runnable() {
            @Override
            public void run() {
                for (BDLocationListener listener : targets) {
                    listener.onReceiveLocation(location);
                }
            }
        };
        Looper looper = Looper.myLooper();
        if (looper != null) {
            handler = new Handler(looper);
            pending = report;
            handler.postDelayed(report, FIX_DELAY_MS);
        } else {
            report.run();
        }
    }

    public void stop() {
        if (handler != null) {
            handler.removeCallbacks(pending);
        }
    }

    private static BDLocation readLocation() {
        String setting = System.getProperty(LOCATION_PROPERTY);
        if (setting == null) {
            return new BDLocation(22.5431, 114.0579, "Shenzhen", "Futian",
                    "Futian District, Shenzhen, Guangdong, China");
        }
        String[] parts = setting.split(",");
        if (parts.length != 2) {
            throw new IllegalArgumentException(
                    LOCATION_PROPERTY + " must be \"lat,lng\", was \"" + setting + "\"");
        }
        return new BDLocation(Double.parseDouble(parts[0].trim()),
                Double.parseDouble(parts[1].trim()), "", "", "");
    }
}
