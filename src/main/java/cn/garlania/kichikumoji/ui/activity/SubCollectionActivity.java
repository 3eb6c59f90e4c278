/*
 * Shows one sticker collection whose CollectionItem arrives as JSON in the KEY_COLLECTION intent
 * extra. The screen has a title bar with back and favourite buttons, a header with the description
 * and an optional banner, and a grid of pictures. Shortly after creation the pull-to-refresh frame
 * refreshes itself and requests the collection's items by tid. Cached and server responses both go
 * through update, which fills the adapter and sets up the banner. Failed requests are retried with
 * the same listener before giving up. The static instance is set in onCreate and cleared in
 * onDestroy only if it still points to this activity.
 */
package cn.garlania.kichikumoji.ui.activity;

import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.garlania.kichikumoji.R;
import cn.garlania.kichikumoji.api.item.CollectionItem;
import cn.garlania.kichikumoji.api.item.PictureItem;
import cn.garlania.kichikumoji.api.listener.ReponseListener;
import cn.garlania.kichikumoji.api.request.CollectionItemRequest;
import cn.garlania.kichikumoji.api.response.CollectionItemResponse;
import cn.garlania.kichikumoji.data.UserCollectCollection;
import cn.garlania.kichikumoji.ui.custom.TitleLayout;
import cn.garlania.kichikumoji.ui.template.BaseActivity;
import cn.garlania.kichikumoji.ui.util.DensityUtil;
import cn.garlania.kichikumoji.ui.util.PicSizeUtil;

