/*
 * Runs one HTTP request at a time on a background thread: a GET, or a POST whose string body goes
 * out as UTF-8 with Content-Type application/json. An open method works only while no worker is
 * held; it stores the request in shared fields and then starts the worker. Results reach a Handler
 * as arg1 1001 or 1003 with arg2 carrying the request id. They reach a listener as 1001 with the
 * body stream or as 2 with null. free() releases the worker for the next request.
 */
package com.torlatro.common;

import android.os.Handler;
import android.os.Message;

import java.io.InputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.BufferedHttpEntity;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.util.EntityUtils;

public class HttpRequestAsync {
	private HttpRequest requestthread=null;
	private OnHttpRequestListener listener=null;
	private String url;
	// json格式的参数
	private String sPostData;
	private Handler handler=null;
	private int what=0;
	private int id=0;
	/**
	 * Extra attempts after a failure: 0 means the first failure is reported at once.
	 */
	private int retry=0;
	private boolean ispost=false;
	/**
	 * Milliseconds; 20 seconds each unless setTimeout changes them, read again at the start of
	 * every attempt.
	 */
	private int timeout_connect=20000;
	private int timeout_read=20000;
	private String responseText;

	//设置超时参数
	public synchronized void setTimeout(int connectTimeout,int readTimeout,int retry)
	{
		this.timeout_connect=connectTimeout;
		this.timeout_read=readTimeout;
		this.retry=retry;
	}

	/**
	 * 发送GET请求
	 * @param url
	 * @param id
	 * @param handler
	 * @param what
	 */
	public synchronized boolean openGet(String url,int id,Handler handler,int what){
		boolean result=false;
		// Returns false and changes nothing while a request is held, so free() must come first.
		if(requestthread==null){
			try {
				requestthread=new HttpRequest();
				//子线程 开始
			} catch (Exception e) {
				e.printStackTrace();
				return result;
			}
			this.id=id;
			this.url=url;
			this.ispost=false;
			this.listener=null;
			this.sPostData="";
			this.handler=handler;
			this.what=what;
			requestthread.start();
			result=true;
		}
		
		return result;
	}

	/**
	 * 发送POST请求
	 * @param url
	 * @param sPostData
	 * @param id
	 * @param handler
	 * @param what
	 */
	public synchronized boolean openPost(String url,String sPostData,int id,Handler handler,int what){
		boolean result=false;
		if(requestthread==null){
			try {
				requestthread=new HttpRequest();
			} catch (Exception e) {
				e.printStackTrace();
				return result;
			}
			this.id=id;
			this.url=url;
			this.ispost=true;
			this.listener=null;
			this.sPostData= sPostData;
			this.handler=handler;
			this.what=what;
			requestthread.start();
			result=true;
		}
		
		return result;
	}

	/**
	 * Listener-only request: handler is cleared, so sendMessage posts nothing.
	 */
	public synchronized boolean openStream(String url,int id,OnHttpRequestListener listener){
		boolean result=false;
		if(requestthread==null){
			try {
				requestthread=new HttpRequest();
			} catch (Exception e) {
				e.printStackTrace();
				return result;
			}
			this.id=id;
			this.url=url;
			this.ispost=false;
			this.listener=listener;
			this.sPostData="";
			this.handler=null;
			this.what=0;
			requestthread.start();
			result=true;
		}
		
		return result;
	}

	/**
	 * Resets request state. id and listener are not cleared, so getId() keeps the last id.
	 * Where stop() is unsupported (Android) the thread runs on, but a freed request reports nothing.
	 */
	public synchronized void free(){
		if(requestthread!=null){
			try {
				requestthread.stop();
			} catch (Exception e) {
				e.printStackTrace();
			}
			this.url=null;
			this.sPostData="";
			this.what=0;
			this.handler=null;
			this.responseText=null;
			// Clearing the worker is what lets the open methods accept a new request.
			requestthread=null;
		}
	}

	public synchronized boolean isRequesting(){
		return requestthread!=null;
	}
	
