/*
 * Fills its list from a text search: each keyword change runs a ListFilter, whose background step
 * calls filterItems, which runs the subclass's queryByText and turns the returned cursor into
 * items through cursorToList. A non-null result then replaces the shown list through setItems.
 * setKeyword treats empty text as null and only acts when the keyword really changes. The
 * filtering flag is set when a non-empty keyword starts a run and cleared by onFilterComplete.
 */
package unnamed;

import android.content.AsyncQueryHandler;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.util.Log;
import android.widget.Filter;
import android.widget.Filterable;

import com.google.gson.Gson;
import com.valnolor.cpb.transaction.comm.ArrayListAdapter;
import com.valnolor.cpb.transaction.comm.Util;

import java.lang.reflect.ParameterizedType;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public abstract class CursorFilterAdapter<T> extends ArrayListAdapter<T>
		implements Filter.FilterListener, Filterable, ListFilter.FilterCallback {

	/**
	 * Built on first use by getFilter, then reused for every keyword.
	 */
	private ListFilter filter;

	private AsyncQueryHandler queryHandler;

	/**
	 * True from the start of a non-empty keyword's filter run until onFilterComplete reports the
	 * run done.
	 */
	private boolean filtering;

	/**
	 * Null means no keyword; empty strings are stored as null, so "" and null compare as the same
	 * keyword.
	 */
	private String filterText;

	public CursorFilterAdapter(Context context) {
		this(context, null);

	}

	public CursorFilterAdapter(Context context,ArrayList<T> dataSource) {
		super(context, dataSource);
		queryHandler = new QueryHandler(context.getContentResolver());

	}

	/**
	 * Passing this as the listener is what makes onFilterComplete clear the filtering flag after
	 * each run.
	 */
	private void applyFilter() {
		getFilter().filter(filterText, this);

	}

	public abstract Cursor queryByText(CharSequence text);

	public List<?> getItems() {

		return getList();
	}

	/**
	 * Example: after setKeyword("ab"), another setKeyword("ab") does nothing. setKeyword("") then
	 * stores null, clears the flag and still runs the filter. filterItems queries only for text
	 * that Util.isEmpty accepts as non-empty.
	 */
	public void setKeyword(String text) {

		if (Util.isEmpty(text)) {
			text = null;
		}

		if (!Util.equals(filterText, text)) {

			this.filterText = text;
			setFiltering(!Util.isEmpty(filterText));
			applyFilter();
		}
	}

	/**
	 * The unchecked cast needs an ArrayList of T; ListFilter passes the list that filterItems
	 * built.
	 */
	public void setItems(List<?> items) {

		this.setList((ArrayList<T>) items);
	}

	public void setFiltering(boolean isFilter) {

		this.filtering = isFilter;
	}

	/**
	 * Each row becomes a column-name to string map, is written as JSON and read back by Gson as T.
	 * A null cursor gives an empty list, and a row that fails gives null.
	 */
	protected List<T> cursorToList(Cursor cursor) {
		List<T> data = new ArrayList<T>();
		
		 // T comes from the generic superclass, so the class must directly extend
		 // CursorFilterAdapter with a concrete type; this cast sits outside the try.
		 Class<T> entityClass = (Class<T>) ((ParameterizedType) getClass().getGenericSuperclass()).getActualTypeArguments()[0];
		 
		long t = System.currentTimeMillis();
		if (cursor != null) {
			try {

				// Rewinding to -1 makes the loop start at the first row wherever the cursor was
				// left.
				for (cursor.moveToPosition(-1); cursor.moveToNext();) {

					Map row = new HashMap();
					for (int i = 0; i < cursor.getColumnCount(); i++) {
						String columnName = cursor.getColumnName(i);
						// Every column is read as a string, so all values reach Gson as JSON
						// strings.
						String value = cursor.getString(i);
						row.put(columnName, value);
					}
					JSONObject jsonObject = new JSONObject(row);
					
					data.add(new Gson().fromJson(jsonObject.toString(), entityClass));
				}

			} catch (Exception e) {
				// A row that cannot be mapped fails the whole conversion; null means no result.
				Log.e("CursorFilterAdapter", "Failed to convert cursor rows", e);
				data = null;
			} finally {
				// The cursor is closed here on success and on failure, so callers must not use it
				// afterwards.
				if (!cursor.isClosed()) {

					cursor.close();
				}
			}
		}
		Log.v("jdoe", "CursorToList time = " + (System.currentTimeMillis() - t));
		return data;
	}

	/**
	 * Runs on the filter's background thread; empty text returns null, which ListFilter treats as
	 * no new list.
	 */
	@Override
	public List<?> filterItems(CharSequence text) {
		List<?> items = null;
		if (!Util.isEmpty(text)) {
			items = cursorToList(queryByText(text));
		}
		return items;
	}

	public Filter getFilter() {
		if (filter == null) {
			filter = new ListFilter(this);
		}
		return filter;
	}

	/**
	 * Called once the filter has finished, whatever the result.
	 */
	@Override
	public void onFilterComplete(int count) {
		setFiltering(false);

	}

	class QueryHandler extends AsyncQueryHandler {
		public QueryHandler(ContentResolver cr) {
			super(cr);

		}

		@Override
		protected void onQueryComplete(int token, Object cookie, Cursor c) {
		}

	}

}
