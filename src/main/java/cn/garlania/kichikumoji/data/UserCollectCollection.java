/*
 * Keeps the user's saved collections as an ordered list of at most 160 items, oldest first, behind
 * one shared instance. The list is stored as JSON in its own preferences file. collect toggles an
 * item, while add and remove set its state outright. Every path that changes the list calls save,
 * which rewrites the whole list and then notifies the single listener with type collection.
 */
package cn.garlania.kichikumoji.data;

import cn.garlania.kichikumoji.api.item.CollectionItem;
import cn.garlania.kichikumoji.util.SharedPreferencesHelper;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.LinkedList;
import java.util.List;

public class UserCollectCollection {
    private static final int SizeLimit = 160;
    private static final String File_Name = "UserCollectCollection";
    private static final String Key_Name = "UserCollectCollection";
    private static UserCollectCollection instance = null;
    SharedPreferencesHelper sharedPreferencesHelper = new SharedPreferencesHelper(File_Name);
    Gson gson = new Gson();
    private DataUpdateListener updateListener;
    private static LinkedList<CollectionItem> collectionList;

    /**
     * 获取实例对象
     * 使用单例模式
     */
    public synchronized static UserCollectCollection getInstance() {
        if (instance == null) {
            instance = new UserCollectCollection();
        }
        return instance;
    }


    UserCollectCollection() {
        String json = sharedPreferencesHelper.getStr(Key_Name, "");
        try {
            // An empty string gives null from fromJson, and a parse error is ignored, so both fall
            // through to the empty-list fallback below.
            collectionList = gson.fromJson(json, new TypeToken<LinkedList<CollectionItem>>() {
            }.getType());
        } catch (Exception e) {
        }
        if (collectionList == null) {
            collectionList = new LinkedList<>();
        }
        // Persists the normalized list right away; no listener exists yet, so none is notified.
        save();
    }

    /**
     * Only one listener is held; setting another replaces it, and passing null stops
     * notifications.
     */
    public void setUpdateListener(DataUpdateListener updateListener) {
        this.updateListener = updateListener;
    }

    /**
     * Toggle: if remove finds an item equal to the argument (by equals), that item is dropped and
     * false is returned. Otherwise the item is appended, the oldest is trimmed past 160, and true
     * is returned. Both paths save.
     */
    public boolean collect(CollectionItem collectionItem) {
        boolean isCollect;
        if (collectionList.remove(collectionItem)) {
            isCollect = false;
            save();
        } else {
            isCollect = true;
            collectionList.add(collectionItem);
            // One item is added per call, so removing the head once brings 161 back to 160.
            if (collectionList.size() > SizeLimit) {
                collectionList.remove(0);
            }
            save();
        }
        return isCollect;
    }

    public boolean contains(CollectionItem collectionItem) {
        return collectionList.contains(collectionItem);
    }

    /**
     * 添加一项收藏
     *
     * @param collectionItem item
     */
    public void add(CollectionItem collectionItem) {
        collectionList.remove(collectionItem);//去除重复项
        collectionList.add(collectionItem);
        if (collectionList.size() > SizeLimit) {
            collectionList.remove(0);
        }
        save();
    }

    public void remove(CollectionItem collectionItem) {
        collectionList.remove(collectionItem);
        save();
    }

    /**
     * 获取列表
     *
     * @return 列表
     */
    public List<CollectionItem> get() {
        // Returns the live list; changes made through it are persisted only when save runs.
        return collectionList;
    }

    public void save() {
        sharedPreferencesHelper.set(Key_Name, gson.toJson(collectionList, new TypeToken<LinkedList<CollectionItem>>() {
        }.getType()));
        if (updateListener != null) {
            updateListener.onDataChange(DataUpdateListener.TYPE.collection);
        }
    }


}