	public synchronized int getId() {
		return id;
	}

	public synchronized String getResponseText() {
		return responseText;
	}
	
	private synchronized void sendMessage(int notifyResult){
		if(handler!=null){
			Message msg=new Message();
			msg.what=what;
			msg.arg1=notifyResult;
			// arg2 carries the id of the last open call, so a Handler shared by several requests
			// can tell them apart.
			msg.arg2=this.id;
			handler.sendMessage(msg);
		}
	}

	private final class HttpRequest extends Thread{
		@Override
		public void run() {
			int errorcount=0;
			// One attempt per pass with a fresh client; break ends the loop after success, final
			// failure or a freed request.
			while(true){
				try{
					//创建DefaultHttpClient对象
					HttpClient httClient = new DefaultHttpClient();
					//设置连接超时和读取超时时间  
					httClient.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, timeout_connect);
					httClient.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT,timeout_read);

					HttpResponse requestResponse;
					// POST sends sPostData as the whole body; GET sends only the URL.
					if(ispost){
						//创建HttpPost对象。内部绑定了请求url
						HttpPost httpRequest=new HttpPost(url);
						//json格式的参数
						// utf-8 解决中文乱码问题
						StringEntity  httpEntity = new StringEntity(sPostData,"utf-8");
						//使用HttpPost对象设置实体
						httpRequest.setEntity(httpEntity);
						//设置请求头
						httpRequest.setHeader("Content-Type","application/json");
						//执行POST请求,并返回HttpResponse对象
						requestResponse=httClient.execute(httpRequest);
					} else {
						//创建HttpGet对象。内部绑定了访问url
						HttpGet httpRequest=new HttpGet(url);
						//执行GET请求,并返回HttpResponse对象
						requestResponse=httClient.execute(httpRequest);
					}

					//判断请求响应是否成功
                    if(requestResponse.getStatusLine().getStatusCode()!=200){
                        // Any status but 200 counts as a failed attempt and goes through the retry
                        // path.
                        throw new Exception("Unknown Error!");
                    }
                    
					//获取响应的消息实体，该实体中包括客户端所要了解的所有消息内容
					HttpEntity entity=requestResponse.getEntity();
					if(entity==null){
						throw new Exception("HttpEntity.getEntity Error!");
					}
					// Buffered: a listener that reads the stream leaves the text to read.
					entity=new BufferedHttpEntity(entity);
					// The lock keeps the freed check, the listener call and the responseText write
					// from interleaving with free() or the getters.
					synchronized(HttpRequestAsync.this){
						// free() can't stop this thread on Android: a freed request tells nobody.
						if(requestthread!=this)
							break;
						// Runs on the worker thread with the lock held; other threads calling this
						// object wait until it returns.
						if(listener!=null)
	                       listener.onCompletion(id, 1001, entity.getContent());
						//将消息实体转换成字符串，该字符串即为Web服务程序返回的数据
						// 按utf-8解码，避免中文乱码
						responseText=EntityUtils.toString(entity,"utf-8");
						sendMessage(1001);
					}
			        break;
				}catch(Exception e){
					e.printStackTrace();
					errorcount++;
					synchronized(HttpRequestAsync.this){
						if(requestthread!=this)
							break;
						// With retry 1, the first failure (errorcount 1) retries and the second (2
						// > 1) is reported.
						if(errorcount<=retry) {
							continue;
						}
						if(listener!=null)
	                       listener.onCompletion(id, 2, null);
				       // Final failure: the listener gets 2 and no stream, and the Handler gets
				       // arg1 1003.
				       sendMessage(1003);
					}
			       break;
				}
			}
		}
	}
	
	/**
	 * Completion callback for openStream, called on the worker thread.
	 */
	public interface OnHttpRequestListener {
        
        /**
         * HTTP请求结束
         * @param id               自定义请求ID
         * @param notify           请求执行结果 : {1001 执行成功,2 出现异常}
         * @param inputStream      请求相应流
         */
        void onCompletion(int id,int notify, InputStream inputStream);
    }

}
