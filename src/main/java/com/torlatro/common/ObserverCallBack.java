package com.torlatro.common;

/**
 * 观察者模式
 * 
 */

public interface ObserverCallBack {
		//string msg 回复的数据
		public void back(String msg, int id);
}
