/*
 * Loads one image URL into one ImageView through AsyncImageLoader with disk caching, acting as its
 * completion listener. On success the bitmap goes to the optional callback, or else straight into
 * the view. When the bitmap is null, the default user head drawable is shown instead.
 */
package unnamed;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import com.valnolor.cpb.R;
import com.valnolor.cpb.comm.App;

public class ImageLoader implements AsyncImageLoader.OnImageLoadedListener {

    /**
     * When set, this receives successful bitmaps in place of the view.
     */
    public ImageCallback callback;

    @Override
    public void onImageLoaded(Bitmap bitmap, String url) {
        if (bitmap != null && imageView != null) {
            if (callback != null) {
                callback.onBitmapReady(bitmap);
            } else {
                imageView.setImageBitmap(bitmap);
            }
        } else {
            Resources res = App.instance().getResources();
            Bitmap bip = BitmapFactory.decodeResource(res,
                    R.drawable.user_head_default);
            imageView.setImageBitmap(bip);
        }
    }

    public ImageView imageView = null;

    /**
     * The view is kept in a field, so a second load on the same instance replaces the target for
     * any result still to come.
     */
    public void load(ImageView imageView, String url) {
        this.imageView = imageView;
        AsyncImageLoader imageLoader = new AsyncImageLoader(App.instance());
        imageLoader.setDiskCacheEnabled(true);
        imageLoader.loadBitmap(url, this);
    }

    public interface ImageCallback {
        public void onBitmapReady(Bitmap bitmap);
    }

}
