package com.valnolor.cpb;

import android.content.Intent;
import android.widget.ListView;

import com.valnolor.cpb.transaction.NavigationActivity;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import com.valnolor.cpb.comm.GlobalConstant;
import stub.server.StockOps;

public class StockDebugTest extends StockTest {
	@Test(timeout = 60000)
	public void dbg() throws Exception {
		StockOps.trade(server, member, "600036", false);
		Intent i = new Intent(RuntimeEnvironment.getApplication(), NavigationActivity.class);
		i.putExtra("product_type", GlobalConstant.PRODUCT[0]);
		ActivityController<NavigationActivity> c = Robolectric.buildActivity(NavigationActivity.class, i).setup();
		NavigationActivity a = c.get();
		step();
		c.pause();
		step();
		Intent n = new Intent(a, NavigationActivity.class);
		n.putExtra("tag", 1);
		n.putExtra("isForceRefresh", true);
		c.newIntent(n);
		c.resume();
		ListView list = (ListView) a.findViewById(R.id.sell_list);
		for (int k = 0; k < 40; k++) { Thread.sleep(100); step(); }
		System.out.println("DBGX adapter " + list.getAdapter() + " count " + (list.getAdapter() == null ? -1 : rows(list).getCount()) + " open " + ((com.valnolor.cpb.transaction.comm.SuperActivity) a).isOpen() + " anim " + ((com.valnolor.cpb.transaction.comm.SuperActivity) a).isAnimating());
	}
}
