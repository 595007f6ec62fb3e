/*
 * Lets the user pick one or two spec options of a product, a quantity and a delivery method, then
 * submits the choice and opens OrderSubmitActivity. onCreate reads intent extras, wires listeners,
 * shows the city and asks the server for specs and per-combination prices; the reply fills the
 * grids, preselects each first option and home delivery. Spec taps find the SizePrice entry
 * matching both chosen ids and refresh the price labels through putData. Confirming validates the
 * choice; picture books first upload photos on a worker thread and post message 1 so MakeChoose
 * runs on the main thread.
 */
package com.ixnerio.activity;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONArray;
import com.ixnerio.R;
import com.ixnerio.adapter.FirstLabelAdapter;
import com.ixnerio.adapter.SecondLabelAdapter;
import com.ixnerio.adapter.WayLabelAdapter;
import com.ixnerio.base.BaseActivity;
import com.ixnerio.contant.Constants;
import com.ixnerio.network.ManGoHttpClient;
import com.ixnerio.pojo.Address;
import com.ixnerio.pojo.OrderInfo;
import com.ixnerio.pojo.ProductSpec;
import com.ixnerio.pojo.SizePrice;
import com.ixnerio.utils.LoadingDialog;
import com.ixnerio.views.NoScrollGridView;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONObject;

/**
 * Serves as the shared click listener for goreadyTv, addImg and subImg; onClick branches on the
 * view id.
 */
