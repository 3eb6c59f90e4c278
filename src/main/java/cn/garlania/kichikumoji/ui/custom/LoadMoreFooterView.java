/*
 * Replaces the load-more footer's status text with custom strings. The container calls onLoading,
 * onWaitToLoadMore and onLoadFinish as the paging state changes. Each call looks up the footer's
 * text view by id again rather than caching it.
 */
package cn.garlania.kichikumoji.ui.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import cn.garlania.kichikumoji.R;

import in.srain.cube.views.loadmore.LoadMoreContainer;
import in.srain.cube.views.loadmore.LoadMoreDefaultFooterView;

/**
 * 自定义加载更多视图
 */
public class LoadMoreFooterView extends LoadMoreDefaultFooterView {
    public LoadMoreFooterView(Context context) {
        super(context);
    }

    public LoadMoreFooterView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LoadMoreFooterView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void onLoading(LoadMoreContainer container) {
        TextView mTextView = (TextView) findViewById(R.id.cube_views_load_more_default_footer_text_view);
        // Visibility is set back to VISIBLE here because onLoadFinish may have hidden the footer.
        setVisibility(View.VISIBLE);
        mTextView.setText("正在加载");
    }

    @Override
    public void onLoadFinish(LoadMoreContainer container, boolean empty, boolean hasMore) {
        TextView mTextView = (TextView) findViewById(R.id.cube_views_load_more_default_footer_text_view);
        // When the container reports no more results, the footer stays visible with an end-of-list
        // message. Otherwise it is hidden with INVISIBLE, which keeps its space in the layout.
        if (!hasMore) {
            setVisibility(View.VISIBLE);
            mTextView.setText("(´･д･`) 没有更多的结果啦~~  ");
        } else {
            setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onWaitToLoadMore(LoadMoreContainer container) {
        TextView mTextView = (TextView) findViewById(R.id.cube_views_load_more_default_footer_text_view);
        setVisibility(View.VISIBLE);
        mTextView.setText("点击加载更多");
    }
}
