/*
 * Looks up the tracking events for the courier code and tracking number passed in, and lists them.
 * initLoad builds the query and starts an asynchronous GET. The reply arrives on mHandler, which
 * calls loadOperate, and then closes the loading dialog and frees the request for every message it
 * handles. loadOperate checks the error envelope before it parses the event array into a new
 * adapter. If the user cancels the loading dialog, DialogDismissListener also frees the request.
 */
package com.torlatro.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.torlatro.adapter.LogisticsAdapter;
import com.torlatro.common.HttpRequestAsync;
import com.torlatro.entity.ErrorEntity;
import com.torlatro.entity.LogisticsEntity;
import com.torlatro.global.DialogUtil;
import com.torlatro.global.ErrCodeParse;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 物流跟踪：extras "order_sn"、"com"（快递公司）、"nu"（运单号），查询快递轨迹并列出（最新在上）
 */
public class LogisticsActivity extends Activity implements View.OnClickListener,
		DialogUtil.OnDialogDismissListener {
	/**
	 * This tag is passed to openGet and compared with msg.what, so only this request's reply gets
	 * parsed.
	 */
	private static final int REQUEST_LOGISTICS_WHAT = 10042;

	private ImageButton my_logistics_btn;
	private TextView logistics_ordernum;
	private TextView logistics_expSpellName;
	private TextView logistics_expSpellNum;
	private ListView logistics_list;
	private DialogUtil dialogUtil;
	private HttpRequestAsync httpRequestAsync = new HttpRequestAsync();
	private LogisticsAdapter logisticsAdapter;
	/**
	 * Holds the rows the adapter shows. Each successful reply replaces it rather than adding to
	 * it.
	 */
	private List<LogisticsEntity> llst = new ArrayList<LogisticsEntity>();
	private String sUrl = "";
	private String sOrderSn = "";
	private String sCom = "";
	private String sNu = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.logistics_layout);
		initView();
		initData();
		initEvent();
		initLoad();
	}

	public void initView() {
		my_logistics_btn = (ImageButton) findViewById(R.id.my_logistics_btn);
		logistics_ordernum = (TextView) findViewById(R.id.logistics_ordernum);
		logistics_expSpellName = (TextView) findViewById(R.id.logistics_expSpellName);
		logistics_expSpellNum = (TextView) findViewById(R.id.logistics_expSpellNum);
		logistics_list = (ListView) findViewById(R.id.logistics_list);
		dialogUtil = new DialogUtil(this);
	}

	public void initData() {
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			sOrderSn = notNull(bundle.getString("order_sn"));
			sCom = notNull(bundle.getString("com"));
			sNu = notNull(bundle.getString("nu"));
		}
	}

	/**
	 * Turns a missing extra into an empty string, so the emptiness checks in initLoad need no null
	 * test.
	 */
	private static String notNull(String s) {
		return s == null ? "" : s;
	}

	public void initEvent() {
		my_logistics_btn.setOnClickListener(this);
		dialogUtil.setIsCancelable(true);
		dialogUtil.setIsCanceledOnTouchOutside(true);
		dialogUtil.setOnDialogDismissListener(this);
	}

	public void initLoad() {
		logistics_ordernum.setText(sOrderSn);
		logistics_expSpellName.setText(sCom);
		logistics_expSpellNum.setText(sNu);
		// Both the courier code and the number are required. If either is empty, the header fields
		// and a toast are shown and no request is made.
		if (sCom.equals("") || sNu.equals("")) {
			Toast.makeText(this, "暂无物流信息!", Toast.LENGTH_SHORT).show();
			return;
		}
		try {
			// Both values are URL-encoded as UTF-8, so spaces or symbols in them cannot break the
			// query string. If encoding throws, the raw values are used instead.
			sUrl = String.format("http://api.express.example/showapi/express?com=%s&nu=%s",
					URLEncoder.encode(sCom, "utf-8"), URLEncoder.encode(sNu, "utf-8"));
		} catch (Exception e) {
			sUrl = String.format("http://api.express.example/showapi/express?com=%s&nu=%s",
					sCom, sNu);
		}
		// The loading dialog appears only when openGet reports that the request was started.
		if (httpRequestAsync.openGet(sUrl, 0, mHandler, REQUEST_LOGISTICS_WHAT)) {
			dialogUtil.createLoadingDialog();
		}
	}

	/**
	 * showapi_res_body.data: [{"time":"...","context":"..."}]
	 */
	private static List<LogisticsEntity> parseLogisticsArray(String sResponse) {
		// A parse failure returns the entries built so far instead of throwing. For example, if
		// the third element is not an object, the first two are returned. A missing time or
		// context becomes an empty string through optString.
		List<LogisticsEntity> list = new ArrayList<LogisticsEntity>();
		try {
			JSONObject jsonObject = new JSONObject(sResponse);
			JSONArray jsonArray = jsonObject.getJSONObject("showapi_res_body")
					.getJSONArray("data");
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject childJsonObject = jsonArray.getJSONObject(i);
				LogisticsEntity entity = new LogisticsEntity();
				entity.setTime(childJsonObject.optString("time"));
				entity.setContext(childJsonObject.optString("context"));
				list.add(entity);
			}
		} catch (Exception e) {
			return list;
		}
		return list;
	}

	public void loadOperate() {
		String sResponse = httpRequestAsync.getResponseText();
		if (sResponse == null) {
			return;
		}
		// A leading byte-order mark is removed before any JSON parsing of the text.
		if (sResponse.startsWith("\ufeff")) {
			sResponse = sResponse.substring(1);
		}
		ErrorEntity err = ErrCodeParse.parseShowApiError(sResponse);
		if (err == null) {
			Toast.makeText(this, "物流信息获取失败!", Toast.LENGTH_SHORT).show();
			return;
		}
		// parseShowApiError reports success as errcode 0. Any other code shows the message from
		// the reply.
		if (err.getErrcode() == 0) {
			List<LogisticsEntity> list = parseLogisticsArray(sResponse);
			// An empty list still replaces the adapter, so old rows disappear while the toast
			// explains why the list is blank.
			if (list.size() <= 0) {
				Toast.makeText(this, "暂无物流信息!", Toast.LENGTH_SHORT).show();
			}
			llst.clear();
			llst = list;
			logisticsAdapter = new LogisticsAdapter(this, llst);
			logistics_list.setAdapter(logisticsAdapter);
		} else {
			Toast.makeText(this, err.getErrmsg(), Toast.LENGTH_SHORT).show();
		}
	}

	@SuppressLint("HandlerLeak")
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// An arg1 of 1001 with the matching what runs loadOperate. An arg1 of 1003 only shows
			// the network toast. Either way, the dialog is closed and the request freed
			// afterwards.
			if (msg.arg1 == 1001) {
				if (msg.what == REQUEST_LOGISTICS_WHAT) {
					loadOperate();
				}
			} else if (msg.arg1 == 1003) {
				Toast.makeText(LogisticsActivity.this, "网络连接不畅~", Toast.LENGTH_SHORT).show();
			}
			dialogUtil.dismissDialog();
			httpRequestAsync.free();
		}
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.my_logistics_btn:
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	public void DialogDismissListener() {
		httpRequestAsync.free();
	}
}
