/*
 * Licenses the ID-card scan engine for the host app and reports usage. initIDCardScan picks a path
 * from the position of the last dash in the key. Long keys initialise the native engine directly,
 * read a report type and vendor from the key, send an optional usage report and check a cached
 * server response, refreshing it in the background. Short keys go through the open API check,
 * which validates a cached server response or fetches one synchronously, then initialises the
 * engine with the returned secret. Instance state (mStorage, sClientId, mSecret) is filled in
 * during initIDCardScan, so getDeviceId must not be called before it.
 */
package com.pelrofen.idcardscan.sdk.key;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.ViewConfiguration;

import com.pelrofen.idcardscan.sdk.CommonUtil;
import com.pelrofen.nativelib.IDCardScan;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLEncoder;
import java.net.UnknownHostException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Instance fields hold per-initialisation auth state, while the public static helpers parse key
 * fields without needing an instance.
 */
public class AppkeySDK {

    private static final String TAG = "SDK";

    /**
     * KEY_DEVICEID caches the processed device id, and KEY_AUTHINFO caches the raw server response
     * for the long-key path.
     */
    private final String
            PREFERENCE_NAME = "IDCardScanSDK",
            KEY_DEVICEID = "DEVICEID",
            KEY_AUTHINFO = "AUTHINFO";

    /**
     * Native engine codes other than -1, -2 and -3 pass through initEngine unchanged, and
     * authAndPostData can return a raw HTTP status, so callers may see values outside this set.
     */
    public static final int
        AUTH_SUCCESS = 0,
        ERROR_PACKAGENAME = 101,// package name没有在列表中
        ERROR_APP_KEY = 102,// app key错误
        ERROR_EXPIRED = 103,// 过期
        ERROR_DEVICE_NUM_LIMITED = 104, // 没有剩余设备数
        ERROR_SIGNATURE = 201, // 签名不一致
        ERROR_INNER = 202, //数据解析出错
        SERVER_ERROR = 203,
        INTERNET_ERROR = 204,
        ERROR_APP = 205;

    /**
     * Becomes true when the long-key engine init returns 0 (even if the later local check fails)
     * or when the open API check succeeds; nothing here resets it.
     */
    protected boolean mCheckAvaiable = false;
    /**
     * Device id sent as the ID parameter by report(); it is assigned before reportCheck can start
     * a report thread.
     */
    String sClientId;
    String pkg;
    String signature;
    String appKey;

    public  String getSDKVersion() {
        return  IDCardScan.GetVersion();
    }

    /**
     * Returns 0 on success, otherwise one of the error constants, a native code or an HTTP status,
     * and mirrors the result into CommonUtil.code.
     */
    public int initIDCardScan(Context context, String licence) {

        int code = 0;
        appKey = licence;
        if(appKey == null){
            return ERROR_APP_KEY;
        }
        // Must be assigned before getDeviceId below, which reads mStorage directly.
        mStorage = context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);

        pkg = context.getPackageName();
        signature = getSignature(context, pkg);
        debug(" pkg "+pkg +" "+ signature);

