/*
 * Static helpers shared across the app: empty-string checks, alerts, version comparison, network
 * detection, a file directory kept in Const.FILE_DIR, change records in SharedPreferences, date
 * formatting and a JSON birthday patch. setFileDir writes Const.FILE_DIR, which cacheSize,
 * clearFiles and toFileName then read, so it has to run before them. hasModified and setModified
 * together decide when a cached file is fetched again.
 */
package com.lordedex.hwa.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import java.io.File;
import java.math.BigInteger;
import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.commons.io.FileUtils;
import org.apache.http.NoHttpResponseException;
import org.apache.http.conn.ConnectTimeoutException;

/* 公共工具类
 */
public class Utils {
	//文件修改记录的前缀
	private static final String MODIFIED_PREFIX = "modified:";
	
	public static boolean isEmpty(String s) {
		return s == null || s.length() == 0;
	}
	
	public static void alert(Context context, String title, String msg) {
		try {
			// Any exception from building or showing the dialog is logged, not thrown.
			new AlertDialog.Builder(context).setTitle(title).setMessage(msg).setPositiveButton("确定", null).show();
		} catch (Exception ex) {
			Log.e("Utils", ex.getMessage(), ex);
		}
	}
	
	//按点分隔的各段数字比较版本号，a较新时大于0
	public static int compareVersion(String a, String b) {
		// Missing segments count as 0, so "1.2" equals "1.2.0". Comparing "1.0.4" with "1.0.10"
		// compares 4 with 10 and gives a negative result. A non-numeric segment throws
		// NumberFormatException.
		String[] x = a.split("\\."), y = b.split("\\.");
		for (int i = 0; i < Math.max(x.length, y.length); i++) {
			int c = Integer.compare(i < x.length ? Integer.parseInt(x[i].trim()) : 0, i < y.length ? Integer.parseInt(y[i].trim()) : 0);
			if (c != 0) return c;
		}
		return 0;
	}
	
	//是否未能连接到服务器
	public static boolean isConnectError(Exception ex) {
		// Walks the cause chain, so a connect failure wrapped in another exception still counts.
		for (Throwable t = ex; t != null; t = t.getCause()) {
			if (t instanceof ConnectException || t instanceof SocketTimeoutException || t instanceof UnknownHostException
					|| t instanceof ConnectTimeoutException || t instanceof NoHttpResponseException) return true;
		}
		return false;
	}
	
	//网络类型，未连接时小于0
	public static int getNetworkType(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo ni = cm == null ? null : cm.getActiveNetworkInfo();
		if (ni == null || !ni.isConnected()) return -1;
		return ni.getType();
	}
	
	public static String getNetworkTypeName(int networkType) {
		switch (networkType) {
		case ConnectivityManager.TYPE_WIFI:
			return "WIFI";
		case ConnectivityManager.TYPE_MOBILE:
			return "移动网络";
		case ConnectivityManager.TYPE_ETHERNET:
			return "有线网络";
		default:
			return networkType < 0 ? "无网络" : "网络";
		}
	}
	
	//从参数fileDir设置文件目录，未设置时用程序的文件目录
	public static void setFileDir(Context context, SharedPreferences pref) {
		String fileDir = pref.getString("fileDir", "");
		if (isEmpty(fileDir)) {
			File dir = context.getExternalFilesDir(null);
			// getExternalFilesDir returns null when external storage is unavailable, so internal
			// storage is used instead.
			if (dir == null) dir = context.getFilesDir();
			fileDir = dir.getAbsolutePath();
		}
		new File(fileDir).mkdirs();
		Const.FILE_DIR = fileDir;
	}
	
	public static BigInteger cacheSize(Context context, SharedPreferences pref) {
		File dir = new File(Const.FILE_DIR);
		if (isEmpty(Const.FILE_DIR) || !dir.isDirectory()) return BigInteger.ZERO;
		return FileUtils.sizeOfDirectoryAsBigInteger(dir);
	}
	
	public static void clearFiles(Context context, SharedPreferences pref) {
		File dir = new File(Const.FILE_DIR);
		if (isEmpty(Const.FILE_DIR) || !dir.isDirectory()) return;
		try {
			// cleanDirectory deletes the contents but keeps the directory itself; failures are
			// logged.
			FileUtils.cleanDirectory(dir);
		} catch (Exception ex) {
			Log.e("Utils", ex.getMessage(), ex);
		}
	}
	
	public static String toUrl(String content) {
		return Const.FILE_PREFIX + content + Const.FILE_SUFFIX;
	}
	
	public static String toFileName(String content) {
		// Resolved against the current Const.FILE_DIR, so the result changes after setFileDir.
		return new File(Const.FILE_DIR, content).getAbsolutePath();
	}
	
	//文件不存在，或修改日期与记录不同时为真
	public static boolean hasModified(SharedPreferences pref, String fileName, Date lastModified) {
		if (!new File(fileName).exists()) return true;
		// Records are keyed by "modified:" plus the path, and an absent record reads
		// Long.MIN_VALUE, so it counts as changed. A null date is stored as -1, so a null followed
		// by another null matches and the download is skipped.
		return pref.getLong(MODIFIED_PREFIX + fileName, Long.MIN_VALUE) != toTime(lastModified);
	}
	
	public static void setModified(SharedPreferences pref, String fileName, Date lastModified) {
		pref.edit().putLong(MODIFIED_PREFIX + fileName, toTime(lastModified)).commit();
	}
	
	private static long toTime(Date date) {
		return date == null ? -1 : date.getTime();
	}
	
	public static Date toDate(String s) {
		return parse(Const.DATE_FORMAT, s);
	}
	
	public static Date toDateTime(String s) {
		return parse(Const.DATETIME_FORMAT, s);
	}
	
	private static Date parse(String format, String s) {
		try {
			// A new SimpleDateFormat is made on each call because that class is not thread-safe. A
			// null or unparsable string gives null.
			return new SimpleDateFormat(format).parse(s);
		} catch (Exception ex) {
			return null;
		}
	}
	
	public static String formatDate(Date date) {
		return format(Const.DATE_FORMAT, date);
	}
	
	public static String formatDateTime(Date date) {
		return format(Const.DATETIME_FORMAT, date);
	}
	
	public static String formatTime(Date date) {
		return format(Const.TIME_FORMAT, date);
	}
	
	//时间段：同一天时结束只显示时间
	public static String formatDateTime2(Date begin, Date end) {
		if (end == null) return formatDateTime(begin);
		// When both fall on the same date under DATE_FORMAT, the result is the begin date-time,
		// then '-', then only the end's time. Otherwise the two date-times are joined by 至.
		if (formatDate(begin).equals(formatDate(end))) return formatDateTime(begin) + "-" + formatTime(end);
		return formatDateTime(begin) + "至" + formatDateTime(end);
	}
	
	private static String format(String format, Date date) {
		return date == null ? "" : new SimpleDateFormat(format).format(date);
	}
	
	//生日只有日期时补上时间，以便按日期时间格式解析
	public static String addBirthdayTime(String json) {
		// "birthday":"1990-01-02" becomes "birthday":"1990-01-02 00:00". A value that already
		// holds a time does not match, since the closing quote must follow the date directly.
		return json == null ? null : json.replaceAll("(\"birthday\"\\s*:\\s*\"\\d{4}-\\d{2}-\\d{2})\"", "$1 00:00\"");
	}
}
