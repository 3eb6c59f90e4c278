/*
 * A plain ListView with only the inflation constructor, so it is built from layout XML.
 */
package cn.garlania.kichikumoji.ui.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * 首页的列表
 */
public class MyListView extends ListView {

    public MyListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
