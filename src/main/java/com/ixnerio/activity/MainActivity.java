/*
 * Builds the app's main screen: a tab host with four fragment tabs, a repeating location request,
 * and a prompt to resume unfinished photo uploads. onCreate starts location first, then builds the
 * tabs, then checks for pending uploads. Location results arrive asynchronously in
 * onLocationChanged, which writes city, province and coordinates into the shared loginuser object
 * and saves it through MyApplication. The upload dialog's two buttons come back through onClick,
 * because the activity is its own click listener. onBackPressed requires two presses within 2000
 * ms before it closes every tracked activity.
 */
package com.ixnerio.activity;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;
import android.widget.Toast;

import com.ixnerio.MyApplication;
import com.ixnerio.R;
import com.ixnerio.activity.fragment.FindFragment;
import com.ixnerio.activity.fragment.GrowthFragment;
import com.ixnerio.activity.fragment.MyFragment;
import com.ixnerio.activity.fragment.ThemeFragment;
import com.ixnerio.base.BaseActivity;
import com.ixnerio.pojo.UpPhotoGroupInfo;
import com.ixnerio.utils.CommonTools;
import com.ixnerio.utils.TabFragmentHost;
import com.ixnerio.utils.UpPhotoUtil;
import com.ixnerio.views.widget.DialogEnsureAndCancel;
import com.tencent.map.geolocation.TencentLocation;
import com.tencent.map.geolocation.TencentLocationListener;
import com.tencent.map.geolocation.TencentLocationManager;
import com.tencent.map.geolocation.TencentLocationRequest;

/**
 * [程序主界面，放置四个Tab]
 */
public class MainActivity extends BaseActivity implements View.OnClickListener, TencentLocationListener {

