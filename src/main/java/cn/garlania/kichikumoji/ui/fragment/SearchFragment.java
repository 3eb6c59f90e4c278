/*
 * Lets the user search pictures by keyword and shows the results in a paged grid, with a list of
 * hot tags shown in its place whenever the grid is empty. Hot tags are fetched once when the view
 * is built and retried on network errors. The search button, the Enter key and a tap on a tag all
 * call search, which replaces the grid data through update; scrolling to the end calls getMore,
 * which appends through add. The fields page and searchWord are shared by these paths: a fresh
 * search sets page to 1 and each later load raises it. SearchPicAdapter calls checkEmpty on every
 * data change to switch between the grid and the hot-tag list, and backPressed clears the results
 * before it leaves the screen.
 */
package cn.garlania.kichikumoji.ui.fragment;

import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.garlania.kichikumoji.R;
import cn.garlania.kichikumoji.api.item.HotTagItem;
import cn.garlania.kichikumoji.api.item.PictureItem;
import cn.garlania.kichikumoji.api.listener.ReponseListener;
import cn.garlania.kichikumoji.api.request.HotTagRequest;
import cn.garlania.kichikumoji.api.request.SearchRequest;
import cn.garlania.kichikumoji.api.response.HotResponse;
import cn.garlania.kichikumoji.api.response.SearchResponse;
import cn.garlania.kichikumoji.ui.custom.LoadMoreFooterView;
import cn.garlania.kichikumoji.ui.template.BaseFragment;
import cn.garlania.kichikumoji.ui.util.DensityUtil;
import cn.garlania.kichikumoji.ui.util.PicSizeUtil;

import com.android.volley.VolleyError;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.google.gson.Gson;
import com.umeng.analytics.MobclickAgent;

