/*
 * Reads and writes single values in a named SharedPreferences file opened in private mode. Every
 * getter and saver resolves the file through getSharePers, so a null or empty name always maps to
 * DEFAULT_FILE_NAME. Each saver opens a fresh Editor from getEditor, puts one key and applies it.
 * apply updates memory at once and disk later, so a read right after a save in the same process
 * sees the new value.
 */
package com.veltazo.lib.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.util.Set;

/**
 * SharedPreferences读写数据
 */
public class PreferUtil{

    /**
     * Used whenever a caller passes a null or empty file name, so all such calls share this one
     * file.
     */
    public static final String DEFAULT_FILE_NAME="veltazo";

    //获取SharedPreferences
    public static SharedPreferences getSharePers(Context context,String SP_NAME){
        // A null context is rejected with an explicit NullPointerException before any file lookup,
        // so every getter and saver fails the same way on it.
        if(context == null){
            throw new NullPointerException("Context must be not null!");
        }
        if(TextUtils.isEmpty(SP_NAME))
            SP_NAME=DEFAULT_FILE_NAME;
        SharedPreferences sp = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
        return sp;
    }

    //获取Editor
    public static SharedPreferences.Editor getEditor(SharedPreferences sp){
        SharedPreferences.Editor editor = sp.edit();
        return editor;
    }

    /**
     * 获取布尔类型变量值
     */
    public static boolean getBooleanValue(Context context,String SP_NAME, String key, boolean defValue){
        SharedPreferences sp=getSharePers(context,SP_NAME);
        boolean b = sp.getBoolean(key, defValue);
        return b;
    }

    public static int getIntValue(Context context,String SP_NAME, String key, int defValue){
        SharedPreferences sp=getSharePers(context,SP_NAME);
        int b = sp.getInt(key, defValue);
        return b;
    }

    /**
     * Returns a boxed Long that is never null here, because the primitive default is boxed when
     * the key is absent.
     */
    public static Long getLongValue(Context context, String SP_NAME, String key, long defValue){
        SharedPreferences sp=getSharePers(context,SP_NAME);
        long b = sp.getLong(key, defValue);
        return b;
    }

    public static String getStringValue(Context context, String SP_NAME, String key, String defValue){
        SharedPreferences sp=getSharePers(context,SP_NAME);
        String b = sp.getString(key, defValue);
        return b;
    }

    /**
     * Gives null when the key is absent, since no default set is passed, so callers must check
     * before iterating.
     */
    public static Set<String> getSet(Context context, String SP_NAME, String key){
        SharedPreferences sp=getSharePers(context,SP_NAME);
        Set<String> b = sp.getStringSet(key, null);
        return b;
    }

    /**
     * Each save opens its own Editor. Saving several keys through these helpers therefore costs
     * one apply each, and the keys are not grouped into one write.
     */
    public static void saveBooleanValue(Context context, String SP_NAME, String key, boolean data){
        SharedPreferences sp=getSharePers(context,SP_NAME);
        SharedPreferences.Editor editor = getEditor(sp);
        editor.putBoolean(key, data);
        editor.apply();//提交
    }

    public static void saveIntValue(Context context, String SP_NAME, String key, int data){
        SharedPreferences sp=getSharePers(context,SP_NAME);
        SharedPreferences.Editor editor = getEditor(sp);
        editor.putInt(key, data);
        editor.apply();//提交
    }

    public static void saveLongValue(Context context, String SP_NAME, String key, long data){
        SharedPreferences sp=getSharePers(context,SP_NAME);
        SharedPreferences.Editor editor = getEditor(sp);
        editor.putLong(key, data);
        editor.apply();//提交
    }

    public static void saveStringValue(Context context, String SP_NAME, String key, String data){
        SharedPreferences sp=getSharePers(context,SP_NAME);
        SharedPreferences.Editor editor = getEditor(sp);
        editor.putString(key, data);
        editor.apply();//提交
    }

    /**
     * Stored under key in the file that getSet reads, provided both calls pass the same SP_NAME
     * (or both pass an empty one).
     */
    public static void saveSet(Context context, String SP_NAME, String key, Set<String> who){
        SharedPreferences sp=getSharePers(context,SP_NAME);
        SharedPreferences.Editor editor = getEditor(sp);
        editor.putStringSet(key, who);
        editor.apply();
    }

}
