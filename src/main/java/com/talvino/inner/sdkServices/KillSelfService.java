/*
 * A started service that waits for the delay in the intent's "delayed" extra, 1000 ms if it is
 * absent. It then launches the package named by the "packagename" extra and stops itself.
 */
package com.talvino.inner.sdkServices;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;

public class KillSelfService extends Service {
    /**
     * The initial 10000 is replaced on each start by the intent's extra.
     */
    private long stopDelayed = 10000;
    private Handler handler;
    public String packeageName;
    public KillSelfService(){
        // Created in the constructor, so it posts to the main thread's looper, where the system
        // creates services.
        this.handler = new Handler();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent stops this start request at once, without scheduling a launch.
        if (intent == null) {
            stopSelf(startId);
            return super.onStartCommand(intent, flags, startId);
        }
        stopDelayed = intent.getLongExtra("delayed",1000);
        packeageName = intent.getStringExtra("packagename");
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                Intent launchIntent = getPackageManager().getLaunchIntentForPackage(packeageName);
                startActivity(launchIntent);
                stopSelf();
            }
        },stopDelayed);
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
