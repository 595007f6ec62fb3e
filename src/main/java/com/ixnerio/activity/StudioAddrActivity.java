/*
 * Lists the studio addresses carried by an OrderInfo passed in the intent and returns the one
 * tapped to the calling screen. init reads the "orderInfo" extra, which is required, and builds
 * the adapter over its address list. bind sends the chosen address back with RESULT_OK and closes
 * the screen.
 */
package com.ixnerio.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.ixnerio.R;
import com.ixnerio.adapter.StudioAddrAdapter;
import com.ixnerio.base.BaseActivity;
import com.ixnerio.pojo.Address;
import com.ixnerio.pojo.OrderInfo;
import com.ixnerio.views.pulltorefresh.PullToRefreshBase;
import com.ixnerio.views.pulltorefresh.PullToRefreshListView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class StudioAddrActivity extends BaseActivity {
    private TextView newaddress;
    private PullToRefreshListView listlv;
    private int startIndex = 0;
    private List<Address> studioAddrList = new ArrayList<Address>();
    private StudioAddrAdapter studioAddrAdapter;
    private boolean isRequestData = true;
    private Address address;

    private OrderInfo orderInfo;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_studio_address);
        init();
        bind();
    }

    private void init(){
        orderInfo = (OrderInfo)getIntent().getSerializableExtra("orderInfo");
        studioAddrList = orderInfo.getAddrList();

        listlv = (PullToRefreshListView) findViewById(R.id.listlv);
        studioAddrList = orderInfo.getAddrList();
        // The adapter and the click handler both read orderInfo's address list, so row positions
        // line up with list indexes.
        studioAddrAdapter = new StudioAddrAdapter(this, studioAddrList);
        // The list comes from the order and nothing reloads it, so pulling is off.
        listlv.setMode(PullToRefreshBase.Mode.DISABLED);
        listlv.setAdapter(studioAddrAdapter);
    }

    private void bind(){
        listlv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position is offset by the pull-to-refresh header
                setResult(RESULT_OK,new Intent().putExtra("address",(Serializable) orderInfo.getAddrList().get(position-1)));
                finish();
            }
        });
    }

}
