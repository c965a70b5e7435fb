/*
 * Shows a four-page swipeable guide built from fixed layouts. A button on the last page stores
 * true under AppConfig.firstOpenKey in preferences and opens MainActivity. Pages are inflated once
 * in onCreate, kept in order in mViews, and handed to ViewPagerAdapter for the pager. Finishing
 * closes the guide, so back from MainActivity does not return to it.
 */
package com.mirolio.merchant;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import com.mirolio.merchant.config.AppConfig;
import com.mirolio.merchant.util.PreferenceUtil;
import com.mirolio.yintaishanghu.R;

import java.util.ArrayList;
import java.util.List;

public class UxunChinaWelcomeGuideActivity extends UxunChinaBaseActivity {

    private ViewPager mViewPager;
    private ViewPagerAdapter mAdapter;
    private List<View> mViews;
    private static final int[] GUIDE_LAYOUTS = new int[]{R.layout.activity_guide_view1, R.layout.activity_guide_view2, R.layout.activity_guide_view3, R.layout.activity_guide_view4};
    private int mCurrentPage;
    private Button mFinishButton;

    @Override
    protected void onCreate( @Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_welcome_guide);
        mViews = new ArrayList<>();
        for (int i = 0; i < GUIDE_LAYOUTS.length; i++) {
            // With a null parent, the root layout_ attributes of each page have no parent to apply
            // them when inflated.
            View view = LayoutInflater.from(this).inflate(GUIDE_LAYOUTS[i], null);
            // Only the last layout is searched for finished_guide_btn, so the finish action lives
            // on page four.
            if (i == GUIDE_LAYOUTS.length - 1) {
                mFinishButton = view.findViewById(R.id.finished_guide_btn);
                mFinishButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The flag is written before MainActivity starts and before the guide
                        // finishes.
                        PreferenceUtil.putBoolean(UxunChinaWelcomeGuideActivity.this, AppConfig.firstOpenKey, true);
                        Intent intent = new Intent();
                        intent.setClass(UxunChinaWelcomeGuideActivity.this, MainActivity.class);
                        startActivity(intent);
                        UxunChinaWelcomeGuideActivity.this.finish();
                    }
                });
            }
            mViews.add(view);
        }
        // 初始化View Pager
        mViewPager = findViewById(R.id.vp_guide);
        mAdapter = new ViewPagerAdapter(mViews);
        mViewPager.setAdapter(mAdapter);
        // The listener methods are empty, so page changes have no side effects here.
        mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }
        });
    }
}
