/*
 * Runs one HTTP request at a time on a background thread and reports the outcome to an Android
 * Handler or to a stream listener. Its POST sends two picture files and the given fields as a
 * multipart body. An open method works only while no worker is held: it stores the request in
 * shared fields, then starts the worker. The worker retries failures up to retry more times, then
 * reports success as 1001 or final failure as 1003 in msg.arg1.
 */
package com.torlatro.common;

import android.os.Handler;
import android.os.Message;

import java.io.File;
import java.io.InputStream;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.BufferedHttpEntity;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.util.EntityUtils;

//针对身份证上传使用
public class HttpRequesCoreMimeValue {
	public static final int REQUEST_SUCCEED = 0;
	public static final int REQUEST_FAILED  = 1;
	public static final int REQUEST_EXCEPTION = 2;
	
	/**
	 * Worker of the current request, non-null from a successful open until free(); the worker
	 * compares itself to this field to learn whether its request was freed.
	 */
	private HttpRequest requestthread=null;
	private OnHttpRequestListener listener=null;
	private String url;
	// 身份证图片文件
	private File body1;
	private File body2;
	// 请求参数
	private List<NameValuePair> parameters;
	private Handler handler=null;
	private int what=0;
	private int id=0;
	/**
	 * Extra attempts after a failure: with retry 2, up to three attempts are made before the
	 * failure is reported.
	 */
	private int retry=0;
	private boolean ispost=false;
	private int timeout_connect=10000;
	private int timeout_read=10000;
	private String responseText;

	/**
	 * The worker reads these fields at the start of every attempt, so a change made during a
	 * request applies from its next retry.
	 */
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
		// While a request is held nothing changes and false is returned; free() must be called
		// before a new open.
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
	public synchronized boolean openPost(String url,List<NameValuePair> parameters,int id,Handler handler,int what,File body1,File body2){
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
			// Kept by reference and iterated on every attempt; a null list makes each attempt
			// fail, so the request ends with the 1003 report.
			this.parameters=parameters;
			this.body1=body1;
			this.body2=body2;
			this.handler=handler;
			this.what=what;
			requestthread.start();
			result=true;
		}
		
		return result;
	}

	/**
	 * Reports only to the listener: handler is cleared, so no Handler message is posted for this
	 * request.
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
			this.parameters=null;
			this.handler=null;
			this.what=0;
			requestthread.start();
			result=true;
		}
		
		return result;
	}

	/**
	 * Clears request state so the open methods accept a new request. id, listener and the body
	 * files are kept, so getId() still returns the last id.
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
			// Each pass is one attempt with a fresh client; the loop leaves by break after
			// success, after the final failure, or once the request is freed.
			while(true){
				try{
					//创建DefaultHttpClient对象
					HttpClient httClient = new DefaultHttpClient();
					//设置连接超时和读取超时时间  
					httClient.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, timeout_connect);
					httClient.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT,timeout_read); 
					HttpResponse requestResponse;
					if(ispost){
						//创建HttpPost对象。内部绑定了请求url
						HttpPost httpRequest=new HttpPost(url);

						// Multipart body: the two files as binary parts named idCardPic1 and
						// idCardPic2, then each parameter as a UTF-8 text/plain part.
						MultipartEntityBuilder builder = MultipartEntityBuilder.create();
						builder.addBinaryBody("idCardPic1", body1);
						builder.addBinaryBody("idCardPic2", body2);
						// 普通参数
						for(NameValuePair param : parameters)
						{
							builder.addTextBody(param.getName(), param.getValue(), ContentType.create("text/plain", "UTF-8"));
						}
						HttpEntity reqEntity = builder.build();
						httpRequest.setEntity(reqEntity);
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
                        // A status other than 200 is handled like a network error, so it also uses
                        // up a retry.
                        throw new Exception("Unknown Error!");
                    }
                    
					//获取响应的消息实体，该实体中包括客户端所要了解的所有消息内容
					HttpEntity entity=requestResponse.getEntity();
					if(entity==null){
						throw new Exception("HttpEntity.getEntity Error!");
					}
					// Buffered: a listener that reads the stream leaves the text to read.
					entity=new BufferedHttpEntity(entity);
					synchronized(HttpRequesCoreMimeValue.this){
						// free() can't stop this thread on Android: a freed request tells nobody.
						if(requestthread!=this)
							break;
						// The listener runs on the worker thread with the lock held, so other
						// threads calling this object block until it returns.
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
					synchronized(HttpRequesCoreMimeValue.this){
						if(requestthread!=this)
							break;
						// With retry 0 the first failure is final, since errorcount 1 is not <= 0.
						if(errorcount<=retry)
							continue;
						if(listener!=null)
	                       listener.onCompletion(id, HttpRequesCoreMimeValue.REQUEST_EXCEPTION, null);
				       // Final failure: the listener gets REQUEST_EXCEPTION with no stream and the
				       // Handler gets arg1 1003.
				       sendMessage(1003);
					}
			       break;
				}
			}
		}
	}

	/**
	 * Completion callback for openStream requests, called on the worker thread.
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
