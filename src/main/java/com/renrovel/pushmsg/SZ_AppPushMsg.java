/*
 * Static entry point for the push-message client. startAppPushMsg checks that the app-open
 * tracking has already run, trims the on-disk push history, and then starts NotificationService.
 * sendOzsruToPushServer and clearOzsruToPushServer each open a short-lived socket to the member
 * port from Constant on a new thread and write one "_&_"-separated command. The listeners and the
 * keep-alive thread are held in static fields, so whatever the setters store is shared
 * process-wide and returned by the matching getters.
 */
package com.renrovel.pushmsg;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.renrovel.apptrack.SZ_AppTrack;
import com.renrovel.util.Constant;
import com.renrovel.util.DigestEncode;
import com.renrovel.util.LogUtil;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;

/** APP推送消息服务。需要与SZ_AppTrack一起使用 */
public class SZ_AppPushMsg {
    /** 标识推送消息历史记录是否已初始化 */
	private static boolean			isInited	= false;
    /** 保持Socket连接的线程 */
	private static KeepSocketThread	keepSocketThread;
    /** 接收到推送的回调对象，需要设置后用来通知页面等 */
	private static PushMsgListener	pushMsgListener		= new SZPushMsgListener();
    /** 点击通知栏消息后的回调对象，需要设置后用来实现APP打开指定页面等 */
	private static PushMsgListener	notificationClickListener	= null;

	/** 会员的唯一识别编号 */
	public static String			memberOzsru					= null;

	/**
	 * Private constructor: every member is static, so the class is never instantiated.
	 */
	private SZ_AppPushMsg() {
	}


    /**
     * 开启APP的推送服务，需要先调用SZ_AppTrack的countAppOpen
     */
	public static void startAppPushMsg(Activity activity) {
		// OPEN_TIME is still 0 until countAppOpen has run; the thrown RuntimeException carries no
		// message, so the logged line is the only explanation.
		if (SZ_AppTrack.OPEN_TIME == 0) {
			LogUtil.log("e","Please init SZ_AppTrack with the method \"countAppOpen\"");
			throw new RuntimeException();
		}

		// Runs synchronously on the caller's thread, so any rewrite of the history file finishes
		// before the service is started.
		initPushHistory(activity);
		
		// If NotificationService is already running, Android delivers the intent to the existing
		// instance instead of creating a second one.
		Intent serviceIntent = new Intent(activity.getApplication(), NotificationService.class);
		activity.getApplicationContext().startService(serviceIntent);
	}
	
	/**
	 * 初使化推送消息历史记录，只保留最后10条
	 */
	public static void initPushHistory(Activity activity){
		try {
			// The isInited flag makes every call after the first successful one a no-op for the
			// whole process.
			if(!SZ_AppPushMsg.isInited){
				//获取context
				Context context = activity.getApplicationContext();
				if ( context != null ) {
					File file = context.getFileStreamPath("pushTaskHistory_SZ.txt");
					if ( file.exists() ) {
						BufferedReader reader = new BufferedReader(new FileReader(file));
						List<String> pushTaskHistoryList = new ArrayList<String>();
						// 按行逐次读取pushHistory
						String str = null;
						// Reading stops at end of file or at the first empty line, so lines after
						// a blank line are neither counted nor kept when the file is rewritten.
						while ( (str = reader.readLine()) != null && str.length() > 0 ) {
							pushTaskHistoryList.add(str);
						}
						reader.close();
		
						// Example: with 13 stored lines the loop copies indices 3 to 12, dropping
						// the 3 oldest; with 10 or fewer lines the file is left untouched.
						if ( pushTaskHistoryList.size() > 10 ) {
							StringBuffer strBuf = new StringBuffer();
							for (int i = pushTaskHistoryList.size() - 10; i < pushTaskHistoryList.size(); i++) {
								strBuf.append(pushTaskHistoryList.get(i)+"\n");
							}
							BufferedWriter writer = new BufferedWriter(new FileWriter(file));
							writer.write(strBuf.toString());
							writer.flush();
							writer.close();
						}
					}
				}
			}
			// Set even when the context is null or the file is missing, so those cases are not
			// retried; it is skipped when an exception is thrown, so a failed read is retried on
			// the next call.
			SZ_AppPushMsg.isInited = true;

		} catch (Exception e) {
			// Failures are logged with their stack trace and then swallowed, so startAppPushMsg
			// still goes on to start the service.
			LogUtil.log("e", e.getMessage());
			StackTraceElement[] sts = e.getStackTrace();
			for ( int r = 0; r < sts.length; r++ ) {
				LogUtil.log("e","\tat " + sts[r].toString() + "\r\n");
			}
		}
	}

