/*
 * Lists MyAddressEntity addresses showing name, phone, area plus street, and a delete button on
 * each row. A click sends a GET delete request through the adapter's one HttpRequestAsync, handing
 * it mHandler and code 10027. mHandler parses the response with ErrCodeParse. When that returns a
 * non-null entity and the code is 10027, it forwards a message with msg.arg1 and the request's id
 * to the handler supplied by the owner. It frees the request in both branches.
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
import com.torlatro.entity.MyAddressEntity;
import com.torlatro.global.ErrCodeParse;
import com.torlatro.ui.R;

import java.util.List;

public class MyAddressAdapter extends BaseAdapter {

    private Context context;
    
    private LayoutInflater inflater;
    
    private List<MyAddressEntity> list;
    
    /**
     * One request object is shared by all rows. mHandler reads the response text and id from this
     * same object, not from anything tied to a row.
     */
    private HttpRequestAsync itemHttpRequestAsync = new HttpRequestAsync();
    
    /**
     * The owner's handler, which receives the forwarded 10027 messages.
     */
    private Handler handler;
    
    public MyAddressAdapter (Context context, List<MyAddressEntity> list, Handler handler) {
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
    public Object getItem(int arg0) {
        return list.get(arg0);
    }

    @Override
    public long getItemId(int arg0) {
        return arg0;
    }

    @Override
    public View getView(final int position, View containView, ViewGroup parent) {
        ViewHolder viewHolder;
        final MyAddressEntity entity = list.get(position);
        if (containView == null) {
            viewHolder = new ViewHolder();
            containView = inflater.inflate(R.layout.my_set_address_list_item, null);
            viewHolder.myset_address_item_name = (TextView) containView.findViewById(R.id.myset_address_item_name);
            viewHolder.myset_address_item_phone = (TextView) containView.findViewById(R.id.myset_address_item_phone);
            viewHolder.myset_address_item_areainfo = (TextView) containView.findViewById(R.id.myset_address_item_areainfo);
            viewHolder.my_set_address_btn = (Button) containView.findViewById(R.id.my_set_address_btn);
            containView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) containView.getTag();
        }
        
        
        // Puts the bound entity on the button so the button can be mapped back to its address.
        viewHolder.my_set_address_btn.setTag(entity);
        viewHolder.myset_address_item_name.setText(entity.getTrue_name());
        viewHolder.myset_address_item_phone.setText(entity.getMob_phone());
        viewHolder.myset_address_item_areainfo.setText(entity.getArea_info()+" "+entity.getAddress());
        // A new listener is set on every bind and replaces the old one. A recycled button
        // therefore acts on the entity and position it now shows, which are captured as finals.
        viewHolder.my_set_address_btn.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                // %d requires an integral address id. For example, 42 gives addressID=42 in the
                // query.
                String url = String.format("http://api.example/MobileService.ashx?cmd=deleteAddress&addressID=%d", entity.getAddress_id());
                // 10027 is the message code that mHandler checks before forwarding.
                itemHttpRequestAsync.openGet(url, position, mHandler, 10027);
            }
        });
        return containView;
    }
    
    class ViewHolder
    {
        TextView myset_address_item_name, myset_address_item_areainfo,
                myset_address_item_phone;
        
        Button my_set_address_btn;
    }
    
    /**
     * Created without a Looper argument, so it binds to the looper of the thread that constructs
     * the adapter, and handleMessage runs on that thread.
     */
    Handler mHandler = new Handler(){

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // The text is parsed from the shared request object, not taken from msg.
            ErrorEntity err = ErrCodeParse.parseError(itemHttpRequestAsync.getResponseText());
            if (err == null) {
                itemHttpRequestAsync.free();
            } else {
                
                // A new Message is built because the incoming one is recycled after dispatch. It
                // keeps msg.arg1 and puts the request id in arg2.
                if (msg.what == 10027) {
                    Message msgItem = new Message();
                    msgItem.what = 10027;
                    msgItem.arg1 = msg.arg1;
                    msgItem.arg2 = itemHttpRequestAsync.getId();
                    handler.sendMessage(msgItem);
                }
                // The request is freed in both branches, after its text and id have been read.
                itemHttpRequestAsync.free();
            }
        }
        
    };
}
