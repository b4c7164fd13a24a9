/*
 * Serves a fixed array of prebuilt views to a ViewPager. instantiateItem adds the stored view and
 * returns it as the page key, and isViewFromObject compares by identity. destroyItem only removes
 * the view from the container, leaving it in the array for reuse.
 */
package unnamed;

import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

public class PageAdapter extends PagerAdapter {
    View[] pages = new View[4];

    public PageAdapter(View[] pages) {
        this.pages = pages;
    }

    @Override
    public void destroyItem(View container, int index, Object object) {
        ((ViewPager) container).removeView((View) object);
    }

    @Override
    public int getCount() {
        return pages.length;
    }

    @Override
    public Object instantiateItem(View container, int position) {
        ((ViewPager) container).addView(pages[position]);
        return pages[position];
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

}
