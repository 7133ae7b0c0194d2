package com.pelrofen.idcardscan.sdk;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.pelrofen.idcardscan.sdk.key.ISBaseScanActivity;

import java.io.File;

/**
 * Scan screen configured through intent extras. It returns a ResultData through setResult, or
 * hands results to the static listener when one is enabled.
 */
public class ISCardScanActivity extends ISBaseScanActivity {

   /**The param usage is directory of the Folder for the output image
    */
   public static final String EXTRA_KEY_IMAGE_FOLDER = "EXTRA_KEY_IMAGE_FOLDER";

   /**The param usage is errorcode of the result
    */
   public static final String EXTRA_KEY_RESULT_ERROR_CODE = "EXTRA_KEY_RESULT_ERROR_CODE";

   /**The param usage is result of recognize the idcard
    */
   public static final String EXTRA_KEY_RESULT_DATA = "EXTRA_KEY_RESULT";

   /**The param usage is result of recognize spend time  
    */
   public static final String EXTRA_KEY_RESULT_IS_REGANDDECT_TIME = "EXTRA_KEY_RESULT_IS_REGANDDECT_TIME";

   /**The param usage is whether the recognized card is complete
    */
   public static final String EXTRA_KEY_RESULT_IS_COMPLETE = "EXTRA_KEY_RESULT_IS_COMPLETE";

   /**The param usage is name of the output Image
    */
   public static final String EXTRA_KEY_IMAGE_NAME = "EXTRA_KEY_IMAGE_NAME";

   /**The param usage is name of the trim  Image
    */
   public static final String EXTRA_KEY_TRIM_IMAGE_NAME = "EXTRA_KEY_TRIM_IMAGE_NAME";

   /**The param usage is name of the trim avar Image
    */
   public static final String EXTRA_KEY_AVAR_IMAGE_NAME = "EXTRA_KEY_AVAR_IMAGE_NAME";

   /**The param usage is name of the id card shots Image
    */
   public static final String EXTRA_KEY_SHOTS_IMAGE_NAME = "EXTRA_KEY_SHOTS_IMAGE_NAME";
   
   /**The param usage is name of the out Image back
    */
   public static final String EXTRA_KEY_IMAGE_NAME_BACK = "EXTRA_KEY_IMAGE_NAME_BACK";

   /**The param usage is name of the trim image back
    */
   public static final String EXTRA_KEY_TRIM_IMAGE_NAME_BACK = "EXTRA_KEY_TRIM_IMAGE_NAME_BACK";
	
   /** The param usage is cross check*/
   public static final String EXTRA_KEY_CROSS_CHECK = "EXTRA_KEY_CROSS_CHECK";
   
   /**
    * Set from EXTRA_KEY_CROSS_CHECK in onCreate, where a missing extra gives 1.
    */
   int crossCheck = 0;
   
   /**The param usage is image of the result
    */
   public static final String EXTRA_KEY_RESULT_IMAGE = "EXTRA_KEY_RESULT_IMAGE";

   /**The param usage is the avatar pic
    */
   public static final String EXTRA_KEY_RESULT_AVATAR = "EXTRA_KEY_RESULT_AVATAR";
 
   /**The param usage is complete card if
    */
   public static final String EXTRA_KEY_COMPLETECARD_IMAGE = "EXTRA_KEY_COMPLETECARD_IMAGE";
   
   /**The param usage is path of the id number shots Image
    */
   public static final String EXTRA_KEY_RESULT_NUMBER_IMAGE = "EXTRA_KEY_RESULT_NUMBER_IMAGE";
   
   /** The param usage is window parameters flag for FLAG_SECURE */
   public static final String EXTRA_KEY_BOOL_FLAG_SECURE = "EXTRA_KEY_BOOL_FLAG_SECURE";
	
   private IDCardScanSDK mIDCardScanSDK = null;

   private String mImageFolder = null;

