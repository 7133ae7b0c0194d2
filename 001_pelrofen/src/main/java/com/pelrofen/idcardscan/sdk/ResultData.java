package com.pelrofen.idcardscan.sdk;

import java.io.Serializable;

/**
 * Class for storing result data
 */
public class ResultData implements Serializable {

    /**
     * Quality codes: 1 means the image passed, 0 means the check is not supported, and each
     * negative value names one kind of occlusion or reflection.
     */
    public static final int NO_SUPPORT_FEATURE = 0; //不支持该项功能
    public static final int IMAGE_QUALITY_OK = 1; //Quality pass
    public static final int IMAGE_SHIELD = -1;//shield occlusion
    public static final int IMAGE_AVATAR_REFLECTIVE = -2;//avatar reflect
    public static final int IMAGE_EMBLEM_SHIELD = -3;//emblem shield
    public static final int IMAGE_AVATAR_SHIELD = -4;//avatar shield

    /**
     * Every text field starts as null, so a field that was never set reads as null rather than as
     * an empty string.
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
     * Defaults to true, so a result whose side was never set reads as the front side.
     */
    private boolean isFront = true;
    private String idShotsPath = null;
    private String oriImagePath = null;

    /**
     * Path of the ID card shot image
     */
    public String getIdShotsPath() {
        return idShotsPath;
    }

    /**
     * Setters are package-private, so only code in this package fills a result and outside callers
     * can only read it.
     */
    void setIdShotsPath(String idShotsPath) {
        this.idShotsPath = idShotsPath;
    }

    /**
     * Path of the original image
     */
    public String getOriImagePath() {
        return oriImagePath;
    }

    void setOriImagePath(String oriImagePath) {
        this.oriImagePath = oriImagePath;
    }

    /**
     * 获取用户制定裁剪后的原始图片
     */
    public String getTrimImagePath() {
        return trimImagePath;
    }

    void setTrimImagePath(String trimImagePath) {
        this.trimImagePath = trimImagePath;
    }

    /**
     * Path of the avatar image
     */
    public String getAvatarPath() {
        return avatarPath;
    }

    void setAvatarPath(String avatarPath) {
        this.avatarPath = avatarPath;
    }

    private String trimImagePath = null; //用户指定裁剪之后的原始图片
    private String avatarPath = null; //头像
    private int angel = 0;
    private boolean isColorImage = false;

    /**
     * Kept as an int rather than a boolean, and stays 0 until set.
     */
    private int isComplete = 0;

    public int isComplete() {
        return isComplete;
    }

    void setIsComplete(int isComplete) {
        this.isComplete = isComplete;
    }

    public boolean isColorImage() {
        return isColorImage;
    }

    void setIsColorImage(boolean isColorImage) {
        this.isColorImage = isColorImage;
    }

    /**
     * Whether this is the front side of the ID card
     */
    public boolean isFront() {return isFront;}

    void setIsFront(boolean isFront) {this.isFront = isFront;}

    public String getId() {return id;}

    void setId(String id) {this.id = id;}

    public String getName() {return name;}

    void setName(String name) {this.name = name;}

    public String getSex() {return sex;}

    void setSex(String sex) {this.sex = sex;}

    public String getNational() {return national;}

    void setNational(String national) {this.national = national;}

    public String getBirthday() {return birthday;}

    void setBirthday(String birthday) {this.birthday = birthday;}

    public String getAddress() {return address;}

    void setAddress(String address) {this.address = address;}

    public String getIssueauthority() {return issueauthority;}

    void setIssueauthority(String issueauthority) {this.issueauthority = issueauthority;}

    /**
     * 获取有效期
     */
    public String getValidity() {return validity;}

    void setValidity(String validity) {
        this.validity = validity;
    }

    public int getAngel() {return angel;}


    void setAngel(int angel) {
        this.angel = angel;
    }

    //Registration time
    private String regtime = null;

    public String getRegtime() {return regtime;}


    /**
     * Unlike the other setters this one is public, so callers outside the package can change the
     * registration time.
     */
    public void setRegtime(String regtime) {
        this.regtime = regtime;
    }
}
