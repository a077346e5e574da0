/*
 * Service that hosts the push machinery. Its first onStartCommand stores the service in Constant
 * and starts one MonitorAppPushTask. Any start whose intent carries a "ticker" extra, as the
 * notification intents built by SZPushMsgListener do, is turned back into a PushMessage and handed
 * to the notification click listener.
 */
package com.renrovel.pushmsg;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.renrovel.util.Constant;

public class NotificationService extends Service {

    /**
     * Null until the first start; the guard keeps one monitor thread per service instance.
     */
    private MonitorAppPushTask monitorAppPushTask = null;

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (monitorAppPushTask == null) {
            // Stored before the thread starts, so code running on it can reach the service through
            // Constant.
            Constant.setService(NotificationService.this);
            // 启动推送监控线程
            monitorAppPushTask = new MonitorAppPushTask();
            monitorAppPushTask.start();
        }

        // 通知栏点击时带回推送消息
        if (intent != null && intent.getStringExtra("ticker") != null) {
            PushMessage pushMessage = new PushMessage();

            // Keys mirror those SZPushMsgListener puts on the tap intent; a missing taskId reads
            // as -1.
            pushMessage.id = intent.getLongExtra("taskId", -1);
            pushMessage.ticker = intent.getStringExtra("ticker");
            pushMessage.title = intent.getStringExtra("title");
            pushMessage.message = intent.getStringExtra("message");
            pushMessage.extMsg = intent.getStringExtra("extMsg");
            pushMessage.largeicon = intent.getStringExtra("largeicon");
            pushMessage.smallicon = intent.getStringExtra("smallicon");
            pushMessage.isProdRecommend = intent.getBooleanExtra("isProdRecommend", false);
            pushMessage.pushInfo = intent.getStringExtra("pushInfo");

            if (SZ_AppPushMsg.getNotificationClickListener() != null) {
                SZ_AppPushMsg.getNotificationClickListener().processPushedMessage(pushMessage);
            }
        }

        return super.onStartCommand(intent, START_STICKY, startId);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Intent intent = new Intent();
        intent.setAction("");
        sendBroadcast(intent);
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported, so bind requests get null.
        return null;
    }

}
