/*
 * Background thread holding the push connection. It opens a socket to the address in Constant,
 * sends one identifying line, then reads lines until end of stream, a CLOSE line, or any
 * exception. Lines carrying a task are decoded into a PushMessage and acknowledged to the server.
 * They are then checked against Constant's task history, passed to the push listener once, and
 * appended to a history file. Constant's running flag is true while run executes and is reset in
 * finally whatever ends the loop.
 */
package com.renrovel.pushmsg;

import android.provider.Settings;

import com.renrovel.apptrack.SZ_AppTrack;
import com.renrovel.util.Constant;
import com.renrovel.util.DigestEncode;
import com.renrovel.util.LogUtil;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.Socket;
import java.net.URLDecoder;

import org.json.JSONObject;

public class KeepSocketThread extends Thread {

    /**
     * Package-visible and set only inside run, so each thread instance owns one connection.
     */
    Socket socket = null;
    BufferedReader socketReader = null;
    BufferedWriter socketWriter = null;

    @Override
    public void run() {
        Constant.setIsPushTaskRunning(true);

        LogUtil.log("i", "KeepSocketThread started");
        try {
            LogUtil.log("i", Constant.getServerAddr() + "\t\t" + Constant.getServerPort());
            socket = new Socket(Constant.getServerAddr(), Constant.getServerPort());
            socket.setKeepAlive(true);
            socketReader = new BufferedReader(new InputStreamReader(socket.getInputStream()));
            socketWriter = new BufferedWriter(new OutputStreamWriter(socket.getOutputStream()));
            if (socketWriter != null) {
                String androidId = Settings.Secure.getString(Constant.getContext().getContentResolver(), Settings.Secure.ANDROID_ID);

                // Handshake line "cu_<companyId>_<visitorid>_<androidId>". The flush is needed
                // because BufferedWriter otherwise holds the bytes.
                socketWriter.write("cu_" + SZ_AppTrack.getCompanyId() + "_" + Constant.getPushVisitorid() + "_" + androidId + "\n");
                socketWriter.flush();
            }

            String readStr;
            // readLine blocks until a line arrives; null means the server closed the stream, which
            // ends the thread.
            while ((readStr = socketReader.readLine()) != null) {
                // KEEP lines only skip the log; they still go through the decode step below.
                if (!readStr.equals("KEEP")) {
                    LogUtil.log("i", "KeepSocketThread socketReader\t\t" + readStr);
                }

                if (readStr.equals("CONNECTED")) {
                    // After the server confirms the connection, a non-empty stored ozsru value is
                    // sent again.
                    if (SZ_AppPushMsg.memberOzsru != null && SZ_AppPushMsg.memberOzsru.length() > 0) {
                        SZ_AppPushMsg.sendOzsruToPushServer(SZ_AppPushMsg.memberOzsru);
                    }
                }

                if (readStr.equals("CLOSE")) {
                    // Closing reader and writer here, then breaking, lets finally close the socket
                    // itself.
                    socketReader.close();
                    socketWriter.close();
                    break;
                }

                // URL-decoded as UTF-8 first, then passed to decodePushString. Any exception here
                // or in the JSON parsing below leaves the loop through the catch and ends the
                // connection.
                readStr = DigestEncode.decodePushString(URLDecoder.decode(readStr, "UTF8"));

                if (readStr.contains("taskId")) {
                    JSONObject readJsonObj = new JSONObject(readStr);
                    // getString and getLong throw when a key is missing, so a payload lacking any
                    // of these keys ends the thread.
                    String isProdRecommend = readJsonObj.getString("isProdRec");

                    PushMessage pushMessage = new PushMessage(
                            readJsonObj.getLong("taskId"),
                            readJsonObj.getString("largeicon"),
                            readJsonObj.getString("smallicon"),
                            readJsonObj.getString("ticker"),
                            readJsonObj.getString("title"),
                            readJsonObj.getString("message"),
                            readJsonObj.getString("extmsg"),
                            isProdRecommend,
                            readJsonObj.getString("pushInfo")
                    );

                    String tcuid = readJsonObj.getString("uid");
                    if (tcuid != null) {
                        // The acknowledgement is written before the history check, so repeated
                        // tasks are acknowledged again.
                        socketWriter.write("Get " + SZ_AppTrack.getCompanyId() + " " + pushMessage.id + " " + DigestEncode.encodeStr(tcuid) + "\n");
                    }
                    socketWriter.flush();

                    // 已处理过的任务不再重复处理
                    String curTaskIdMsg = pushMessage.id + "_" + tcuid;
                    if (!Constant.getPushTaskIdHistory().contains(curTaskIdMsg)) {
                        if (SZ_AppPushMsg.getPushMsgListener() != null) {
                            SZ_AppPushMsg.getPushMsgListener().processPushedMessage(pushMessage);
                        }
                        // The key is recorded only after the listener returns, so a listener that
                        // throws leaves the task unrecorded.
                        Constant.getPushTaskIdHistory().add(curTaskIdMsg);

                        File file = Constant.getService().getFileStreamPath("pushTaskHistory_SZ.txt");
                        // Append mode adds one line per task to the file in the service's private
                        // files directory; the writer is closed each time.
                        BufferedWriter historyWriter = new BufferedWriter(new FileWriter(file, true));
                        historyWriter.write(curTaskIdMsg + "\n");
                        historyWriter.flush();
                        historyWriter.close();
                    }

                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // 任务状态标识位重置
            Constant.setIsPushTaskRunning(false);

            if (socket != null) {
                try {
                    socket.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

    }
}
