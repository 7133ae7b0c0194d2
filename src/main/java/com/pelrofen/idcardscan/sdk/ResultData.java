/*
 * Serializable holder for one recognition result, which lets it travel as an Intent extra. It
 * stores card text fields, saved-image paths, and flags and times kept separately for the back
 * side. Every value is set through a setter and read back unchanged; no method validates, converts
 * or derives anything.
 */
package com.pelrofen.idcardscan.sdk;

import java.io.Serializable;

public class ResultData implements Serializable {
  
   /** Feature not supported: 0 */
	public static final int NO_SUPPORT_FEATURE = 0;
	 
	/** The image quality normal: 1 */
	public static final int IMAGE_QUALITY_OK = 1;

	/** The image quality not normal: -1 */
	public static final int IMAGE_SHIELD = -1;

	/** The avatar area exist reflection in low probability: -2 */
	public static final int IMAGE_AVATAR_REFLECTIVE = -2;

	/** The emblem area not normal:-3*/
	public static final int IMAGE_EMBLEM_SHIELD = -3;
	/**The avatar area not normal:-4*/
	public static final int IMAGE_AVATAR_SHIELD = -4;

   /**
    * Text fields start null and stay null until their setter runs, so callers must null-check
    * each; the scan activity does this for the image paths it forwards.
    */
   private String id = null;

   private String name = null;

   private String sex = null;

   private String national = null;

   private String birthday = null;

   private String address = null;

   private String issueauthority = null;

   private String validity = null;
   
   /**
    * Defaults to true, so a result whose side was never set counts as the front when the activity
    * compares it with the requested side.
    */
   private boolean isFront = true;
   
  
   
   
   /**
    * Paths are stored as plain strings; nothing here checks that the files exist.
    */
   private String idShotsPath = null;
   
   private String oriImagePath = null;
   
   private String trimImagePath = null; //用户指定裁剪之后的原始图片

   private String avatarPath = null; //头像
   
   
   /**
    * Path of the ID card shot image
    */
   public String getIdShotsPath() {
		return idShotsPath;
	}

	public void setIdShotsPath(String idShotsPath) {
		this.idShotsPath = idShotsPath;
	}

	/**
	 * Path of the original image
	 */
	public String getOriImagePath() {
		return oriImagePath;
	}

	public void setOriImagePath(String oriImagePath) {
		this.oriImagePath = oriImagePath;
	}

	/**
	 * 获取用户制定裁剪后的原始图片
	 */
	public String getTrimImagePath() {
		return trimImagePath;
	}

	public void setTrimImagePath(String trimImagePath) {
		this.trimImagePath = trimImagePath;
	}

	/**
	 * Path of the avatar image
	 */
	public String getAvatarPath() {
		return avatarPath;
	}

	public void setAvatarPath(String avatarPath) {
		this.avatarPath = avatarPath;
	}



   /**
    * An int, not a boolean, despite the is-prefixed getter. It defaults to 0, and the activity
    * copies it unchanged into EXTRA_KEY_RESULT_IS_COMPLETE.
    */
   private int isComplete = 0;

   public int isComplete() {
      return isComplete;
   }

   public void setIsComplete(int isComplete) {
      this.isComplete = isComplete;
   }

   private boolean isColorImage = false;

   public boolean isColorImage() {
      return isColorImage;
   }

   public void setIsColorImage(boolean isColorImage) {
      this.isColorImage = isColorImage;
   }

  
   /**
    * Whether this is the front side of the ID card
    */
   public boolean isFront() {
	return isFront;
  }

   public void setIsFront(boolean isFront) {
 		this.isFront = isFront;
   }

   
   public String getId() {
		return id;
	}

   public void setId(String id) {
		this.id = id;
	}

   public String getName() {
		return name;
	}

   public void setName(String name) {
		this.name = name;
	}

   public String getSex() {
		return sex;
	}

   public void setSex(String sex) {
		this.sex = sex;
	}

   public String getNational() {
		return national;
	}

   public void setNational(String national) {
		this.national = national;
	}
   
   
   public String getBirthday() {
		return birthday;
	}

   public void setBirthday(String birthday) {
		this.birthday = birthday;
	}

   public String getAddress() {
		return address;
	}

   public void setAddress(String address) {
		this.address = address;
	}

   public String getIssueauthority() {
		return issueauthority;
	}

   public void setIssueauthority(String issueauthority) {
		this.issueauthority = issueauthority;
	}

   /**
    * 获取有效期
    */
   public String getValidity() {
		return validity;
	}

   public void setValidity(String validity) {
		this.validity = validity;
	}
   
   
   
   /**
    * Recognition time kept as a String, not a number; the back side has its own field,
    * regtimeBack.
    */
   private String regtime = null;
   
   public String getRegtime() {
	return regtime;
  }

public void setRegtime(String regtime) {
	this.regtime = regtime;
}

  
	/**
	 * Back-side counterparts of the front fields, with the same defaults: null paths, false for
	 * color, 0 for completeness.
	 */
	private String oriImagePathBack = null;

	public String getOriImagePathBack() {
		return oriImagePathBack;
	}
	
	public void setOriImagePathBack(String oriImagePathBack) {
		this.oriImagePathBack = oriImagePathBack;
	}
	
	
	private String trimImagePathBack = null;
	
	public String getTrimImagePathBack() {
		return trimImagePathBack;
	}
	
	public void setTrimImagePathBack(String trimImagePathBack) {
		this.trimImagePathBack = trimImagePathBack;
	}

	private boolean isColorImageBack = false;
	
	public boolean isColorImageBack() {
		return isColorImageBack;
	}
	
	/**
	 * This setter has no Is prefix, unlike setIsColorImage for the front, so code that pairs
	 * setters by name must use each name as written.
	 */
	public void setColorImageBack(boolean isColorImageBack) {
		this.isColorImageBack = isColorImageBack;
	}
	
	
	private int isCompleteBack = 0;
	
	
	public int getIsCompleteBack() {
		return isCompleteBack;
	}
	
	public void setIsCompleteBack(int isCompleteBack) {
		this.isCompleteBack = isCompleteBack;
	}
	
	private String regtimeBack = null;

	public String getRegtimeBack() {
		return regtimeBack;
	}
	
	public void setRegtimeBack(String regtimeBack) {
		this.regtimeBack = regtimeBack;
	}
	
	/**
	 * Defaults to 0, and the setter stores any int without a range check.
	 */
	private int angel = 0;
	
	public int getAngel() {
		return angel;
	}
	
	public void setAngel(int angel) {
		this.angel = angel;
	}

	/**
	 * Defaults to false until set; the setter is setBlurImage, again without the Is prefix.
	 */
	private boolean isBlurImage = false;
	
	public boolean isBlurImage() {
		return isBlurImage;
	}
	
	public void setBlurImage(boolean isBlurImage) {
		this.isBlurImage = isBlurImage;
	}
	
}
