/*
 * Shows the main page: a pull-to-refresh list of collections with an auto-advancing image banner
 * as its first row, where each row shows a title and a grid of up to three sub-collection
 * thumbnails. When the view is created, any cached main-page JSON is parsed and shown at once, and
 * a refresh is queued 200 ms later. A refresh requests the main page and retries up to three times
 * on a network error. Gson turns each successful response into a MainpageResponse whose two lists
 * are passed to the list adapter and the banner adapter through resetDataSet. Taps on rows, grid
 * cells and banners open other activities, passing the chosen item as extras.
 */
package cn.garlania.kichikumoji.ui.fragment;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.garlania.kichikumoji.R;
import cn.garlania.kichikumoji.api.ApiCache;
import cn.garlania.kichikumoji.api.item.CollectionItem;
import cn.garlania.kichikumoji.api.item.DashBannerItem;
import cn.garlania.kichikumoji.api.listener.ReponseListener;
import cn.garlania.kichikumoji.api.request.MainpageRequest;
import cn.garlania.kichikumoji.api.response.MainpageResponse;
import cn.garlania.kichikumoji.ui.activity.CollectionActivity;
import cn.garlania.kichikumoji.ui.activity.SubCollectionActivity;
import cn.garlania.kichikumoji.ui.activity.WebviewActivity;
import cn.garlania.kichikumoji.ui.custom.MyListView;
import cn.garlania.kichikumoji.ui.custom.TitleLayout;
import cn.garlania.kichikumoji.ui.template.BaseFragment;
import cn.garlania.kichikumoji.ui.util.DensityUtil;

import com.android.volley.VolleyError;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.generic.GenericDraweeHierarchyBuilder;
import com.facebook.drawee.view.SimpleDraweeView;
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

import me.relex.circleindicator.CircleIndicator;

/**
* 主页Fragment
 *
 * Fragment是Activity内的一个界面，Fragment可以嵌套Fragment
 * 和Activity一样有生命周期，需要依附于Activity生存，所以无法单独存在，是不能独立存在的重要组件
* */
public class DashFragment extends BaseFragment {
    //单例
    private static DashFragment instance;

    public DashFragment() {
        // Required empty public constructor
    }

    // 静态工厂
    public static DashFragment newInstance() {
        // Fragment's 带参构造方法需要使用的
        Bundle args = new Bundle();
        DashFragment fragment = new DashFragment();
        fragment.setArguments(args);
        // The static field is overwritten on every call, so it only ever points at the most
        // recently created fragment.
        instance = fragment;
        return instance;
    }

    /**
     * Every view field below is assigned in initView or setView, so onCreateView must call those
     * two methods before anything reads the fields.
     */
    View rootView;
    // 下拉刷新Layout
    PtrClassicFrameLayout dashboard_ptr;
    // 首页面的ListView (自定义的了)
    MyListView dashboardlist;
    // 广告栏的Frame
    FrameLayout banner_framelayout;
    // 广告栏的指示器
    CircleIndicator banner_indicator;
    // 广告栏的ViewPager
    ViewPager banner_viewpager;
    // 广告栏的ViewPager的适配器
    BannerViewpagerAdapter bannerAdapter;
    // DashFragment的Title
    TitleLayout titleLayout;
    // ListView的适配器
    DashboardListAdapter dashboardAdapter;
    // GSON库的实例
    Gson gson;
    // 最大请求重试次数
    int maxRetryTime = 3;
    // 当前请求重试次数
    int nowRetryTime = 0;
    // 广告栏高度
    int bannerHeight = 0;
    // 主页需要UI信息的类
    MainpageResponse mainpageResponse;

