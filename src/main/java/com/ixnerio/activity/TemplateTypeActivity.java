/*
 * Hosts two swipeable tabs under a tab strip, one with all templates and one with bought ones,
 * plus an image that opens TemplateMakerActivity. MyCollectStateAdapter creates each tab's
 * fragment the first time it is requested and keeps it in collectFragments. titles supplies both
 * the tab labels and the page count. The isMake extra read in onCreate is held and exposed through
 * the public isMake() getter.
 */
package com.ixnerio.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;

import com.ixnerio.R;
import com.ixnerio.activity.fragment.DownloadTemFragment;
import com.ixnerio.activity.fragment.TotalTemplateFragment;
import com.ixnerio.base.BaseActivity;
import com.ixnerio.views.PagerSlidingTabStrip;

import java.util.HashMap;

public class TemplateTypeActivity extends BaseActivity implements AbsListView.OnScrollListener {

    /**
     * Its length is the page count, so a new title also needs a matching case in getItem.
     */
    private String titles[] = {"全部", "已购买"};
    /**
     * Filled by position in getItem, so the same fragment instance is returned each time the pager
     * asks for a position; a position without a case stays absent and yields null.
     */
    private HashMap<Integer, Fragment> collectFragments;
    private MyCollectStateAdapter myCollectStateAdapter;
    private PagerSlidingTabStrip indicatorTabStrip;
    private ViewPager viewPager;
    private ImageView templatecomImg;
    private boolean isMake ;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_templet_type);
        // Defaults to false when the starting intent omits the extra.
        isMake = getIntent().getBooleanExtra("isMake", false);
        initView();
        bind();
    }

    private void initView() {
        indicatorTabStrip = (PagerSlidingTabStrip) findViewById(R.id.pagerSlidingTabStrip);
        viewPager = (ViewPager) findViewById(R.id.pager);
        myCollectStateAdapter = new MyCollectStateAdapter(getSupportFragmentManager());
        viewPager.setAdapter(myCollectStateAdapter);
        indicatorTabStrip.setViewPager(viewPager);
        templatecomImg = (ImageView) findViewById(R.id.templatecomImg);
    }

    private void bind() {
        templatecomImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(TemplateTypeActivity.this,TemplateMakerActivity.class);
                startActivity(intent);
            }
        });
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

    }


    class MyCollectStateAdapter extends FragmentStatePagerAdapter {

        MyCollectStateAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int i) {

            if (collectFragments == null) {
                collectFragments = new HashMap<Integer, Fragment>();
            }

            if (collectFragments.get(i) == null) {
                switch (i) {
                    case 0:
                        collectFragments.put(i, new TotalTemplateFragment());
                        break;
                    case 1:
                        collectFragments.put(i, new DownloadTemFragment());
                        break;
                }
            }
            return collectFragments.get(i);
        }

        @Override
        public int getCount() {
            return titles.length;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles[position];
        }
    }

    public boolean isMake() {
        return isMake;
    }
}
