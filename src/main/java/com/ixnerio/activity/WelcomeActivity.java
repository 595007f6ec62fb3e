/*
 * Shows the welcome layout and sends the user to the login or registration screen, depending on
 * which of its two text views is tapped. Both views share this activity as their single click
 * listener, and onClick tells them apart by view id. A click from any other view does nothing.
 */
package com.ixnerio.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.ixnerio.R;
import com.ixnerio.base.BaseActivity;

public class WelcomeActivity extends BaseActivity implements View.OnClickListener {

    private TextView loginTv,registerTv;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_welcome);
        loginTv = (TextView) findViewById(R.id.loginTv);
        registerTv = (TextView) findViewById(R.id.registerTv);
        registerTv.setOnClickListener(this);
        loginTv.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if(v.getId()==R.id.loginTv){
            Intent intent = new Intent(this, LoginActivity.class);
            startActivity(intent);
        }else if(v.getId()==R.id.registerTv){
            Intent intent = new Intent(this, RegisterActivity.class);
            startActivity(intent);
        }
    }
}