   private int mIsJudgeCardFull = 0;
   
   /**
	 * Card recognize type: FRONT only recognize front,BACK only recognize
	 * back,BOTH recognize front and back (0 both, 1 front, 2 back)
	 **/
	public static final String EXTRA_KEY_SIDE_VALUE = "EXTRA_KEY_SIDE_VALUE";
	/**
	 * onCreate always overwrites this with the intent value, where a missing extra gives 0, which
	 * accepts either side.
	 */
	private int sideValue = 1;
   
   @Override
   protected void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      mIDCardScanSDK = new IDCardScanSDK();
      Intent intent = getIntent();
      mImageFolder = intent.getStringExtra(EXTRA_KEY_IMAGE_FOLDER);
      //trim
      String mImageFolderFileName = intent.getStringExtra(EXTRA_KEY_TRIM_IMAGE_NAME);
      if (!TextUtils.isEmpty(mImageFolderFileName)) {
			mIDCardScanSDK.setSaveTrimImageFileName(mImageFolderFileName);
	  }
      //Scan activity for FLAG_SECURE
      boolean boolFlagSecure = intent.getBooleanExtra(EXTRA_KEY_BOOL_FLAG_SECURE, false);
      // FLAG_SECURE keeps the window out of screenshots and non-secure displays while the card is
      // on screen.
      if (boolFlagSecure != false) {
    	  getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
      }
      //setRecognizeCrossCheck
      crossCheck = intent.getIntExtra(EXTRA_KEY_CROSS_CHECK, 1);
      mIDCardScanSDK.setRecognizeCrossCheck(crossCheck);
      //ori 
      String mImageFolderOriFileName = intent.getStringExtra(EXTRA_KEY_IMAGE_NAME);
      if (!TextUtils.isEmpty(mImageFolderOriFileName)) { 
    	 mIDCardScanSDK.setSaveOriImageFileName(mImageFolderOriFileName);
      }
      
      String mImageFolderOriFileNameBack = intent.getStringExtra(EXTRA_KEY_IMAGE_NAME_BACK);
      if (!TextUtils.isEmpty(mImageFolderOriFileNameBack)) {
   	 mIDCardScanSDK.setFileNameStringOriBack(mImageFolderOriFileNameBack);
      }
      
      String mImageFolderFileNameBack = intent.getStringExtra(EXTRA_KEY_TRIM_IMAGE_NAME_BACK);
      if (!TextUtils.isEmpty(mImageFolderFileNameBack)) {
   	mIDCardScanSDK.setFileNameStringTrimBack(mImageFolderFileNameBack);
      }
      String shotsname = intent.getStringExtra(EXTRA_KEY_SHOTS_IMAGE_NAME);
      if(!TextUtils.isEmpty(shotsname)){
    	  mIDCardScanSDK.setSavefileNameStringShotIdCard(shotsname);
      }
      
      //avatar
      String avarfilename = intent.getStringExtra(EXTRA_KEY_AVAR_IMAGE_NAME);
      if(!TextUtils.isEmpty(avarfilename)){
    	  mIDCardScanSDK.setSavefileNameStringAvar(avarfilename);
      }
      // 0 accepts either side, 1 needs the front, 2 needs the back; see recognizeCard.
      sideValue= intent.getIntExtra(EXTRA_KEY_SIDE_VALUE, 0);
      //IsJudgeCardFull
      mIsJudgeCardFull = intent.getIntExtra(EXTRA_KEY_COMPLETECARD_IMAGE, 0);
      // The output folder is created up front so that image saves during recognition have
      // somewhere to write.
      if(!TextUtils.isEmpty(mImageFolder)){
			File file = new File(mImageFolder);
			if(!file.exists()){
				file.mkdirs();
			}
	  }
      
      final String appkey = intent.getStringExtra("EXTRA_KEY_APP_KEY");
      
