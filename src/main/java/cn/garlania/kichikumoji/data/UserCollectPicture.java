/*
 * Stores the user's favourite pictures as an ordered list capped at 160, oldest at index 0, behind
 * one shared instance. The list is kept as JSON under its own preferences file and key. The
 * constructor restores the list, treating unreadable or absent data as empty. collect flips an
 * item's membership, while add, remove and save work on the list directly. Every mutation ends in
 * save, which writes the list and then reports type picture to the listener.
 */
package cn.garlania.kichikumoji.data;

import cn.garlania.kichikumoji.api.item.PictureItem;
import cn.garlania.kichikumoji.util.SharedPreferencesHelper;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.LinkedList;
import java.util.List;

public class UserCollectPicture {
    private static final int SizeLimit = 160;
    private static final String File_Name = "UserCollectPicture";
    private static final String Key_Name = "UserCollectPicture";
    private static UserCollectPicture instance = null;
    SharedPreferencesHelper sharedPreferencesHelper = new SharedPreferencesHelper(File_Name);
    Gson gson = new Gson();
    private DataUpdateListener updateListener;
    private static LinkedList<PictureItem> pictureList;

    /**
     * 获取实例对象
     * 使用单例模式
     */
    public synchronized static UserCollectPicture getInstance() {
        if (instance == null) {
            instance = new UserCollectPicture();
        }
        return instance;
    }


    UserCollectPicture() {
        String json = sharedPreferencesHelper.getStr(Key_Name, "");
        try {
            // fromJson returns null for the empty default string, and a thrown parse error is
            // discarded, so the list stays null and becomes an empty LinkedList below.
            pictureList = gson.fromJson(json, new TypeToken<LinkedList<PictureItem>>() {
            }.getType());
        } catch (Exception e) {
        }
        if (pictureList == null) {
            pictureList = new LinkedList<>();
        }
        // Writes the restored list back immediately, before any caller could register a listener.
        save();
    }

    public void setUpdateListener(DataUpdateListener updateListener) {
        this.updateListener = updateListener;
    }

    public boolean contains(PictureItem pictureItem) {
        return pictureList.contains(pictureItem);
    }

    /**
     * Returns true when the picture was added and false when an equal one was removed. The add
     * path appends it and trims the head once the size passes 160.
     */
    public boolean collect(PictureItem pictureItem) {
        boolean isCollect;
        if (pictureList.remove(pictureItem)) {
            isCollect = false;
            save();
        } else {
            isCollect = true;
            pictureList.add(pictureItem);
            // For example, adding to a full list of 160 gives 161, and remove(0) drops the
            // earliest picture.
            if (pictureList.size() > SizeLimit) {
                pictureList.remove(0);
            }
            save();
        }
        return isCollect;
    }

    /**
     * 添加一项收藏
     *
     * @param pictureItem item
     */
    public void add(PictureItem pictureItem) {
        // Removing any equal entry first means a re-added picture moves to the end instead of
        // appearing twice.
        pictureList.remove(pictureItem);//去除重复项
        pictureList.add(pictureItem);
        if (pictureList.size() > SizeLimit) {
            pictureList.remove(0);
        }
        save();
    }

    public void remove(PictureItem pictureItem) {
        pictureList.remove(pictureItem);
        save();
    }

    /**
     * 获取列表
     *
     * @return 列表
     */
    public List<PictureItem> get() {
        // Hands out the internal list itself; callers' edits are persisted only by the next save.
        return pictureList;
    }

    public void save() {
        sharedPreferencesHelper.set(Key_Name, gson.toJson(pictureList, new TypeToken<LinkedList<PictureItem>>() {
        }.getType()));
        if (updateListener != null) {
            updateListener.onDataChange(DataUpdateListener.TYPE.picture);
        }
    }


}
