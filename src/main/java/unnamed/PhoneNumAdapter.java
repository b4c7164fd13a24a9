/*
 * Binds a list of phone-number strings to rows of login_list_item. Each row shows its number
 * regrouped with spaces, and a tap on the row's delete icon passes that row's unformatted string
 * to the OnDeleteListener. Rows are recycled through a ViewHolder kept in the view's tag.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.valnolor.cpb.R;
import com.valnolor.cpb.transaction.comm.ArrayListAdapter;

public class PhoneNumAdapter extends ArrayListAdapter<String> {

	private LayoutInflater inflater;

	public class ViewHolder {
		public TextView phoneNumView;
		public ImageView deleteView;
	}

	public interface OnDeleteListener {
		void onDelete(String phoneNum);
	}

	private OnDeleteListener listener;

	public PhoneNumAdapter(Context context, OnDeleteListener listener) {
		super(context);
		this.listener = listener;
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	@Override
	public View getItemView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.login_list_item, null, false);
			ViewHolder holder = new ViewHolder();
			holder.phoneNumView = (TextView) convertView.findViewById(R.id.phoneNum);
			holder.deleteView = (ImageView) convertView.findViewById(R.id.delete);
			
			convertView.setTag(holder);
		}
		
		ViewHolder holder = (ViewHolder) convertView.getTag();
		holder.phoneNumView.setText(formatPhoneNumber(getList().get(position)));
		// The position is rebound on every call because a recycled row may now show a different
		// item, and the click handler reads it back only when tapped.
		holder.deleteView.setTag(position);
		holder.deleteView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				int pos = Integer.parseInt(String.valueOf(v.getTag()));
				if (listener != null) {
					listener.onDelete(getList().get(pos));
				}
			}
		});
		
		return convertView;
	}
	
	// Removes all spaces, then regroups the number with spaces after the 3rd, 7th, 11th ... digit
	private String formatPhoneNumber(String strPhone){
		StringBuffer sb = new StringBuffer(strPhone);
		for(int a=0;a<sb.length();){
			if(sb.charAt(a)==' '){
				sb.deleteCharAt(a);
			}
			else{
				a++;
			}
		} 
		// Indices 3, 8, 13 and on count the spaces already inserted: "13812345678" gets a space at
		// 3, giving "138 12345678", then one at 8, giving "138 1234 5678".
		for(int i=0;i<sb.length();++i){
			if(i==3||i==8||i==13||i==18||i==23){
				sb.insert(i, ' ');
			}
		}
		return sb.toString();
	}

}
