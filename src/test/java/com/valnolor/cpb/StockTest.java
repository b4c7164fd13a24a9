package com.valnolor.cpb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.ListView;

import com.valnolor.cpb.comm.GlobalConstant;
import com.valnolor.cpb.transaction.NavigationActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.math.BigDecimal;

import stub.server.Member;
import unnamed.UserPrefs;

public class StockTest extends AppTest {
	private Member member;

	@Before
	public void login() {
		member = server.newMember("137" + (10000000 + (int) (Math.random() * 89999999)));
		member.balance = new BigDecimal("50000.00");
		UserPrefs prefs = UserPrefs.getInstance(RuntimeEnvironment.getApplication());
		prefs.setSession("JSESSIONID=" + server.login(member) + ";Path=/;");
		prefs.setProductType(GlobalConstant.PRODUCT[0]);
		prefs.commit();
	}

	private NavigationActivity openStock() {
		Intent i = new Intent(RuntimeEnvironment.getApplication(), NavigationActivity.class);
		i.putExtra("product_type", GlobalConstant.PRODUCT[0]);
		NavigationActivity a = Robolectric.buildActivity(NavigationActivity.class, i).setup().get();
		settle();
		return a;
	}

	@Test(timeout = 60000)
	public void searchLocal() throws Exception {
		NavigationActivity a = openStock();
		for (int i = 0; i < 100 && !"3".equals(UserPrefs.getInstance(a).getDbVersion()); i++) {
			Thread.sleep(50);
			settle();
		}
		System.out.println("db " + UserPrefs.getInstance(a).getDbVersion());
		type(a, R.id.search_edit, "银行");
		ListView list = (ListView) a.findViewById(R.id.stock_list);
		for (int i = 0; i < 100 && list.getAdapter().getCount() == 0; i++) {
			Thread.sleep(50);
			settle();
		}
		System.out.println("rows " + list.getAdapter().getCount());
	}
}
