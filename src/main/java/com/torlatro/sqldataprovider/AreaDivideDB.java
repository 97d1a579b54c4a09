/*
 * Opens the SQLite database "areaDivide", which holds one table of area rows: code, type, name and
 * superior. A row's superior holds the code of the row above it, which is how callers walk down
 * levels. getInstance keeps one shared helper, and insertAddress and queryAddress both go through
 * that static instance. queryAddress reports an empty result as null.
 */
package com.torlatro.sqldataprovider;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.torlatro.entity.AreaEntity;

import java.util.ArrayList;
import java.util.List;

public class AreaDivideDB extends SQLiteOpenHelper{

	
	public final static int SQLDB_VERSION=1;
	public final static String AREADIVIDE="areaDivide";
	public static AreaDivideDB instance;
	
	/**
	 * Creates the helper on the first call and returns that same object afterwards, so only the
	 * first caller's context is kept.
	 */
	public static AreaDivideDB getInstance(Context context){
		if(instance==null){
			instance=new AreaDivideDB(context);
		}
		return instance;
	}
	
	
	public AreaDivideDB(Context context) {
		super(context, AREADIVIDE,null, SQLDB_VERSION);
	}
	
	public AreaDivideDB(Context context,
			String name, SQLiteDatabase.CursorFactory factory, int version) {
		super(context, name, factory, version);
	}
	
	@Override
	public void onCreate(SQLiteDatabase db) {
		// code is the primary key, so inserting a code that already exists fails instead of adding
		// a second row.
		String landDivide = "create table "+AREADIVIDE+"" +
				"(code varchar(20) unique primary key,type integet not null," +
				"name varchar(30) not null,superior varchar(20) not null" +
				")";
		db.execSQL(landDivide);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

	}
	
	
	/**
	 * 	向数据库插入一个数据
	 * @return 为true添加成功，反之没有。
	 */
	public boolean insertAddress(AreaEntity areaEntity) {
		SQLiteDatabase db = instance.getWritableDatabase();
		ContentValues cv = new ContentValues();
		cv.put("code", areaEntity.getCode());
		cv.put("type",areaEntity.getType());
		cv.put("name",areaEntity.getName());
		cv.put("superior", areaEntity.getSuperior());
		Long i = db.insert(AREADIVIDE, null, cv);
		// insert returns the new row id, or -1 on failure, so only a positive id counts as
		// success.
		return i > 0 ? true : false;
	}
	/**
	 *  		查询地区数据的自定义函数
	 *   	一般查询全用这个接收函数。
	 * @return 没有查到数据时返回null。
	 */
	@SuppressWarnings("finally")
	public List<AreaEntity> queryAddress(String sql,
			String[] args) {
		List<AreaEntity> areaList = new ArrayList<AreaEntity>();
		SQLiteDatabase db=null;
		Cursor cursor=null;
		try {
			db = instance.getWritableDatabase();
			areaList = new ArrayList<AreaEntity>();
			String queryStr[] = { 
					"code",
					"type",
					"name",
					"superior"
			};
			cursor = db.query(AREADIVIDE,
					queryStr, sql, args, null, null, null);
			// No matching rows gives null; callers test for null rather than for size zero.
			if (cursor.getCount() > 0) {
				cursor.moveToFirst();
				while (!cursor.isAfterLast()) {
					AreaEntity areaEntity=new AreaEntity();
					// code and type come back as ints and superior as a string; callers pass
					// String.valueOf(code) back as the superior argument to fetch the next level.
					areaEntity.setCode(cursor.getInt(0));
					areaEntity.setType(cursor.getInt(1));
					areaEntity.setName(cursor.getString(2));
					areaEntity.setSuperior(cursor.getString(3));
					areaList.add(areaEntity);
					cursor.moveToNext();
				}
			} else {
				return null;
			}
			return areaList;
		} catch (Exception e) {
			// On an exception this returns whatever rows were read before it, possibly none.
			return areaList;
		} finally {
			// finally runs after every return above, including the null one, and closes the
			// database along with the cursor; the next getWritableDatabase call opens it again.
			if(!cursor.isClosed()){
				cursor.close();
				db.close();
			}
		}
	}
}
