/*
 * Shows a two-pane screen: a list of rows to pick from and a picture grid for the picked row, with
 * a side drawer for settings and app sharing. The list has two fixed rows, send history at
 * position 0 and collected pictures at position 1, followed by one row per collected category from
 * UserCollectCollection. Picking a row sets selectPostion, and
 * CollectListAdapter.notifyDataSetChanged then calls PictureGridAdapter.notifyChanged. That call
 * fills the grid from a local store for a fixed row, or requests the category's pictures over the
 * network. Both adapters read editMode, which shows delete masks, lets category rows and collected
 * pictures be removed, and turns off opening pictures. The fragment registers itself with the
 * three data stores so onDataChange can refresh whichever pane shows the changed data.
 */
package cn.garlania.kichikumoji.ui.fragment;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;

import cn.garlania.kichikumoji.MyApp;
import cn.garlania.kichikumoji.R;
import cn.garlania.kichikumoji.api.ApiCache;
import cn.garlania.kichikumoji.api.item.CollectionItem;
import cn.garlania.kichikumoji.api.item.PictureItem;
import cn.garlania.kichikumoji.api.listener.ReponseListener;
import cn.garlania.kichikumoji.api.request.CollectionItemRequest;
import cn.garlania.kichikumoji.api.response.CollectionItemResponse;
import cn.garlania.kichikumoji.data.DataUpdateListener;
import cn.garlania.kichikumoji.data.SendHistory;
import cn.garlania.kichikumoji.data.UserCollectCollection;
import cn.garlania.kichikumoji.data.UserCollectPicture;
import cn.garlania.kichikumoji.ui.activity.AboutActivity;
import cn.garlania.kichikumoji.ui.activity.FeedbackActivity;
import cn.garlania.kichikumoji.ui.activity.LicenseActivity;
import cn.garlania.kichikumoji.ui.custom.TitleLayout;
import cn.garlania.kichikumoji.ui.template.BaseFragment;
import cn.garlania.kichikumoji.ui.util.DensityUtil;
import cn.garlania.kichikumoji.ui.util.PicSizeUtil;
import cn.garlania.kichikumoji.util.DataCleanManager;
import cn.garlania.kichikumoji.util.WeiboOpen.AccessTokenKeeper;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.backends.pipeline.PipelineDraweeControllerBuilder;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.google.gson.Gson;
import com.sina.weibo.sdk.api.ImageObject;
import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.api.share.SendMultiMessageToWeiboRequest;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.exception.WeiboException;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CollectFragment extends BaseFragment implements DataUpdateListener {
    /**
     * newInstance stores each fragment it creates here, so this holds the one created most
     * recently.
     */
    private static CollectFragment instance;
    View rootView;
    /**
     * Both adapters read this flag; only changeEditmodeTo changes it, so the title label and the
     * rows are redrawn along with it.
     */
    boolean editMode = false;
    /**
     * The selected list row: 0 is send history, 1 is collected pictures, and 2 or more is the
     * category at index selectPostion - 2 of UserCollectCollection.
     * CollectListAdapter.notifyDataSetChanged clamps it to the last row.
     */
    int selectPostion = 0;
    Gson gson;
    /**
     * Default only; initView recomputes it from the screen width.
     */
    int girdColumnsNum = 3;
    /**
     * Retry count shared by every category request; see the volleyError handler.
     */
    int nowRetryTime = 0;
    int maxRetryTime = 3;
    /**
     * Names the grid's current source and is handed to showPopWindow when a picture is tapped;
     * notifyChanged sets it to match selectPostion.
     */
    String sendFrom = "history";

    TitleLayout titleLayout;
    DrawerLayout drawerLayout;
    ListView collectList;
    RecyclerView pictureGrid;

    GridLayoutManager gridLayoutManager;

    public static CollectFragment newInstance() {
        Bundle args = new Bundle();
        CollectFragment fragment = new CollectFragment();
        fragment.setArguments(args);
        instance = fragment;
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Created here because update parses every category reply with it.
        gson = new Gson();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_collect, container, false);

        titleLayout = (TitleLayout) rootView.findViewById(R.id.title);
        titleLayout.setCenterText("发送历史");
        // If edit mode is on, it is left first and logged with the "editmode_Auto" tag, as
        // outScreen does, before the drawer is toggled.
        titleLayout.setLeftButton(R.mipmap.tittle_setting_icon, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (editMode) {
                    changeEditmodeTo(false);
                    String umengId = "click";
                    Map<String, String> umengParams = new HashMap<>();
                    umengParams.put("where", "editmode_Auto");
                    MobclickAgent.onEventValue(getBaseActivity(), umengId, umengParams, 0);
                }

                if (drawerLayout.isDrawerVisible(Gravity.START)) {
                    drawerLayout.closeDrawer(Gravity.START);
                } else {
                    drawerLayout.openDrawer(Gravity.START);
                }
            }
        });

        // Logs the toggle with value 1 when entering edit mode and 0 when leaving; the event is
        // sent after leaving but before entering.
        titleLayout.setRightButton("编辑", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String umengId = "click";
                Map<String, String> umengParams = new HashMap<>();
                umengParams.put("where", "editmode");
                int umengInt;
                if (editMode) {
                    changeEditmodeTo(false);
                    umengInt = 0;
                    MobclickAgent.onEventValue(getBaseActivity(), umengId, umengParams, umengInt);
                } else {
                    umengInt = 1;
                    MobclickAgent.onEventValue(getBaseActivity(), umengId, umengParams, umengInt);
                    changeEditmodeTo(true);
                }
            }
        });

        // initView must run before the stores are given this listener, because onDataChange uses
        // both adapters that initView creates.
        initView();

        //注册监听器，当数据有改变的，就会更新
        SendHistory.getInstance().setUpdateListener(this);
        UserCollectPicture.getInstance().setUpdateListener(this);
        UserCollectCollection.getInstance().setUpdateListener(this);

        return rootView;
    }

    /**
     * Sets the right-button label and the flag, then refreshes the category list. That refresh
     * goes on to PictureGridAdapter.notifyChanged, so the grid is rebound with edit-mode listeners
     * and a selected category's pictures are requested again.
     */
    public void changeEditmodeTo(boolean mode) {
        if (mode) {
            titleLayout.setRightButton("完成");
            editMode = true;
        } else {
            titleLayout.setRightButton("编辑");
            editMode = false;
        }
        if (collectListAdapter != null) {
            collectListAdapter.notifyDataSetChanged();
        }
    }

    private void initView() {
        drawerLayout = ((DrawerLayout) rootView.findViewById(R.id.drawerlayout));
        // A tap on the menu panel or on the drawer layout closes the drawer.
        drawerLayout.findViewById(R.id.leftmenu).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                drawerLayout.closeDrawer(Gravity.START);
            }
        });
        drawerLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                drawerLayout.closeDrawer(Gravity.START);
            }
        });
        // The drawer starts closed.
        drawerLayout.closeDrawer(Gravity.START);
        // Returning false leaves every touch unconsumed, so the drawer and its children still
        // handle it.
        drawerLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return false;
            }
        });

        collectList = (ListView) rootView.findViewById(R.id.collectlist);
        pictureGrid = (RecyclerView) rootView.findViewById(R.id.picturegrid);

        collectListAdapter = new CollectListAdapter();
        collectList.setAdapter(collectListAdapter);
        collectList.setDividerHeight(0);
        collectList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                // getItem returns null for the two fixed rows; the item is only dereferenced in
                // the edit-mode branch, which those rows never reach.
                final CollectionItem collectionItem = collectListAdapter.getItem(position);

                // Outside edit mode, and always for the two fixed rows, a tap selects the row.
                // notifyDataSetChanged redraws the highlight and, through the adapter override,
                // reloads the grid.
                if (!editMode || position < 2) {
                    selectPostion = position;
                    collectListAdapter.notifyDataSetChanged();
                    pictureGrid.smoothScrollToPosition(0);
                } else {
                    AlertDialog.Builder builder = new AlertDialog.Builder(getBaseActivity());
                    builder.setTitle("取消收藏分类").setMessage("您要取消收藏分类 [" + collectionItem.getTitle() + "] 吗?")
                            .setNegativeButton("留着别动", null)
                            .setPositiveButton("不要它啦", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Keeps the selection on the same row after the list shrinks
                                    // by one. With the category at row 4 selected, removing row 3
                                    // moves selectPostion to 3; removing row 4 itself moves it to
                                    // the row above.
                                    if (selectPostion >= position) {
                                        selectPostion--;
                                    }
                                    UserCollectCollection.getInstance().remove(collectionItem);
                                    String umengId = "favoriteCollection";
                                    Map<String, String> umengParams = new HashMap<>();
                                    umengParams.put("where", "DetailPage");
                                    umengParams.put("kind", "FavrotieEditor");
                                    // The category's tid is sent as the event's numeric value.
                                    MobclickAgent.onEventValue(getBaseActivity(), umengId, umengParams, collectionItem.getTid());
                                }
                            });
                    builder.create().show();
                }
            }
        });

        // Grid columns: one per 90 dp of width after 80 dp are set aside, using integer division,
        // and never fewer than 3. A 600 dp screen gives (600 - 80) / 90 = 5; a 320 dp screen gives
        // 240 / 90 = 2, which is raised to 3.
        girdColumnsNum = (DensityUtil.screenWidthDip() - 80) / 90;
        if (girdColumnsNum < 3) {
            girdColumnsNum = 3;
        }
        gridLayoutManager = new GridLayoutManager(getBaseActivity(), girdColumnsNum);
        pictureGrid.setLayoutManager(gridLayoutManager);
        pictureGridAdapter = new PictureGridAdapter();
        pictureGrid.setAdapter(pictureGridAdapter);

        // Runs after both adapters exist, so the override clamps selectPostion and fills the grid
        // for the first time.
        collectListAdapter.notifyDataSetChanged();

        initLeft();
    }

    private void initLeft() {
        drawerLayout.findViewById(R.id.setting_feedback).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getBaseActivity(), FeedbackActivity.class));
            }
        });
        drawerLayout.findViewById(R.id.setting_license).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getBaseActivity(), LicenseActivity.class));
            }
        });
        drawerLayout.findViewById(R.id.setting_about).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getBaseActivity(), AboutActivity.class));
            }
        });
        drawerLayout.findViewById(R.id.setting_clean).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The cache folder is measured before cleaning. If that fails or the folder is
                // empty, the size stays 0 and the wait indicator is hidden without cleaning.
                showWait("正在清理...");
                double folderSize = 0;
                try {
                    folderSize = DataCleanManager.getFolderSize(getBaseActivity().getCacheDir());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (folderSize > 0) {
                    ApiCache.getInstance().cleanCache();
                    Fresco.getImagePipeline().clearDiskCaches();
                    // The API cache and Fresco's disk caches are cleared first; CleanRunable then
                    // measures the freed amount one second later.
                    v.postDelayed(new CleanRunable(folderSize), 1000);
                } else {
                    hideWait();
                }
            }
        });
        drawerLayout.findViewById(R.id.setting_share).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showShareDialog();
            }
        });
    }

    @Override
    public void onDataChange(TYPE type) {
        // Each store reports with its own type. A history or picture change reloads the grid only
        // when that fixed row is selected; a collection change refreshes the list, which also
        // clamps the selection and reloads the grid.
        switch (type) {
            case history:
                if (selectPostion == 0) {
                    pictureGridAdapter.notifyChanged();
                }
                break;
            case picture:
                if (selectPostion == 1) {
                    pictureGridAdapter.notifyChanged();
                }
                break;
            case collection:
                collectListAdapter.notifyDataSetChanged();
                break;
        }
    }

    /**
     * Builds a dialog with five share buttons wired to three listeners: one for WeChat chat and
     * timeline, one for QQ and Qzone, and one for Weibo. All of them share shareTitle,
     * shareContent and shareUrl.
     */
    public void showShareDialog() {
        LayoutInflater inflater = getBaseActivity().getLayoutInflater();
        View view = inflater.inflate(R.layout.layout_share, null);

        View.OnClickListener wechatListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stops with a toast when WeChat is not installed, so no request is built.
                if (MyApp.getInstance().getWeChat().isWXAppInstalled()) {
                    showToast("正在前往微信~");
                } else {
                    showToast("本机未安装微信~");
                    return;
                }
                WXWebpageObject webpage = new WXWebpageObject();
                webpage.webpageUrl = shareUrl;
                WXMediaMessage msg = new WXMediaMessage(webpage);
                msg.title = shareTitle;
                msg.description = shareContent;

                Resources res = getResources();
                Bitmap bmp = BitmapFactory.decodeResource(res, R.mipmap.share_icon);
                msg.setThumbImage(bmp);

                SendMessageToWX.Req req = new SendMessageToWX.Req();
                // The current time in milliseconds serves as the request's transaction id.
                req.transaction = String.valueOf(System.currentTimeMillis());
                req.message = msg;

                // Both WeChat buttons share this listener, so the clicked view's id chooses the
                // scene; any other id falls back to a chat.
                if (v.getId() == R.id.share_to_wechat) {
                    req.scene = SendMessageToWX.Req.WXSceneSession;
                } else if (v.getId() == R.id.share_to_timeline) {
                    req.scene = SendMessageToWX.Req.WXSceneTimeline;
                } else {
                    req.scene = SendMessageToWX.Req.WXSceneSession;
                }

                MyApp.getInstance().getWeChat().sendReq(req);
            }
        };

        View.OnClickListener qqListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showToast("正在前往QQ~");
                // The Qzone button sends req_type 0 and the QQ button sends req_type 1, each with
                // the same title, summary, target link, app name and icon.
                if (v.getId() == R.id.share_to_qzone) {
                    final Bundle params = new Bundle();
                    params.putInt("req_type", 0);
                    params.putString("title", shareTitle);
                    params.putString("summary", shareContent);
                    params.putString("targetUrl", shareUrl);
                    params.putString("appName", getString(R.string.app_name));
                    params.putString("imageUrl", "https://cdn.example/share/icon120.png");

                    ArrayList<String> sharePic = new ArrayList<String>();
                    sharePic.add("https://cdn.example/share/icon120.png");
                    // The list put under the same "imageUrl" key replaces the single string put
                    // above it, since a Bundle keeps one value per key.
                    params.putStringArrayList("imageUrl", sharePic);
                    MyApp.getInstance().getQQ().shareToQzone(getBaseActivity(), params, null);
                } else {
                    final Bundle params = new Bundle();
                    params.putInt("req_type", 1);
                    params.putString("title", shareTitle);
                    params.putString("summary", shareContent);
                    params.putString("targetUrl", shareUrl);
                    params.putString("appName", getString(R.string.app_name));
                    params.putString("imageUrl", "https://cdn.example/share/icon120.png");
                    MyApp.getInstance().getQQ().shareToQQ(getBaseActivity(), params, null);
                }
            }
        };

        View.OnClickListener weiboListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showToast("正在前往微博~");

                //构造分享的内容
                TextObject textObject = new TextObject();
                // Weibo gets one text made of the title, a separator, the description and the
                // link, plus the share icon as a bitmap.
                textObject.text = shareTitle + "。" + shareContent + shareUrl;

                ImageObject imageObject = new ImageObject();
                Resources res = getResources();
                Bitmap bmp = BitmapFactory.decodeResource(res, R.mipmap.share_icon);
                imageObject.setImageObject(bmp);

                //构造分享内容
                WeiboMultiMessage weiboMessge = new WeiboMultiMessage();
                weiboMessge.textObject = textObject;
                weiboMessge.imageObject = imageObject;

                //构造分享请求
                SendMultiMessageToWeiboRequest request = new SendMultiMessageToWeiboRequest();
                request.transaction = String.valueOf(System.currentTimeMillis());
                request.multiMessage = weiboMessge;

                AuthInfo mAuthInfo = new AuthInfo(getBaseActivity(), "YOUR_WEIBO_APP_KEY", "http://app.example", "email,direct_messages_read,direct_messages_write,"
                        + "friendships_groups_read,friendships_groups_write,statuses_to_me_read,"
                        + "follow_app_official_microblog,invitation_write");
                // An empty token is passed when none is stored. A successful authorization makes
                // the listener parse the returned bundle and store the new token for later shares;
                // errors and cancellation are ignored.
                Oauth2AccessToken accessToken = AccessTokenKeeper.readAccessToken(MyApp.getInstance());
                String token = "";
                if (accessToken != null) {
                    token = accessToken.getToken();
                }
                WeiboAuthListener weiboAuthListener = new WeiboAuthListener() {

                    @Override
                    public void onWeiboException(WeiboException arg0) {
                    }

                    @Override
                    public void onComplete(Bundle bundle) {
                        Oauth2AccessToken newToken = Oauth2AccessToken.parseAccessToken(bundle);
                        AccessTokenKeeper.writeAccessToken(MyApp.getInstance(), newToken);
                    }

                    @Override
                    public void onCancel() {
                    }
                };
                MyApp.getInstance().getWeibo().sendRequest(getBaseActivity(), request, mAuthInfo, token, weiboAuthListener);

            }
        };

        view.findViewById(R.id.share_to_wechat).setOnClickListener(wechatListener);
        view.findViewById(R.id.share_to_timeline).setOnClickListener(wechatListener);
        view.findViewById(R.id.share_to_qq).setOnClickListener(qqListener);
        view.findViewById(R.id.share_to_qzone).setOnClickListener(qqListener);
        view.findViewById(R.id.share_to_weibo).setOnClickListener(weiboListener);

        AlertDialog.Builder builder = new AlertDialog.Builder(getBaseActivity());
        builder.setTitle("分享应用").setView(view).setNegativeButton("取消", null);
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    @Override
    public void backPressed() {
        // Each press undoes one layer: edit mode first, then an open drawer, and only then does it
        // go back through the activity.
        if (editMode) {
            changeEditmodeTo(false);
        } else if (drawerLayout!=null&&drawerLayout.isDrawerVisible(Gravity.START)) {
            drawerLayout.closeDrawer(Gravity.START);
        } else {
            getBaseActivity().backFromFragment();
        }
    }

    @Override
    public void inScreen() {
        //友盟页面起始
        MobclickAgent.onPageStart("CollectFragment");
    }

    @Override
    public void outScreen() {
        // Leaving the screen drops edit mode, logged as an automatic exit, and closes the drawer,
        // so the screen comes back in its plain state. It also ends the page tracking started in
        // inScreen.
        if (editMode) {
            changeEditmodeTo(false);
            String umengId = "click";
            Map<String, String> umengParams = new HashMap<>();
            umengParams.put("where", "editmode_Auto");
            MobclickAgent.onEventValue(getBaseActivity(), umengId, umengParams, 0);
        }
        if (drawerLayout!=null&&drawerLayout.isDrawerVisible(Gravity.START)) {
            drawerLayout.closeDrawer(Gravity.START);
        }

        //友盟页面结束
        MobclickAgent.onPageEnd("CollectFragment");
    }

    CollectListAdapter collectListAdapter;

    /**
     * Serves the left list: two fixed rows followed by the collected categories, with the row at
     * selectPostion drawn highlighted.
     */
    class CollectListAdapter extends BaseAdapter {

        private LayoutInflater mInflater = null;

        public CollectListAdapter() {
            mInflater = LayoutInflater.from(getBaseActivity());
        }

        /**
         * Clamps selectPostion before redrawing so it never points past the last row, then reloads
         * the grid. With three categories (5 rows) and row 4 selected, a removal leaves 4 rows and
         * selectPostion becomes 3. Since getCount is at least 2, the result is at least 1.
         */
        @Override
        public void notifyDataSetChanged() {
            if (selectPostion >= getCount()) {
                selectPostion = getCount() - 1;
            }
            super.notifyDataSetChanged();
            // The check covers calls made before initView has created the grid adapter.
            if (pictureGridAdapter != null) {
                pictureGridAdapter.notifyChanged();
            }
        }

        @Override
        public int getCount() {
            // The two fixed rows come first, so the count is never below 2.
            return 2 + UserCollectCollection.getInstance().get().size();
        }

        @Override
        public CollectionItem getItem(int position) {
            if (position < 2) {
                return null;
            }
            return UserCollectCollection.getInstance().get().get(position - 2);
        }

        /**
         * Offsets by the two fixed rows, so those rows get ids -2 and -1 and the categories count
         * from 0.
         */
        @Override
        public long getItemId(int position) {
            return position - 2;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.item_collectlist_icon, null);
                // The holder tags the view with itself, so the returned object need not be kept.
                new ViewHolder(convertView);
            }
            // Every row is set to full width and 80 dp high on each bind.
            AbsListView.LayoutParams lp = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, DensityUtil.dip2px(80));
            convertView.setLayoutParams(lp);
            if (position == selectPostion) {
                convertView.setBackgroundResource(R.mipmap.item_collectlist_bg_select);
            } else {
                convertView.setBackgroundResource(R.mipmap.item_collectlist_bg_normal);
            }

            final ViewHolder holder = (ViewHolder) convertView.getTag();

            if (position == 0) {
                holder.collect_icon.setImageURI(Uri.parse("res://" + getBaseActivity().getPackageName() + "/" + R.mipmap.collect_his_icon));
                holder.del_mask.setVisibility(View.GONE);
            } else if (position == 1) {
                holder.collect_icon.setImageURI(Uri.parse("res://" + getBaseActivity().getPackageName() + "/" + R.mipmap.collect_pics_icon));
                holder.del_mask.setVisibility(View.GONE);
            } else {
                final CollectionItem collectionItem = getItem(position);
                holder.collect_icon.setImageURI(Uri.parse(collectionItem.getThumlink()));
                // Category rows show the delete mask only in edit mode.
                if (editMode) {
                    holder.del_mask.setVisibility(View.VISIBLE);
                } else {
                    holder.del_mask.setVisibility(View.GONE);
                }
            }

            return convertView;
        }

        class ViewHolder {
            SimpleDraweeView collect_icon;
            View del_mask;

            public ViewHolder(View view) {
                collect_icon = (SimpleDraweeView) view.findViewById(R.id.collect_icon);
                del_mask = view.findViewById(R.id.del_mask);
                view.setTag(this);
            }
        }
    }

    PictureGridAdapter pictureGridAdapter;

    /**
     * Serves the picture grid from its own list copy, which notifyChanged refills from the source
     * that selectPostion picks.
     */
    public class PictureGridAdapter extends RecyclerView.Adapter<PictureGridAdapter.ViewHolder> {
        private List<PictureItem> pictureItems = new ArrayList<>();

        public void resetData(List<PictureItem> list) {
            pictureItems.clear();
            pictureItems.addAll(list);
            notifyDataSetChanged();
        }

        /**
         * Applies a category reply only if it still matches the selection. The checks run in
         * order, so selectPostion < 2 stops the test before getItem could return null for a fixed
         * row. With the category of tid 42 selected, a reply whose request id is "42" is shown,
         * while a late reply for tid 17 is dropped. A negative count or a missing picture list is
         * also dropped.
         */
        private void update(String response){
            CollectionItemResponse res = gson.fromJson(response, CollectionItemResponse.class);
            if (selectPostion < 2 || res == null || !res.getRequestID().equals("" + collectListAdapter.getItem(selectPostion).getTid())
                    || res.getCount() < 0 || res.getPicList() == null) {
                return;
            }
            pictureGridAdapter.resetData(res.getPicList());
        }

        /**
         * A fixed row is copied from its store at once. For a category the list stays empty, the
         * final notifyDataSetChanged shows an empty grid, and the pictures arrive later through
         * update. Each call for a category makes a new request.
         */
        public void notifyChanged() {
            pictureItems.clear();
            if (selectPostion == 0) {
                sendFrom = "history";
                titleLayout.setCenterText("历史");
                pictureItems.addAll(SendHistory.getInstance().get());
            } else if (selectPostion == 1) {
                sendFrom = "picCollect";
                titleLayout.setCenterText("表情收藏");
                pictureItems.addAll(UserCollectPicture.getInstance().get());
            } else {
                sendFrom = "colCollect";
                titleLayout.setCenterText("收藏:" + collectListAdapter.getItem(selectPostion).getTitle());
                final String tid = String.valueOf(collectListAdapter.getItem(selectPostion).getTid());
                Request itemRequest = CollectionItemRequest.make(tid, new ReponseListener() {
                    // A cached reply goes through the same checks in update but leaves the retry
                    // count as it is.
                    @Override
                    public void fromCache(String response) {
                        update(response);
                    }

                    @Override
                    public void fromServer(String response) {
                        nowRetryTime = 0;
                        update(response);
                    }

                    @Override
                    public void volleyError(VolleyError error) {
                        // Up to maxRetryTime retries follow a failed request. With the defaults
                        // that is 3 retries, or 4 attempts in total, before the error toast. The
                        // retry asks for the same collection again, even if the user has chosen
                        // another row since; update() drops a reply that no longer matches. The
                        // counter is shared by all requests and is reset on success and when
                        // retries run out.
                        if (nowRetryTime < maxRetryTime) {
                            nowRetryTime++;
                            request(CollectionItemRequest.make(tid, this));
                        } else {
                            nowRetryTime = 0;
                            showToast(getString(R.string.network_error));
                        }
                    }
                });
                // Handed to request from the base class; the listener above receives the outcome.
                request(itemRequest);
            }

            notifyDataSetChanged();
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View holderView = LayoutInflater.from(getBaseActivity()).inflate(R.layout.item_collectpage_pic, null);
            // The span count is passed so the holder can size each cell from the parent's size.
            return new ViewHolder(parent, holderView, gridLayoutManager.getSpanCount());
        }

        @Override
        public void onBindViewHolder(final ViewHolder holder, final int position) {
            // The listeners below capture this position, so a tap uses the index from the time of
            // binding.
            final PictureItem pictureItem = pictureItems.get(position);

            if (pictureItem.isGif()) {
                holder.collect_gif_mask.setVisibility(View.VISIBLE);
            } else {
                holder.collect_gif_mask.setVisibility(View.GONE);
            }
            Uri uri = Uri.parse(pictureItem.getThumlink());
            ImageRequestBuilder builder = ImageRequestBuilder.newBuilderWithSource(uri)
                    .setProgressiveRenderingEnabled(true);
            // setOldController lets Fresco reuse the recycled view's existing controller, and
            // progressive rendering shows partial images while they load, in a square view.
            PipelineDraweeControllerBuilder contoller = Fresco.newDraweeControllerBuilder();
            DraweeController dc = contoller.setOldController(holder.collect_pic.getController())
                    .setImageRequest(builder.build()).build();
            holder.collect_pic.setAspectRatio(1);
            holder.collect_pic.setController(dc);
            // In edit mode the listener is cleared, so a recycled holder does not keep one from
            // normal mode. Otherwise a tap opens the popup with the whole list, the tapped index
            // and sendFrom.
            if (!editMode) {
                holder.collect_pic.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        getBaseActivity().showPopWindow(pictureItems, position, sendFrom);
                    }
                });
            } else {
                holder.collect_pic.setOnClickListener(null);
            }

            //编辑模式下，如果当前选择的是图片收藏，则可以实现点击删除收藏的图片
            if (selectPostion == 1 && editMode) {
                // The removal animation is requested before the picture is taken out of
                // UserCollectPicture. pictureItems itself is not changed here; it is rebuilt when
                // notifyChanged next runs, as onDataChange does for a picture change while row 1
                // is selected.
                holder.pic_del_mask.setVisibility(View.VISIBLE);
                holder.pic_del_mask.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        notifyItemRemoved(position);
                        UserCollectPicture.getInstance().remove(pictureItem);
                    }
                });
            } else {
                holder.pic_del_mask.setVisibility(View.GONE);
            }
        }

        @Override
        public int getItemCount() {
            return pictureItems.size();
        }

        public class ViewHolder extends RecyclerView.ViewHolder {
            protected SimpleDraweeView collect_pic;
            protected ImageView collect_gif_mask;
            protected View pic_del_mask;

            /**
             * Sizes the cell before looking up its children: the parent's width and height and the
             * column count give one side length, applied as both width and height of the inflated
             * layout.
             */
            ViewHolder(View parentView, View layout, int gridItemNum) {
                super(layout);

                int desiredSize = calcDesiredSize(parentView.getWidth(), parentView.getHeight(), gridItemNum);
                updateViewLayoutParams(layout, desiredSize, desiredSize);

                collect_pic = (SimpleDraweeView) layout.findViewById(R.id.collect_pic);
                collect_gif_mask = (ImageView) layout.findViewById(R.id.collect_gif_mask);
                pic_del_mask = layout.findViewById(R.id.pic_del_mask);
            }
        }

        /**
         * Item size for the given parent size and number of grid columns
         */
        private int calcDesiredSize(int parentWidth, int parentHeight, int itemViewNum) {
            return PicSizeUtil.calcDesiredSize(parentWidth, parentHeight, itemViewNum);
        }

        /**
         * Update layout params of itemView
         */
        private void updateViewLayoutParams(View view, int desiredWidth, int desiredHeight) {
            ViewGroup.LayoutParams lp = view.getLayoutParams();
            // An item inflated with a null root has no layout params, so the first pass always
            // sets AbsListView params of the desired size; later passes replace them only when the
            // size differs.
            if (lp == null || lp.height != desiredWidth || lp.width != desiredHeight) {
                lp = new AbsListView.LayoutParams(desiredWidth, desiredHeight);
                view.setLayoutParams(lp);
            }
        }
    }

    /**
     * Reports how much the cache cleanup freed: it runs after a delay, measures the cache folder
     * again and shows the difference in a dialog.
     */
    class CleanRunable implements Runnable {
        double beforeSize = 0;

        CleanRunable(double beforeSize) {
            this.beforeSize = beforeSize;
        }

        @Override
        public void run() {
            double afterSize = 0;
            try {
                afterSize = DataCleanManager.getFolderSize(getBaseActivity().getCacheDir());
            } catch (Exception e) {
                e.printStackTrace();
            }
            // beforeSize becomes the freed amount: 5000 before and 1200 after leaves 3800, which
            // getFormatSize turns into text. If the second measurement fails, afterSize stays 0
            // and the whole earlier size is reported.
            beforeSize -= afterSize;

            hideWait();
            showDialog("清理缓存", "已清理" + DataCleanManager.getFormatSize(beforeSize));
        }
    }

    /**
     * The share link, title and description used by all three share listeners.
     */
    String shareUrl = "http://app.example/sharefriend";
    String shareTitle = "鬼畜表情——戳我不是导致怀孕的唯一结果";
    String shareContent = "可能是银河系最新、最全、最有趣的聊天表情分享工具，捏准你的情绪G点，让你摇身变成斗图小能手。";
}
