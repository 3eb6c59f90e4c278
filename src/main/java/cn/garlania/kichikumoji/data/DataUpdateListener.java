/*
 * Callback the three stores invoke from save, naming which list changed.
 */
package cn.garlania.kichikumoji.data;

public interface DataUpdateListener {
    public enum TYPE {history, collection, picture}

    public void onDataChange(DataUpdateListener.TYPE type);
}
