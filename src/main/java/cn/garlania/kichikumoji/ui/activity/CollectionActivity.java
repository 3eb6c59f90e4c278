/*
 * Shows the sub-collections of one collection, chosen by a number in the starting intent, as a
 * pull-to-refresh list. Shortly after creation a refresh is triggered. Each refresh sends a
 * request made by CollectionItemRequest.make, and both cached and server replies go through update
 * into the adapter. Only a server reply or a final failure ends the refresh. Failed requests are
 * retried up to three times before a network error toast. Tapping a row opens
 * SubCollectionActivity with that item passed as JSON.
 */
package cn.garlania.kichikumoji.ui.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import cn.garlania.kichikumoji.R;
import cn.garlania.kichikumoji.api.item.CollectionItem;
import cn.garlania.kichikumoji.api.listener.ReponseListener;
import cn.garlania.kichikumoji.api.request.CollectionItemRequest;
import cn.garlania.kichikumoji.api.response.CollectionItemResponse;
import cn.garlania.kichikumoji.ui.custom.TitleLayout;
import cn.garlania.kichikumoji.ui.template.BaseActivity;
import cn.garlania.kichikumoji.ui.util.DensityUtil;

import com.android.volley.VolleyError;
import com.facebook.drawee.view.SimpleDraweeView;
import com.google.gson.Gson;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;
import in.srain.cube.views.ptr.header.MaterialHeader;

import java.util.ArrayList;
import java.util.List;

public class CollectionActivity extends BaseActivity {
    /**
     * The adapter uses this as its Context for inflating rows and building intents, so onCreate
     * assigns it before creating the adapter.
     */
    private static CollectionActivity instance;

    public static final String KEY_COLLECTION_NUM = "KEY_COLLECTION_NUM";
    public static final String KEY_COLLECTION_NAME = "KEY_COLLECTION_NAME";
    /**
     * 1 also comes back from getIntExtra when the extra exists but is not an int.
     */
    int collectionNum = 1;
    String collectionName = "分类列表";
    Gson gson;

    ListView collectionList;
    TitleLayout titlelayout;
    CollectionListAdapter collectionListAdapter;
    PtrClassicFrameLayout collectionlist_ptr;

    /**
     * The counter is shared across one refresh: three retries allow at most four requests. It is
     * reset after a success or after giving up.
     */
    int maxRetryTime = 3;
    int nowRetryTime = 0;


