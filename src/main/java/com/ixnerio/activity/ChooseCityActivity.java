/*
 * Lets the user pick a city from a server-supplied list and returns it to the caller. onCreate
 * builds the views, shows the located city, and requests the list; the reply turns each name into
 * a CityModel with a sort letter, sorts them, and builds the adapter. SourceDateList, mAdapter and
 * selectCity are filled by that reply and taps, and read by the listeners: a list tap marks one
 * city, a side-bar letter jumps to its section, and the complete button returns the choice.
 */
package com.ixnerio.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.ixnerio.R;
import com.ixnerio.adapter.CityAdapter;
import com.ixnerio.base.BaseActivity;
import com.ixnerio.cityutil.CharacterParser;
import com.ixnerio.cityutil.CityModel;
import com.ixnerio.cityutil.PinyinComparator;
import com.ixnerio.cityutil.SideBar;
import com.ixnerio.contant.Constants;
import com.ixnerio.network.ManGoHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * 选择城市
 * 
 */
public class ChooseCityActivity extends BaseActivity {
	/**
	 * Null until the city list arrives; the side-bar listener returns early while it is null.
	 */
	private CityAdapter mAdapter;// 城市适配器
	private ListView cityList; // listView
	private SideBar sideBar;
	private TextView dialog;
	private CharacterParser characterParser; // 汉字转拼音
	private PinyinComparator pinyinComparator; // 拼音字母A-Z排列
	private List<CityModel> SourceDateList; // 数据源
	private TextView locationCityTv;

	/**
	 * Stays empty until a city is tapped, so completing without a tap returns an empty name.
	 */
	private String selectCity = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_choose_city);
		initView();
		fillData();
		bindEven();
	}

	private void fillData() {
		locationCityTv.setText(loginuser.getLocationCity());
		getMyCity();
	}

	/**
	 * 获取城市列表
	 */
	private void getMyCity() {
		// No parameters are sent; the server returns the full list.
		ManGoHttpClient.post(Constants.ServerURL.cityList, null,
				new JsonHttpResponseHandler() {
					@SuppressLint("NewApi")
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {
						super.onSuccess(statusCode, headers, response);
						com.alibaba.fastjson.JSONObject jsonObject = com.alibaba.fastjson.JSONObject
								.parseObject(response.toString());
						if (!jsonObject.getBoolean("success")) {
							// 失败
							Toast.makeText(mActivty,
									jsonObject.getString("info"),
									Toast.LENGTH_SHORT).show();
						} else {
							// The list field is a JSON array of city names.
							List<String> citys = JSON.parseArray(
									jsonObject.getString("list"), String.class);
							SourceDateList = fillCityData(citys);
							// Sorting happens before the adapter is built, so adapter positions
							// match SourceDateList indices, which onItemClick relies on.
							Collections.sort(SourceDateList, pinyinComparator);
							mAdapter = new CityAdapter(mActivty, SourceDateList);
							cityList.setAdapter(mAdapter);
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							String responseString, Throwable throwable) {
						mToast("获取失败，请重新尝试！");
						super.onFailure(statusCode, headers, responseString,
								throwable);
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							Throwable throwable, JSONObject errorResponse) {
						mToast("网络连接失败，请检查网络！");
						super.onFailure(statusCode, headers, throwable,
								errorResponse);
					}
				});
	}

	/**
	 * 事件绑定
	 */
	private void bindEven() {
		findViewById(R.id.completeBtn).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent myIntent = new Intent();
						// The caller gets result code 9 with the chosen name; isMySelect is true
						// on every return from this button.
						myIntent.putExtra("selectCity", selectCity);
						myIntent.putExtra("isMySelect", true);
						setResult(9, myIntent);
						finish();
					}
				});

		cityList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// Single selection: the tapped city is marked and every other one cleared, so
				// tapping item 3 and then item 5 leaves only item 5 marked.
				SourceDateList.get(position).setSelect(true);
				selectCity = SourceDateList.get(position).getName();
				for (CityModel item : SourceDateList) {
					if (!item.equals(SourceDateList.get(position))) {
						item.setSelect(false);
					}
				}
				// Redraws the rows so the new selection state shows.
				mAdapter.notifyDataSetChanged();
			}
		});

		// 设置SideBar的字母选择监听事件(A-Z)
		sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {
			@Override
			public void onTouchingLetterChanged(String s) {
				// 城市列表尚未加载
				if (mAdapter == null) {
					return;
				}
				// 该字母首次出现的位置
				int position = mAdapter.getPositionForSection(s.charAt(0));
				// A letter with no city, for example Q when no name starts with it, yields -1 and
				// the list does not move.
				if (position != -1) {
					cityList.setSelection(position);
				}
			}
		});

	}

	private void initView() {
		locationCityTv = (TextView) findViewById(R.id.locationCityTv);
		cityList = (ListView) findViewById(R.id.cityList);
		sideBar = (SideBar) findViewById(R.id.citys_bladeview);
		dialog = (TextView) findViewById(R.id.dialog);
		// The side bar shows the touched letter in this TextView.
		sideBar.setTextView(dialog);
		// These must exist before the city reply arrives, because fillCityData and the sort use
		// them.
		characterParser = CharacterParser.getInstance();
		pinyinComparator = new PinyinComparator();
	}

	/**
	 * 为ListView填充数据
	 */
	private List<CityModel> fillCityData(List<String> date) {
		List<CityModel> mcityList = new ArrayList<CityModel>();
		for (int i = 0; i < date.size(); i++) {
			CityModel cityModel = new CityModel();
			cityModel.setName(date.get(i));
			// 汉字转换成拼音
			String pinyin = characterParser.getSelling(date.get(i));
			// The first pinyin letter, uppercased, becomes the section key: a name whose pinyin
			// starts with b gets B, and anything not A to Z goes under #.
			String sortString = pinyin.substring(0, 1).toUpperCase();
			// 正则表达式，判断首字母是否是英文字母
			if (sortString.matches("[A-Z]")) {
				cityModel.setSortLetters(sortString.toUpperCase());
			} else {
				cityModel.setSortLetters("#");
			}
			mcityList.add(cityModel);
		}
		return mcityList;

	}

}