    /**
     * True means the next back press only warns. It is false only during the 2000 ms window after
     * a warning.
     */
    private boolean isFirstTime = true;
    private TabFragmentHost mTabHost;
    View viewTab;
    /**
     * Read from the launching intent in init. When true, the screen opens on tab index 3 instead
     * of the first tab.
     */
    private Boolean isChangeBaby = false;
    /**
     * Stays null unless isContinueToUpPhoto shows the dialog, which is why both onClick branches
     * check for null before dismissing.
     */
    private DialogEnsureAndCancel mDialogEnsureAndCancel = null;
    private TencentLocationManager mLocationManager;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Kept in a field so that stopLocation can later remove the same listener from the same
        // manager.
        mLocationManager = TencentLocationManager.getInstance(mActivty);
        mLocationManager.setCoordinateType(1);
        // Runs before the tabs are built. Its results come later through onLocationChanged, not
        // inside onCreate.
        startLocation();
        init();
        bind();
        // Runs last, on every creation of this activity, so the resume-upload prompt can appear
        // each time the main screen is rebuilt.
        isContinueToUpPhoto();
    }

    private void startLocation() {
        // Asks for repeating updates spaced 100000 ms (100 s) apart, for as long as the listener
        // stays registered.
        TencentLocationRequest request = TencentLocationRequest.create()
                .setInterval(100000)
                .setRequestLevel(4);
        // Registers this activity as the listener, so each result is delivered to
        // onLocationChanged.
        mLocationManager.requestLocationUpdates(request, this);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    private void stopLocation() {
        // Called only from onDestroy, so updates keep arriving while the activity is paused.
        mLocationManager.removeUpdates(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        stopLocation();
    }

    private void init() {
        isChangeBaby = getIntent().getBooleanExtra("isChangeBaby", false);
        mTabHost = (TabFragmentHost) findViewById(R.id.tabhost);
        // setup must run before any addTab call. Fragments for each tab are placed into the
        // realtabcontent container.
        mTabHost.setup(this, getSupportFragmentManager(), R.id.realtabcontent);
        TabWidget tabWidget = mTabHost.getTabWidget();
        tabWidget.setDividerDrawable(null);
        tabWidget.setBackgroundColor(getResources().getColor(R.color.white));
        // The call order fixes the tab indexes: theme 0, growth 1, find 2, my 3, matching the tags
        // "0" to "3". setCurrentTab(3) below depends on MyFragment being added fourth.
        initThemeFragment();
        initGrowthFragment();
        initFindFragment();
        initMyFragment();
        if (isChangeBaby) {
            mTabHost.setCurrentTab(3);
            isChangeBaby = false;
        }
    }

    private void initThemeFragment() {
        View mainTabView = getTabItemView(R.drawable.theme_tab_btn_selector, R.string.main_theme_title);
        TabHost.TabSpec tabSpec = mTabHost.newTabSpec("0").setIndicator(mainTabView);
        mTabHost.addTab(tabSpec, ThemeFragment.class, null);
    }

    private void initGrowthFragment() {
        View mainTabView = getTabItemView(R.drawable.growth_tab_btn_selector, R.string.main_growth_title);
        TabHost.TabSpec tabSpec = mTabHost.newTabSpec("1").setIndicator(mainTabView);
        mTabHost.addTab(tabSpec, GrowthFragment.class, null);
    }

    private void initFindFragment() {
        View mainTabView = getTabItemView(R.drawable.find_tab_btn_selector, R.string.main_find_title);
        TabHost.TabSpec tabSpec = mTabHost.newTabSpec("2").setIndicator(mainTabView);
        mTabHost.addTab(tabSpec, FindFragment.class, null);
    }

    private void initMyFragment() {
        View mainTabView = getTabItemView(R.drawable.my_tab_btn_selector, R.string.me_title);
        TabHost.TabSpec tabSpec = mTabHost.newTabSpec("3").setIndicator(mainTabView);
        mTabHost.addTab(tabSpec, MyFragment.class, null);
    }

    private View getTabItemView(int tabImageId, int tabWordId) {
        // Inflates a fresh view on each call and stores it in viewTab, so the field ends up
        // holding only the last tab's indicator.
        viewTab = getLayoutInflater().inflate(R.layout.main_tab_item_view, null);
        ImageView imageView = (ImageView) viewTab.findViewById(R.id.tabItemIV);
        imageView.setImageResource(tabImageId);
        ((TextView) viewTab.findViewById(R.id.tabItemTV)).setText(tabWordId);
        return viewTab;
    }

    private void bind() {
    }

    /**
     * 2000ms再按一次退出程序
     */
    @Override
    public void onBackPressed() {
        // The first press shows a toast and posts a reset of the flag 2000 ms later. A second
        // press before that reset finishes this activity and then every activity the application's
        // manager tracks.
        if (isFirstTime) {
            isFirstTime = false;
            Toast.makeText(this, "再按一次退出应用", Toast.LENGTH_SHORT).show();
            // A Handler created here is bound to the main thread's looper, so the reset runs on
            // the UI thread.
            new Handler().postDelayed(new Runnable() {

                @Override
                public void run() {
                    isFirstTime = true;
                }
            }, 2000);
        } else {
            this.finish();
            MyApplication.getInstance().getActivityManager().finishAllActivity();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.widget_dialog_ensure_and_cancel_cancel://不再续传
                if (mDialogEnsureAndCancel != null) {
                    mDialogEnsureAndCancel.dismiss();
                }
                // Cancel marks every stored upload group as notUpLoad instead of sending it.
                UpPhotoUtil.initAllUpPhotoGroupInfoStatus(UpPhotoGroupInfo.UploadStatus.notUpLoad);
                break;
            case R.id.widget_dialog_ensure_and_cancel_ensure://确认
                if (mDialogEnsureAndCancel != null) {
                    mDialogEnsureAndCancel.dismiss();
                }
                // Confirm starts uploading every photo group stored in the database.
                UpPhotoUtil.UpLoadAllGroupPhotoInDataBase();
                break;
        }
    }

    /**
     * 是否继续续传图片
     */
    private void isContinueToUpPhoto() {
        // The dialog is shown only when stored upload records exist and UpPhotoService is not
        // already running. The service is looked up by its full class name as a string, so
        // renaming that class would make this check always see it as stopped.
        if ((UpPhotoUtil.getAllUpPhotoInfo() != null && UpPhotoUtil.getAllUpPhotoInfo().size() > 0) && (!CommonTools.isServiceRunning(getApplicationContext(), "com.ixnerio.service.UpPhotoService"))) {
            // The activity is passed both as the context and as the click listener, so the
            // dialog's buttons route to onClick above.
            mDialogEnsureAndCancel = new DialogEnsureAndCancel(this, this);
            mDialogEnsureAndCancel.showDialog();
            mDialogEnsureAndCancel.setTitle(getResources().getString(R.string.continue_up_pthot_toast_content));
        }
    }

    /**
     * 定位结果回调
     *
     * @param tencentLocation
     * @param i
     * @param s
     */
    @Override
    public void onLocationChanged(TencentLocation tencentLocation, int i, String s) {
        // On ERROR_OK with a non-null location, all four fields are copied. Otherwise only the
        // city is replaced with a prompt text, and the earlier province and coordinates are left
        // as they were.
        if (i == TencentLocation.ERROR_OK && tencentLocation != null) {
            loginuser.setLocationCity(tencentLocation.getCity());
            loginuser.setLocationProvince(tencentLocation.getProvince());
            loginuser.setLocationLng(tencentLocation.getLongitude());
            loginuser.setLocationLat(tencentLocation.getLatitude());
        } else {
            loginuser.setLocationCity("定位失败,请选择城市");
        }
        // Runs after either branch, so a failure also persists the prompt text as the user's city.
        MyApplication.getInstance().saveUserInfo(loginuser);
    }

    /**
     * 定位状态变化回调
     *
     * @param provider
     * @param i
     * @param s
     */
    @Override
    public void onStatusUpdate(String provider, int i, String s) {

    }
}
