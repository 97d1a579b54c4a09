/*
 * Opens the SQLite database "categoryDivide" and its one table of categories: gc_id, gc_name,
 * gc_parent_id and gc_thumb. getInstance shares a single helper. insertCategory and queryCategory
 * both use that static object. Because the version is 2, a database built at version 1 passes
 * through onUpgrade, which drops the table and rebuilds it empty, so categories stored under the
 * old version are lost. queryCategory returns null when nothing matches, matching the area helper.
 */
package com.torlatro.sqldataprovider;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.torlatro.entity.CategoryEntity;

import java.util.ArrayList;
import java.util.List;

public class CategoryDivideDB extends SQLiteOpenHelper{

	
	public final static int SQLDB_VERSION=2;
	public final static String CATEGORYDIVIDE="categoryDivide";
	public static CategoryDivideDB categoryDivideDB;
	
	/**
	 * Builds the helper on the first call only; later calls return it whatever context they pass.
	 */
	public static CategoryDivideDB getInstance(Context context){
		if(categoryDivideDB==null){
			categoryDivideDB=new CategoryDivideDB(context);
		}
		return categoryDivideDB;
	}
	
	
	public CategoryDivideDB(Context context) {
		super(context, CATEGORYDIVIDE,null, SQLDB_VERSION);
	}

	public CategoryDivideDB(Context context,String name, SQLiteDatabase.CursorFactory factory, int version) {
		super(context, name, factory, version);
	}
	
	@Override
	public void onCreate(SQLiteDatabase db) {
		// "if not exists" lets onUpgrade call this right after its drop, and makes a repeat call
		// harmless.
		String categoryDivide = " create table if not exists "+CATEGORYDIVIDE+"" +
				"(gc_id varchar(20) unique primary key,gc_name varchar(30) not null," +
				"gc_parent_id integet not null,gc_thumb varchar(100) not null" +
				")";
		db.execSQL(categoryDivide);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Drops the table and then recreates it. A SQLException is printed and not thrown again,
        // so the upgrade still counts as finished.
        try{
            Log.d("CATEGORY", "onUpgrade...");
            // 删除数据表
            db.execSQL("drop table if exists " + CATEGORYDIVIDE);
            // 创建新的数据表
            this.onCreate(db);
        }catch(SQLException e){
            e.printStackTrace();
        }
	}
	
	
	/**
	 * 	向数据库插入一个数据
	 * @return 为true添加成功，反之没有。
	 */
	public boolean insertCategory(CategoryEntity categoryEntity) {
		SQLiteDatabase db = categoryDivideDB.getWritableDatabase();
		ContentValues cv = new ContentValues();
		cv.put("gc_id", categoryEntity.getGc_id());
		cv.put("gc_name",categoryEntity.getGc_name());
		cv.put("gc_parent_id",categoryEntity.getGc_parent_id());
		cv.put("gc_thumb", categoryEntity.getGc_thumb());
		Long i = db.insert(CATEGORYDIVIDE, null, cv);
		// Success means a positive row id; a refused row, such as an existing gc_id, returns -1
		// and gives false.
		return i > 0 ? true : false;
	}
	/**
	 *  		查询分类数据的自定义函数
	 *   	一般查询全用这个接收函数。
	 * @return 没有查到数据时返回null。
	 */
	@SuppressWarnings("finally")
	public List<CategoryEntity> queryCategory(String sql,
			String[] args) {
		List<CategoryEntity> categoryList = new ArrayList<CategoryEntity>();
		SQLiteDatabase db=null;
		Cursor cursor=null;
		try {
			db = categoryDivideDB.getWritableDatabase();
			categoryList = new ArrayList<CategoryEntity>();
			String queryStr[] = { 
					"gc_id",
					"gc_name",
					"gc_parent_id",
					"gc_thumb"
			};
			cursor = db.query(CATEGORYDIVIDE,
					queryStr, sql, args, null, null, null);
			// Zero rows returns null instead of an empty list.
			if (cursor.getCount() > 0) {
				cursor.moveToFirst();
				while (!cursor.isAfterLast()) {
					CategoryEntity categoryEntity=new CategoryEntity();
					// Both id columns are read as int and turned back into strings, so a stored
					// value of 12 comes back as "12".
					categoryEntity.setGc_id(String.valueOf(cursor.getInt(0)));
					categoryEntity.setGc_name(cursor.getString(1));
					categoryEntity.setGc_parent_id(String.valueOf(cursor.getInt(2)));
					categoryEntity.setGc_thumb(cursor.getString(3));
					categoryList.add(categoryEntity);
					cursor.moveToNext();
				}
			} else {
				return null;
			}
			return categoryList;
		} catch (Exception e) {
			return categoryList;
		} finally {
			// The null check covers a failure before the query runs, when no cursor exists yet;
			// the database is closed only together with an open cursor.
			if(cursor!=null && !cursor.isClosed()){
				cursor.close();
				db.close();
			}
		}
	}
}