import com.android.volley.VolleyError;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.google.gson.Gson;
import com.umeng.analytics.MobclickAgent;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;
import in.srain.cube.views.ptr.header.MaterialHeader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SubCollectionActivity extends BaseActivity {
    public static final String KEY_COLLECTION = "KEY_COLLECTION";

    private static SubCollectionActivity instance;
    public static SubCollectionActivity getInstance(){
        return instance;
    }

    TitleLayout titlelayout;
    View subcollect_header;
    RecyclerView subCollectionPicGird;
    GridLayoutManager gridLayoutManager;
    /**
     * Column count. onCreate recomputes it from the screen width, and it is also the span the
     * header takes.
     */
    int girdSpan = 3;
    TextView subcollect_info;
    SimpleDraweeView subcollect_banner;
    Gson gson;
    SubCollectionPicAdapter subCollectionPicAdapter;

    PtrClassicFrameLayout subcollectionlist_ptr;

    CollectionItem collectionItem;

    /**
     * nowRetryTime counts the retries made in the current refresh, so one refresh sends at most
     * maxRetryTime + 1 requests.
     */
    int maxRetryTime = 3;
    int nowRetryTime = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = SubCollectionActivity.this;

        setSwipeAnyWhere(true);
        gson = new Gson();
        // Gives roughly one column per 90 dp, with a floor of three. A 360 dp screen gives 4,
        // while a 240 dp screen gives 2, which is raised to 3.
        girdSpan = DensityUtil.screenWidthDip() / 90;
        if (girdSpan < 3) {
            girdSpan = 3;
        }

        // An exception while parsing the extra or inflating the layout swaps in the error layout
        // and returns before any view below is looked up.
        try {
            String collection = getIntent().getStringExtra(SubCollectionActivity.KEY_COLLECTION);
            collectionItem = gson.fromJson(collection, CollectionItem.class);

            setContentView(R.layout.activity_subcollection);
        } catch (Exception e) {
            setContentView(R.layout.layout_error);
            return;
        }


        titlelayout = (TitleLayout) findViewById(R.id.title);
        titlelayout.setCenterText(collectionItem.getTitle());
        titlelayout.setLeftButton(R.mipmap.tittle_back_icon_lite, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });


        // The first icon shows whether the collection is already in the user's favourites.
        int rightIcon = R.mipmap.tittle_collect_icon_false;
        if (UserCollectCollection.getInstance().contains(collectionItem)) {
            rightIcon = R.mipmap.tittle_collect_icon_true;
        }
        titlelayout.setRightButton(rightIcon, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String umengId = "favoriteCollection";
                int umengInt = collectionItem.getTid();
                Map<String, String> umengParams = new HashMap<String, String>();
                umengParams.put("where", "DetailPage");
                // The boolean from collect picks the icon, the toast and the analytics kind. True
                // means the collection is now a favourite ("add"), and false means it was removed
                // ("del"). Both cases send the tid as the event value.
                if (UserCollectCollection.getInstance().collect(collectionItem)) {
                    ((ImageButton) v).setImageResource(R.mipmap.tittle_collect_icon_true);
                    showToast("已成功收藏表情包");
                    umengParams.put("kind", "add");
                    MobclickAgent.onEventValue(getApplicationContext(), umengId, umengParams, umengInt);
                } else {
                    ((ImageButton) v).setImageResource(R.mipmap.tittle_collect_icon_false);
                    showToast("已取消收藏表情包");
                    umengParams.put("kind", "del");
                    MobclickAgent.onEventValue(getApplicationContext(), umengId, umengParams, umengInt);
                }
            }
        });


        // subCollectionPicGird is not assigned yet, so the root is null and the header view comes
        // back detached. The adapter later hands out this single view as the holder for position
        // 0.
        subcollect_header = LayoutInflater.from(SubCollectionActivity.getInstance()).inflate(R.layout.layout_subcollection_header, subCollectionPicGird);


        subCollectionPicAdapter = new SubCollectionPicAdapter();
        gridLayoutManager=new GridLayoutManager(this,girdSpan);
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // The header fills a whole row, and every picture takes one column.
                return subCollectionPicAdapter.isHeader(position) ? gridLayoutManager.getSpanCount() : 1;
            }
        });
        subCollectionPicGird = (RecyclerView) findViewById(R.id.subcollect_gird);
        subCollectionPicGird.setLayoutManager(gridLayoutManager);
        subCollectionPicGird.setAdapter(subCollectionPicAdapter);


        subcollect_info = (TextView) subcollect_header.findViewById(R.id.subcollect_info);
        // An empty description hides the info line instead of leaving a blank gap.
        if (collectionItem.getContent().equals("")) {
            subcollect_info.setVisibility(View.GONE);
        } else {
            subcollect_info.setText(collectionItem.getContent());
        }

        subcollect_banner = (SimpleDraweeView) subcollect_header.findViewById(R.id.subcollect_banner);

        subcollectionlist_ptr = (PtrClassicFrameLayout) findViewById(R.id.subcollectlist_ptr);

        final MaterialHeader header = new MaterialHeader(this);
        int[] colors = getResources().getIntArray(R.array.google_colors);
        header.setColorSchemeColors(colors);
        header.setLayoutParams(new PtrFrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        header.setPadding(0, DensityUtil.dip2px(15), 0, DensityUtil.dip2px(10));
        header.setPtrFrameLayout(subcollectionlist_ptr);
        // Pinned content stays in place while the Material header draws over it during a pull.
        subcollectionlist_ptr.setPinContent(true);
        subcollectionlist_ptr.setHeaderView(header);
        subcollectionlist_ptr.addPtrUIHandler(header);

        subcollectionlist_ptr.setPtrHandler(new PtrHandler() {
            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // A refresh may start only when the grid cannot scroll further up, that is, when
                // it is at its top.
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, subCollectionPicGird, null);
            }

            @Override
            public void onRefreshBegin(final PtrFrameLayout frame) {
                request(CollectionItemRequest.make(String.valueOf(collectionItem.getTid()), new ReponseListener() {
                    @Override
                    public void fromCache(String response) {
                        // A cached response updates the grid but leaves the spinner running until
                        // the server answers or the retries run out.
                        update(response);
                    }

                    @Override
                    public void fromServer(String response) {
                        nowRetryTime = 0;
                        update(response);
                        subcollectionlist_ptr.refreshComplete();
                    }


                    @Override
                    public void volleyError(VolleyError error) {
                        // Up to maxRetryTime extra requests reuse this listener. After that the
                        // counter goes back to 0, as it does on success, the spinner stops and a
                        // toast is shown.
                        if (nowRetryTime < maxRetryTime) {
                            nowRetryTime++;
                            request(CollectionItemRequest.make(String.valueOf(collectionItem.getTid()), this));
                        } else {
                            nowRetryTime = 0;
                            subcollectionlist_ptr.refreshComplete();
                            showToast(getString(R.string.network_error));
                        }
                    }
                }));
            }
        });
        subCollectionPicGird.postDelayed(new Runnable() {
            @Override
            public void run() {
                // The delayed auto refresh runs onRefreshBegin, which performs the first load of
                // the pictures.
                subcollectionlist_ptr.autoRefresh();
            }
        }, 200);
    }

    private void update(String response) {
        // Each part is updated only when its fields are present. The picture list needs a
        // non-negative count and a non-null list, and the banner needs a non-empty link, so a
        // partial response leaves the other part as it was.
        CollectionItemResponse res = gson.fromJson(response, CollectionItemResponse.class);

        if (res != null && res.getCount() >= 0&&res.getPicList()!=null) {
            subCollectionPicAdapter.resetDataSet(res.getPicList());
        }
        if (res != null && res.getBannerLink() != null && !res.getBannerLink().equals("")) {
            ViewGroup.LayoutParams params;
            // The banner keeps a 960:375 width-to-height ratio based on the screen width. For 1080
            // px that is 1080*375/960 = 421 px after integer division.
            int bannerHeight = DensityUtil.screenWidth()*375/960;
            params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,bannerHeight);
            subcollect_banner.setLayoutParams(params);
            subcollect_banner.setImageURI(Uri.parse(res.getBannerLink()));
            subcollect_banner.setVisibility(View.VISIBLE);
            // Tapping the banner only records an analytics click with the collection's tid.
            subcollect_banner.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String umengId = "click";
                    int umengInt = collectionItem.getTid();
                    Map<String, String> umengParams = new HashMap<String, String>();
                    umengParams.put("where", "subBanner");
                    MobclickAgent.onEventValue(getApplicationContext(), umengId, umengParams, umengInt);
                }
            });
        }
    }


    /**
     * Adapter positions are shifted by one: position 0 is the header and picture i sits at
     * position i + 1. getItemCount therefore adds one, so the header shows even when there are no
     * pictures.
     */
    public class SubCollectionPicAdapter extends RecyclerView.Adapter<SubCollectionPicAdapter.ViewHolder> {
        private static final int TYPE_HEAD = 0;
        private static final int TYPE_GIRD = 1;
        private boolean hasHeader = false;
        private List<PictureItem> pictureItems = new ArrayList<>();

        public SubCollectionPicAdapter() {
        }

        /**
         * Copies the items into the adapter's own list, so later changes to the response list do
         * not reach it. A null list just clears the grid.
         */
        public void resetDataSet(List<PictureItem> list) {
            if (pictureItems != null) {
                pictureItems.clear();
                if (list != null) {
                    for (PictureItem pictureItem : list) {
                        pictureItems.add(pictureItem);
                    }
                }
            }
            notifyDataSetChanged();
        }

        public boolean isHeader(int position) {
            return position == 0;
        }

        @Override
        public int getItemViewType(int position) {
            return isHeader(position) ? TYPE_HEAD : TYPE_GIRD;
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            ViewHolder holder;
            if (viewType == TYPE_HEAD) {
                // Wraps the one header view inflated in onCreate instead of inflating a new one.
                holder = new ViewHolder(subcollect_header);
            } else {
                // Inflated without a parent, so the ViewHolder constructor gives it explicit
                // layout params sized for the grid.
                View holderView = LayoutInflater.from(SubCollectionActivity.this).inflate(R.layout.item_subcollectpage_pic, null);
                holder = new ViewHolder(parent, holderView, gridLayoutManager.getSpanCount());
            }
            return holder;
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, final int position) {
            // The header has no per-position data to bind. Its views are set directly in onCreate
            // and update.
            if (isHeader(position)) {
                if (hasHeader) {
                    holder.subcollect_pic.setVisibility(View.VISIBLE);
                }
            } else {
                // Subtract one to skip the header position.
                PictureItem pictureItem = pictureItems.get(position - 1);
                if (pictureItem.isGif()) {
                    holder.subcollect_gif_mask.setVisibility(View.VISIBLE);
                } else {
                    holder.subcollect_gif_mask.setVisibility(View.GONE);
                }
                Uri uri = Uri.parse(pictureItem.getThumlink());
                ImageRequestBuilder imageRequestBuilder = ImageRequestBuilder
                        .newBuilderWithSource(uri).setProgressiveRenderingEnabled(true);

                // Passing the old controller lets Fresco reuse it when the holder is recycled.
                // Progressive rendering lets the thumbnail appear gradually as it loads.
                DraweeController draweeController = Fresco.newDraweeControllerBuilder()
                        .setOldController(holder.subcollect_pic.getController())
                        .setImageRequest(imageRequestBuilder.build())
                        .build();
                holder.subcollect_pic.setAspectRatio(1f);
                holder.subcollect_pic.setController(draweeController);
                holder.subcollect_pic.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Opens the picture popup with the whole list, the picture's index and a
                        // tag naming this screen as the source.
                        showPopWindow(pictureItems, position-1,"SubCollectionActivity");
                    }
                });
            }
        }

        @Override
        public int getItemCount() {
            return (pictureItems == null ? 0 : pictureItems.size()) + 1;
        }

        private int calcDesiredSize(int parentWidth, int parentHeight, int girdNum) {
            return PicSizeUtil.calcDesiredSize(parentWidth, parentHeight, girdNum);
        }

        /**
         * Called with equal width and height, so each cell gets new square AbsListView params
         * unless its current params already match.
         */
        private void updateViewLayoutParams(View view, int width, int height) {
            ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
            if (layoutParams == null || layoutParams.height != width || layoutParams.width != height) {
                layoutParams = new AbsListView.LayoutParams(width, height);
                view.setLayoutParams(layoutParams);
            }
        }

        public class ViewHolder extends RecyclerView.ViewHolder {
            protected SimpleDraweeView subcollect_pic;
            protected ImageView subcollect_gif_mask;

            ViewHolder(View parentView, View v, int girdNum) {
                super(v);
                // The cell edge comes from PicSizeUtil, using the parent's current size and the
                // column count.
                int size = calcDesiredSize(parentView.getWidth(), parentView.getHeight(), girdNum);

                updateViewLayoutParams(v, size, size);
                subcollect_pic = (SimpleDraweeView) v.findViewById(R.id.subcollect_pic);
                subcollect_gif_mask = (ImageView) v.findViewById(R.id.subcollect_gif_mask);
            }

            ViewHolder(View v) {
                super(v);
                // Header holder: its subcollect_pic field refers to the banner view, not to a grid
                // picture.
                subcollect_pic = (SimpleDraweeView) v.findViewById(R.id.subcollect_banner);
            }

        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A newer instance may have replaced the static reference. Clearing it only when it is
        // still this one keeps the newer activity reachable.
        if (instance == this) {
            instance = null;
        }
    }
}
