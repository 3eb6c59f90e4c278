/*
 * Hosts three main pages in a pager with a bottom radio bar and keeps the two in step both ways:
 * selecting a page checks its button, and checking a button moves the pager. Page indexes come
 * from the order in which fragments are added to fragmentList: 0 is collect, 1 is square
 * (DashFragment) and 2 is search, with page 1 as the home page. The back key is passed to the
 * visible fragment. backFromFragment returns to the home page, or exits when already there and
 * back is pressed twice within the time window. The Umeng push agent is enabled on creation.
 */
package cn.garlania.kichikumoji.ui.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.widget.RadioGroup;

import cn.garlania.kichikumoji.R;
import cn.garlania.kichikumoji.ui.custom.NoScrollViewPager;
import cn.garlania.kichikumoji.ui.fragment.CollectFragment;
import cn.garlania.kichikumoji.ui.fragment.DashFragment;
import cn.garlania.kichikumoji.ui.fragment.SearchFragment;
import cn.garlania.kichikumoji.ui.template.BaseActivity;
import cn.garlania.kichikumoji.ui.template.BaseFragment;

import com.umeng.message.PushAgent;

import java.util.ArrayList;
import java.util.List;

public class MainActivity extends BaseActivity {
    NoScrollViewPager viewpager;
    CollectFragment collectFragment;
    DashFragment dashFragment;
    SearchFragment searchFragment;
    /**
     * The adapter shares this list by reference, so its order sets both the page order and the
     * indexes used by the listeners below.
     */
    private List<BaseFragment> fragmentList = new ArrayList<>();

    RadioGroup main_bottom_group;
    private MainViewpagerAdapter mainViewpagerAdapter;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        setSwipeEnabled(false);
        PushAgent mPushAgent = PushAgent.getInstance(this);
        mPushAgent.enable();

        viewpager = (NoScrollViewPager) findViewById(R.id.viewpager);


        main_bottom_group = (RadioGroup) findViewById(R.id.main_bottom_group);

        collectFragment = CollectFragment.newInstance();
        dashFragment = DashFragment.newInstance();
        searchFragment = SearchFragment.newInstance();

        fragmentList.add(collectFragment);
        fragmentList.add(dashFragment);
        fragmentList.add(searchFragment);

        mainViewpagerAdapter = new MainViewpagerAdapter(getSupportFragmentManager(), fragmentList);
        // A limit above the page count of three keeps every fragment alive while paging.
        viewpager.setOffscreenPageLimit(4);
        viewpager.setAdapter(mainViewpagerAdapter);
        // This runs before the page-change listener is registered, so this first selection does
        // not reach onPageSelected.
        viewpager.setCurrentItem(1);
        viewpager.setScrollAble(true);


        viewpager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(final int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(final int position) {
                switch (position) {
                    case 0:
                        main_bottom_group.check(R.id.main_collect_btn);
                        break;
                    case 1:
                        main_bottom_group.check(R.id.main_square_btn);
                        break;
                    case 2:
                        main_bottom_group.check(R.id.main_search_btn);
                        break;
                    default:
                        break;
                }

                // Tells every fragment whether it is now visible: only the selected index gets
                // inScreen, and all others get outScreen.
                for (int i = 0; i < viewpager.getAdapter().getCount(); ++i) {
                    if (i != position) {
                        fragmentList.get(i).outScreen();
                    } else {
                        fragmentList.get(i).inScreen();
                    }
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        main_bottom_group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.main_collect_btn:
                        viewpager.setCurrentItem(0);
                        break;
                    case R.id.main_square_btn:
                        viewpager.setCurrentItem(1);
                        break;
                    case R.id.main_search_btn:
                        viewpager.setCurrentItem(2);
                        break;
                    default:
                        break;
                }
            }
        });
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back goes to the fragment on the current page. The superclass handler is not called,
            // and false is returned for every key.
            fragmentList.get(viewpager.getCurrentItem()).backPressed();
        }
        return false;
    }

    /**
     * Time in ms of the last back press on the home page. Because it starts at 0, the first press
     * always shows the toast.
     */
    long lastback = 0;

    @Override
    public void backFromFragment() {
        super.backFromFragment();
        if (viewpager.getCurrentItem() != 1) {
            // Checking the square button makes the radio listener switch the pager to page 1.
            main_bottom_group.check(R.id.main_square_btn);
        } else {
            long now = System.currentTimeMillis();
            // Integer division makes the window just under two seconds. A gap of 1999 ms gives 1
            // and exits, while a gap of 2000 ms gives 2 and shows the toast again.
            if ((now - lastback) / 1000 <= 1) {
                finish();
            } else {
                showToast("再按一次退出鬼畜表情",1000);
                lastback = now;
            }
        }
    }


    class MainViewpagerAdapter extends FragmentPagerAdapter {
        List<BaseFragment> fragmentList = new ArrayList<>();

        public MainViewpagerAdapter(FragmentManager fm, List<BaseFragment> fragmentList) {
            super(fm);
            // Replaces the empty initial list with the activity's list, so both read the same
            // fragments.
            this.fragmentList = fragmentList;
        }

        @Override
        public BaseFragment getItem(int position) {
            // Returns the prebuilt fragment instead of creating a new one on each call.
            return fragmentList.get(position);
        }

        @Override
        public int getCount() {
            return fragmentList.size();
        }

    }
}
