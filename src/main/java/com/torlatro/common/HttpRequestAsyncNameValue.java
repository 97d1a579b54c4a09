/*
 * Runs one HTTP request at a time on a background thread: a GET, or a POST that sends name/value
 * pairs as a UTF-8 form body. An open method works only while no worker is held. It stores the
 * request in shared fields and then starts the worker, which retries failures up to retry more
 * times. The outcome reaches a Handler as arg1 1001 or 1003, or a listener as 1001 with the body
 * stream or REQUEST_EXCEPTION with null. free() releases the worker so the object can be reused.
 */
package com.torlatro.common;

import android.os.Handler;
import android.os.Message;

import java.io.InputStream;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.BufferedHttpEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;

public class HttpRequestAsyncNameValue {
	public static final int REQUEST_SUCCEED = 0;
	public static final int REQUEST_FAILED  = 1;
	/**
	 * Listener notify code for the final failure; success uses 1001.
	 */
	public static final int REQUEST_EXCEPTION = 2;
	
	/**
	 * Current worker, non-null from a successful open until free(); the worker compares itself
	 * with it before reporting.
	 */
	private HttpRequest requestthread=null;
	private OnHttpRequestListener listener=null;
	private String url;
	// 请求参数
	private List<NameValuePair> parameters;
	private Handler handler=null;
	private int what=0;
	private int id=0;
	private int retry=0;
	private boolean ispost=false;
	/**
	 * Milliseconds, 10 seconds each by default, applied as connection and socket read timeouts on
	 * every attempt.
	 */
	private int timeout_connect=10000;
	private int timeout_read=10000;
	private String responseText;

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
		// While a request is held this returns false and changes nothing; call free() first.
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
			this.listener=null;
			this.parameters=null;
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
	 * @param parameters
	 * @param id
	 * @param handler
	 * @param what
	 */
	public synchronized boolean openPost(String url,List<NameValuePair> parameters,int id,Handler handler,int what){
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
			// Kept by reference and encoded anew on every attempt, so changes to the list before a
			// retry reach the server.
			this.parameters=parameters;
			this.handler=handler;
			this.what=what;
			requestthread.start();
			result=true;
		}
		
		return result;
	}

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
			// Listener-only request: handler is cleared, so no Handler message is posted.
			this.listener=listener;
			this.parameters=null;
			this.handler=null;
			this.what=0;
			requestthread.start();
			result=true;
		}
		
		return result;
	}

	/**
	 * Resets state for reuse. id and listener survive, so getId() returns the last request id.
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
			this.parameters=null;
			this.what=0;
			this.handler=null;
			this.responseText=null;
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
	
	/**
	 * msg.what is the value given to the open call and arg1 is 1001 or 1003; no arg2 is set here.
	 */
	private synchronized void sendMessage(int notify){
		if(handler!=null){
			Message msg=new Message();
			msg.what=what;
			msg.arg1=notify;
			handler.sendMessage(msg);
		}
	}

	private final class HttpRequest extends Thread{
		@Override
		public void run() {
			int errorcount=0;
			// Each pass is one attempt with a fresh client; the loop ends by break on success,
			// final failure or a freed request.
			while(true){
				try{
					//创建DefaultHttpClient对象
					HttpClient httClient = new DefaultHttpClient();
					//设置连接超时和读取超时时间  
					httClient.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, timeout_connect); 
					httClient.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT,timeout_read); 
					HttpResponse requestResponse;
					// POST encodes the pairs as a UTF-8 form body, so a=1 and b=x y become
					// a=1&b=x+y; GET sends only the URL.
					if(ispost){
						//创建HttpPost对象。内部绑定了请求url
						HttpPost httpRequest=new HttpPost(url);
						//使用NameValuePair对象封装参数，NameValuePair对象是一组key-value值，相当于HTML中的一个输入框  
						HttpEntity httpEntity = new UrlEncodedFormEntity(parameters, HTTP.UTF_8);
						//使用HttpPost对象设置实体
						httpRequest.setEntity(httpEntity);
						//设置请求头编码
						httpRequest.setHeader("Content-Type", "application/x-www-form-urlencoded; charset=utf-8");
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
                        // A status other than 200 is treated like a network error and uses up a
                        // retry.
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
					synchronized(HttpRequestAsyncNameValue.this){
						// free() can't stop this thread on Android: a freed request tells nobody.
						if(requestthread!=this)
							break;
						// Called on the worker thread while the lock is held, so other threads
						// calling this object wait for it.
						if(listener!=null)
	                       listener.onCompletion(id, 1001, entity.getContent());
						//将消息实体转换成字符串，该字符串即为Web服务程序返回的数据
						responseText=EntityUtils.toString(entity);
						sendMessage(1001);
					}
			        break;
				}catch(Exception e){
					e.printStackTrace();
					errorcount++;
					synchronized(HttpRequestAsyncNameValue.this){
						if(requestthread!=this)
							break;
						// With retry 2, failures 1 and 2 retry, and failure 3 (3 > 2) is reported.
						if(errorcount<=retry)
							continue;
						if(listener!=null)
	                       listener.onCompletion(id, HttpRequestAsyncNameValue.REQUEST_EXCEPTION, null);
				       // Final failure: the listener gets REQUEST_EXCEPTION without a stream, and
				       // the Handler gets arg1 1003.
				       sendMessage(1003);
					}
			       break;
				}
			}
		}
	}

	/**
	 * Completion callback for openStream requests, invoked on the worker thread.
	 */
	public interface OnHttpRequestListener {
        
        /**
         * HTTP请求结束
         * @param id               自定义请求ID
         * @param notify           请求执行结果 : {1001 执行成功,REQUEST_EXCEPTION 出现异常}
         * @param inputStream      请求相应流
         */
        void onCompletion(int id,int notify, InputStream inputStream);
    }

}