	/**
	 * 向推送服务器推送会员信息。用于注册推送，以用于精准推送。<br>
	 * 会员信息经过URL编码后发送
	 * @param ozsru :会员的唯一识别编号
	 */
	public static void sendOzsruToPushServer(final String ozsru) {
		// Stored before the network send, so memberOzsru reflects the latest call even when the
		// send fails.
		memberOzsru = ozsru;
		
		try {
			Thread sendThread = new Thread() {
				@Override
				public void run() {
					Socket socket = null;
					try {
						// Opens a new connection for each call; no reply is read, and the socket
						// is closed right after the flush.
						socket = new Socket(Constant.getServerAddr(), Constant.getServerCmPort());
						BufferedWriter wr = new BufferedWriter(new OutputStreamWriter(socket.getOutputStream()));
						
						// Example: with company id "c1", ozsru "a b" and visitor id "120ff", the
						// written text is "setmu_&_c1_&_a%20b_&_120ff" with no trailing newline.
						wr.write( "setmu" + "_&_" + SZ_AppTrack.getCompanyId() + "_&_" + DigestEncode.encodeStr(ozsru) + "_&_" + Constant.getPushVisitorid());
						wr.flush();
					} catch (Exception e){
						// Errors are only printed, and the caller receives no signal that the
						// registration failed.
						e.printStackTrace();
					} finally {
						if(socket != null){
						    try { socket.close(); } catch (IOException e) { e.printStackTrace(); }
						}
					}
					
				}
			};
			// Returns at once; send and clear threads started in quick succession are not ordered,
			// so the server may receive their commands in either order.
			sendThread.start();
		} catch (Exception e) {
			e.printStackTrace();
	    } 
	}

	/**
	 * 向推送服务器推送清除会员信息
	 */
	public static void clearOzsruToPushServer() {
		// Cleared immediately on the calling thread, whether or not the server later receives the
		// command.
		memberOzsru = null;
		
		try {
			Thread clearThread = new Thread() {
				@Override
				public void run() {
					Socket socket = null;
					try {
						socket = new Socket(Constant.getServerAddr(), Constant.getServerCmPort());
						BufferedWriter wr = new BufferedWriter(new OutputStreamWriter(socket.getOutputStream()));

						// Same format as setmu but without the member field, for example
						// "clearmu_&_c1_&_120ff".
						wr.write( "clearmu" + "_&_" + SZ_AppTrack.getCompanyId() + "_&_" + Constant.getPushVisitorid());
						wr.flush();
					} catch (Exception e){
						e.printStackTrace();
					} finally {
						if(socket != null){
						    try { socket.close(); } catch (IOException e) { e.printStackTrace(); }
						}
					}
				}
			};
			clearThread.start();
		} catch (Exception e) {
			e.printStackTrace();
	    } 
	}

	/**
	 * 设置用户自定义KeepSocketThread对象<br>
	 * @param keepSocketThread ：KeepSocketThread实现类对象引用
	 */
	public static void setKeepSocketThread(
			KeepSocketThread keepSocketThread) {
		// Only stores the reference; nothing in this method starts the thread.
		SZ_AppPushMsg.keepSocketThread = keepSocketThread;
	}
	/**
	 * 获取用户自定义KeepSocketThread对象<br>
	 */
	public static KeepSocketThread getKeepSocketThread() {
		return keepSocketThread;
	}

	/**
	 * 设置用户自定义PushMsgListener对象<br>
	 * @param pushMsgListener ：PushMsgListener实现类对象引用
	 */
	public static void setPushMsgListener(
			PushMsgListener pushMsgListener) {
		// Replaces the default SZPushMsgListener; passing null makes getPushMsgListener return
		// null.
		SZ_AppPushMsg.pushMsgListener = pushMsgListener;
	}
	/**
	 * 获取用户自定义PushMsgListener对象<br>
	 */
	public static PushMsgListener getPushMsgListener() {
		return pushMsgListener;
	}
	/**
	 * 设置通知栏消息被点击后的自定义事件<br>
	 * @param notificationClickListener ：PushMsgListener实现类对象引用
	 */
	public static void setNotificationClickListener(
			PushMsgListener notificationClickListener) {
		// Null by default, so callers of getNotificationClickListener have to handle a missing
		// listener.
		SZ_AppPushMsg.notificationClickListener = notificationClickListener;
	}
	/**
	 * 获取通知栏消息被点击后的自定义事件<br>
	 */
	public static PushMsgListener getNotificationClickListener() {
		return notificationClickListener;
	}

}
