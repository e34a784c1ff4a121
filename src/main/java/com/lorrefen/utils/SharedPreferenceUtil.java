/*
 * Wraps one private SharedPreferences file, named by the constructor's key, with string getters
 * and setters for ad, login and device values. Each value lives under a fixed string key. The
 * getters return an empty string when the key is absent, so a missing value and a stored empty
 * string look the same.
 */
package com.lorrefen.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;

/**
 * Suppresses the lint warning raised because the constructor opens an editor without committing
 * it; each setter commits its own change.
 */
@SuppressLint("CommitPrefEdits")
public class SharedPreferenceUtil
{

    private SharedPreferences sp;
    /**
     * One editor is created once and reused by every setter.
     */
    private SharedPreferences.Editor editor;

    public SharedPreferenceUtil(Context context, String key)
    {
    	sp = context.getSharedPreferences(key, Context.MODE_PRIVATE);
        /** 编辑状态 */
        editor = sp.edit();
    }

    public String getAdsInfo()
    {
        return sp.getString("ads_info", "");
    }

    public void setAdsInfo(String adsInfo)
    {
        // commit writes synchronously, so the value has been saved by the time the setter returns;
        // its boolean success result is ignored.
        editor.putString("ads_info", adsInfo);
        editor.commit();
    }
    
    public String getIs_enabled_ads()
    {
        return sp.getString("is_enabled_ads", "");
    }

    public void setIs_enabled_ads(String isEnabledAds)
    {
        editor.putString("is_enabled_ads", isEnabledAds);
        editor.commit();
    }

    public String getPhone_number()
    {
        return sp.getString("phone_number", "");
    }

    public void setPhone_number(String phone_number)
    {
        editor.putString("phone_number", phone_number);
        editor.commit();
    } 
    
    public void setUser_id(String user_id)
    {
        editor.putString("user_id", user_id);
        editor.commit();
    }
    
    public String getUser_id()
    {
        return sp.getString("user_id", "");
    }
    
    public void setPasswd(String passwd)
    {
        editor.putString("passwd", passwd);
        editor.commit();
    }
    
    public String getPasswd()
    {
        return sp.getString("passwd", "");
    }
    
    public void setUsername(String username)
    {
        editor.putString("username", username);
        editor.commit();
    }
    
    public String getUsername()
    {
        return sp.getString("username", "");
    }
    
    public String getAppVersion()
    {
        return sp.getString("app_version", "");
    }

    public void setAppVersion(String appVersion)
    {
        editor.putString("app_version", appVersion);
        editor.commit();
    }
    
    public String getDeviceToken()
    {
        return sp.getString("device_token", "");
    }

    public void setDeviceToken(String device_token)
    {
        editor.putString("device_token", device_token);
        editor.commit();
    }
}