      // initIDCardScan 异步 
      new AsyncTask<Void, Void ,Integer>(){

		@Override
		protected Integer doInBackground(Void... params) {
			int ret = mIDCardScanSDK.initIDCardScan(getApplicationContext(),appkey);
			return ret;
		}

		@Override
		protected void onPostExecute(Integer result) {
			if (result != 0) {
				// 用户自己处理
				errorPreviewUI(result, ISCardScanActivity.this);
			}
		}
    	  
      }.execute();

   }

   @Override
   protected void onDestroy() {
      // The SDK is released before the base class tears down.
      if (null != mIDCardScanSDK) {
         mIDCardScanSDK.release();
      }
      super.onDestroy();
   }

   void showResult(ResultData result) {
      // The tone is started on the UI thread, while the result is set and the activity finished on
      // the calling thread.
      runOnUiThread(new Runnable() {
         @Override
         public void run() {
            final ToneGenerator tone = new ToneGenerator(
                  AudioManager.STREAM_MUSIC, ToneGenerator.MAX_VOLUME);
            tone.startTone(ToneGenerator.TONE_PROP_BEEP);
            // The beep is short; the generator is released once it has played.
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
               @Override
               public void run() {
                  tone.release();
               }
            }, 200);
         }
      });
      Intent data = new Intent();

      data.putExtra(EXTRA_KEY_RESULT_DATA, result);
      Log.e("decttimeLong + recogtimeLong",decttimeLong + recogtimeLong + "");
      // Both fields are Long, so they are summed before the string is appended: 40 and 120 give
      // "160ms". The value comes from the last detectBorder and recognizeCard calls.
      data.putExtra(EXTRA_KEY_RESULT_IS_REGANDDECT_TIME,decttimeLong + recogtimeLong + "ms");
      data.putExtra(EXTRA_KEY_RESULT_IS_COMPLETE,result.isComplete());
      
      // Image paths are only put in the intent when present, so callers must allow for absent
      // extras.
      if (null != result.getOriImagePath()) {
    	  data.putExtra(EXTRA_KEY_RESULT_IMAGE, result.getOriImagePath());
      }
      if(null != result.getAvatarPath()){
    	  data.putExtra(EXTRA_KEY_RESULT_AVATAR, result.getAvatarPath());
      }
     
      if(result.getIdShotsPath() != null){
    	  data.putExtra(EXTRA_KEY_RESULT_NUMBER_IMAGE, result.getIdShotsPath());
      }

      setResult(RESULT_OK, data);
      finish();
   }

   Long decttimeLong = 0l;
   Long recogtimeLong = 0l;
   @Override
   public int[] detectBorder(byte[] data, int width, int height, final int left,
         final int top, final int right, final int bottom) {
      long l1 = System.currentTimeMillis();
      
      int[] dectInt = mIDCardScanSDK.detectBorder(data, width, height, left, top, right, bottom);
      long l2 = System.currentTimeMillis();
      // Kept in a field so showResult can report detection plus recognition time.
      decttimeLong = l2 - l1;
      Log.e("decttimeLong", decttimeLong + "");
      return dectInt;
   }

   @Override
   public int recognizeCard(byte[] data, int width, int height) {
      long l1 = System.currentTimeMillis();
      ResultData result = mIDCardScanSDK.recognize(data, width, height,
            mImageFolder, mIsJudgeCardFull);

      long l2 = System.currentTimeMillis();
      recogtimeLong = l2 - l1;
      Log.e("recogtimeLong", recogtimeLong + "");
      
      // -3 no card, -1 front expected, -2 back expected, 1 ok
      int ret = -3;
      if (result != null) {
			// Any sideValue other than 1 or 2 falls to the last branch and is accepted like 0.
			if (sideValue == 0) {
				ret = 1;
				successPreviewUI(result, ISCardScanActivity.this);
			} else if(sideValue == 1 && !result.isFront()){
				ret = -1;
			} else if(sideValue == 2 && result.isFront()){
				ret = -2;
			} else {
				ret = 1;
				successPreviewUI(result, ISCardScanActivity.this);
			}
      }
      
      return ret;
   }
   

    /**call back updateUI listener*/
    public static interface OnCardResultListener { 
    	void resultSuccessCallback(ResultData resultData, Activity context);
    	void resultErrorCallBack(int errorCode, Activity context);
    	void closePreviewCallBack(Activity context);
    	public void updatePreviewUICallBack(Activity context, RelativeLayout rootview, Camera mCamera);
    }
    
    /**
     * Static, so a listener set once applies to every later instance until setListener is called
     * again.
     */
    public static OnCardResultListener listenerStatic;

    @Override
    public void updatePreviewUI(RelativeLayout rootview, Camera mCamera) {
	    // Each callback is used only when a listener is set and its own flag is on; otherwise the
	    // built-in behaviour runs.
	    if (null != listenerStatic && bUseUpdateUiCallBack) {
	    	  listenerStatic.updatePreviewUICallBack(ISCardScanActivity.this, rootview, mCamera);
	    } else {
	    	  addTipsView();
	    }
    }
    
    @Override
    public void closePreviewUI() {
	    if (null != listenerStatic && bUseCloseCallBack) {
	    	  listenerStatic.closePreviewCallBack(ISCardScanActivity.this);
	    } else {
	    	  // Cancel without data, unlike errorPreviewUI, so a caller can tell a user close from
	    	  // an error by the missing error code.
	    	  setResult(RESULT_CANCELED);
	    	  finish();
	    }
    }

    public void successPreviewUI(ResultData resultData, Activity context) {
      if (null != listenerStatic && bUseSuccessCallBack) {
    	  listenerStatic.resultSuccessCallback(resultData, context);
      } else {
    	  //callBack 
    	  showResult(resultData);
      }
    }
    
    public void errorPreviewUI(int errorCode, Activity context) {
        if (null != listenerStatic && bUseErrorCallBack) {
      	  listenerStatic.resultErrorCallBack(errorCode, context);
        } else {
        	Intent data = new Intent();
			data.putExtra(EXTRA_KEY_RESULT_ERROR_CODE, errorCode);
			// Errors also use RESULT_CANCELED; EXTRA_KEY_RESULT_ERROR_CODE carries the reason.
			setResult(RESULT_CANCELED, data);
			finish();
        }
    }

    private static boolean bUseCloseCallBack   = false;
    private static boolean bUseSuccessCallBack = false;
    private static boolean bUseErrorCallBack   = false;
    private static boolean bUseUpdateUiCallBack = false;

	/**
	 * Use callback interface in ISCardScanActivity, When set listener by user,
	 * use them, or use current default scan interface and return results
	 * 
	 * @param listener
	 *            callBack Listener, need implements OnCardResultListener()
	 * @param boolUseCloseCallBack
	 *            use closePreviewUI() callback param, set true or false
	 * @param boolUseErrorCallBack
	 *            use errorPreviewUI() callback param, set true or false
	 * @param boolUseSuccessCallBack
	 *            use successPreviewUI() callback parm, set true or false
	 * @param boolUseUpdateUiCallBack
	 *            use updatePreviewUI() callback param, set true or false
	 */
    public static void setListener(
			OnCardResultListener listener, 
			boolean boolUseCloseCallBack, 
			boolean boolUseErrorCallBack,
			boolean boolUseSuccessCallBack,
			boolean boolUseUpdateUiCallBack) {
    	
    	listenerStatic       = listener;
      
    	bUseCloseCallBack    = boolUseCloseCallBack;
    	bUseErrorCallBack    = boolUseErrorCallBack;
    	bUseUpdateUiCallBack = boolUseUpdateUiCallBack;
      
    	bUseSuccessCallBack = boolUseSuccessCallBack;
    }
    
    
}
