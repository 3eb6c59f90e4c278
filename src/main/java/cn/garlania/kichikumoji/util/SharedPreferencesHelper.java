/*
 * Wraps one SharedPreferences store with typed getters and setters; the constructor picks either
 * the app's default store or a named private file. Every write goes through the single editor
 * created at construction. The typed setters commit synchronously and return whether the write
 * succeeded. Doubles are stored as strings, and string lists as a count key plus one indexed key
 * per item. Objects are stored as Gson JSON strings.
 */
package cn.garlania.kichikumoji.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import cn.garlania.kichikumoji.MyApp;

import com.google.gson.Gson;

import java.util.ArrayList;

/**
 * 本地存储相关
 */
public class SharedPreferencesHelper {
    SharedPreferences sp;
    /**
     * One editor is reused for every write, so puts left uncommitted, from gPut or through getSpe,
     * are saved with the next commit or apply.
     */
    SharedPreferences.Editor spe;
    Gson mGson = new Gson();

    public SharedPreferencesHelper() {
        sp = PreferenceManager.getDefaultSharedPreferences(MyApp.getInstance());
        spe = sp.edit();
    }

    public SharedPreferencesHelper(String name) {
        sp = MyApp.getInstance().getSharedPreferences(name, Context.MODE_PRIVATE);
        spe = sp.edit();
    }

    public String getStr(String key) {
        return getStr(key, "");
    }

    public boolean getBoolean(String key) {
        return getBoolean(key, false);
    }

    public int getInt(String key) {
        return getInt(key, 0);
    }

    public long getLong(String key) {
        return getLong(key, 0);
    }

    public double getDouble(String key) {
        return getDouble(key, 0);
    }

    public String getStr(String key, String defVal) {
        return sp.getString(key, defVal);
    }

    public boolean getBoolean(String key, Boolean defVal) {
        return sp.getBoolean(key, defVal);
    }


    public int getInt(String key, int defVal) {
        return sp.getInt(key, defVal);
    }

    public long getLong(String key, long defVal) {
        return sp.getLong(key, defVal);
    }

    public double getDouble(String key, double defVal) {
        // The stored value must be the string written by set(String, double); a non-numeric string
        // makes parseDouble throw NumberFormatException. The default is turned into a string first
        // so that a missing key parses back to defVal.
        return Double.parseDouble(sp.getString(key, Double.toString(defVal)));
    }

    public boolean set(String key, String val) {
        spe.putString(key, val);
        return spe.commit();
    }

    public boolean set(String key, boolean val) {
        spe.putBoolean(key, val);
        return spe.commit();
    }

    public boolean set(String key, int val) {
        spe.putInt(key, val);
        return spe.commit();
    }

    public boolean set(String key, long val) {
        spe.putLong(key, val);
        return spe.commit();
    }

    public boolean set(String key, double val) {
        spe.putString(key, Double.toString(val));
        return spe.commit();
    }

    /**
     * 获取字符串数组
     *
     * @param key 键名
     * @return ArrayList<String> 字符串数组
     */
    public ArrayList<String> getStringArray(String key) {
        ArrayList<String> mList;

        // Lists use key_NUM for the count and key_0, key_1 and so on for the items; for example, a
        // two-item list under "tags" is read from tags_NUM=2, tags_0 and tags_1.
        int num = sp.getInt(key + "_NUM", 0);
        if (num == 0) {
            // A list that was never saved and a list saved empty both return null rather than an
            // empty list.
            return null;
        } else {
            mList = new ArrayList<String>();
        }

        for (int i = 0; i < num; i++) {
            mList.add(sp.getString(key + '_' + i, ""));
        }
        return mList;
    }

    /**
     * 保存字符串数组
     *
     * @param key   键名
     * @param mList 字符串数组
     */
    public boolean setArray(String key, ArrayList<String> mList) {
        int num = mList.size();
        spe.putInt(key + "_NUM", num);

        // Only indexes below the new count are written, and reads also stop at that count.
        for (int i = 0; i < num; i++) {
            spe.putString(key + '_' + i, mList.get(i));
        }
        return spe.commit();
    }

    public void clear() {
        spe.clear();
        spe.commit();
    }

    public SharedPreferences.Editor getSpe() {
        return spe;
    }

    public SharedPreferences getSp() {
        return sp;
    }

    //是否包含指定键
    public boolean gContains(String key) {
        return sp.contains(key);
    }

    /**
     * 从本地获取数据对象
     *
     * @param key:           key
     * @param classOfObject: 对象类型type
     */
    public <T> T gGet(String key, Class<T> classOfObject) {
        T t;
        // When the key is absent, the method returns a new instance from the no-arg constructor
        // instead of null; if that instance cannot be created, it throws IllegalArgumentException.
        if (gContains(key)) {
            //get json string
            String json = sp.getString(key, null);
            //generate java object
            t = mGson.fromJson(json, classOfObject);
            return t;
        } else {
            try {
                t = classOfObject.newInstance();
                return t;
            } catch (Exception e) {
                throw new IllegalArgumentException("class must have an empty constructor");
            }
        }
    }

    /**
     * apply writes asynchronously and reports no result, whereas gCommit writes synchronously.
     */
    public void gApply(String key, Object object) {
        gPut(key, object).apply();
    }

    public void gCommit(String key, Object object) {
        gPut(key, object).commit();
    }

    /**
     * Only puts the JSON; each caller chooses between apply and commit.
     */
    private SharedPreferences.Editor gPut(String key, Object object) {
        //change class to json
        String json = mGson.toJson(object);
        spe.putString(key, json);
        return spe;
    }
}