    public static CollectionActivity getInstance() {
        return instance;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;
        setSwipeAnyWhere(true);
        gson = new Gson();
        // Without the number extra, no views, adapter or refresh handler are set up, and only the
        // error layout is shown.
        if (getIntent().hasExtra(KEY_COLLECTION_NUM)) {
            collectionNum = getIntent().getIntExtra(KEY_COLLECTION_NUM, 1);
            if (getIntent().hasExtra(KEY_COLLECTION_NAME)) {
                collectionName = getIntent().getStringExtra(KEY_COLLECTION_NAME);
            }
            setContentView(R.layout.activity_collection);
            titlelayout = (TitleLayout) findViewById(R.id.title);
            collectionlist_ptr = (PtrClassicFrameLayout) findViewById(R.id.collectlist_ptr);
            titlelayout.setCenterText(collectionName);
            titlelayout.setLeftButton(R.mipmap.tittle_back_icon_lite, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });

            collectionList = (ListView) findViewById(R.id.collectlist);
            collectionListAdapter = new CollectionListAdapter();
            collectionList.setAdapter(collectionListAdapter);

            MaterialHeader header = new MaterialHeader(this);
            int[] colors = getResources().getIntArray(R.array.google_colors);
            header.setColorSchemeColors(colors);
            header.setLayoutParams(new PtrFrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            header.setPadding(0, DensityUtil.dip2px(15), 0, DensityUtil.dip2px(10));
            header.setPtrFrameLayout(collectionlist_ptr);
            collectionlist_ptr.setPinContent(true);
            collectionlist_ptr.setHeaderView(header);
            collectionlist_ptr.addPtrUIHandler(header);

            collectionlist_ptr.setPtrHandler(new PtrHandler() {
                @Override
                public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                    // A pull may start a refresh only while the list is scrolled to its top.
                    return PtrDefaultHandler.checkContentCanBePulledDown(frame, collectionList, null);
                }

                @Override
                public void onRefreshBegin(PtrFrameLayout frame) {
                    request(CollectionItemRequest.make(String.valueOf(collectionNum), new ReponseListener() {
                        @Override
                        public void fromCache(String response) {
                            // A cached reply fills the list but does not end the refresh, so the
                            // spinner stays until the server answers or retries run out.
                            update(response);
                        }

                        @Override
                        public void fromServer(String response) {
                            update(response);
                            // Resetting here gives the next pull a full three retries.
                            nowRetryTime = 0;
                            collectionlist_ptr.refreshComplete();

                        }

                        @Override
                        public void volleyError(VolleyError error) {
                            // Trace: the first failure sets the counter to 1 and resends with this
                            // same listener. After four failures in a row the counter is 3, so it
                            // resets to 0, stops the refresh and shows the toast.
                            if (nowRetryTime < maxRetryTime) {
                                nowRetryTime++;
                                request(CollectionItemRequest.make(String.valueOf(collectionNum), this));
                            } else {
                                //请求失败，复位计数，停止刷新
                                nowRetryTime = 0;
                                collectionlist_ptr.refreshComplete();
                                showToast(getString(R.string.network_error));
                            }
                        }
                    }));
                }
            });

            // The first load starts 200 ms later by calling autoRefresh, which leads into
            // onRefreshBegin above.
            collectionList.postDelayed(new Runnable() {
                @Override
                public void run() {
                    collectionlist_ptr.autoRefresh();
                }
            }, 200);
        } else {
            setContentView(R.layout.layout_error);
        }
    }

    /**
     * A null parse result, a negative count or a missing sub-collection list leaves the current
     * rows as they are; otherwise the rows are replaced wholesale.
     */
    private void update(String response) {
        CollectionItemResponse res = gson.fromJson(response, CollectionItemResponse.class);
        if (res != null) {
            if (res.getCount() >= 0) {
                if (res.getSubcollection() != null) {
                    collectionListAdapter.resetDataSet(res.getSubcollection());
                }
            }
        }
    }

    public class CollectionListAdapter extends BaseAdapter {
        private LayoutInflater mInflater = null;
        private List<CollectionItem> collectionList;

        public CollectionListAdapter() {
            mInflater = LayoutInflater.from(instance);
            collectionList = new ArrayList<CollectionItem>();
        }

        /**
         * Copies the items into the adapter's own list, so later changes to the source list do not
         * show. An empty list clears every row.
         */
        public void resetDataSet(List<CollectionItem> list) {
            collectionList.clear();
            collectionList.addAll(list);
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return collectionList.size();
        }

        @Override
        public CollectionItem getItem(int i) {
            return collectionList.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(final int i, View view, ViewGroup viewGroup) {
            // A row is inflated only when no recycled view is given; the holder stored as its tag
            // then serves every later bind.
            if (view == null) {
                view = mInflater.inflate(R.layout.item_collectpage_maincollect, null);
                // the holder attaches itself to the view as its tag
                new ViewHolder(view);
            }

            final CollectionItem collectionItem = collectionList.get(i);
            ViewHolder viewHolder = (ViewHolder) view.getTag();
            viewHolder.collect_title.setText(collectionItem.getTitle());
            viewHolder.collect_icon.setImageURI(Uri.parse(collectionItem.getThumlink()));

            // The listener is reset on every bind; otherwise a recycled row would open the item it
            // showed before.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(instance, SubCollectionActivity.class);
                    intent.putExtra("KEY_COLLECTION", gson.toJson(collectionItem, CollectionItem.class));
                    startActivity(intent);
                }
            });

            return view;
        }

        /**
         * Caches the two child views, and the constructor stores itself as the view's tag so
         * getView can fetch it with getTag.
         */
        class ViewHolder {
            TextView collect_title;
            SimpleDraweeView collect_icon;

            public ViewHolder(View v) {
                collect_title = (TextView) v.findViewById(R.id.collect_title);
                collect_icon = (SimpleDraweeView) v.findViewById(R.id.collect_icon);
                v.setTag(this);
            }
        }
    }

}
