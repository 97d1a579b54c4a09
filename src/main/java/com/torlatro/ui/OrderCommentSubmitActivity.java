/*
 * Collects a buyer's evaluation of one order and posts it as JSON. The order arrives as the
 * "myorder" extra, and its goods items feed a MyOrderSubmitAdapter inside a MeasureListView. Three
 * rating bars set the shop scores and a checkbox sets anonymity. The submit button first requires
 * every item to have non-empty evaluation text, then asks for confirmation and posts the body from
 * sendPostComment, tagged 10051. mHandler closes the screen on error code 1 and otherwise shows
 * the server's message.
 */
package com.torlatro.ui;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.torlatro.adapter.MyOrderSubmitAdapter;
import com.torlatro.common.HttpRequestAsync;
import com.torlatro.entity.ErrorEntity;
import com.torlatro.entity.OrderInfoEntity;
import com.torlatro.entity.UserEntity;
import com.torlatro.global.AppContext;
import com.torlatro.global.DialogUtil;
import com.torlatro.global.ErrCodeParse;
import com.torlatro.view.MeasureListView;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class OrderCommentSubmitActivity extends Activity implements
		View.OnClickListener, DialogUtil.OnDialogDismissListener,
		RatingBar.OnRatingBarChangeListener {

	private AppContext appContext;
	private ImageButton ordercomment_submit_btn_back;
	private MeasureListView ordercomment_submit_listview;
	private TextView ordercomment_submit_btn;
	private CheckBox check_niming;
	private DialogUtil dialogUtil;
	private MyOrderSubmitAdapter orderAdapter;
	private String sUrl = "";
	private int nid = 0;

	private HttpRequestAsync httpRequestAsync = new HttpRequestAsync();
	private UserEntity userModel;

	private OrderInfoEntity orderInfoEntity;

	private RatingBar ratingbar_servicelogistr, ratingbar_servicetaidu,
			ratingbar_descredit;
	private List<OrderInfoEntity> mlst = new ArrayList<OrderInfoEntity>();
	private int nBaseId = 0;
	private int nOrderState = -1;
	private int nPageSize = 20;// 当前页订单数

	/**
	 * The shop scores start at 5 and change only through onRatingChanged, so a bar the user never
	 * touches sends 5.
	 */
	private int sevaldesccredit = 5;
	private int sevalservicecredit = 5;
	private int sevaldeliverycredit = 5;
	private int gevalisanonymous = 1;// 0代表匿名

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ordercomment_submit_layout);
		appContext = (AppContext) this.getApplication();
		initView();
		initEvent();
		initData();
		initLoad();
	}

	public void initView() {
		check_niming = (CheckBox) findViewById(R.id.check_niming);
		ordercomment_submit_listview = (MeasureListView) findViewById(R.id.ordercomment_submit_listview);
		ordercomment_submit_btn_back = (ImageButton) findViewById(R.id.ordercomment_submit_btn_back);

		ratingbar_servicelogistr = (RatingBar) findViewById(R.id.ratingbar_servicelogistr);
		ratingbar_servicetaidu = (RatingBar) findViewById(R.id.ratingbar_servicetaidu);
		ratingbar_descredit = (RatingBar) findViewById(R.id.ratingbar_descredit);

		ratingbar_servicelogistr.setOnRatingBarChangeListener(this);
		ratingbar_servicetaidu.setOnRatingBarChangeListener(this);
		ratingbar_descredit.setOnRatingBarChangeListener(this);

		ordercomment_submit_btn = (TextView) findViewById(R.id.ordercomment_submit_btn);
		dialogUtil = new DialogUtil(OrderCommentSubmitActivity.this);
	}

	public void initData() {
		Bundle bundle = getIntent().getExtras();
		// bundle.get returns an Object, so the extra must hold an OrderInfoEntity or the cast
		// fails. initLoad, the submit check and sendPostComment all read its goods items.
		orderInfoEntity = (OrderInfoEntity) bundle.get("myorder");

		nBaseId = 0;
		nPageSize = 15;
		nOrderState = bundle.getInt("orderstate");
		userModel = appContext.getUserEntity();
	}

	public void initEvent() {
		ordercomment_submit_btn_back.setOnClickListener(this);
		ordercomment_submit_btn.setOnClickListener(this);

		dialogUtil.setIsCancelable(true);
		dialogUtil.setIsCanceledOnTouchOutside(true);
		dialogUtil.setOnDialogDismissListener(this);
	}

	public void initLoad() {

		// Rebuilt in onCreate and again on every onResume, always over the goods item list held by
		// orderInfoEntity.
		orderAdapter = new MyOrderSubmitAdapter(OrderCommentSubmitActivity.this,
				orderInfoEntity.getGoodsItems(), mHandler);
		ordercomment_submit_listview.setAdapter(orderAdapter);

	}

	@Override
	public void onClick(View arg0) {
		switch (arg0.getId()) {
		case R.id.ordercomment_submit_btn_back:
			finish();
			break;
		case R.id.ordercomment_submit_btn:

			boolean flag = true;

			// flag ends false if any item's evaluation text equals the empty string; one blank
			// item is enough to block submission.
			for (int i = 0; i < orderInfoEntity.getGoodsItems().size(); i++) {
				if ((orderInfoEntity.getGoodsItems().get(i).getGevalcontent())
						.equals("")) {
					flag = false;
				}
			}

			if (flag) {

				// The POST is built and sent only inside this dialog's confirm callback.
				new SweetAlertDialog(OrderCommentSubmitActivity.this,
						SweetAlertDialog.NORMAL_TYPE)
						.setTitleText("操作提示!")
						.setContentText("确认评价？")
						.setConfirmText("确定")
						.setConfirmClickListener(
								new SweetAlertDialog.OnSweetClickListener() {
									@Override
									public void onClick(SweetAlertDialog sDialog) {
										sDialog.dismiss();

										String sUrl = String
												.format("http://appdev.shop.example/MobileService.ashx?cmd=goodsEvaluation");
										// sendPostComment runs at confirm time, so it reads the
										// checkbox and the ratings as they stand when the user
										// confirms. The reply comes back on mHandler as 10051.
										httpRequestAsync
												.openPost(sUrl,
														sendPostComment(), 0,
														mHandler, 10051);

									}
								}).show();
			} else {

				new SweetAlertDialog(OrderCommentSubmitActivity.this,
						SweetAlertDialog.WARNING_TYPE)
						.setTitleText("操作提示!")
						.setContentText("请对该订单下每个商品评价噢!")
						.setConfirmText("好的")
						.setConfirmClickListener(
								new SweetAlertDialog.OnSweetClickListener() {
									@Override
									public void onClick(SweetAlertDialog sDialog) {
										sDialog.dismiss();
									}
								}).show();
			}

			break;
		default:
			break;

		}
	}

	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == 10051) {
				String sResponse = httpRequestAsync.getResponseText();
				if (sResponse == null) {
					dialogUtil.dismissDialog();
					httpRequestAsync.free();
					return;
				}

				ErrorEntity err = ErrCodeParse.parseError(sResponse);
				if (err == null) {
					dialogUtil.dismissDialog();
					httpRequestAsync.free();
					return;
				}
				// Success shows a toast and closes the screen. Any other code keeps the screen
				// open with the server's message, so the evaluation can be sent again.
				if (err.getErrcode() == 1) {
					Toast.makeText(OrderCommentSubmitActivity.this, "商品评价成功!",
							Toast.LENGTH_SHORT).show();
					finish();
				} else {
					Toast.makeText(OrderCommentSubmitActivity.this,
							err.getErrmsg(), Toast.LENGTH_SHORT).show();
				}

				dialogUtil.dismissDialog();
			} else {
				Toast.makeText(getBaseContext(), "网速不给力噢...",
						Toast.LENGTH_SHORT).show();
			}

			// Runs after every message, including the 10051 paths that already dismissed the
			// dialog.
			dialogUtil.dismissDialog();
			httpRequestAsync.free();
		}
	};

	public String sendPostComment() {

		// Checked sends 0, unchecked sends 1; the value is recomputed on every call.
		if (check_niming.isChecked()) {
			gevalisanonymous = 0;
		} else {
			gevalisanonymous = 1;
		}

		String sPostDataString = "";
		// Numeric fields are inserted unquoted from their getters. Only the goods name and the
		// evaluation text go through JSONObject.quote, which wraps them in quotes and escapes
		// characters such as quotes and backslashes.
		sPostDataString = "{\"orderid\": " + orderInfoEntity.getOrderId()
				+ "," + "\"sevaldesccredit\": " + sevaldesccredit + ", "
				+ "\"sevalservicecredit\": " + sevalservicecredit + ", "
				+ "\"sevaldeliverycredit\": " + sevaldeliverycredit + ", "
				+ "  " + "\"gevalisanonymous\": " + gevalisanonymous + ", "
				+ "\"evaluationgoodsitems\": [";
		// Each goods item is written as an object followed by a comma.
		for (int i = 0; i < orderInfoEntity.getGoodsItems().size(); i++) {
			sPostDataString = sPostDataString + "{";
			sPostDataString = sPostDataString
					+ "\"recid\":"
					+ orderInfoEntity.getGoodsItems().get(i).getRec_id() + ",";
			sPostDataString = sPostDataString
					+ "\"goodsid\":"
					+ orderInfoEntity.getGoodsItems().get(i).getGoods_id()
					+ ",";
			// 文本字段转义后再拼入 JSON
			sPostDataString = sPostDataString
					+ "\"goodsname\":"
					+ JSONObject.quote(orderInfoEntity.getGoodsItems().get(i).getGoods_name())
					+ ",";
			sPostDataString = sPostDataString
					+ "\"goodsprice\":"
					+ orderInfoEntity.getGoodsItems().get(i).getGoods_price()
					+ ",";
			sPostDataString = sPostDataString
					+ "\"gevalscores\":"
					+ orderInfoEntity.getGoodsItems().get(i).getGevalscores()
					+ ",";
			sPostDataString = sPostDataString
					+ "\"gevalcontent\":"
					+ JSONObject.quote(orderInfoEntity.getGoodsItems().get(i).getGevalcontent())
					+ "},";
		}
		// Drops the last character, the comma after the final item. With two items, "[{A},{B},"
		// becomes "[{A},{B}", and the appended "]}" then closes the array and the outer object.
		sPostDataString = sPostDataString.substring(0,
				sPostDataString.length() - 1);
		sPostDataString = sPostDataString + "]}";
		return sPostDataString;
	}

	@Override
	protected void onResume() {
		super.onResume();
		initLoad();
	}

	@Override
	public void DialogDismissListener() {
		// Cancelling the dialog releases the pending request.
		httpRequestAsync.free();
	}

	@Override
	public void onRatingChanged(RatingBar arg0, float arg1, boolean arg2) {

		switch (arg0.getId()) {
		case R.id.ratingbar_servicelogistr:
			// getRating returns a float and the cast truncates, so 3.5 stars becomes 3.
			// ratingbar_servicelogistr feeds the delivery score, ratingbar_servicetaidu the
			// service score and ratingbar_descredit the description score.
			sevaldeliverycredit = (int) (arg0.getRating());
			break;
		case R.id.ratingbar_servicetaidu:
			sevalservicecredit = (int) (arg0.getRating());
			break;
		case R.id.ratingbar_descredit:
			sevaldesccredit = (int) (arg0.getRating());
			break;
		default:
			break;
		}
	}
}
