/*
 * List adapter for four fixed product rows: position 0 is stock, 1 is gold with the night icon, 2
 * is gold noon and 3 is futures. getView reuses a recycled row through its ViewHolder tag and
 * calls the bind method for the position, which sets every visibility and style that a previous
 * row could have changed. Rows 0 and 1 show an arrow and an expectLogo tag of true. Rows 2 and 3
 * use the "none" icons, gray_3 styles and a visible expectLogo whose tag is false.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valnolor.cpb.R;

public class ProductListAdapter extends BaseAdapter {
    private Context context;
    private LayoutInflater inflater;

    public ProductListAdapter(Context context) {
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.context = context;
    }

    /**
     * Parts of the row that stock does not fill, the type image and time text, may hold values
     * from recycling, but type is made invisible and time gone so none of it shows.
     */
    private void bindStock(ViewHolder holder) {
        holder.logo.setImageResource(R.drawable.transaction_stock_icon);
        holder.title.setText(context.getString(R.string.stock_title));
        holder.subhead.setText(context.getString(R.string.stock_subhead));
        holder.title.setTextAppearance(context, R.style.font_gray_c);
        holder.subhead.setTextAppearance(context, R.style.font_gray_6_10);
        holder.time.setTextAppearance(context, R.style.font_gray_6_10);
        holder.arrow.setVisibility(View.VISIBLE);
        holder.type.setVisibility(View.INVISIBLE);
        holder.time.setVisibility(View.GONE);
        holder.expectLogo.setVisibility(View.INVISIBLE);
        holder.expectLogo.setTag(Boolean.valueOf(true));
    }

    /**
     * Only the gold row shows the time text and type image, and it sets the contents of both so
     * recycled values never appear.
     */
    private void bindGold(ViewHolder holder) {
        holder.logo.setImageResource(R.drawable.transaction_gold_icon);
        holder.type.setImageResource(R.drawable.transaction_night_icon);
        holder.title.setText(context.getString(R.string.gold_title));
        holder.subhead.setText(context.getString(R.string.gold_night_subhead));
        holder.time.setText(context.getString(R.string.transaction_time));
        holder.arrow.setVisibility(View.VISIBLE);
        holder.type.setVisibility(View.VISIBLE);
        holder.time.setVisibility(View.VISIBLE);
        holder.title.setTextAppearance(context, R.style.font_gray_c);
        holder.subhead.setTextAppearance(context, R.style.font_gray_6_10);
        holder.time.setTextAppearance(context, R.style.font_gray_6_10);
        holder.expectLogo.setVisibility(View.INVISIBLE);
        holder.expectLogo.setTag(Boolean.valueOf(true));
    }

    /**
     * Time text is left untouched because its view is set to GONE.
     */
    private void bindGoldNoon(ViewHolder holder) {
        holder.logo.setImageResource(R.drawable.transaction_gold_none_icon);
        holder.type.setImageResource(R.drawable.transaction_noon_none_icon);
        holder.title.setText(context.getString(R.string.gold_title));
        holder.subhead.setText(context.getString(R.string.gold_noon_subhead));
        holder.type.setVisibility(View.VISIBLE);
        holder.expectLogo.setVisibility(View.VISIBLE);
        holder.title.setTextAppearance(context, R.style.font_gray_3_16);
        holder.subhead.setTextAppearance(context, R.style.font_gray_3_10);
        holder.time.setTextAppearance(context, R.style.font_gray_3_10);
        holder.arrow.setVisibility(View.INVISIBLE);
        holder.time.setVisibility(View.GONE);//gone
        holder.expectLogo.setTag(Boolean.valueOf(false));
    }

    /**
     * Type image content is not set here; the view is made INVISIBLE instead.
     */
    private void bindFutures(ViewHolder holder) {
        holder.logo.setImageResource(R.drawable.transaction_futures_none_icon);
        holder.title.setText(context.getString(R.string.futures_title));
        holder.subhead.setText(context.getString(R.string.futures_subhead));
        holder.expectLogo.setVisibility(View.VISIBLE);
        holder.title.setTextAppearance(context, R.style.font_gray_3_16);
        holder.subhead.setTextAppearance(context, R.style.font_gray_3_10);
        holder.time.setTextAppearance(context, R.style.font_gray_3_10);
        holder.type.setVisibility(View.INVISIBLE);
        holder.arrow.setVisibility(View.INVISIBLE);
        holder.time.setVisibility(View.GONE);//gone
        holder.expectLogo.setTag(Boolean.valueOf(false));
    }

    @Override
    public int getCount() {
        // Fixed at four to match the positions handled in getView; a position above 3 would get no
        // bind call.
        return 4;
    }

    @Override
    public Object getItem(int position) {
        // No data object backs the rows, so the item is null and getItemId uses the position.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        ViewHolder holder;
        // A null view means there is no row to recycle, so one is inflated and its child views are
        // cached in a ViewHolder stored as the view's tag; later calls skip findViewById.
        if (view == null) {
            view = inflater.inflate(R.layout.product_list_item, null);
            holder = new ViewHolder();
            holder.itemLayout = (RelativeLayout) view.findViewById(R.id.product_item);
            holder.logo = (ImageView) view.findViewById(R.id.logo);
            holder.arrow = (ImageView) view.findViewById(R.id.arrow);
            holder.title = (TextView) view.findViewById(R.id.title);
            holder.subhead = (TextView) view.findViewById(R.id.subhead);
            holder.time = (TextView) view.findViewById(R.id.time);
            holder.type = (ImageView) view.findViewById(R.id.type);
            holder.expectLogo = (ImageView) view.findViewById(R.id.expectLogo);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        if (position == 0) {
            bindStock(holder);
        } else if (position == 1) {
            bindGold(holder);
        } else if (position == 2) {
            bindGoldNoon(holder);
        } else if (position == 3) {
            bindFutures(holder);
        }
        return view;
    }

    /**
     * Child views of one product_list_item row, looked up once per inflated view.
     */
    public static class ViewHolder {
        public RelativeLayout itemLayout;
        public ImageView arrow;
        public ImageView logo;
        public ImageView type;
        public TextView title;
        public TextView subhead;
        public TextView time;
        public ImageView expectLogo;
    }
}
