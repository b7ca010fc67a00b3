package com.lordedex.hwa.util;

/* 公共常量类
 */
public class Const {
	//E家幸福应用程序版本号
	public static String VERSION_A = "1.0.4";
	
	//E家幸福终端系统版本号
	public static String VERSION_T = "1.0.4";
	
	//E家幸福应用程序构建时间
	public static String VERSION_A_BUILD = "20151205.2315";
	
	//E家幸福终端系统构建时间
	public static String VERSION_T_BUILD = "20151205.2315";
	
	//是否开发环境（发布时应为false）
	public static boolean DEV = false;
	
	//日期格式
	public static String DATE_FORMAT = "yyyy-MM-dd";
	
	//日期时间格式
	public static String DATETIME_FORMAT = DATE_FORMAT + " HH:mm";

	//时间格式
	public static String TIME_FORMAT = "HH:mm";
	
	//文件前缀
	public static String FILE_PREFIX = "/hw/fileService/download/";
	
	//文件后缀
	public static String FILE_SUFFIX = ".action";
	
	//文件目录
	public static String FILE_DIR = "";
	
	//本地服务器地址
	public static String SERVER_HOST_LOCAL = "http://192.168.1.66:8080";
	
	//电信服务器地址
	public static String SERVER_HOST_CTC = "http://203.0.113.10:8080";
	
	//联通服务器地址
	public static String SERVER_HOST_CNC = "http://203.0.113.11:8080";
	
	//E家幸福应用程序下载地址
	public static String DOWN_URL_A = "http://downloads.example/app/hwa.apk";
	
	//E家幸福终端系统下载地址
	public static String DOWN_URL_T = "http://downloads.example/app/hwt.apk";

}