    // 首次创建进行的操作
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Gson is created here, before onCreateView runs, because refreshWithRes may parse cached
        // JSON during view creation; click handlers reuse it to serialize items into intent
        // extras.
        gson = new Gson();
    }

    // UI初始化，所有View的代码逻辑都写在这个函数里
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // 将xml实例化，用于逻辑修改
        initView(inflater, container);
        // The title is looked up only after initView, because rootView is null until the layout is
        // inflated.
        titleLayout = (TitleLayout) rootView.findViewById(R.id.title);
        titleLayout.setCenterText("鬼畜表情");
        // setView wires up the views initView created and builds the refresh handler, so it must
        // come second.
        setView();
        // 开始自动刷新
        rootView.postDelayed(new Runnable() {
            @Override
            public void run() {
                // autoRefresh starts the pull-to-refresh animation and calls the onRefreshBegin
                // handler set in setView, which sends the network request. Posting with a 200 ms
                // delay lets onCreateView return first.
                dashboard_ptr.autoRefresh();
            }
        }, 200);
        // Cached data fills the list and banner immediately while the queued network refresh is
        // still pending; a later server response replaces it.
        if (ApiCache.getInstance().hasIt(MainpageRequest.makeRequestURL())) {
            refreshWithRes(ApiCache.getInstance().getCache(MainpageRequest.makeRequestURL()));
        }
        return rootView;
    }

    private void initView(LayoutInflater inflater, ViewGroup container) {
//        提供Fragment一个绘制自己界面的方法，Fragment会把此方法的View自动添加到当前容器中
        rootView = inflater.inflate(R.layout.fragment_dashboard, container, false);
        dashboard_ptr = (PtrClassicFrameLayout) rootView.findViewById(R.id.dashboard_ptr);
        dashboardlist = (MyListView) rootView.findViewById(R.id.dashboard_list);
        // The banner container, its pager and its indicator are built in code rather than
        // inflated, because they become the list's header row.
        banner_framelayout = new FrameLayout(getBaseActivity());
        banner_indicator = new CircleIndicator(getBaseActivity());
        banner_viewpager = new ViewPager(getBaseActivity());
        bannerAdapter = new BannerViewpagerAdapter();
        dashboardAdapter = new DashboardListAdapter();
    }

    private void setView() {
        // 给“广告栏”的“ViewPager”设置参数properties
        bannerHeight = DensityUtil.screenWidth() * 375 / 960;
        banner_viewpager.setLayoutParams(new FrameLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, bannerHeight));
        banner_viewpager.setAdapter(bannerAdapter);
        // Auto-advances the banner. It first runs after 1 s and then reposts itself every 2 s for
        // as long as it runs. With 3 pages and page 2 showing, (2 + 1) % 3 = 0 wraps back to the
        // first page. With 0 or 1 pages it moves nothing but keeps rescheduling itself.
        banner_viewpager.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (bannerAdapter.getCount() > 1) {
                    banner_viewpager.setCurrentItem((banner_viewpager.getCurrentItem() + 1) % bannerAdapter.getCount());
                }
                banner_viewpager.postDelayed(this, 2000);
                // 延迟2000毫秒，也就是两秒执行一下这个runnable
            }
        }, 1000);
        // The indicator strip is 12 dp tall and bottom-aligned with an 8 dp bottom margin, so its
        // dots overlay the lower edge of the banner image inside the same FrameLayout.
        FrameLayout.LayoutParams indicatorParm = new FrameLayout.LayoutParams(ViewPager.LayoutParams.MATCH_PARENT, DensityUtil.dip2px(12));
        indicatorParm.setMargins(0, 0, 0, DensityUtil.dip2px(8));
        indicatorParm.gravity = Gravity.BOTTOM;
        banner_indicator.setLayoutParams(indicatorParm);
        // The pager already has its adapter at this point; the indicator follows its pages and
        // page changes.
        banner_indicator.setViewPager(banner_viewpager);
        // The frame is sized with AbsListView.LayoutParams because it becomes a row of the list,
        // not a child of an ordinary layout.
        banner_framelayout.setLayoutParams(new AbsListView.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, bannerHeight));
        banner_framelayout.addView(banner_viewpager);
        banner_framelayout.addView(banner_indicator);
        // The header is added before the adapter is set. It sits at list position 0, ahead of the
        // adapter's collection rows.
        dashboardlist.addHeaderView(banner_framelayout);
        dashboardlist.setAdapter(dashboardAdapter);
        dashboardlist.setDividerHeight(0);
        // header 刷新的箭头动画
        MaterialHeader header = new MaterialHeader(getContext());
        int[] colors = getResources().getIntArray(R.array.google_colors);
        header.setColorSchemeColors(colors);
        header.setLayoutParams(new PtrFrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        header.setPadding(0, DensityUtil.dip2px(15), 0, DensityUtil.dip2px(10));
        // The header needs the frame it belongs to so it can drive that frame's refresh animation.
        header.setPtrFrameLayout(dashboard_ptr);
        // Materialstyle 模式
        dashboard_ptr.setPinContent(true);

        // 给dashboard_ptr设置的Header
        dashboard_ptr.setHeaderView(header);
        // Registering the header as a UI handler as well makes it receive pull progress and
        // refresh state, which it uses to animate its arrow.
        dashboard_ptr.addPtrUIHandler(header);
        // Horizontal swipes on the banner pager would otherwise start a vertical pull.
        dashboard_ptr.disableWhenHorizontalMove(true);
        dashboard_ptr.setPtrHandler(new PtrHandler() {

            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // A refresh is allowed only when the list is scrolled to its top and cannot scroll
                // further up.
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, dashboardlist, banner_viewpager);
            }

            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                // The same listener object handles the first request and every retry, so the retry
                // counter is shared across them.
                request(MainpageRequest.make(new ReponseListener() {
                    // Cached responses are ignored in this callback; cached data is applied only
                    // once, in onCreateView.
                    @Override
                    public void fromCache(String response) {

                    }

                    @Override
                    public void fromServer(String response) {
                        // The response is applied before the spinner stops. The counter is reset
                        // so the next pull gets the full number of retries.
                        refreshWithRes(response);
                        dashboard_ptr.refreshComplete();
                        nowRetryTime = 0;
                    }

                    @Override
                    public void volleyError(VolleyError error) {
                        // nowRetryTime counts retries already made. With maxRetryTime 3, errors
                        // raise it to 1, 2 and 3, each time sending a new request. When the fourth
                        // request also fails the check is false, so at most four requests are
                        // made. The counter is then reset, the spinner stops and a network error
                        // toast is shown.
                        if (nowRetryTime < maxRetryTime) {
                            nowRetryTime++;
                            request(MainpageRequest.make(this));
                        } else {
                            nowRetryTime = 0;
                            dashboard_ptr.refreshComplete();
                            showToast(getBaseActivity().getString(R.string.network_error));
                        }
                    }
                }));
            }
        });
    }

    /**
     * 用返回的主页数据刷新列表和广告栏
     */
    public void refreshWithRes(String res) {
        // A null or empty response is ignored and the current rows and banners stay as they are.
        if (res != null && !res.equals("")) {
            mainpageResponse = gson.fromJson(res, MainpageResponse.class);
            // Each list is replaced only when the response carries items for it. An empty response
            // never clears data already shown, and the two lists are checked separately, so one
            // can update without the other.
            if (mainpageResponse != null && mainpageResponse.getCount() != 0 && !mainpageResponse.getList().isEmpty())
                dashboardAdapter.resetDataSet(mainpageResponse.getList());
            if (mainpageResponse != null && mainpageResponse.getBaList() != null && !mainpageResponse.getBaList().isEmpty()) {
                bannerAdapter.resetDataSet(mainpageResponse.getBaList());
            }
        }
    }

    /**
     * 返回键处理，交给所在Activity处理
     */
    @Override
    public void backPressed() {
        // The host activity decides what Back does; the fragment does no handling of its own.
        getBaseActivity().backFromFragment();
    }

    @Override
    public void inScreen() {
        // Paired with onPageEnd below under the same page name, so the analytics library can
        // measure time on this page.
        MobclickAgent.onPageStart("DashFragment");
    }

    @Override
    public void outScreen() {
        MobclickAgent.onPageEnd("DashFragment");
    }

    /**
     * ListView 的Adapter
     */
    public class DashboardListAdapter extends BaseAdapter {
        /**
         * Shows one row per collection, and each row holds a nested grid of that collection's
         * sub-collections.
         */
        private LayoutInflater mInflater = null;
        private List<CollectionItem> collectionList;

        public DashboardListAdapter() {
            mInflater = LayoutInflater.from(getBaseActivity());
            collectionList = new ArrayList<CollectionItem>();
        }

        /**
         * 子版块内容Collection数据重复填充
         *
         * @param list Collection内容集合
         */
        public void resetDataSet(List<CollectionItem> list) {
            // Clearing and then copying gives the adapter its own list, so later changes to the
            // caller's list do not change the rows until the next reset.
            collectionList.clear();
            collectionList.addAll(list);
            notifyDataSetChanged();// 告知数据集已经变化
        }

        @Override
        public int getCount() {
            return collectionList.size();
        }

        @Override
        public CollectionItem getItem(int position) {
            return collectionList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Row ids are just positions, so they are not stable when the data is reset.
            return position;
        }


        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // The ViewHolder constructor stores itself as the view's tag, so getTag below works
            // for fresh and recycled rows alike.
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.item_dashpage_maincollect, null);
                new ViewHolder(convertView);
            }
            final CollectionItem collectionItem = collectionList.get(position);
            final ViewHolder holder = (ViewHolder) convertView.getTag();
            holder.name_text.setText(collectionItem.getTitle());
            holder.name_text.setTag(collectionItem);
            // GridView嵌套呀嵌套，与GridView数据
            DashboardCollectionAdapter dashboardCollectionAdapter = new DashboardCollectionAdapter();
            holder.gridview.setAdapter(dashboardCollectionAdapter);
            dashboardCollectionAdapter.resetDataSet(collectionItem.getSubList());
            holder.gridview.setSelector(new ColorDrawable(Color.TRANSPARENT));
            // 点击子版块条目跳转至子页面
            holder.gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // This position is the cell's index in the grid and hides the row position.
                    // The item is taken from the grid's own adapter and sent as JSON.
                    CollectionItem sub = (CollectionItem) parent.getAdapter().getItem(position);
                    Intent intent = new Intent(getBaseActivity(), SubCollectionActivity.class);
                    intent.putExtra("KEY_COLLECTION", gson.toJson(sub, CollectionItem.class));
                    startActivity(intent);

                }
            });
            // Listeners are set again on every bind, so a recycled row always acts on the
            // collection it currently shows rather than on an earlier one.
            holder.more_btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getBaseActivity(), CollectionActivity.class);
                    intent.putExtra("KEY_COLLECTION_NUM", collectionItem.getTid());
                    intent.putExtra("KEY_COLLECTION_NAME", collectionItem.getTitle());
                    startActivity(intent);
                }
            });
            // Tapping the title area does the same as the more button: it opens the full
            // collection by its tid and title.
            holder.collect_title.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getBaseActivity(), CollectionActivity.class);
                    intent.putExtra("KEY_COLLECTION_NUM", collectionItem.getTid());
                    intent.putExtra("KEY_COLLECTION_NAME", collectionItem.getTitle());
                    startActivity(intent);
                }
            });
            return convertView;
        }

        class ViewHolder {
            TextView name_text;
            GridView gridview;
            ImageView more_btn;
            LinearLayout collect_title;

            public ViewHolder(View view) {
                name_text = (TextView) view.findViewById(R.id.name_text);
                gridview = (GridView) view.findViewById(R.id.gridview);
                more_btn = (ImageView) view.findViewById(R.id.more_btn);
                collect_title = (LinearLayout) view.findViewById(R.id.collect_title);
                view.setTag(this);
            }
        }
    }

    public class DashboardCollectionAdapter extends BaseAdapter {
        private LayoutInflater mInflater = null;
        private List<CollectionItem> subList;

        DashboardCollectionAdapter() {
            mInflater = LayoutInflater.from(getBaseActivity());
            subList = new ArrayList<CollectionItem>();
        }

        /**
         * 子版块内容Collection数据重复填充
         *
         * @param list Collection内容集合
         */
        public void resetDataSet(List<CollectionItem> list) {
            subList.clear();
            subList.addAll(list);
            notifyDataSetChanged();
        }


        @Override
        public int getCount() {
            // 最多只显示三条
            return subList.size() < 3 ? subList.size() : 3;
        }

        @Override
        public CollectionItem getItem(int position) {
            return subList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        class ViewHolder {
            TextView item_text;
            SimpleDraweeView item_img;

            public ViewHolder(View view) {
                item_text = (TextView) view.findViewById(R.id.item_text);
                item_img = (SimpleDraweeView) view.findViewById(R.id.item_img);
                view.setTag(this);
            }
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.item_dashpage_subcollection, null);
                new ViewHolder(convertView);
            }

            final CollectionItem collectionItem = subList.get(position);
            final ViewHolder holder = (ViewHolder) convertView.getTag();
            holder.item_text.setText(collectionItem.getTitle());
            // An aspect ratio of 1 makes each thumbnail square, with its height taken from its
            // width.
            holder.item_img.setAspectRatio(1f);
            // A new controller is built on each bind for the current item's thumbnail URI, and
            // animated images play automatically.
            holder.item_img.setController(Fresco.newDraweeControllerBuilder().setAutoPlayAnimations(true).setUri(Uri.parse(collectionItem.getThumlink())).build());
            return convertView;
        }
    }

    public class BannerViewpagerAdapter extends PagerAdapter {
        /**
         * baList holds the banner data and bannerList holds one ready-built image view per item,
         * at the same index.
         */
        List<DashBannerItem> baList = new ArrayList<DashBannerItem>();
        ViewPager.LayoutParams layoutParams = new ViewPager.LayoutParams();
        List<SimpleDraweeView> bannerList;

        public BannerViewpagerAdapter() {
            layoutParams.width = LinearLayout.LayoutParams.MATCH_PARENT;
            // All banner views share this single LayoutParams object, and its height is read once
            // when the adapter is constructed.
            layoutParams.height = bannerHeight;
            bannerList = new ArrayList<SimpleDraweeView>();
        }

        /**
         * 广告栏Banner内容重复填充
         *
         * @param list DashBanner内容集合
         */
        public void resetDataSet(List<DashBannerItem> list) {
            baList.clear();
            baList.addAll(list);
            // Old views are dropped and one new image view is built per item. Each one fades in
            // over 300 ms, is stretched with FIT_XY to fill the banner, and shows a placeholder on
            // a light grey background until the image loads.
            bannerList.clear();
            for (int i = 0; i < baList.size(); i++) {
                final DashBannerItem dashBannerItem = baList.get(i);
                SimpleDraweeView bannerImg = new SimpleDraweeView(getBaseActivity());
                GenericDraweeHierarchy hierarchy = new GenericDraweeHierarchyBuilder(getResources())
                        .setFadeDuration(300)
                        .build();
                // SCALE_TYPE裁剪方式
                hierarchy.setActualImageScaleType(ScalingUtils.ScaleType.FIT_XY);
                hierarchy.setPlaceholderImage(R.drawable.def_hold_img);
                bannerImg.setHierarchy(hierarchy);
                bannerImg.setBackgroundColor(Color.argb(255, 220, 220, 220));// 图片背景设置
                bannerImg.setImageURI(Uri.parse(dashBannerItem.getLink()));
                bannerImg.setLayoutParams(layoutParams);
                bannerImg.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // A non-blank URL takes precedence and opens the web view with the trimmed
                        // URL. Otherwise, a linked collection with a positive tid opens the
                        // sub-collection page. If neither applies, the tap only records the
                        // analytics event below.
                        if (dashBannerItem.getUrl() != null && !dashBannerItem.getUrl().trim().isEmpty()) {
                            Intent intent = new Intent(getBaseActivity(), WebviewActivity.class);
                            intent.putExtra("WEB_URL_KEY", dashBannerItem.getUrl().trim());
                            startActivity(intent);
                        } else if (dashBannerItem.getCollection() != null && dashBannerItem.getCollection().getTid() > 0) {
                            Intent intent = new Intent(getBaseActivity(), SubCollectionActivity.class);
                            intent.putExtra("KEY_COLLECTION", gson.toJson(dashBannerItem.getCollection(), CollectionItem.class));
                            startActivity(intent);
                        }
                        String umengId = "click";
                        int umengInt = dashBannerItem.getBid();
                        Map<String, String> umengParams = new HashMap<String, String>();
                        umengParams.put("where", "mainBanner");
                        // The click is counted in every case under the event "click" with
                        // where=mainBanner, and the banner's bid is the event value.
                        MobclickAgent.onEventValue(getBaseActivity(), umengId, umengParams, umengInt);
                    }
                });
                bannerList.add(bannerImg);
            }
            // Together with getItemPosition returning POSITION_NONE, this makes the ViewPager
            // destroy its current pages and request new ones from the rebuilt bannerList.
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return baList.size();
        }

        /**
         * 视图判断
         */
        @Override
        public boolean isViewFromObject(View view, Object object) {
            // The page key returned by instantiateItem is the view itself, so a plain identity
            // check is enough.
            return view == object;
        }

        /**
         * Every reset builds new views, so no page shown before it stays.
         */
        @Override
        public int getItemPosition(Object object) {
            return POSITION_NONE;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // The view is looked up by position in the current bannerList. destroyItem removes
            // the view it is handed, which may come from an earlier reset.
            container.addView(bannerList.get(position), 0);
            // Returning the view itself as the page key is what lets isViewFromObject compare by
            // identity and lets destroyItem cast it back to a View.
            return bannerList.get(position);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // The object is the key that instantiateItem returned, which is always a View, so the
            // cast holds.
            container.removeView((View) object);
        }
    }
}
