/*
 * Default push listener that turns a PushMessage into a system notification. Each icon string
 * names a class and a static field, such as "pkg.R$drawable.icon", and reflection resolves it to a
 * resource id. The notification is posted only when both ids resolve. Tapping it starts
 * NotificationService with the message fields as extras, which rebuilds the message. Constant's
 * service and context must be set before this runs.
 */
package com.renrovel.pushmsg;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

import com.renrovel.util.Constant;
import com.renrovel.util.LogUtil;

import java.lang.reflect.Field;

public class SZPushMsgListener implements PushMsgListener {

    /**
     * Shared by all instances. Each notification uses the current value as its PendingIntent
     * request code, its notification id and its tag suffix, then the counter is incremented.
     * Distinct request codes stop FLAG_UPDATE_CURRENT from overwriting the extras of earlier
     * notifications.
     */
    private static int notificationId = 1880000;

    @Override
    public void processPushedMessage(PushMessage pushMessage) {
        // -1 marks an icon that could not be resolved.
        int largeResId = -1;
        int smallResId = -1;
        try {
            // 通过反射从"类名.字段名"形式的字符串中取得资源id
            if (pushMessage.largeicon != null && pushMessage.largeicon.length() > 1) {
                // Splits at the last dot: "a.b.R$drawable.icon" gives class "a.b.R$drawable" and
                // field "icon". A string with no dot makes substring throw, which the catch
                // absorbs, leaving the id at -1.
                String largePackagePath = pushMessage.largeicon.substring(0, pushMessage.largeicon.lastIndexOf('.'));
                String largeFieldStr = pushMessage.largeicon.substring(pushMessage.largeicon.lastIndexOf('.') + 1);
                Class<?> clazz = Class.forName(largePackagePath);
                Field[] fields = clazz.getDeclaredFields();
                for (int i = 0; i < fields.length; i++) {
                    Field nextField = fields[i];
                    if (nextField.getName().equals(largeFieldStr.trim())) {
                        // For a static field getInt ignores its object argument and reads the
                        // class value.
                        largeResId = nextField.getInt(largeFieldStr);
                    }
                }
            }

            if (pushMessage.smallicon != null && pushMessage.smallicon.length() > 1) {
                String smallPackagePath = pushMessage.smallicon.substring(0, pushMessage.smallicon.lastIndexOf('.'));
                String smallFieldStr = pushMessage.smallicon.substring(pushMessage.smallicon.lastIndexOf('.') + 1);
                Class<?> clazz = Class.forName(smallPackagePath);
                Field[] fields = clazz.getDeclaredFields();
                for (int i = 0; i < fields.length; i++) {
                    Field nextField = fields[i];
                    if (nextField.getName().equals(smallFieldStr.trim())) {
                        smallResId = nextField.getInt(smallFieldStr);
                    }
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        // Any unresolved icon leaves an id at -1 and no notification is posted. A large id of 0
        // posts without a large bitmap.
        if (largeResId >= 0 && smallResId >= 0) {
            Bitmap bitmap = null;
            if (largeResId > 0) {
                bitmap = ((BitmapDrawable) Constant.getService().getResources().getDrawable(largeResId)).getBitmap();
            }

            Notification.Builder builder = new Notification.Builder(Constant.getService());
            builder.setContentTitle(pushMessage.title)
                    .setContentText(pushMessage.message)
                    .setTicker(pushMessage.ticker)
                    .setLargeIcon(bitmap)
                    .setSmallIcon(smallResId)
                    .setWhen(System.currentTimeMillis())
                    .setDefaults(Notification.DEFAULT_ALL);

            // The extras mirror the keys NotificationService reads back when the notification is
            // tapped.
            Intent notificationClickIntent = new Intent(Constant.getContext(), NotificationService.class);
            notificationClickIntent.putExtra("taskId", pushMessage.id);
            notificationClickIntent.putExtra("ticker", pushMessage.ticker);
            notificationClickIntent.putExtra("title", pushMessage.title);
            notificationClickIntent.putExtra("message", pushMessage.message);
            notificationClickIntent.putExtra("extMsg", pushMessage.extMsg);
            notificationClickIntent.putExtra("largeicon", pushMessage.largeicon);
            notificationClickIntent.putExtra("smallicon", pushMessage.smallicon);
            notificationClickIntent.putExtra("isProdRecommend", pushMessage.isProdRecommend);
            notificationClickIntent.putExtra("pushInfo", pushMessage.pushInfo);
            PendingIntent pendingIntent = PendingIntent.getService(Constant.getContext(), notificationId, notificationClickIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            builder.setContentIntent(pendingIntent);

            Notification notification = builder.build();
            // Auto-cancel removes the notification once it is tapped.
            notification.flags |= Notification.FLAG_AUTO_CANCEL;

            NotificationManager notificationManager = (NotificationManager) Constant.getService().getSystemService(Context.NOTIFICATION_SERVICE);
            // For a counter at 1880000 this posts with tag "noti_1880000" and id 1880000, then
            // leaves 1880001 for the next message.
            notificationManager.notify("noti_" + notificationId, notificationId++, notification);
        } else {
            // Reached when either icon string was missing, malformed or named no matching field.
            LogUtil.log("e", "您尚未将通知的图片资源的变量名称传给SiteApp系统（格式如：com.renrovel.sctest.R$drawable.icon）");
        }
    }
}
