/*
 * Process-wide static configuration and shared state for the push client: the server address and
 * ports, the device and visitor IDs, the log switch, Android Service, Context and TelephonyManager
 * references, and the running flag, lock object and ID cache used by the push task. Every field is
 * static and accessed through plain, unsynchronized getters and setters, so a value set anywhere
 * is what every later caller sees. The visitor ID has no setter and changes only as a side effect
 * of setDeviceId.
 */
package com.renrovel.util;

import android.app.Service;
import android.content.Context;
import android.telephony.TelephonyManager;

import java.util.HashSet;
import java.util.Set;

public class Constant {
	private static TelephonyManager tManager;
	private static Context	context			= null;
	
	/**
	 * 推送服务的服务器地址
	 */
	private static String	SERVER_ADDR		= "push.server.example";
	/**
	 * 推送服务接收消息的监听端口
	 */
	private static int		SERVER_PORT		= 6089;
	/**
	 * 会员信息的服务端口
	 */
	private static int 		SERVER_CM_PORT = 6090;
	/**
	 * 推送服务的设备ID
	 */
	private static String	DEVICE_ID		= "-";
	/**
	 * 推送服务分配的访客ID
	 */
	private static String	PUSH_VISITORID	= "-";
	/**
	 * 是否显示LOG日志<br>
	 */
	private static boolean	SHOW_LOG		= true;
	/**
	 * 推送使用的Service对象
	 */
	private static Service	service			= null;
	/**
	 * 手机推送的线程是否在执行中
	 */
	private static boolean	isPushTaskRunning	= false;
	/**
	 * 消息推送线程同步对象
	 */
	private static Object	syncThreadFlag	= new Object();
	/**
	 * 存贮推送消息通知ID的缓存
	 */
	private static Set<String> pushTaskIdHistory = new HashSet<String>();
	
	// ----------------方法 --------------

	public static Object getSyncThreadFlag() {
		// Always returns the same object, because nothing reassigns syncThreadFlag, so threads can
		// synchronize on it to coordinate the push task.
		return syncThreadFlag;
	}

	public static boolean isPushTaskRunning() {
		return isPushTaskRunning;
	}

	public static void setIsPushTaskRunning(boolean isPushTaskRunning) {
		// A plain write, so a check with isPushTaskRunning followed by this set is atomic only if
		// both calls are made while holding the getSyncThreadFlag lock.
		Constant.isPushTaskRunning = isPushTaskRunning;
	}

	// 是否显示LOG日志
	public static boolean isShowLog() {
		return SHOW_LOG;
	}
	public static void setShowLog(boolean showLog) {
		SHOW_LOG = showLog;
	}

	public static String getDeviceId() {
		return DEVICE_ID;
	}

	public static void setDeviceId(String deviceId) {
		// Only IDs that start with "u" and contain "." are accepted; any other value is ignored,
		// and both IDs keep their previous values, initially "-".
		if ( deviceId.startsWith("u") && deviceId.contains(".") ) {
			DEVICE_ID = deviceId;

			String[] ids = deviceId.split("\\.");
			// Example: "u12.255" gives "12" plus "0ff" (255 formatted as at least three hex
			// digits), so PUSH_VISITORID becomes "120ff". A non-numeric part after the dot throws
			// NumberFormatException after DEVICE_ID has already been replaced.
			PUSH_VISITORID = ids[0].substring(1) + String.format("%03x", Long.parseLong(ids[1]));
		}
	}

	public static Set<String> getPushTaskIdHistory() {
		// Returns the live HashSet rather than a copy, so changes made by any caller are seen by
		// all callers, and HashSet itself provides no synchronization.
		return pushTaskIdHistory;
	}

	public static void setPushTaskIdHistory(Set<String> pushTaskIdHistory) {
		Constant.pushTaskIdHistory = pushTaskIdHistory;
	}

	public static String getServerAddr() {
		return SERVER_ADDR;
	}

	public static void setServerAddr(String serverAddr) {
		SERVER_ADDR = serverAddr;
	}

	public static int getServerPort() {
		return SERVER_PORT;
	}

	public static void setServerPort(int port) {
		SERVER_PORT = port;
	}

	public static Service getService() {
		return service;
	}

	public static void setService(Service service) {
		Constant.service = service;
	}

	/**
	 * Derived from the last accepted device ID in setDeviceId; it stays "-" until one is set.
	 */
	public static String getPushVisitorid() {
		return PUSH_VISITORID;
	}

	public static void setContext(Context c){
		context = c;
	}
	public static Context getContext(){
		return context;
	}
	public static void settManager(TelephonyManager tm){
		tManager = tm;
	}
	public static TelephonyManager gettManager(){
		return tManager;
	}
	public static void setServerCmPort(int serverCmPort) {
		SERVER_CM_PORT = serverCmPort;
	}
	public static int getServerCmPort() {
		return SERVER_CM_PORT;
	}
	
}
