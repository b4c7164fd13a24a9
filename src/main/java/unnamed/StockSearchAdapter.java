/*
 * Stock search list built on CursorFilterAdapter: a keyword reaches queryByText, which picks the
 * database column to search by the kind of keyword. cursorToList is replaced by parseStocks, which
 * reads the three stock columns by name instead of mapping rows through JSON. Each row shows code,
 * name and abbreviation. A tap hands a StockInfo with the code and name to the ItemClickListener.
 */
package unnamed;

import android.content.Context;
import android.database.Cursor;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.valnolor.cpb.R;
import com.valnolor.cpb.transaction.comm.Util;
import com.valnolor.cpb.transaction.stock.page.BuyPage.StockInfo;
import com.valnolor.cpb.transaction.stock.page.mode.BuyNativeRes;
import com.valnolor.cpb.transaction.stock.page.mode.BuyNativeRes.BuyNativeStruct;
import com.valnolor.cpb.transaction.stock.sqlite.DBManager;

import java.util.ArrayList;
import java.util.List;

public class StockSearchAdapter extends
		CursorFilterAdapter<BuyNativeRes.BuyNativeStruct> {

	/**
	 * Kept to look up the layout inflater when rows are created.
	 */
	private Context context;
	private ItemClickListener itemClickListener;

	public static interface ItemClickListener {
		public void onItemClick(StockInfo stockInfo);

	}

	public StockSearchAdapter(Context context) {
		this(context, null);

	}

	public StockSearchAdapter(Context context, ArrayList<BuyNativeStruct> data) {
		super(context, data);
		this.context = context;
	}

	/**
	 * Chinese text searches stockName, numeric text stockCode, anything else stockAbbr. For
	 * example, "600" searches codes and "pa" abbreviations. The Chinese check comes first.
	 */
	@Override
	public Cursor queryByText(CharSequence text) {

		if (Util.isEmpty(text)) {
			return null;

		}
		String keyword = text.toString();
		String column = "stockAbbr";
		if (Util.isChinese(keyword)) {
			column = "stockName";

		} else if (Util.isNumeric(keyword)) {
			column = "stockCode";

		}
		return DBManager.getInstance().query(column, keyword);

	}

	/**
	 * Skips rows missing a code or name, while the abbreviation may be empty. Unlike the base
	 * class it never returns null. An exception ends reading and keeps the rows read so far, and
	 * the cursor is always closed.
	 */
	protected ArrayList<BuyNativeStruct> parseStocks(Cursor cursor) {

		ArrayList<BuyNativeStruct> data = new ArrayList<BuyNativeStruct>();
		long t = System.currentTimeMillis();
		if (cursor != null) {
			try {

				for (cursor.moveToPosition(-1); cursor.moveToNext();) {
					String stockCode = cursor.getString(cursor
							.getColumnIndex("stockCode"));
					String stockName = cursor.getString(cursor
							.getColumnIndex("stockName"));

					String stockAbbr = cursor.getString(cursor
							.getColumnIndex("stockAbbr"));

					if (Util.isEmpty(stockCode) || Util.isEmpty(stockName)) {
						continue;
					}
					BuyNativeStruct bns = new BuyNativeStruct();

					bns.stockCode = stockCode;
					bns.stockName = stockName;
					bns.stockAbbr = stockAbbr;

					data.add(bns);
				}

			} catch (Exception e) {

			} finally {
				if (!cursor.isClosed()) {

					cursor.close();
				}
			}
		}
		Log.v("jdoe", " but CursorToList time = " + (System.currentTimeMillis() - t));
		return data;
	}

	public void setItemClickListener(ItemClickListener itemClickListener) {
		this.itemClickListener = itemClickListener;

	}

	/**
	 * Replaces the JSON and Gson mapping of the base class with parseStocks.
	 */
	@Override
	protected List cursorToList(Cursor cursor) {

		return parseStocks(cursor);
	}

	@Override
	public View getItemView(int position, View convertView, ViewGroup container) {

		StockViewHolder holder = null;

		if (convertView == null) {

			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.stock_search_item, null);
			holder = new StockViewHolder();
			holder.codeView = (TextView) convertView
					.findViewById(R.id.stock_code);
			holder.nameView = (TextView) convertView
					.findViewById(R.id.stock_name);
			holder.abbrView = (TextView) convertView
					.findViewById(R.id.stock_abbr);

			convertView.setTag(holder);

		} else {

			holder = (StockViewHolder) convertView.getTag();

		}

		final BuyNativeStruct bns = (BuyNativeStruct) getItem(position);
		if (bns == null) {

			return null;
		}
		final StockInfo si = new StockInfo();
		si.mStockCode = bns.stockCode;
		si.mStockName = bns.stockName;

		holder.codeView.setText(bns.stockCode);
		// The StockInfo rides on the code view's tag, which is reset on every bind, so the click
		// handler always reads the stock the row currently shows.
		holder.codeView.setTag(si);
		holder.nameView.setText(bns.stockName);
		holder.abbrView.setText(bns.stockAbbr);
		convertView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg) {

				View v = arg.findViewById(R.id.stock_code);
			
				StockInfo stockInfo = (StockInfo) v.getTag();

				// With no listener set, a tap does nothing.
				if (itemClickListener != null) {

					itemClickListener.onItemClick(stockInfo);
				}
			}
		});

		return convertView;
	}

	public static class StockViewHolder {

		public TextView codeView;;

		public TextView nameView;

		public TextView abbrView;
	}

}
