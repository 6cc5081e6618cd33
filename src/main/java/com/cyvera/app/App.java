/*
 * Application start-up: onCreate keeps this instance in app, initialises the Utils and DialogX
 * libraries and sets the HTTP client's base URL. Being logged in means a non-empty "token" in
 * SPUtils; profile fields live in static fields that setLoginData fills from a server reply and
 * clearLoginData resets. onCreate calls none of the four init methods at the end.
 */
package com.cyvera.app;

import android.speech.tts.TextToSpeech;

import com.blankj.utilcode.util.SPUtils;
import com.blankj.utilcode.util.Utils;
import com.cyvera.R;
import com.kongzue.dialogx.DialogX;
import com.wsg.base.application.BaseApplication;

import java.util.Map;

import push.PushClient;
import rxhttp.RxHttpPlugins;

/**
 * The application: session and location values that the screens read and write, both as static fields
 * (App.driverAddress = ...) and through static setters (App.setDriverAddress(...)).
 */
public class App extends BaseApplication {
    public static App app;
    /**
     * Starts as "0,0" so PositionService has a value to report before any location is set.
     */
    public static String driverAddress = "0,0";
    public static String provinceName = "";
    public static String cityName = "";
    public static String districtName = "";
    public static double longitude;
    public static double latitude;
    public static String oaid = "";
    public static boolean isInitSetting;
    public static int vaild;
    public static String sgUserHeadPortrait = "";
    /**
     * -1 until a reply carries a numeric zcCarTypeId, and again after clearLoginData.
     */
    public static int zcCarTypeId = -1;
    private static String userName = "";
    private static String createTime = "";
    private TextToSpeech tts;

    @Override
    public void onCreate() {
        super.onCreate();
        app = this;
        Utils.init(this);
        DialogX.init(this);
        // The URL is read once here, so setting the property later does not change the client.
        RxHttpPlugins.INSTANCE.setBaseUrl(apiBaseUrl());
    }

    /** The API server's base URL: the system property "cyvera.api.url", else the resource api_base_url. */
    public String apiBaseUrl() {
        return System.getProperty("cyvera.api.url", getString(R.string.api_base_url));
    }

    public static boolean isLogin() {
        // SPUtils.getString gives "" for a key never saved, so a fresh install counts as logged
        // out.
        return !SPUtils.getInstance().getString("token").isEmpty();
    }

    /** Takes the server's login or token reply. */
    public static void setLoginData(Map<?, ?> data) {
        // A missing key gives null, which text turns into the string "null".
        userName = text(data.get("name"));
        createTime = text(data.get("createTime"));
        sgUserHeadPortrait = text(data.get("sgUserHeadPortrait"));
        // Only numbers are taken; a missing or text value leaves the previous vaild and
        // zcCarTypeId.
        if (data.get("vaild") instanceof Number) vaild = ((Number) data.get("vaild")).intValue();
        if (data.get("zcCarTypeId") instanceof Number) zcCarTypeId = ((Number) data.get("zcCarTypeId")).intValue();
    }

    /** Gson reads JSON numbers as Double: a whole number is shown without ".0". */
    private static String text(Object value) {
        // For example, 12.0 becomes "12" while 12.5 stays "12.5"; non-Double values go through
        // String.valueOf.
        if (value instanceof Double && (Double) value % 1 == 0) return String.valueOf(((Double) value).longValue());
        return String.valueOf(value);
    }

    public static void clearLoginData() {
        // Writing "" instead of removing the key is enough for isLogin to return false.
        SPUtils.getInstance().put("token", "");
        userName = "";
        createTime = "";
        sgUserHeadPortrait = "";
        vaild = 0;
        zcCarTypeId = -1;
    }

    public static String getUserName() { return userName; }
    public static String getCreateTime() { return createTime; }
    public static String getSgUserHeadPortrait() { return sgUserHeadPortrait; }
    public static void setDriverAddress(String value) { driverAddress = value; }
    public static void setProvinceName(String value) { provinceName = value; }
    public static void setCityName(String value) { cityName = value; }
    public static void setDistrictName(String value) { districtName = value; }
    public static void setLongitude(double value) { longitude = value; }
    public static void setLatitude(double value) { latitude = value; }
    public static void setOaid(String value) { oaid = value; }

    public void initPush() { PushClient.register(this); }

    public void initTts() { tts = new TextToSpeech(this, status -> { }); }

    public void initUmeng() { com.umeng.commonsdk.UMConfigure.init(this); }

    public void initKuaiShou() { ad.AdSdk.init(this); }
}