        sClientId = getDeviceId(context);
        int linenum = appKey.lastIndexOf("-");
        // The decoded URL is only used in the log line that follows.
        String UPDATE_URL_decode= new String(android.util.Base64.decode(UPDATE_URL.getBytes(), 0));
        Log.d("Test--linenum",linenum+",url:"+UPDATE_URL_decode+"");
        // A dash at index 26 or later, or a lone leading dash with at least 26 characters, selects
        // the engine path. For example, a key with 30 characters before its dash goes here, while
        // a key with no dash (lastIndexOf gives -1) goes to the open API path whatever its length.
        if((linenum == 0 && appKey.length() >= 26) || linenum >= 26) {
            code = initEngine(context, appKey);
            Log.d("Test--Auth-code",code+"");
            if(code == 0) {

                // getReportType returns -1 on a non-digit, which is not TYPE_NO_REPORT, so the
                // local check below still runs.
                type_of_report = getReportType(appKey);
                Log.d("Test---type_of_report",type_of_report+"");

                String vendor = getVenodrId(appKey);
                if(vendor != null) {
                    sVendorId  = vendor;
                }

                // For TYPE_NO_REPORT the switch sends nothing and the local check is skipped,
                // leaving code at 0.
                reportCheck(context, type_of_report);
                if(type_of_report != TYPE_NO_REPORT) {
                    code = localCheck(context, signature, mStorage);
                }

                mCheckAvaiable = true;

            }
        }else {
            // The engine is keyed with mSecret from the server response, and its own result is
            // discarded, so the returned code reflects only the API check.
            code = openApiCheck(context, licence);
            if(code == 0) {
                mCheckAvaiable = true;
                initEngine(context,mSecret);
            }
        }
        CommonUtil.code = code;
        String pkgSigLog = CommonUtil.getPkgSigKeyLog(context, licence);
        Log.d("InitLog:", pkgSigLog + "");
        return code;
    }

    private boolean isOpenApiKey(String key){
        return key.length() < 26;
    }

    private void authAndPostDataInBackground(
            final Context context,
            final String pkg,
            final String appKey,
            final String signature,
            final SharedPreferences storage) {

        Thread backgroundThread = new Thread(new Runnable() {
            @Override
            public void run(){
                authAndPostData(context,pkg,appKey,signature,storage);
            }
        });
        backgroundThread.start();
    }

    /**
     * Maps the native failures -1, -2 and -3 to ERROR_APP_KEY, ERROR_APP and ERROR_EXPIRED; 0 and
     * any other value are returned as is.
     */
    private int initEngine(Context context, String key) {
        int code =  IDCardScan.InitEngine(context, key);
        if(code == -1) {
            return ERROR_APP_KEY;
        }else if(code == - 2) {
            return ERROR_APP;
        }else if(code == -3) {
            return ERROR_EXPIRED;
        } else {
            return code;
        }
    }

    /**
     * Hashes only the first signing certificate and returns null if the package lookup throws. The
     * hash is later compared with the server secret after colons are removed and the secret is
     * uppercased.
     */
    private String getSignature(Context context, String packageName) {
        String sign = null;
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(
                    packageName, PackageManager.GET_SIGNATURES);
            Signature[] signatures = packageInfo.signatures;
            for (Signature signature : signatures) {
                sign = CommonUtil.stringMD5(signature.toByteArray());
                break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return sign;
    }

    /**
     * Emits two uppercase hex digits per byte, high nibble first. The & 0xf masks sign extension:
     * byte -1 gives b >> 4 = -1, masked to 15, so it prints "FF".
     */
    private String byteArrayToHex(byte[] signByteArray) {
        char[] HEX_CHAR_TABLE = {
                '0', '1', '2', '3', '4', '5', '6', '7',
                '8', '9', 'A', 'B', 'C', 'D', 'E', 'F'
        };
        StringBuilder hex = new StringBuilder();
        for (byte b : signByteArray) {
            int index = b >> 4 & 0xf;
            hex.append(HEX_CHAR_TABLE[index]);
            index = b & 0xf;
            hex.append(HEX_CHAR_TABLE[index]);
        }
        return hex.toString();
    }

    /**
     * An empty cache (first launch or a cleared entry) returns success at once and fetches a
     * response in the background, so startup never waits on the network here.
     */
    private int localCheck(Context context,String signature,SharedPreferences storage) {
        String content = storage.getString(KEY_AUTHINFO,null);
        Log.d("Test--Local-content",content+"");
        try {
            // stored auth info must be valid JSON, otherwise it is cleared
            if(!TextUtils.isEmpty(content)) {
                // Parsed only to validate the cached string; a JSONException wipes the entry so
                // the empty branch below refetches.
                JSONObject obj = new JSONObject(content);
            }
        } catch (JSONException e) {
            content = "";
            storage.edit().putString(KEY_AUTHINFO,content).commit();
        }

        if(!TextUtils.isEmpty(content)) {
            // Cached mode: this never checks the signature.
            return authCheck(content,signature,context,pkg,appKey,false);
        } else {
            Log.d("Test-Local-No-content","");
            authAndPostDataInBackground(context,pkg,appKey,signature,mStorage);
            return AUTH_SUCCESS;
        }
    }

    /**
     * Holds the "secret" from the last parsed response (cached or fresh). It is written before the
     * error field is examined, and the open API path uses it as the engine key.
     */
    private String mSecret = "";

    /**
     * With ansynBool true (a fresh server reply), error 0 passes only if the secret is empty or
     * matches the signature, so "ab:cd" normalises to "ABCD". With false (cached), ERROR_EXPIRED
     * triggers a blocking refetch on the caller's thread, and any other error still returns
     * success. Parse failures return ERROR_INNER.
     */
    private int authCheck(String content, String signature,
                          Context context,String pkg,String appKey,boolean ansynBool) {

        try {
            JSONObject obj = new JSONObject(content);

            int error = obj.optInt("error");
            String secret = obj.optString("secret");
            long deadLine = obj.optLong("deadLine");
            mSecret = secret;
            Log.d("Test-Local--content--detail:","error:"+error+",deadLine"+deadLine);


            if(ansynBool) {
                if(error == AUTH_SUCCESS) {
                    Log.d("secret:","signature："+signature);
                    if(!TextUtils.isEmpty(secret)
                            && !TextUtils.equals(signature, secret.replace(":", "").toUpperCase())) {
                        Log.d("secret:","signature："+signature);
                        return ERROR_SIGNATURE;
                    }
                    return AUTH_SUCCESS;
                } else {
                    return error;
                }
            } else {
                if(error == ERROR_EXPIRED) {
                    return authAndPostData(context,pkg,appKey,signature,mStorage);
                } else {
                    long currentTime = System.currentTimeMillis() / 1000;
                    // deadLine is in seconds, so it is scaled to milliseconds here; the formatted
                    // date is only logged.
                    String deadLineDateString = stampToDate(deadLine * 1000 + "");

                    Log.d("Test-Time:deadLine date:", deadLineDateString);
                    Log.d("Test-Time:", "currentTime:" + currentTime+",deadLine："+deadLine);
                    // Past the deadline the cached answer is still accepted; for example, deadLine
                    // 1000 and currentTime 1001 starts a background refresh and returns success.
                    if(currentTime > deadLine) {
                        authAndPostDataInBackground(context,pkg,appKey,signature,mStorage);
                    }

                    return AUTH_SUCCESS;

                }

            }
        } catch (Exception e) {
            e.printStackTrace();
            return ERROR_INNER;
        }
    }

    /**
     * Posts "app_id:", "device_id:" and "app_key:" lines to the decoded auth URL, with the key and
     * package also in the query. A 200 response is cached and checked in fresh mode. Other
     * statuses are returned as the result code, and any exception becomes INTERNET_ERROR. Request
     * details are appended to the shared CommonUtil.webLoginfo.
     */
    private int authAndPostData(Context context,
                                String pkg,
                                String appKey,
                                String signature,
                                SharedPreferences storage) {


        HttpsURLConnection con = null;
        try {
            StringBuffer sbBufferPost = new StringBuffer();
            sbBufferPost.append(APPID_POST_ITEM).append(pkg)
                    .append(DEVICE_POST_ITEM).append(getDeviceId(context))
                    .append(APPKEY_POST_ITEM).append(appKey);

            String postData = sbBufferPost.toString();
            String APPAUTH_URL_decode= new String(android.util.Base64.decode(APPAUTH_URL.getBytes(), 0));

            StringBuffer sbBuffer = new StringBuffer();
            sbBuffer.append(APPAUTH_URL_decode)
                    .append(APPKEY_ITEM).append(appKey)
                    .append(APPID_ITEM).append(pkg);

            String urlStr = sbBuffer.toString();
            CommonUtil.webLoginfo += postData+"\n"+urlStr;
            Log.d("Test---HTTP--postData",postData+"");
            URL url = new URL(urlStr);
            con = (HttpsURLConnection) url.openConnection();
            con.setRequestMethod("POST");
            OutputStream os = con.getOutputStream();
            os.write(postData.getBytes());

            int code = con.getResponseCode();
            CommonUtil.webLoginfo += code+"\n";
            Log.d("Test---HTTP--CODE",code+"");
            if(code == 200) {
                String content  = readContent(con.getInputStream());
                CommonUtil.webLoginfo += content+"\n";
                // Saved before checking, so the next localCheck reads exactly this response
                // whatever its verdict.
                saveAuthInfo(content,storage);
                return authCheck(content,signature,context,pkg,appKey,true);
            } else {
                return code;
            }

        } catch (UnknownHostException e) {
            CommonUtil.webLoginfo += e.getMessage()+"\n";
            return INTERNET_ERROR;
        } catch (Exception e) {
            e.printStackTrace();
            CommonUtil.webLoginfo += e.getMessage()+"\n";
            return INTERNET_ERROR;
        } finally {
            if(con != null) {
                con.disconnect();
            }
        }
    }

    /**
     * Counts '0' characters anywhere in the string, not a run: "000000000000000" (15 zeros) is
     * rejected, while "1234567890" (one zero) is kept. Null counts as all zeros.
     */
    private boolean isZeros(String strContent) {
        if(strContent == null) return true;
        char[] chars = strContent.toCharArray();
        int count = 0;
        for(char c : chars) {
            if(c == '0') {
                count ++;
            }
        }
        if(count > 10) {
            return true;
        }
        return false;
    }

    /**
     * Re-joins the lines with a trailing "\n" each, using the platform default charset.
     */
    private String readContent(InputStream is)
            throws IOException {

        BufferedReader reader = new BufferedReader(new InputStreamReader(is));
        StringBuffer sb = new StringBuffer();
        String line = null;
        while ((line = reader.readLine()) != null) {
            sb.append(line + "\n");
        }
        return sb.toString();
    }

    private void saveAuthInfo(String content, SharedPreferences storage) {
        Log.d("Test---HTTP--saveAuthInfo",content+"");
        storage.edit().putString(KEY_AUTHINFO,content).commit();
    }

    private void debug(String string) {
        android.util.Log.d(TAG, string);
    }



//----------report manager
    final int TYPE_NO_REPORT = 0;
    /**
     * These values match the digit getReportType reads from the key; TYPE_REPORT_EVERY_WEEK has no
     * branch in reportCheck, so it sends nothing there.
     */
    final int TYPE_REPORT_EVERY_TIME = 1;
    final int TYPE_REPORT_AFTER_YEAR = 2;
    final int TYPE_REPORT_EVERY_WEEK = 3;

    int type_of_report = TYPE_NO_REPORT;

    SharedPreferences mStorage;

    final String sSdkName = "IDCardSDK";

    /**
     * Static, so a vendor suffix parsed from any key replaces it for every instance and later
     * report.
     */
    static String sVendorId = "PelroFen";
    public static final String VERSION_2 = "1.0.10.20170505";

    /**
     * TYPE_REPORT_EVERY_TIME reports on every init; TYPE_REPORT_AFTER_YEAR reports only once a
     * year has passed since the first recorded run.
     */
    void reportCheck(Context context,int reprot_type){

        switch (reprot_type) {
            case TYPE_REPORT_EVERY_TIME:
                sendReport();
                break;
            case TYPE_REPORT_AFTER_YEAR:
                reportLogAfterYear(context);
                break;
        }

    }

    /**
     * Runs report() on its own thread so the network call never blocks init, and any exception is
     * swallowed.
     */
    void sendReport() {
        Thread reportThread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    report();
                } catch(Exception e) {
                    e.printStackTrace();
                }
            }
        });
        reportThread.start();
    }

    void reportLogAfterYear(Context context) {
        //read install time
        final String KEY_INSTALL_TIME = "PELROFEN-SDK-INSTALL-TIME";
        // The first run stores the current time, so the year is counted from the first init that
        // reaches here, not from the app install.
        long installTime = mStorage.getLong
                (KEY_INSTALL_TIME,-1);
        if(installTime == -1) {
            installTime = System.currentTimeMillis();
            mStorage.edit().putLong(KEY_INSTALL_TIME,installTime)
                    .commit();
        }
        // The L suffix keeps the product in long: 365*24*60*60*1000 = 31,536,000,000 exceeds the
        // int maximum of 2,147,483,647 and would overflow as int.
        long onyear = installTime + 365L * 24 * 60 * 60 * 1000;// millis of a year

        long time = System.currentTimeMillis();

        if(time > onyear) {
            sendReport();
        }
    }


    /**
     * Base64 text of the report base URL, decoded with flag 0 (DEFAULT) before each use.
     */
    private static String UPDATE_URL =
            "aHR0cHM6Ly9kb3dubG9hZC5pbnRzaWcubmV0L2FwcC9xdWVyeV91cGRhdGVzMg==";


    /**
     * Query prefixes are appended in this order; only the first starts with '?'.
     */
    private static String UPDATE_CLIENT_ID = "?ID=";
    private static String UPDATE_PL = "&PL=";
    private static String UPDATE_PV = "&PV=";
    private static String UPDATE_PN = "&P=";
    private static String UPDATE_VE = "&VE=";
    private static String UPDATE_M = "&M=";
    private static String UPDATE_L = "&L=";
    private static String UPDATE_LANG = "&LANG=";

    /**
     * Sends a GET with client, platform, version, SDK name, vendor, model and locale, using
     * 3-second connect and read timeouts. Only the status is read and logged; the method always
     * returns null.
     */
    private String report() {

        try {
            String vendor_id = sVendorId;
            String platform = "Android"+Build.VERSION.RELEASE;
            String version = VERSION_2;
            String model = Build.MODEL;

            Locale l = Locale.getDefault();
            String lang = l.toString().toLowerCase();
            // Cuts the lowercased locale to at most five characters, so "en_us" stays while any
            // longer form loses its tail.
            lang = lang.subSequence(0,lang.length() > 5 ? 5 : lang.length()).toString();

            StringBuffer sbBuffer = new StringBuffer();
            String UPDATE_URL_decode= new String(android.util.Base64.decode(UPDATE_URL.getBytes(), 0));
            sbBuffer.append(UPDATE_URL_decode);
            // Only the client id, platform and model are URL-encoded; the other values are
            // appended raw.
            sbBuffer.append(UPDATE_CLIENT_ID).append(urlencode(sClientId));
            sbBuffer.append(UPDATE_PL).append(urlencode(platform));
            sbBuffer.append(UPDATE_PV).append(version);
            sbBuffer.append(UPDATE_PN).append(sSdkName);
            sbBuffer.append(UPDATE_VE).append(vendor_id);
            sbBuffer.append(UPDATE_M).append(urlencode(model));
            sbBuffer.append(UPDATE_L).append(l.getCountry());
            sbBuffer.append(UPDATE_LANG).append(lang);

            String args = sbBuffer.toString();

            URL url = new URL(args);

            HttpsURLConnection con = (HttpsURLConnection) url.openConnection();
            int timeout = 3000;
            con.setConnectTimeout(timeout);
            con.setReadTimeout(timeout);
            int code = con.getResponseCode();
            con.disconnect();

            Log.d("report info: ",args+"");
            Log.d("report code",code+"");

        } catch(Exception e) {
            e.printStackTrace();
        }
        return null;
    }


    /**
     * Falls back to the unencoded input if UTF-8 encoding throws.
     */
    private String urlencode(String src) {
        try {
            return URLEncoder.encode(src, "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return src;
    }

    /**
     * A cached id is reused only if it is exactly 64 characters long; otherwise a new one is built
     * from the telephony device id, then ro.serialno when that is empty or zero-filled, then
     * ANDROID_ID, then the current time in milliseconds. The result goes through
     * StringEncrypt.Encrypt and is stored. If encryption throws, the raw id is stored instead.
     */
    public String getDeviceId(Context context) {

        SharedPreferences sp = mStorage;
        String deviceId = sp.getString(KEY_DEVICEID, null);
        if (deviceId != null) {
            if (deviceId.length() == 64) {
                return deviceId;
            } else {
                deviceId = null;
            }
        }

        try {
            TelephonyManager tm = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
            // Exceptions from this call, such as a missing phone permission, are caught, and the
            // next fallback is used.
            deviceId = tm.getDeviceId();
        }catch (Exception ee) {
            Log.d("TelephonyManager","TelephonyManager error");
        }
        if (TextUtils.isEmpty(deviceId)|| isZeros(deviceId)) {
            try {
                // SystemProperties is read through reflection and invoked as a static method; any
                // failure leaves deviceId as it was.
                Class<?> c = Class.forName("android.os.SystemProperties");
                Method get = c.getMethod("get", String.class);
                deviceId = (String) (get.invoke(c, "ro.serialno"));
            }catch (Exception e) {
                Log.d("ro.serialno", "ro.serialno error");
            }
        }

        if (TextUtils.isEmpty(deviceId)) {
            deviceId = Settings.Secure.getString(context.getContentResolver(),Settings.Secure.ANDROID_ID);
        }
        if (TextUtils.isEmpty(deviceId)) {
            deviceId = (System.currentTimeMillis()) + "";
        }

        try {
            deviceId = StringEncrypt.Encrypt(deviceId, "");
        } catch (Exception e){
            e.printStackTrace();
        }
        sp.edit().putString(KEY_DEVICEID, deviceId).commit();

        return deviceId;
    }

    private  String aesKeyValueString = "YOUR_AES_KEY";
    /**
     * A separate key keeps open API responses from overwriting the long-key path's cached
     * response.
     */
    private final String  KEY_AUTHINFO_OPEN = "AUTHINFOOPEN";

    /**
     * A valid cached response returns success immediately and refreshes it in the background.
     * Otherwise a blocking server request decides the result.
     */
    private int openApiCheck(Context context, String licence) {
        int code = ERROR_APP_KEY;
        SharedPreferences storage = context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);

        String pkg = context.getPackageName();
        String signature = getSignature(context, pkg);
        debug(" pkg "+pkg +" "+ signature);

        code = localCheckApi(context, signature, storage);
        if(code != AUTH_SUCCESS) {
            code = authAndPostDataApi(context, pkg, licence, signature, storage);
        }else {
            authAndPostDataInBackgroundApi(context,pkg,licence,signature,storage);
        }


        return code;
    }

    /**
     * A missing cache returns ERROR_EXPIRED, which forces openApiCheck to fetch synchronously.
     */
    private int localCheckApi(Context context,String signature,SharedPreferences storage) {


        String content = storage.getString(KEY_AUTHINFO_OPEN,null);
        if(!TextUtils.isEmpty(content)) {
            return authCheckApi(content,signature);
        }
        return ERROR_EXPIRED;
    }

    /**
     * Unlike authCheck, this enforces the deadline. With error 0, a signature mismatch gives
     * ERROR_SIGNATURE, and a current time past deadLine gives ERROR_EXPIRED. A response without
     * deadLine reads as 0 through optLong and is always expired. A nonzero error passes through,
     * and a parse failure gives ERROR_INNER.
     */
    private int authCheckApi(String content, String signature) {

        try {
            JSONObject obj = new JSONObject(content);

            int error = obj.optInt("error");
            String secret = obj.optString("secret");
            long deadLine = obj.optLong("deadLine");
            mSecret = secret;
            long currentTime = System.currentTimeMillis() / 1000;
            if(error == AUTH_SUCCESS) {
                if(!TextUtils.isEmpty(secret)
                        && !TextUtils.equals(signature, secret.replace(":", "").toUpperCase())) {
                    return ERROR_SIGNATURE;
                } else {
                    if (currentTime > deadLine) {
                        return ERROR_EXPIRED;
                    } else {
                        return AUTH_SUCCESS;
                    }
                }
            } else {
                return error;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return ERROR_INNER;
        }
    }

    private void saveAuthInfoApi(String content, SharedPreferences storage) {
        Log.d("Test---HTTP--saveAuthInfo--OPNE",content+"");
        storage.edit().putString(KEY_AUTHINFO_OPEN,content).commit();
    }
    /**
     * The key and package travel in the query string as well as in the body.
     */
    private static String APPKEY_ITEM = "?app_key=";
    private static String APPID_ITEM = "&app_id=";
    private static String APPAUTH_URL = "aHR0cHM6Ly9iY3JzLmludHNpZy5uZXQvYmNyL0JDUlNES19VcGRhdGVfVXNhZ2VfMg==";
    /**
     * The body is newline-separated "name:value" lines:
     * "app_id:<pkg>\ndevice_id:<id>\napp_key:<key>".
     */
    private static String APPID_POST_ITEM = "app_id:";
    private static String DEVICE_POST_ITEM = "\ndevice_id:";
    private static String APPKEY_POST_ITEM = "\napp_key:";



    /**
     * Same request as authAndPostData, but the reply is cached under KEY_AUTHINFO_OPEN and checked
     * with authCheckApi; any non-200 status becomes SERVER_ERROR.
     */
    private int authAndPostDataApi(Context context, String pkg,
                                   String key, String signature, SharedPreferences storage) {

        HttpsURLConnection con = null;
        try {
            StringBuffer sbBufferPost = new StringBuffer();
            sbBufferPost.append(APPID_POST_ITEM).append(pkg)
                    .append(DEVICE_POST_ITEM).append(getDeviceId(context))
                    .append(APPKEY_POST_ITEM).append(key);
            String postData = sbBufferPost.toString();

            String APPAUTH_URL_decode= new String(android.util.Base64.decode(APPAUTH_URL.getBytes(), 0));;
            StringBuffer sbBuffer = new StringBuffer();
            sbBuffer.append(APPAUTH_URL_decode)
                    .append(APPKEY_ITEM).append(key)
                    .append(APPID_ITEM).append(pkg);

            String urlStr = sbBuffer.toString();
            CommonUtil.webLoginfo += postData+"\n"+urlStr;
            URL url = new URL(urlStr);
            con = (HttpsURLConnection) url.openConnection();
            con.setRequestMethod("POST");
            // Must be set before getOutputStream so the connection sends a request body.
            con.setDoOutput(true);
            OutputStream os = con.getOutputStream();
            os.write(postData.getBytes());

            int code = con.getResponseCode();
            CommonUtil.webLoginfo += "\n"+code+"\n";
            if(code == 200) {
                String content  = readContent(con.getInputStream());
                CommonUtil.webLoginfo += content+"\n";
                saveAuthInfoApi(content,storage);
                return authCheckApi(content,signature);
            } else {
                return SERVER_ERROR;
            }

        } catch (UnknownHostException e) {
            CommonUtil.webLoginfo += e.getMessage()+"\n";
            return INTERNET_ERROR;
        } catch (Exception e) {
            CommonUtil.webLoginfo += e.getMessage()+"\n";
            e.printStackTrace();
            return INTERNET_ERROR;
        } finally {
            if(con != null) {
                con.disconnect();
            }
        }
    }

    /**
     * The result is discarded; the refresh matters only because the saved response is read on the
     * next launch.
     */
    private void authAndPostDataInBackgroundApi(
            final Context context,
            final String pkg,
            final String appKey,
            final String signature,
            final SharedPreferences storage) {

        Thread backgroundThread = new Thread(new Runnable() {
            @Override
            public void run(){
                authAndPostDataApi(context,pkg,appKey,signature,storage);
            }
        });
        backgroundThread.start();
    }

    /**
     * With a dash past index 0, reads the five characters ending two before the dash (index-6 to
     * index-2); otherwise it reads characters 20 to 24. The value is parsed as hex plus 20000000.
     * "10000" gives 20065536, which is returned, while "1" gives 20000001, which is below 20150000
     * and returns null. Non-hex text returns "error"; a short key throws, since only
     * NumberFormatException is caught.
     */
    public static String getExpireDate(String key) {
        int index = key.lastIndexOf('-');
        try {
            String tmp = null;

            if(index > 0) {
                tmp = key.substring(index - 6,index - 1);
            } else {
                tmp = key.substring(20,25);
            }

            int date = Integer.parseInt(tmp, 16) + 20000000 ;
            if(date < 20150000) {
                return null;

            }
            return  date+ "";
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        return "error";
    }

    /**
     * Takes the text after the last dash and rotates each letter by 13, so "Nop" becomes "Abc";
     * applying it twice restores the input. A key with no dash, or only a leading one, returns
     * null.
     */
    public static String getVenodrId(String key) {
        int index = key.lastIndexOf('-');
        if(index > 0)
        {
            try{
                String tmp = key.substring(index+1);
                char[] data = new char[tmp.length()];
                for(int i = 0;i<data.length;i++) {
                    data[i]=convert(tmp.charAt(i));
                }
                return new String(data);
            } catch(Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Letters wrap within their own case: 'N' (78) + 13 = 91 exceeds 'Z' (90), giving 91 - 90 + 65
     * - 1 = 65, 'A'. Other characters are unchanged.
     */
    static char convert(char c)
    {
        int n = c;
        if (c >= 'a' && c <= 'z')
        {
            n = (c + 13);
            if (n > 'z')
                n = (n - (int) 'z') + (int) 'a' - 1;
        }
        else if (c >= 'A' && c <= 'Z')
        {
            n = (c + 13);
            if (n > 'Z')
                n = (n - (int) 'Z') + (int) 'A' - 1;
        }
        return (char) n;
    }

    /**
     * Reads the single digit just before the last dash, or the final character when there is no
     * dash (or only a leading one). For example, "...2-Xyz" gives 2. A non-digit gives -1.
     */
    public static int getReportType(String key) {
        try {
            int index = key.lastIndexOf('-');
            if(index > 0) {
                return Integer.parseInt(key.substring(index-1,index));
            } else {
                return Integer.parseInt(key.substring(key.length()-1,key.length()));
            }

        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        return -1;
    }

    public static boolean checkDeviceHasNavigationBar(Context activity) {
        //通过判断设备是否有返回键、菜单键(不是虚拟键,是手机屏幕外的按键)来确定是否有navigation bar
        boolean hasMenuKey = ViewConfiguration.get(activity).hasPermanentMenuKey();
        boolean hasBackKey = KeyCharacterMap.deviceHasKey(KeyEvent.KEYCODE_BACK);

        // A missing physical menu key or a missing back key each count as having a navigation bar.
        if(hasMenuKey&&hasBackKey)
            return false;
        else
            return true;


    }

    /**
     * Takes epoch milliseconds as a decimal string and formats them in the default time zone;
     * non-numeric input throws NumberFormatException.
     */
    public static String stampToDate(String s) {
        String res;
        SimpleDateFormat simpleDateFormat=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        long lt=new Long(s);
        Date date=new Date(lt);
        res=simpleDateFormat.format(date);
        return res;
    }

}
