/*
 * Binds a list of invoices to rows that show each invoice's title and content, with a delete
 * button on every row. A click sends a GET through the single HttpRequestAsync shared by all rows,
 * tagged with what 10053 and the row position. The reply reaches mHandler, which parses the
 * response text with ErrCodeParse. When that yields an error entity for a 10053 message, mHandler
 * forwards a new 10053 message to the handler the caller passed in, and it frees the request
 * object after every reply.
 */
package com.torlatro.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.torlatro.common.HttpRequestAsync;
import com.torlatro.entity.ErrorEntity;
import com.torlatro.entity.InvoiceEntity;
import com.torlatro.global.ErrCodeParse;
import com.torlatro.ui.R;

import java.util.List;

public class MyInvoiceAdapter extends BaseAdapter{
	private HttpRequestAsync itemHttpRequestAsync = new HttpRequestAsync();
	
	/**
	 * Built with the no-argument Handler constructor, so it runs on the looper of the thread that
	 * created the adapter. It reads the shared request object's response and id, so both must be
	 * read before free() runs at the end.
	 */
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			ErrorEntity entity = ErrCodeParse.parseError(itemHttpRequestAsync.getResponseText());
			if (entity == null){
				
			}else{
				//有异常
				if (msg.what == 10053){
					// A new message is sent because the incoming one is recycled once dispatch
					// returns.
					Message msgItem = new Message();
					msgItem.what  = 10053;
					// arg1 passes on what the reply message carried, and arg2 adds the request
					// object's id.
					msgItem.arg1 = msg.arg1;
					msgItem.arg2 = itemHttpRequestAsync.getId();
					handler.sendMessage(msgItem);
				}
				
			}
			// Runs whether or not an error entity was found.
			itemHttpRequestAsync.free();
		}
	};
	
	private List<InvoiceEntity> list;
	private LayoutInflater inflater;
	private Context context; 
	
	private Handler handler;
	
	class ViewHolder{
		Button my_set_invoice_btn;
		TextView myset_invoicetitle;
		TextView myset_invoicecontent;
	}
	
	public MyInvoiceAdapter(Context context, List<InvoiceEntity> list,Handler handler){
		this.context = context;
		this.inflater = LayoutInflater.from(context);
		this.list = list;
		this.handler = handler;
	}
	
	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder vh = null;
		
		final InvoiceEntity entity = list.get(position);
		// Final copies are captured by the click listener, so each listener acts on the invoice
		// bound to the row at that moment.
		final int pos = position;
		
		if(convertView == null){
			vh = new ViewHolder();
			
			convertView = inflater.inflate(R.layout.my_invoice_item, null);
			
			vh.myset_invoicetitle = (TextView) convertView.findViewById(R.id.myset_invoicetitle);
			vh.myset_invoicecontent = (TextView) convertView.findViewById(R.id.myset_invoicecontent);
			vh.my_set_invoice_btn = (Button) convertView.findViewById(R.id.my_set_invoice_btn);
			
			convertView.setTag(vh);
		}else{
			vh = (ViewHolder) convertView.getTag();
		}
		
		vh.my_set_invoice_btn.setTag(entity);
		
		vh.myset_invoicetitle.setText("发票抬头：" + entity.getInv_title());
		vh.myset_invoicecontent.setText("发票内容：" + entity.getInv_content());
		
		// A new listener is set on each bind and replaces a recycled row's old one, so the button
		// never deletes the invoice that row showed before.
		vh.my_set_invoice_btn.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				//发送删除消息
				String url = String
						.format("http://api.example/MobileService.ashx?cmd=deleteInvoce&invoiceID=%d",
								Integer.valueOf(entity.getInv_id()));
				
				itemHttpRequestAsync.openGet(url, pos, mHandler, 10053);
				
			}
		});
		
		return convertView;
	}

}
