/*
 * Keeps a capped list of sent pictures, oldest first, behind one shared instance, stored as JSON
 * in its own preferences file. The constructor loads the JSON, and every change ends in save. Save
 * rewrites the whole list and then tells the listener.
 */
package cn.garlania.kichikumoji.data;

import cn.garlania.kichikumoji.api.item.PictureItem;
import cn.garlania.kichikumoji.util.SharedPreferencesHelper;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.LinkedList;
import java.util.List;

public class SendHistory {
    private static final int SizeLimit = 160;
    private static final String File_Name = "SendHistory";
    private static final String Key_Name = "SendHistory";
    private static SendHistory instance = null;
    SharedPreferencesHelper sharedPreferencesHelper = new SharedPreferencesHelper(File_Name);
    Gson gson = new Gson();
    private DataUpdateListener updateListener;
    private static List<PictureItem> historyList;

    /**
     * 获取实例对象
     * 使用单例模式
     */
    public synchronized static SendHistory getInstance() {
        if (instance == null) {
            instance = new SendHistory();
        }
        return instance;
    }


    SendHistory() {
        // fromJson yields null for an empty string, and any parse exception is swallowed, so both
        // cases reach the null check and start from an empty list.
        String json = sharedPreferencesHelper.getStr(Key_Name, "");
        try {
            historyList = gson.fromJson(json, new TypeToken<List<PictureItem>>() {
            }.getType());
        } catch (Exception e) {
        }
        if (historyList == null) {
            historyList = new LinkedList<>();
        }
        // Writes the loaded list back at once; getInstance has not returned yet, so no listener
        // can be set and none is told.
        save();
    }

    public void setUpdateListener(DataUpdateListener updateListener) {
        this.updateListener = updateListener;
    }

    /**
     * 添加一条历史
     *
     * @param pictureItem item
     */
    public void add(PictureItem pictureItem) {
        historyList.remove(pictureItem);//去除重复项
        historyList.add(pictureItem);
        // Each call adds one item, so one removal is enough: with 160 entries a new one makes 161,
        // and index 0, the oldest, is dropped.
        if (historyList.size() > SizeLimit) {
            historyList.remove(0);
        }
        save();
    }


    /**
     * 获取列表
     *
     * @return 列表
     */
    public List<PictureItem> get() {
        // Returns the stored list itself, so edits made through it reach the file only on a later
        // save.
        return historyList;
    }

    public void save() {
        sharedPreferencesHelper.set(Key_Name, gson.toJson(historyList, new TypeToken<List<PictureItem>>() {
        }.getType()));
        if (updateListener != null) {
            updateListener.onDataChange(DataUpdateListener.TYPE.history);
        }
    }

}
