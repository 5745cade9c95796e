/*
 * Opens an SQLite database named KVS through a generated DAO layer and offers string get and put
 * by key. It works through a static instance that init must create first.
 */
package jp.gardanex.dakar.manager;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import jp.gardanex.dakar.dao.DaoMaster;
import jp.gardanex.dakar.dao.DaoSession;
import jp.gardanex.dakar.dto.Kvs;

public class KvsManager extends DaoMaster.OpenHelper {
	private static KvsManager mKvsManager;
	private DaoMaster mDaoMaster;
	private DaoSession mDaoSession;

	private KvsManager(Context context){
		super(context,"KVS",null);
	}
	public static void init(Context context){
		mKvsManager = new KvsManager(context);
	}

	public static KvsManager getInstance(){
		return mKvsManager;
	}

	/**
	 * mDaoMaster and mDaoSession are not assigned in this class. So each call builds a new
	 * DaoMaster over the writable database, and getDaoSession gets a new session from it.
	 */
	public DaoMaster getDaoMaster(){
		return (mDaoMaster == null) ? new DaoMaster(mKvsManager.getWritableDatabase()) : mDaoMaster;
	}

	public DaoSession getDaoSession(){
		return (mDaoSession == null) ? mKvsManager.getDaoMaster().newSession() : mDaoSession;
	}

	/**
	 * Returns null when no row has the key.
	 */
	public String get(String key){
		Kvs kvs = mKvsManager.getDaoSession().getKvsDao().load(key);
		return (kvs == null) ? null : kvs.getValue();
	}

	/**
	 * insertOrReplace overwrites an existing row with the same key, and the long the DAO returns
	 * is passed back.
	 */
	public long put(String key,String value){
		return  mKvsManager.getDaoSession().getKvsDao().insertOrReplace(new Kvs(key,value));
	}

	/**
	 * Version upgrades leave the existing tables as they are.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion){

	}
}
