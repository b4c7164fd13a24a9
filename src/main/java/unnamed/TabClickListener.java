/*
 * Pauses the current page, selects the tab named by the clicked view's Integer tag, then resumes
 * the new page.
 */
package unnamed;

import android.view.View;

class TabClickListener implements View.OnClickListener {
    final NavigationFragment f;

    TabClickListener(NavigationFragment _f) {
        f = _f;
    }

    @Override
    public void onClick(View v) {
        f.pausePage();
        f.selectTab(((Integer) v.getTag()).intValue(), false);
        f.resumePage();
    }
}