import in.srain.cube.util.LocalDisplay;
import in.srain.cube.views.GridViewWithHeaderAndFooter;
import in.srain.cube.views.loadmore.LoadMoreContainer;
import in.srain.cube.views.loadmore.LoadMoreGridViewContainer;
import in.srain.cube.views.loadmore.LoadMoreHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SearchFragment extends BaseFragment {
    private static SearchFragment instance;

    public static SearchFragment newInstance() {
        Bundle args = new Bundle();
        SearchFragment fragment = new SearchFragment();
        fragment.setArguments(args);
        instance = fragment;
        return fragment;
    }

    View rootView;

    EditText search_edit;
    TextView search_btn;
    GridViewWithHeaderAndFooter searchGridview;
    ListView empty_view;
    LoadMoreGridViewContainer loadMoreContainer;

    View empty_view_head;
    View empty_view_head_tip;

    SearchPicAdapter searchPicAdapter;
    HotTagAdapter hotTagAdapter;

    /**
     * Word of the current search; getMore reuses it for later pages. It stays null until the first
     * search, which is what outScreen checks.
     */
    String searchWord;
    /**
     * Number of the last page requested: 1 for a fresh search, raised by onLoadMore and lowered
     * again when that load fails.
     */
    int page = 1;
    /**
     * Grid column count, recomputed from the screen width in onCreateView; it never goes below 3.
     */
    int girdColumnsNum = 3;
    /**
     * A failed hot-tag request is retried up to this many extra times, counted in nowHotRetryTime.
     */
    int maxHotRetryTime = 3;
    int nowHotRetryTime = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.fragment_search, container, false);

        search_edit = (EditText) rootView.findViewById(R.id.search_edit);
        search_btn = (TextView) rootView.findViewById(R.id.search_btn);
        searchGridview = (GridViewWithHeaderAndFooter) rootView.findViewById(R.id.searchGridview);
        empty_view = (ListView) rootView.findViewById(R.id.empty_view);

        // The tip inside this header is shown by update when a search finds nothing, and hidden by
        // a non-empty result or by backPressed.
        empty_view_head = inflater.inflate(R.layout.layout_search_empty_head, null);
        empty_view_head_tip = empty_view_head.findViewById(R.id.empty_view_head_tip);
        empty_view.addHeaderView(empty_view_head);

        // One column per 90dp of width: a 360dp screen gives 4 columns, while a 240dp screen gives
        // 2, which is raised to 3.
        girdColumnsNum = DensityUtil.screenWidthDip() / 90;
        if (girdColumnsNum < 3) girdColumnsNum = 3;
        searchGridview.setNumColumns(girdColumnsNum);

        // Each page asks for ten rows' worth of pictures, for example 4 columns × 10 = 40 per
        // page.
        SearchRequest.setDefPerpage(girdColumnsNum * 10);

        hotTagAdapter = new HotTagAdapter();

        // Cached and server responses both go through update, so the cached list can show first
        // and then be replaced by the fresh one.
        request(HotTagRequest.make(new ReponseListener() {
            @Override
            public void fromCache(String response) {
                update(response);
            }

            @Override
            public void fromServer(String response) {
                update(response);
            }

            @Override
            public void volleyError(VolleyError volleyError) {
                // Each error sends the same listener again, until three retries have been used;
                // the counter then resets so a later build starts fresh.
                if (nowHotRetryTime < maxHotRetryTime) {
                    nowHotRetryTime++;
                    request(HotTagRequest.make(this));
                } else {
                    nowHotRetryTime = 0;
                }
            }

            public void update(String response) {
                Gson gson = new Gson();
                HotResponse res = gson.fromJson(response, HotResponse.class);
                if (res == null) return;
                // A bad or empty reply returns early and leaves any tags already shown in place.
                if (res.getCount() < 0 || res.getHotTagList() == null || res.getHotTagList().isEmpty()) {
                    return;
                }
                hotTagAdapter.resetDataSet(res.getHotTagList());
            }
        }));

        empty_view.setAdapter(hotTagAdapter);

        search_edit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // A blank or whitespace-only entry hides the search button, so it can only be
                // tapped with real text.
                if (s.toString().trim().isEmpty()) {
                    search_btn.setVisibility(View.GONE);
                } else {
                    if (search_btn.getVisibility() == View.GONE) {
                        search_btn.setVisibility(View.VISIBLE);
                    }
                }
            }
        });

        search_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new search always starts again from page 1, so paging does not carry over from
                // the previous word.
                page = 1;
                searchWord = search_edit.getText().toString();
                if (searchWord.trim().isEmpty()) return;
                search(searchWord, page);
                closeIME(search_edit);
            }
        });

        search_edit.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        search_edit.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Reacting only on ACTION_UP makes one press of Enter search once, not once for
                // the key-down and once for the key-up.
                if ((keyCode == KeyEvent.KEYCODE_ENTER) && (event.getAction() == KeyEvent.ACTION_UP)) {
                    page = 1;
                    searchWord = search_edit.getText().toString();
                    // The key is consumed even when the text is blank, so Enter never falls
                    // through to other handling.
                    if (searchWord.trim().isEmpty()) return true;
                    search(searchWord, page);
                    closeIME(search_edit);
                    return true;
                }
                return false;
            }
        });

        View headerMarginView = new View(getContext());
        // Adds a 20dp spacer above the first row.
        headerMarginView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, LocalDisplay.dp2px(20)));
        searchGridview.addHeaderView(headerMarginView);

        loadMoreContainer = (LoadMoreGridViewContainer) rootView.findViewById(R.id.load_more_grid_view_container);
        loadMoreContainer.setAutoLoadMore(true);
        LoadMoreFooterView footerView = new LoadMoreFooterView(getContext());
        loadMoreContainer.setLoadMoreView(footerView);
        loadMoreContainer.setLoadMoreUIHandler(footerView);

        footerView.requestLayout();

        loadMoreContainer.setLoadMoreHandler(new LoadMoreHandler() {
            @Override
            public void onLoadMore(LoadMoreContainer loadMoreContainer) {
                page++;
                getMore(searchWord, page);
            }
        });

        searchPicAdapter = new SearchPicAdapter(searchGridview);
        searchGridview.setAdapter(searchPicAdapter);
        // The adapter starts empty, and its notifyDataSetChanged calls checkEmpty, so the hot-tag
        // list is what shows first.
        searchPicAdapter.notifyDataSetChanged();

        return rootView;
    }

    /**
     * The grid container and the hot-tag list are never both visible: an empty adapter shows the
     * tags, anything else shows the grid. The method does nothing before the adapter exists.
     */
    public void checkEmpty() {
        if (searchPicAdapter != null) {
            if (searchPicAdapter.isEmpty()) {
                empty_view.setVisibility(View.VISIBLE);
                loadMoreContainer.setVisibility(View.GONE);
            } else {
                empty_view.setVisibility(View.GONE);
                loadMoreContainer.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * The wait indicator shows the word being searched. Each of the three outcomes hides it again,
     * whether from cache, from the server or on an error.
     */
    private void search(String searchWord, final int page) {
        showWait("正在搜索: " + searchWord);
        request(SearchRequest.make(searchWord, page, new ReponseListener() {
            @Override
            public void fromCache(String response) {
                update(response);
                hideWait();
            }

            @Override
            public void fromServer(String response) {
                update(response);
                hideWait();
            }

            @Override
            public void volleyError(VolleyError volleyError) {
                showToast("网络错误");
                hideWait();
            }
        }));
    }

    /**
     * Unlike search, no wait indicator is shown, since the load-more footer gives the progress.
     */
    private void getMore(String searchWord, final int morePage) {
        request(SearchRequest.make(searchWord, morePage, new ReponseListener() {
            @Override
            public void fromCache(String response) {
                add(response);
            }

            @Override
            public void fromServer(String response) {
                add(response);
            }

            @Override
            public void volleyError(VolleyError volleyError) {
                // Undoes the increment from onLoadMore, so the failed page number is requested
                // again on the next load.
                page--;
                loadMoreContainer.loadMoreFinish(false, true);
            }
        }));
    }

    /**
     * Replaces the grid with the first page. An empty or negative-count reply clears the grid,
     * shows the no-result tip and tells the container there is nothing more to load; a good reply
     * resets the grid to the top and allows further loading.
     */
    public void update(String response) {
        Gson gson = new Gson();
        SearchResponse res = gson.fromJson(response, SearchResponse.class);
        // Gson returns null when the response holds no JSON; the screen is then left as it was.
        if (res == null) return;
        if (res.getCount() < 0 || res.getPiclist() == null || res.getPiclist().isEmpty()) {
            empty_view_head_tip.setVisibility(View.VISIBLE);
            searchPicAdapter.clearDataSet();
            loadMoreContainer.loadMoreFinish(true, false);
            return;
        }
        searchPicAdapter.resetDataSet(res.getPiclist());
        empty_view_head_tip.setVisibility(View.GONE);
        loadMoreContainer.loadMoreFinish(false, true);
    }

    /**
     * Appends a later page. An empty reply only marks the end of the results, and the pictures
     * already loaded stay.
     */
    public void add(String response) {
        Gson gson = new Gson();
        SearchResponse res = gson.fromJson(response, SearchResponse.class);
        if (res == null) return;
        if (res.getCount() < 0 || res.getPiclist() == null || res.getPiclist().isEmpty()) {
            loadMoreContainer.loadMoreFinish(true, false);
            return;
        }
        searchPicAdapter.addDataSet(res.getPiclist());
        loadMoreContainer.loadMoreFinish(false, true);
    }

    /**
     * The first back press with results showing clears them and the search text, which brings the
     * hot tags back through checkEmpty. Only a press with an empty grid leaves the fragment.
     */
    @Override
    public void backPressed() {
        if (searchPicAdapter != null && searchPicAdapter.getCount() > 0) {
            searchPicAdapter.clearDataSet();
            empty_view_head_tip.setVisibility(View.GONE);
            if (search_edit != null && !search_edit.getText().toString().trim().isEmpty()) {
                search_edit.setText("");
            }
        } else {
            getBaseActivity().backFromFragment();
        }
    }

    public class SearchPicAdapter extends BaseAdapter {

        private LayoutInflater mInflater = null;
        private List<PictureItem> pictureItems;
        private GridView gridView;

        SearchPicAdapter(GridView gridView) {
            mInflater = LayoutInflater.from(getBaseActivity());
            pictureItems = new ArrayList<PictureItem>();
            this.gridView = gridView;
        }

        /**
         * Replacing the data also scrolls back to the top, so a new search is never shown from the
         * old scroll position.
         */
        public void resetDataSet(List<PictureItem> list) {
            pictureItems.clear();
            pictureItems.addAll(list);
            notifyDataSetChanged();
            gridView.smoothScrollToPositionFromTop(0, 0);
            gridView.setSelection(0);
        }

        public void addDataSet(List<PictureItem> list) {
            pictureItems.addAll(list);
            notifyDataSetChanged();
        }

        @Override
        public boolean isEmpty() {
            return pictureItems.isEmpty();
        }

        public void clearDataSet() {
            pictureItems.clear();
            notifyDataSetChanged();
            gridView.smoothScrollToPositionFromTop(0, 0);
            gridView.setSelection(0);
        }

        /**
         * Hooking checkEmpty here makes the switch between grid and tag list follow every change
         * to the data, whichever method made it.
         */
        @Override
        public void notifyDataSetChanged() {
            super.notifyDataSetChanged();
            checkEmpty();
        }

        @Override
        public int getCount() {
            return pictureItems.size();
        }

        @Override
        public PictureItem getItem(int position) {
            return pictureItems.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * A new cell gets its ViewHolder stored as a tag by the ViewHolder constructor, and that
         * tag is read back below for both new and recycled cells.
         */
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.item_subcollectpage_pic, null);
                holder = new ViewHolder(convertView);
            }

            final PictureItem pictureItem = pictureItems.get(position);
            holder = (ViewHolder) convertView.getTag();

            // Each cell is made square, with its side worked out by PicSizeUtil from the parent's
            // size and the column count.
            int size = calcDesiredSize(parent.getWidth(), parent.getHeight(), gridView.getNumColumns());
            updateViewLayoutParams(convertView, size, size);

            if (pictureItem.isGif()) {
                holder.subcollect_gif_mask.setVisibility(View.VISIBLE);
            } else {
                holder.subcollect_gif_mask.setVisibility(View.GONE);
            }
            Uri uri = Uri.parse(pictureItem.getThumlink());
            ImageRequestBuilder imageRequestBuilder = ImageRequestBuilder.newBuilderWithSource(uri)
                    .setProgressiveRenderingEnabled(true);

            // Passing the old controller lets Fresco reuse it when a recycled cell is given a new
            // image.
            DraweeController draweeController = Fresco.newDraweeControllerBuilder()
                    .setOldController(holder.subcollect_pic.getController())
                    .setImageRequest(imageRequestBuilder.build())
                    .build();

            holder.subcollect_pic.setAspectRatio(1);

            holder.subcollect_pic.setController(draweeController);
            holder.subcollect_pic.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The popup gets the whole result list and the tapped position, so it can page
                    // through all the results from that point.
                    getBaseActivity().showPopWindow(pictureItems, position, "search");
                }
            });

            return convertView;
        }

        private int calcDesiredSize(int parentWidth, int parentHeight, int girdNum) {
            return PicSizeUtil.calcDesiredSize(parentWidth, parentHeight, girdNum);
        }

        /**
         * Always called with equal width and height, so the early return only skips cells already
         * sized size × size.
         */
        private void updateViewLayoutParams(View view, int mDesiredWidth, int mDesiredHeight) {
            ViewGroup.LayoutParams lp = view.getLayoutParams();
            if (lp != null && lp.height == mDesiredWidth && lp.width == mDesiredHeight) {
                return;
            }
            lp = new AbsListView.LayoutParams(mDesiredWidth, mDesiredHeight);
            view.setLayoutParams(lp);
        }

        public class ViewHolder {
            protected SimpleDraweeView subcollect_pic;
            protected ImageView subcollect_gif_mask;

            ViewHolder(View convertView) {
                subcollect_pic = (SimpleDraweeView) convertView.findViewById(R.id.subcollect_pic);
                subcollect_gif_mask = (ImageView) convertView.findViewById(R.id.subcollect_gif_mask);
                convertView.setTag(this);
            }

        }
    }

    /**
     * Feeds the hot-tag list shown while there are no results; its data comes only from the
     * HotTagRequest made in onCreateView.
     */
    public class HotTagAdapter extends BaseAdapter {

        private List<HotTagItem> hotTagItems = new ArrayList<HotTagItem>();

        HotTagAdapter() {
        }

        public void resetDataSet(List<HotTagItem> list) {
            hotTagItems.clear();
            hotTagItems.addAll(list);
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return hotTagItems.size();
        }

        @Override
        public HotTagItem getItem(int position) {
            return hotTagItems.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            // A new TextView is built on every call, so no view state carries over between rows.
            TextView hotText = new TextView(getContext());

            hotText.setText(getItem(position).getContent());
            hotText.setGravity(Gravity.CENTER);

            int screenHeight = DensityUtil.screenHeightDip();
            // Text size follows the screen height, kept between 16 and 28: a 640dp screen gives
            // 640 / 28 = 22, while a 400dp screen gives 14, which is raised to 16.
            int textSize = screenHeight / 28;
            if (textSize < 16) textSize = 16;
            if (textSize > 28) textSize = 28;
            hotText.setTextSize(textSize);

            int padding = DensityUtil.dip2px(4);
            hotText.setPadding(padding, padding, padding, padding);

            hotText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Tapping a tag puts it in the search box, with the cursor at the end, and
                    // runs a fresh page-1 search just as the search button would.
                    searchWord = ((TextView) v).getText().toString();
                    search_edit.setText(searchWord);
                    search_edit.setSelection(search_edit.getText().toString().length());
                    page = 1;
                    search(searchWord, page);

                    // Logs an analytics event with the tag text and its position in the list as
                    // the value.
                    String eventId = "click";
                    int eventValue = position;
                    Map<String, String> eventAttr = new HashMap<String, String>();
                    eventAttr.put("where", "HotWord");
                    eventAttr.put("what", searchWord);
                    MobclickAgent.onEventValue(getBaseActivity(), eventId, eventAttr, eventValue);

                }
            });
            return hotText;
        }
    }

    @Override
    public void inScreen() {
        MobclickAgent.onPageStart("SearchFragment"); //统计页面
    }

    @Override
    public void outScreen() {
        // Closes the keyboard on leaving the screen only once a search has been made.
        if (searchWord != null) {
            closeIME(search_edit);
        }
        MobclickAgent.onPageEnd("SearchFragment");
    }

}
