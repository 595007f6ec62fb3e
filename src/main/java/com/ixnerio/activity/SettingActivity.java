/*
 * A settings screen that shows the logged-in user's phone number and sends each row tap to another
 * screen. init finds the views, bind registers this activity as the single click listener, and
 * fillData fills in the account text. onClick dispatches on the view id. The exit row asks for
 * confirmation before logging out, which opens the login screen, clears the application data and
 * finishes every activity held by the application's activity manager.
 */
package com.ixnerio.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixnerio.MyApplication;
import com.ixnerio.R;
import com.ixnerio.base.BaseActivity;
import com.ixnerio.views.MyAlertDialog;

public class SettingActivity extends BaseActivity implements View.OnClickListener {

    private RelativeLayout changePassRe;
    private RelativeLayout address;
    private RelativeLayout feedback, aboutus;
    private TextView exitTv, accountTv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        init();
        bind();
        fillData();
    }

    private void init() {
        address = (RelativeLayout) findViewById(R.id.address);
        feedback = (RelativeLayout) findViewById(R.id.feedback);
        changePassRe = (RelativeLayout) findViewById(R.id.changePassRe);
        aboutus = (RelativeLayout) findViewById(R.id.aboutus);
        exitTv = (TextView) findViewById(R.id.exitTv);

        accountTv = (TextView) findViewById(R.id.accountTv);

    }

    private void bind() {
        address.setOnClickListener(this);
        feedback.setOnClickListener(this);
        aboutus.setOnClickListener(this);
        exitTv.setOnClickListener(this);
        changePassRe.setOnClickListener(this);
    }

    /**
     * When loginuser is null the account text keeps its layout value.
     */
    private void fillData() {
        if (loginuser != null) {
            accountTv.setText(loginuser.getPhone());
        }
    }

    @Override
    public void onClick(View v) {
        // Each branch compares the clicked view's id against the rows registered in bind; a click
        // on any other view does nothing.
        if (v.getId() == R.id.address) {
            Intent iAddressManageActivity = new Intent(SettingActivity.this, AddressManageActivity.class);
            startActivity(iAddressManageActivity);
        } else if (v.getId() == R.id.feedback) {
            Intent iFeedBack = new Intent(SettingActivity.this, FeedBackActivity.class);
            startActivity(iFeedBack);
        } else if (v.getId() == R.id.aboutus) {
            Intent iAboutUsActivity = new Intent(SettingActivity.this, AboutUsActivity.class);
            startActivity(iAboutUsActivity);
        } else if (v.getId() == R.id.changePassRe) {
            // The password row reuses RegisterActivity and sets its "type" extra to 1.
            Intent iRegisterActivity = new Intent(SettingActivity.this, RegisterActivity.class);
            iRegisterActivity.putExtra("type", 1);
            startActivity(iRegisterActivity);
        } else if (v.getId() == R.id.exitTv) {
            // mActivty, inherited from BaseActivity, is the context for both the dialog and the
            // login intent.
            MyAlertDialog vaDialog = new MyAlertDialog(mActivty).builder().setTitle("提示")
                    .setMsg("退出当前用户？");
            vaDialog.setNegativeButton("点错了", new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                }
            });
            vaDialog.setPositiveButton("确定", new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // The phone number, if any, is read from loginuser before clearData runs. The login
                    // screen is started before all activities are finished, so it is what remains.
                    Intent iLoginActivity = new Intent(mActivty, LoginActivity.class);
                    if (loginuser != null) {
                        iLoginActivity.putExtra("phone", loginuser.getPhone());
                    }
                    startActivity(iLoginActivity);
                    MyApplication.getInstance().clearData();
                    MyApplication.getInstance().getActivityManager().finishAllActivity();
                }
            });
            vaDialog.show();

        }
    }

}
