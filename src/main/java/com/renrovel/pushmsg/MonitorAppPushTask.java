/*
 * Every five seconds, while Constant.getService() is non-null, a new KeepSocketThread is started
 * whenever Constant.isPushTaskRunning() reports false. Before each start, stored push task ids are
 * reloaded into Constant's history. The check and the start both run under the
 * Constant.getSyncThreadFlag() monitor, so they do not interleave with other code that locks the
 * same object.
 */
package com.renrovel.pushmsg;

import com.renrovel.util.Constant;
import com.renrovel.util.LogUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;

/** 推送监控线程：Service 存活期间保持一个 KeepSocketThread 连接 */
public class MonitorAppPushTask extends Thread {
    private static final long CHECK_INTERVAL_MSEC = 5000;

    @Override
    public void run() {
        while (Constant.getService() != null) {
            synchronized (Constant.getSyncThreadFlag()) {
                if (!Constant.isPushTaskRunning()) {
                    loadPushHistory();
                    KeepSocketThread keepSocketThread = new KeepSocketThread();
                    SZ_AppPushMsg.setKeepSocketThread(keepSocketThread);
                    keepSocketThread.start();
                }
            }
            try {
                Thread.sleep(CHECK_INTERVAL_MSEC);
            } catch (InterruptedException e) {
                // An interrupt ends the watch for good, and the loop does not resume.
                return;
            }
        }
    }

    /** 读取已处理的推送任务记录 */
    private void loadPushHistory() {
        File file = Constant.getService().getFileStreamPath("pushTaskHistory_SZ.txt");
        if (!file.exists()) {
            return;
        }
        try {
            BufferedReader reader = new BufferedReader(new FileReader(file));
            String line;
            while ((line = reader.readLine()) != null) {
                // Blank lines are skipped, so a trailing newline adds no empty id.
                if (line.length() > 0) {
                    Constant.getPushTaskIdHistory().add(line);
                }
            }
            reader.close();
        } catch (Exception e) {
            LogUtil.log("e", e.getMessage());
        }
    }
}
