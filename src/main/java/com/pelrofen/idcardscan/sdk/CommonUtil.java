/*
 * Static helpers for the SDK. The main one builds a diagnostic report from the app's package name,
 * a hex digest of its signing certificate, the app key and the last init result, and logs it to a
 * file on external storage. getPkgSigKeyLog drives that path: it calls getSignature, which hashes
 * through stringMD5 and byteArrayToHex; it looks up commentMsg for the shared code field; and it
 * saves the text with writeEror_to_txt. The public static fields webLoginfo and code are shared
 * state, and the report includes them only once they differ from their defaults. A date formatter,
 * a navigation-bar heuristic and a recursive delete complete the class.
 */
package com.pelrofen.idcardscan.sdk;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Base64;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.ViewConfiguration;

import com.pelrofen.idcardscan.sdk.key.AppkeySDK;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.security.MessageDigest;
import java.util.Calendar;

public class CommonUtil {
	
	
	/**
	 * Evaluated once when the class loads, from the external storage root; the log file is this
	 * directory plus ScanLog.txt.
	 */
	public static final String DIR_LOG_RESULT = Environment.getExternalStorageDirectory() + "/ScanLog/";
	
	/**
	 * Creates the directory and file if needed, then opens the writer with append set to false, so
	 * each call replaces the file with one dated line. Errors during the write are printed and
	 * swallowed, but IOExceptions from createNewFile or close reach the caller.
	 */
	public static void writeEror_to_txt(String content) throws IOException{
		File dir = new File(DIR_LOG_RESULT);
		if(!dir.exists()) 
			dir.mkdirs();
		
		File F = new File(DIR_LOG_RESULT + "ScanLog.txt");
		if(!F.exists()){
			F.createNewFile();
		}
		FileWriter fw = null;
		//write content
		String writeDate = "时间:" + get_nowDate() + "---error:" + content;

		try {
			fw = new FileWriter(F,false);//新写进去的文字覆盖掉以前的
			fw.write(writeDate + "\r\n");
		} catch (IOException e) {
			e.printStackTrace();
		}finally{
			if(fw != null){
				fw.close();
			}
		}
	
	}
	
	/**
	 * Calendar months are zero-based, hence the +1, so month index 2 prints as 3. Parts are not
	 * zero-padded, so a day of 5 prints as 5, not 05.
	 */
	public static String get_nowDate(){
		Calendar D = Calendar.getInstance();
		int year = 0;  
		int moth = 0;  
		int day = 0;  
		year = D.get(Calendar.YEAR);  
		moth = D.get(Calendar.MONTH)+ 1;  
		day = D.get(Calendar.DATE);  
		
		String now_date = String.valueOf(year) + "-" + String.valueOf(moth) + "-" + String.valueOf(day);
		return now_date;
	}

	
	/**
	 * Read by getPkgSigKeyLog: webLoginfo is reported only when non-empty, and code only when it
	 * differs from the sentinel -100.
	 */
	public static String webLoginfo = "";
	public static int    code       = -100;
	/**
	 * Base64 text that stringMD5 decodes to get the MessageDigest algorithm name.
	 */
	static final String mDG = "TUQ1";
	
	/**
	 * Returns the same text it tries to write to the log file; write errors are ignored. appkey
	 * must be non-null because its length is read.
	 */
	public static String getPkgSigKeyLog(Context context, String appkey){
		StringBuffer sbBuffer = new StringBuffer();
		
		String pkg = context.getPackageName();
		String signature = getSignature(context, pkg);
		
		sbBuffer.append("请将下面日志发送给示例公司技术支持：");
		sbBuffer.append( "Pkg:" + (pkg==null? "":pkg) + "\n");
		sbBuffer.append( "Sig:" + (signature==null? "" : signature) + "\n");
		sbBuffer.append( "Appkey:" + appkey + "\n");
		
		// Only keys of at least 26 characters get an expiry line from AppkeySDK.
		if (appkey.length() >= 26) {
			String expireDateString = AppkeySDK.getExpireDate(appkey);
			sbBuffer.append( "ExpireDate:" + expireDateString + "\n" );
		}
		
		if (!TextUtils.isEmpty(webLoginfo)) {
			sbBuffer.append("web response:" + webLoginfo + "\n");
		}
		if (code != -100) {
			sbBuffer.append("init code:" + code + "\n");
			sbBuffer.append("init msg:" + commentMsg(code) + "\n");
		}
		try {
			writeEror_to_txt(sbBuffer.toString());
		} catch (IOException e) {
		}
		return sbBuffer.toString();
	}