public class StyleChooseActivity extends BaseActivity implements
		View.OnClickListener {
	private TextView labelstudioBtn;
	private TextView labelrecBtn;
	private TextView goreadyTv, remarkTv;
	private TextView cityTv;
	private NoScrollGridView firstlabelgv;
	private NoScrollGridView secondlabelgv;
	private ImageView addImg;
	private ImageView subImg;
	private EditText numberEdit;
	private LinearLayout secondSpec;
	private FirstLabelAdapter firstLabelAdapter;
	private SecondLabelAdapter secondLabelAdapter;
	private WayLabelAdapter receiveAdapter;
	private TextView firstName;
	private TextView secondName;

	private OrderInfo orderInfo;

	private int StartIndex = 0;

	/**
	 * One price entry per first/second spec-id pair; each spec tap searches it linearly to set the
	 * two delivery prices.
	 */
	private List<SizePrice> sizePriceList = new ArrayList<SizePrice>();

	/**
	 * Spec groups from the server: index 0 feeds the first grid, index 1 (if present) the second;
	 * its size decides which grids are shown and which selections onClick demands.
	 */
	private List<ProductSpec> productSpecList = new ArrayList<ProductSpec>();

	/**
	 * -1 means no delivery method chosen yet; onClick refuses to submit in that state, and a
	 * successful spec response sets it to 1.
	 */
	private int type = -1;// type==0为影楼自取；type==1为送货上门
	private Integer num = 1;// 选择数量
	/**
	 * When false, putData hides the studio-pickup label and onResume keeps it hidden.
	 */
	private boolean hasStudioReceive = true;// 是否启用了影楼自取
	private List<Integer> picIdList = new ArrayList<Integer>();
	/**
	 * 0 means no second option; it stays 0 for single-group products, so only SizePrice entries
	 * whose second id is 0 can match them.
	 */
	private int chooseSpec2Id = 0;// 所选的第二个规格Id
	/**
	 * -1 means no first option chosen, which onClick reports before any other check.
	 */
	private int chooseSpec1Id = -1;// 所选的第一个规格Id
	private Integer productId = 0;

	/**
	 * 1 means choosing for an existing order: the remark shows sumNum and MakeChoose sends orderId
	 * to the newchoose URL; any other value sends productId and ids to makechoose.
	 */
	private Integer historytype = 0;
	private Integer picnum = 0;
	private Integer orderId = 0;
	private String sumNum = null;
	/**
	 * True when the city came from ChooseCityActivity or location failed; MakeChoose then sends
	 * fixState 1 with only the shown city instead of the located province, city and coordinates.
	 */
	private boolean isMySelect;

	/**
	 * File paths from the "pics" extra; upPic sends each of them when isPicBook is set.
	 */
	private ArrayList<String> picBookPics;
	private boolean isPicBook;

	private static List<Address> addrList = new ArrayList<Address>();

	/**
	 * Starts from the intent extra and is replaced by the "ids" returned from the photo upload
	 * before MakeChoose sends it.
	 */
	private String ids;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_style_choice);
		getPicBookResult();
		init();
		bind();
		fillData();
	}

	/**
	 * Runs on every resume, and onActivityResult runs before onResume, so a city just picked in
	 * ChooseCityActivity decides whether studio pickup is offered.
	 */
	@SuppressLint("NewApi")
	@Override
	protected void onResume() {
		super.onResume();
		if (!cityTv.getText().toString().equals("定位失败,请选择城市") && hasStudioReceive) {
			labelstudioBtn.setVisibility(View.VISIBLE);
		} else {
			labelstudioBtn.setVisibility(View.GONE);
		}
	}

	/**
	 * Created with the activity on the main thread, so messages sent from the upload thread run
	 * MakeChoose where views may be touched; 1 is the only handled code.
	 */
	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				MakeChoose();
				break;
			}
		}
	};

	private void getPicBookResult() {
		picBookPics = getIntent().getStringArrayListExtra("pics");
		isPicBook = getIntent().getBooleanExtra("isPicBook", false);
	}

	/**
	 * numberEdit gets "1" here, before bind attaches the watcher, so this initial value does not
	 * pass through it.
	 */
	private void init() {
		cityTv = (TextView) findViewById(R.id.cityTv);
		productId = getIntent().getIntExtra("productId", 0);
		historytype = getIntent().getIntExtra("historytype", 0);
		productId = getIntent().getIntExtra("productId", 0);
		orderId = getIntent().getIntExtra("orderId", 0);
		ids = getIntent().getStringExtra("ids");
		picnum = getIntent().getIntExtra("picnum", 0);
		sumNum = getIntent().getStringExtra("sumNum");
		labelstudioBtn = (TextView) findViewById(R.id.labelstudioBtn);
		labelrecBtn = (TextView) findViewById(R.id.labelrecBtn);
		goreadyTv = (TextView) findViewById(R.id.goreadyTv);
		remarkTv = (TextView) findViewById(R.id.remarkTv);
		addImg = (ImageView) findViewById(R.id.addImg);
		subImg = (ImageView) findViewById(R.id.subImg);
		secondSpec = (LinearLayout) findViewById(R.id.secondSpec);// 第二规格区域
		numberEdit = (EditText) findViewById(R.id.numberEdit);
		numberEdit.setText("1");
		firstName = (TextView) findViewById(R.id.firstname);
		secondName = (TextView) findViewById(R.id.secondname);
		firstlabelgv = (NoScrollGridView) findViewById(R.id.firstlabelgv);
		secondlabelgv = (NoScrollGridView) findViewById(R.id.secondlabelgv);
	}

	private void bind() {
		// 数量输入框清空时恢复为1
		numberEdit.addTextChangedListener(new TextWatcher() {
			// Refilling with "1" keeps Integer.valueOf in onClick from seeing empty text; the
			// setText re-enters this callback with length 1, so it does not loop, and the caret is
			// moved to the end.
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				if (s.length() == 0) {
					mToast("选择数量最少为1");
					numberEdit.setText("1");
					numberEdit
							.setSelection(numberEdit.getText().toString()
									.length());
				}
			}

			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			public void afterTextChanged(Editable s) {
			}

		});

		// Opens the city picker with request code 9; onActivityResult does not check the code and
		// reads "selectCity" from any result.
		findViewById(R.id.floorChoose).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						startActivityForResult(new Intent(mActivty,
								ChooseCityActivity.class), 9);
					}

				});

		goreadyTv.setOnClickListener(this);
		addImg.setOnClickListener(this);
		subImg.setOnClickListener(this);

		// Highlights only the tapped cell, then pairs its id with the current second id; e.g.
		// first id 5 with second id 0 matches an entry (5, 0). When no entry matches, the previous
		// prices stay on the labels.
		firstlabelgv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				firstLabelAdapter.reset();
				firstLabelAdapter.setSelectedMap(position);
				firstLabelAdapter.notifyDataSetChanged();
				chooseSpec1Id = productSpecList.get(0).getSpecParamsList()
						.get(position).getId();
				for (int i = 0; i < sizePriceList.size(); i++) {
					if (chooseSpec1Id == sizePriceList.get(i)
							.getSpecParamFirstId()
							&& chooseSpec2Id == sizePriceList.get(i)
									.getSpecParamSecondId()) {
						expressReceivePrice = sizePriceList.get(i)
								.getExpressReceivePrice();
						studioReceivePrice = sizePriceList.get(i)
								.getStudioReceivePrice();
					}
					putData();
				}
			}
		});

		// Same lookup as the first grid, but replaces the second id from productSpecList index 1
		// and keeps the first.
		secondlabelgv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				secondLabelAdapter.reset();
				secondLabelAdapter.setSelectedMap(position);
				secondLabelAdapter.notifyDataSetChanged();
				chooseSpec2Id = productSpecList.get(1).getSpecParamsList()
						.get(position).getId();
				for (int i = 0; i < sizePriceList.size(); i++) {
					if (chooseSpec1Id == sizePriceList.get(i)
							.getSpecParamFirstId()
							&& chooseSpec2Id == sizePriceList.get(i)
									.getSpecParamSecondId()) {
						expressReceivePrice = sizePriceList.get(i)
								.getExpressReceivePrice();
						studioReceivePrice = sizePriceList.get(i)
								.getStudioReceivePrice();
					}
					putData();
				}
			}
		});

		// The two labels act as a radio pair: tapping one sets type and swaps the pressed and
		// normal looks; setBackground needs API 16, hence the target annotation.
		labelrecBtn.setOnClickListener(new View.OnClickListener() {
			@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
			@Override
			public void onClick(View v) {
				type = 1;
				labelrecBtn.setTextColor(getResources().getColor(R.color.white));
				labelrecBtn
						.setBackground(getResources().getDrawable(
								R.drawable.label_btn_press));
				labelstudioBtn.setTextColor(getResources().getColor(
						R.color.gray_color));
				labelstudioBtn.setBackground(getResources().getDrawable(
						R.drawable.label_btn_normal));
			}
		});

		// Studio pickup: sets type 0 and gives this label the pressed look, the other the normal
		// one.
		labelstudioBtn.setOnClickListener(new View.OnClickListener() {
			@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
			@Override
			public void onClick(View v) {
				type = 0;
				labelstudioBtn.setTextColor(getResources().getColor(
						R.color.white));
				labelstudioBtn.setBackground(getResources().getDrawable(
						R.drawable.label_btn_press));
				labelrecBtn.setTextColor(getResources().getColor(
						R.color.gray_color));
				labelrecBtn.setBackground(getResources().getDrawable(
						R.drawable.label_btn_normal));
			}
		});
	}

	/**
	 * A missing or blank city leaves the current text and isMySelect unchanged; isMySelect is only
	 * read together with a new city.
	 */
	@Override
	protected void onActivityResult(int arg0, int arg1, Intent data) {
		super.onActivityResult(arg0, arg1, data);
		if (data != null) {
			if (!StringUtils.isBlank(data.getStringExtra("selectCity"))) {
				cityTv.setText(data.getStringExtra("selectCity"));
				isMySelect = data.getBooleanExtra("isMySelect", false);
			}
		}
	}

	/**
	 * The location-failure prompt is shown in red via an HTML font tag; the same exact text is
	 * compared in onResume, getServerData and onClick, so it must change everywhere together.
	 */
	private void fillData() {
		if (loginuser.getLocationCity() != null) {
			if ("定位失败,请选择城市".equals(loginuser.getLocationCity())) {
				cityTv.setText(Html.fromHtml("<font color=#ff0000>"
						+ loginuser.getLocationCity() + "</font>"));
			} else {
				cityTv.setText(loginuser.getLocationCity());
			}
		}
		// Integer.parseInt throws if sumNum is missing or not a number, so callers passing
		// historytype 1 must also pass sumNum.
		if (historytype == 1) {
			Integer.parseInt(sumNum);
			remarkTv.setText("注：所选模板生成图" + sumNum + "张");
		} else {
			remarkTv.setText("已选照片" + picnum + "张");
		}

		getServerData();
	}

	/**
	 * Province is sent with its last character removed, e.g. "广东省" becomes "广东"; an empty province
	 * would make substring throw. When location failed, neither province nor city is sent.
	 */
	private void getServerData() {
		RequestParams params = new RequestParams();
		params.put("productId", productId);
		params.put("userId", loginuser.getId());
		if (!"定位失败,请选择城市".equals(cityTv.getText().toString())) {
			params.put("province", loginuser.getLocationProvince().substring(0,
					loginuser.getLocationProvince().length() - 1));
			params.put("city", loginuser.getLocationCity());
		}
		// 根据用户信息获取可用的规格和相关运费
		ManGoHttpClient.post(Constants.ServerURL.sizechoose, params,
				new JsonHttpResponseHandler() {
					@SuppressLint("NewApi")
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							org.json.JSONObject response) {
						super.onSuccess(statusCode, headers, response);
						com.alibaba.fastjson.JSONObject result = com.alibaba.fastjson.JSONObject
								.parseObject(response.toString());
						if (result.getBoolean("success")) {
							productSpecList = JSONArray.parseArray(
									result.getString("productSpecList"),
									ProductSpec.class);

							// Two groups fill both grids and one fills only the first; any other
							// count shows a toast and returns, leaving prices, ids and type unset.
							if (productSpecList.size() == 2) {

								firstLabelAdapter = new FirstLabelAdapter(
										StyleChooseActivity.this,
										productSpecList
												.get(0)
												.getSpecParamsList());
								firstlabelgv.setAdapter(firstLabelAdapter);
								firstLabelAdapter.setSelectedMap(0);

								secondLabelAdapter = new SecondLabelAdapter(
										StyleChooseActivity.this,
										productSpecList
												.get(1)
												.getSpecParamsList());
								secondlabelgv.setAdapter(secondLabelAdapter);
								secondLabelAdapter.setSelectedMap(0);
							} else if (productSpecList.size() == 1) {
								firstLabelAdapter = new FirstLabelAdapter(
										StyleChooseActivity.this,
										productSpecList
												.get(0)
												.getSpecParamsList());
								firstlabelgv.setAdapter(firstLabelAdapter);
								firstLabelAdapter.setSelectedMap(0);
							} else {
								mToast("目前没有规格可选！");
								return;
							}

							// Parsed only after the group check, so an empty spec reply keeps the
							// previous list and chooseSpec1Id at -1.
							sizePriceList = JSONArray.parseArray(
									result.getString("sizePriceList"),
									SizePrice.class);

							// Starts from the first option of each group to match the cells marked
							// by setSelectedMap(0); this assumes each group has at least one
							// option.
							chooseSpec1Id = productSpecList.get(0)
									.getSpecParamsList().get(0).getId();
							if (productSpecList.size() != 1) {
								chooseSpec2Id = productSpecList.get(1)
										.getSpecParamsList().get(0).getId();
							}
							for (int i = 0; i < sizePriceList.size(); i++) {

								if (chooseSpec1Id == sizePriceList.get(i)
										.getSpecParamFirstId()
										&& chooseSpec2Id == sizePriceList
												.get(i)
												.getSpecParamSecondId()) {
									expressReceivePrice = sizePriceList.get(i)
											.getExpressReceivePrice();
									studioReceivePrice = sizePriceList.get(i)
											.getStudioReceivePrice();
								}
							}

							// 默认选中送货上门和第一个规格
							labelrecBtn.setTextColor(getResources().getColor(
									R.color.white));
							// Home delivery is preselected by setting type 1 and its pressed look;
							// putData then writes both prices found above.
							labelrecBtn.setBackground(getResources()
									.getDrawable(R.drawable.label_btn_press));
							chooseSpec1Id = productSpecList.get(0)
									.getSpecParamsList().get(0).getId();
							type = 1;
							putData();
						} else {
							Toast.makeText(StyleChooseActivity.this,
									result.getString("info"), Toast.LENGTH_SHORT)
									.show();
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
							Throwable throwable,
							org.json.JSONObject errorResponse) {
						mToast("网络连接失败，请检查网络！");
						super.onFailure(statusCode, headers, throwable,
								errorResponse);
					}

				});
	}

	// 送货方式 (标签) 价钱设置
	private BigDecimal expressReceivePrice = BigDecimal.ZERO, studioReceivePrice = BigDecimal.ZERO;

	/**
	 * The pattern gives at least one integer digit and exactly two decimals, e.g. 12.5 shows as
	 * "12.50" and zero as "0.00".
	 */
	private void putData() {
		DecimalFormat df = new DecimalFormat("######0.00");
		if (hasStudioReceive) {
			labelstudioBtn.setText("影楼自取 ￥"
					+ df.format((studioReceivePrice)));
			labelrecBtn.setText("送货上门 ￥"
					+ df.format((expressReceivePrice)));
		} else {
			labelstudioBtn.setVisibility(View.GONE);
			labelrecBtn.setText("送货上门 ￥"
					+ df.format((expressReceivePrice)));
		}
		// One group hides the second spec area; no groups also hides the first name.
		if (productSpecList.size() != 0) {
			firstName.setText(productSpecList.get(0).getName());
			if (productSpecList.size() > 1) {
				secondName.setText(productSpecList.get(1).getName());
			} else {
				secondSpec.setVisibility(View.GONE);
			}
		} else {
			secondSpec.setVisibility(View.GONE);
			firstName.setVisibility(View.GONE);
		}

	}

	/**
	 * Checks run in order first spec, second spec (only for two groups), delivery type; the first
	 * failure shows its toast and nothing is sent.
	 */
	public void onClick(View v) {
		if (v.getId() == R.id.goreadyTv) {
			// Location failed, so the located province and coordinates cannot be sent; forcing
			// isMySelect makes MakeChoose send only the shown city.
			if ("定位失败,请选择城市".equals(cityTv.getText().toString())) {
				isMySelect = true;
			}

			if (chooseSpec1Id == -1) {
				mToast(productSpecList.isEmpty() ? "目前没有规格可选！"
						: "请选择" + productSpecList.get(0).getName());
			} else if (productSpecList.size() == 2 && chooseSpec2Id == 0) {
				mToast("请选择" + productSpecList.get(1).getName());
			} else if (type == -1) {
				mToast("请选择收货方式");
			} else {
				if (isPicBook) {
					upPic();
				} else {
					MakeChoose();
				}
			}
		} else if (v.getId() == R.id.addImg) {
			// Reads the edit text rather than num so typed values are kept; e.g. "3" becomes 4 and
			// the caret moves to the end.
			num = Integer.valueOf(numberEdit.getText().toString());
			num += 1;
			numberEdit.setText(Integer.toString(num));
			numberEdit.setSelection(numberEdit.getText().toString().length());
		} else if (v.getId() == R.id.subImg) {
			// The minus button stops at 1, so the quantity never drops below one this way.
			num = Integer.valueOf(numberEdit.getText().toString());
			if (num != 1) {
				num -= 1;
				numberEdit.setText(Integer.toString(num));
				numberEdit.setSelection(numberEdit.getText().toString()
						.length());
			}

		}
	}

	/**
	 * 上传画册照片，成功后提交规格选择
	 */
	private void upPic() {
		// The network call runs on a new thread because it blocks; views and toasts are reached
		// only through runOnUiThread or the handler.
		LoadingDialog.showLoadingDialog(mActivty, "照片上传中...", true);
		new Thread(new Runnable() {
			@SuppressLint("ShowToast")
			@Override
			public void run() {
				HttpClient httpclient = new DefaultHttpClient();

				try {
					HttpPost httppost = new HttpPost(
							Constants.ServerURL.PIC_BOOK_UP);
					httppost.addHeader("charset", "UTF-8");
					MultipartEntity reqEntity = new MultipartEntity();
					// Every photo goes under the same part name "file", followed by one "userId"
					// text part.
					for (int i = 0; i < picBookPics.size(); i++) {
						FileBody fileBody = new FileBody(new File(
								picBookPics.get(i)));
						reqEntity.addPart("file", fileBody);
					}
					reqEntity.addPart(
							"userId",
							new StringBody(loginuser.getId()
									.toString()));
					httppost.setEntity(reqEntity);
					HttpResponse response = httpclient.execute(httppost);
					int statusCode = response.getStatusLine().getStatusCode();
					if (statusCode == 413) {
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
							}
						});
					} else if (statusCode == 200) {
						StringBuilder builder = new StringBuilder();
						BufferedReader reader = new BufferedReader(
								new InputStreamReader(response.getEntity()
										.getContent()));
						for (String s = reader.readLine(); s != null; s = reader
								.readLine()) {
							builder.append(s);
						}
						JSONObject jsonObject = new JSONObject(
								builder.toString());
						ids = jsonObject.getString("ids");
						Message msg = new Message();
						msg.what = 1;
						handler.sendMessage(msg);
						LoadingDialog.closeLoadingDialog();
					}
					LoadingDialog.closeLoadingDialog();
					httpclient.getConnectionManager().shutdown();
				} catch (Exception e) {
					LoadingDialog.closeLoadingDialog();
					httpclient.getConnectionManager().shutdown();
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							mToast("照片上传失败，请重新尝试！");
						}
					});
					e.printStackTrace();
				}
			}
		}).start();
	}

	/**
	 * Builds the submit request from the current selection; sum is sent as the raw edit text.
	 */
	private void MakeChoose() {
		RequestParams params = new RequestParams();
		params.put("userId", loginuser.getId());
		params.put("type", type);
		params.put("specParamFirstId", chooseSpec1Id);
		params.put("specParamSecondId", chooseSpec2Id);
		String num = numberEdit.getText().toString();
		params.put("sum", num);
		if (isMySelect) {
			params.put("fixState", 1);
			params.put("city", cityTv.getText().toString());
		} else {
			params.put("fixState", 0);
			params.put("province", loginuser.getLocationProvince().substring(0,
					loginuser.getLocationProvince().length() - 1));
			params.put("city", loginuser.getLocationCity());
			params.put("lng", Double.valueOf(loginuser.getLocationLng()));
			params.put("lat", Double.valueOf(loginuser.getLocationLat()));
		}
		// historytype 1 targets the existing order by orderId; otherwise the product and photo ids
		// identify the new choice.
		if (historytype == 1) {
			params.put("orderId", orderId);
		} else {
			params.put("productId", productId);
			params.put("ids", ids);
		}

		String POST_HISTORY = Constants.ServerURL.newchoose;
		String POST_NEWCHOOSE = Constants.ServerURL.makechoose;
		// historytype 1 posts to newchoose, everything else to makechoose.
		ManGoHttpClient.post(historytype == 1 ? POST_HISTORY : POST_NEWCHOOSE,
				params, new JsonHttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							org.json.JSONObject response) {
						super.onSuccess(statusCode, headers, response);
						com.alibaba.fastjson.JSONObject result = com.alibaba.fastjson.JSONObject
								.parseObject(response.toString());
						// On success the reply's orderInfo is kept and the order screen opens;
						// otherwise the server's info text is shown.
						if (result.getBoolean("success")) {
							orderInfo = result
									.getObject("orderInfo", OrderInfo.class);
							changeActivity();
						} else {
							Toast.makeText(StyleChooseActivity.this,
									result.getString("info"), Toast.LENGTH_SHORT)
									.show();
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
							Throwable throwable,
							org.json.JSONObject errorResponse) {
						mToast("网络连接失败，请检查网络！");
						super.onFailure(statusCode, headers, throwable,
								errorResponse);
					}
				});
	}

	/**
	 * Passes OrderInfo as a Serializable in a Bundle plus the delivery type, so the next screen
	 * knows whether studio pickup or home delivery was chosen.
	 */
	private void changeActivity() {
		orderInfo.getAddrList();
		Intent intent = new Intent(this, OrderSubmitActivity.class);
		Bundle bn = new Bundle();
		bn.putSerializable("orderInfo", orderInfo);
		intent.putExtras(bn);
		intent.putExtra("type", type);
		startActivity(intent);
	}
}
