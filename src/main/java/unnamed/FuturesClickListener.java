/*
 * Click listener bound to a ComingSoonFuturesFragment; its onClick is empty.
 */
package unnamed;

import android.view.View;

class FuturesClickListener implements View.OnClickListener {
    final ComingSoonFuturesFragment f;

    FuturesClickListener(ComingSoonFuturesFragment _f) {
        f = _f;
    }

    @Override
    public void onClick(View v) {

    }
}
