/*
 * Placeholder screen that keeps NavigationFragment's lifecycle but inflates its own
 * coming_soon_futures layout instead of the tabbed pager. Its tab-state hooks, pausePage and
 * resumePage do nothing and createPages returns null, so the pause and resume calls the base class
 * makes from onPause and onResume have no effect.
 */
package unnamed;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.valnolor.cpb.R;

public class ComingSoonFuturesFragment extends NavigationFragment {
	public ComingSoonFuturesFragment(String pageName) {
		super(pageName);
	}

	public ComingSoonFuturesFragment() {
	}

	protected boolean placeholderHidden = false;
	protected int position = -1;

	private View.OnClickListener clickListener = new FuturesClickListener(this);

	private void bindViews(View rootView) {

	}

	private void restoreSelection() {

	}

	@Override
	public void setHidden(boolean isHidden) {
		// Keeps the hidden state in placeholderHidden, leaving the base hidden flag untouched,
		// then runs onPause or onResume.
		placeholderHidden = isHidden;

		if (placeholderHidden) {
			this.onPause();
		} else {
			this.onResume();
		}
	}

	@Override
	protected void setSellState(boolean state, boolean forceRefresh) {

	}

	@Override
	public View[] createPages() {
		return null;
	}

	@Override
	public void resumePage() {

	}

	@Override
	protected void setBookState(boolean state) {

	}

	@Override
	public void pausePage() {

	}

	@Override
	protected void setSettlementState(boolean state) {

	}

	@Override
	protected void setLiveState(boolean state) {

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
		// super.onCreateView is not called, so the base class's views, pages and initial tab
		// selection are not set up here.
		rootView = inflater.inflate(R.layout.coming_soon_futures, container, false);
		bindViews(rootView);
		restoreSelection();

		return rootView;
	}
}
