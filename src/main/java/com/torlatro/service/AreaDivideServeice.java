/*
 * Downloads the area list once and stores it locally. Each start command reads every row through
 * AreaDivideDB. If the table is empty it sends an asynchronous GET, and the service stops itself;
 * otherwise it stops at once. callbackData receives the body, AreaHelper turns it into entities,
 * and insertArea writes them. The areaDivideDB field is set only in onStartCommand, so insertArea
 * needs that call to have run first.
 */
package com.torlatro.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import com.torlatro.common.AnsynHttpRequest;
import com.torlatro.common.ObserverCallBack;
import com.torlatro.entity.AreaEntity;
import com.torlatro.helper.AreaHelper;
import com.torlatro.sqldataprovider.AreaDivideDB;

import java.util.List;

public class AreaDivideServeice extends Service{
	
	private static final String TAG="AreaService";
	private static final String sUrl="http://api.shop.example/MobileService.ashx?cmd=getArea";
	public static final String ACTION = "com.torlatro.service.AreaDivideServeice";
	
	
	AreaDivideDB areaDivideDB;
	
	@Override
	public IBinder onBind(Intent intent) {
		Log.e(TAG, " onBind ");
		return null;
	}
	@Override
	public void onCreate() {
		Log.e(TAG, " onCreate ");
		super.onCreate();

	}
	@Override
	public void onStart(Intent intent, int startId) {
		Log.e(TAG, " 1onStart " );
		super.onStart(intent, startId);
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		
		// Sets the shared helper that insertArea later writes through.
		areaDivideDB=AreaDivideDB.getInstance(getBaseContext());
		List<AreaEntity> areaList=null;
		// A null selection returns all rows; queryAddress gives null, not an empty list, when
		// there are none, so null here means no area data is stored yet.
		areaList=areaDivideDB.queryAddress(null, null);
		if(areaList==null){
			AnsynHttpRequest.requestByGet(getBaseContext(), callbackData, sUrl, true, false);
		}else{
			this.stopSelf();
		}
		
		return super.onStartCommand(intent, flags, startId);
	}
	
	/**
	 * Gets the response on completion; only the REQUEST_GET command is handled, and other cmd
	 * values do nothing.
	 */
	private ObserverCallBack callbackData=new ObserverCallBack() {
		@Override
		public void back(String data, int cmd) {
			
			switch(cmd){
			case AnsynHttpRequest.REQUEST_GET:
				// A null body means nothing came back, so the service ends without writing
				// anything.
				if(data==null){
					AreaDivideServeice.this.stopSelf();
					return;
				}
				try {
					insertArea(AreaHelper.parseAreaResponse(data));
					AreaDivideServeice.this.stopSelf();
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
				
			}
		}
	};
	
	/**
	 * Inserts entities in list order and returns false for a null list or when any insert throws.
	 * Rows written before the exception stay. The boolean from insertAddress is not checked, so a
	 * row the table refuses, such as a repeated code, still leaves the result true.
	 */
	public Boolean insertArea(List<AreaEntity> areaList) {
		if(areaList==null){
			return false;
		}
		try {
			AreaEntity areaEntity=null;
			for(int i=0;i<areaList.size();i++){
				areaEntity=areaList.get(i);
				areaDivideDB.insertAddress(areaEntity);
			}
			return true;
		} catch (Exception e) {
			return false;
		}
		
	}
	
	
}
