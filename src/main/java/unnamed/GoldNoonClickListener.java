/*
 * Click listener bound to a ComingSoonGoldNoonFragment; its onClick is empty.
 */
package unnamed;

import android.view.View;

class GoldNoonClickListener implements View.OnClickListener {
    final ComingSoonGoldNoonFragment f;

    GoldNoonClickListener(ComingSoonGoldNoonFragment _f) {
        f = _f;
    }

    @Override
    public void onClick(View v) {

    }
}
