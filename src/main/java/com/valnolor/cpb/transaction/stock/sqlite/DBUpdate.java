/*
 * Checks the server for a newer stock list and applies it. The constructor reads the stored
 * version, sends the request and runs a Looper on the calling thread. callBack stores the reply,
 * starts this object as a thread and quits the looper, which lets the constructor return. run then
 * parses the reply and, when the server reports success with a different version, has DBManager
 * rebuild the table and saves the new version in UserPrefs.
 */
package com.valnolor.cpb.transaction.stock.sqlite;

import android.content.Context;
import android.os.Looper;
import android.util.Log;

import com.valnolor.comm.network.NetworkResultInfo;
import com.valnolor.comm.network.RequestInfo;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.NetworkRequestManager;
import unnamed.UserPrefs;

/**
 * 数据库更新
 * 
 */
public class DBUpdate extends Thread implements NetworkRequestManager.Callback {
	private static DBUpdate mDBUpdate;
	private Context mContext;
	private String mDBVersion;
	private String mContent;
	private String mOperationType;
	private Looper mLooper;
	StockDBUpdateRes stockDBUpdate;

	StockDBUpdateParse parse = new StockDBUpdateParse();

	private void netErr(String operationType, int errorType) {
	}

	/**
	 * Parses mContent, the reply stored by callBack. A parse failure leaves stockDBUpdate unset,
	 * and a session timeout code also stops here.
	 */
	private void netFinishOk(final String operationType, final String content) {
		JSONObject object;
		try {
			object = new JSONObject(mContent);
			stockDBUpdate = (StockDBUpdateRes) parse.parse(object);
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		}

		if (stockDBUpdate == null
				|| stockDBUpdate.head.code == NetworkResultInfo.SESSION_TIMEOUT
						.getValue()) {
			return;
		}

		if (RequestInfo.S_TPO_DB_UPDATE.getOperationType().equals(
				operationType)) {

			// 成功更新数据库数据
			if (stockDBUpdate.head.code == NetworkResultInfo.SUCCESS.getValue()) {
				// Versions are compared trimmed and ignoring case. Both must parse as integers,
				// since updateDb receives them as ints.
				if (!mDBVersion
						.equalsIgnoreCase(stockDBUpdate.body.configFileVersion.trim())) {
					// mDBVersion 表示原来的版本号，如果需要更新数据，mDBVersion就是老的版本
					// stockDBUpdate.body.configFileVersion表示当前最新的版本号，如果更新了覆盖到数据库里面的版本号也需要是这个版本号
					DBManager
							.getInstance()
							.updateDb(Integer.parseInt(mDBVersion),
									Integer.parseInt(stockDBUpdate.body.configFileVersion.trim()),
									stockDBUpdate.body.records);
					UserPrefs.getInstance(mContext).setDbVersion(stockDBUpdate.body.configFileVersion.trim());
					UserPrefs.getInstance(mContext).commit();
				}
			}
		}
	}

	/**
	 * 读取本地股票表版本号并向服务器请求更新
	 * 
	 * @param context
	 */
	private DBUpdate(Context context) {
		mContext = context;
		mDBVersion = UserPrefs.getInstance(mContext).getDbVersion().trim();
		Looper.prepare();
		mLooper = Looper.myLooper();
		DBUpdateRequest();
		Looper.loop();
	}

	/**
	 * 向服务器请求 股票数据库更新
	 */
	private void DBUpdateRequest() {
		StockDBUpdateRes.stockDBUpdate(mDBVersion, "stock_list",
				this, DBUpdate.class.getName());

	}

	public static DBUpdate getInstance(Context context) {
		if (null == mDBUpdate) {
			mDBUpdate = new DBUpdate(context);
		}
		return mDBUpdate;
	}

	@Override
	public void callBack(String operationType, Object response, int errorType,
			String errorTip) {
		try {
			if (errorType == 0) {
				mOperationType = operationType;
				mContent = (String) response;
				// Starting this thread moves parsing and the table rebuild off the looper thread.
				start();
			} else {
				netErr(operationType, 1);
			}
		} catch (Exception e) {
			netErr(operationType, 2);
		} finally {
			// The looper is always quit here, so the constructor's Looper.loop returns whatever
			// the outcome.
			if (null != mLooper) {
				mLooper.quit();
			}
		}
	}

	@Override
	public void run() {
		if (null != mContent) {
			long time = System.currentTimeMillis();
			netFinishOk(mOperationType, mContent);
			Log.v("jdoe", "update db time = " + (System.currentTimeMillis() - time));
		}
	}
}