	  /**
		  * 获取签名
		  */
	 private static String getSignature(Context context, String pkg) {
		  // Only the first signature is hashed, because the loop body returns at once. Any
		  // exception, such as an unknown package, is printed and yields null, which the report
		  // shows as an empty Sig value.
		  PackageInfo packageInfo = null;
		  try {
		  packageInfo = context.getPackageManager().getPackageInfo(pkg, PackageManager.GET_SIGNATURES);
		  Signature[] signatures = packageInfo.signatures;
		  for (Signature signature : signatures) {
		  return stringMD5(signature.toByteArray());
		  }
		  } catch (Exception e) {
		  e.printStackTrace();
		  }
		  return null;
	 }


     public static String stringMD5(byte[] str) {
        try {
			// The algorithm name is decoded on every call. Any failure, including an unsupported
			// algorithm or a null array, returns null instead of throwing.
			String mDG_decode = new String(Base64.decode(mDG.getBytes(), Base64.DEFAULT));
			MessageDigest msgDigest = MessageDigest.getInstance(mDG_decode);
			msgDigest.update(str);
			byte[] result = msgDigest.digest();
			String ret = byteArrayToHex(result);
			return ret;
		} catch (Exception e) {
			return null;
		}
	 }
     
     private static  String byteArrayToHex(byte[] bytes) {
		final char hexDigits[] = { '0', '1', '2', '3', '4', '5', '6', '7',
												'8', '9', 'A', 'B', 'C', 'D', 'E', 'F' };
		StringBuilder result = new StringBuilder();
		for (byte b : bytes) {
			// Each byte becomes two uppercase hex digits. The shift and the 0xf mask drop sign
			// extension, so byte -1 gives "FF".
			result.append(hexDigits[(b >> 4) & 0xf]).append(hexDigits[b & 0xf]);
		}
		return result.toString();
	}
     
	/**
	 * Negative and 100/200-range codes overlap in meaning; for example, -1 and 102 give the same
	 * AppKEY message. Unknown codes return null, which the report prints as the text "null".
	 */
	public static String commentMsg(int code){
	    String commentString = null;
	    switch (code) {
			case 0:
				commentString = "初始化成功";
				break;
			case -1:
				commentString = "AppKEY错误";
				break;
			case -2:
				commentString = "包名有误";
				break;
			case -3:
				commentString = "超过时间限制";
				break;
			case 101:
				commentString = "包名有误";
				break;
			case 102:
				commentString = "AppKEY错误";
				break;
			case 103: 
				//时间
				commentString = "超过时间限制";
		        break;
			case 104:
				// webserver 设备数限制
				commentString = "达到设备限制";
				break;
			case 201:
				commentString = "签名有误";
				break;
			case 202:
				commentString = "其他错误";
				break;
			case 203:
				commentString = "服务器错误";
				break;
			case 204:
				commentString = "网络错误";
				break;
			case 205:
				commentString = "包名/签名错误";
				break;
			default:
				commentString = null;
				break;
		}
	    
	    return commentString;
	}
     
      
	/**
	 * The bar is assumed absent only when the device reports both a permanent menu key and a
	 * hardware back key; every other combination returns true.
	 */
	public static boolean checkDeviceHasNavigationBar(Context activity){
		//通过判断设备是否有返回键、菜单键(不是虚拟键,是手机屏幕外的按键)来确定是否有navigation bar 
        boolean hasMenuKey = ViewConfiguration.get(activity).hasPermanentMenuKey();
        boolean hasBackKey = KeyCharacterMap.deviceHasKey(KeyEvent.KEYCODE_BACK);
        if(hasMenuKey && hasBackKey){
         // 有实体菜单键和返回键,没有导航栏
        	return false;
        }
		
		return true;
	}
	
	
	/**delete file
	 * @param file
	 */
	public static void deleteAll(File file) {
		// Returns early for null, or for a path that is neither a file nor a listable directory,
		// such as one that does not exist.
		if (file == null || (!file.isFile() && file.list() == null)) {
			return;
		}
		if (file.isFile() || file.list().length == 0) {
			file.delete();
		} else {
			// Each child is emptied and deleted before the parent, because File.delete removes
			// only empty directories.
			File[] files = file.listFiles();
			for (int i = 0; i < files.length; i++) {
				deleteAll(files[i]);
				files[i].delete();
			}
			if (file.exists()) {
				file.delete();
			}
		}
	}
}
