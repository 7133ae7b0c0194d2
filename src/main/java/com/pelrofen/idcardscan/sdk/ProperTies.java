/*
 * Loads key-value settings from the urlconfig.properties asset and looks up single entries. If the
 * asset is missing or unreadable, the error is printed and an empty Properties is returned, so
 * lookups give null.
 */
package com.pelrofen.idcardscan.sdk;

import android.content.Context;
import android.util.Log;

import java.io.InputStream;
import java.util.Properties;

public class ProperTies {

	/**
	 * 读取urlconfig文件的的属性
	 * 
	 * @param c
	 * @return proper
	 */
	public static Properties getProperties(Context c) {
		Properties props = new Properties();

		try (InputStream in = c.getAssets().open("urlconfig.properties")) {
			props.load(in);
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		return props;
	}
	
	//获取相应的地址
	public static String getPropertiesValue(String key,Context context){
		// The asset is opened and parsed again on every lookup.
		Properties proper = getProperties(context);
		String serviceUrl = proper.getProperty(key);
		Log.i("TAG", key + "=" + serviceUrl);
		return serviceUrl;
	}
	

}
