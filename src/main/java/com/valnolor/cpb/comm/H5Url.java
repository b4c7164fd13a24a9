/*
 * Lazily created singleton that reads the page base address from resources once and appends a page
 * name for each help or rule page.
 */
package com.valnolor.cpb.comm;

import com.valnolor.cpb.R;

/**
 * 规则、说明和帮助页面的地址
 */
public class H5Url {
	private static H5Url h5Url;
	private String base;

	private H5Url() {
		// Needs App.instance(), so the first call to instance() must come after the Application's
		// onCreate.
		base = App.instance().getString(R.string.h5_platform);
	}

	public static H5Url instance() {
		if (h5Url == null) {
			h5Url = new H5Url();
		}
		return h5Url;
	}

	public String rule() {
		return base + "rule.html";
	}

	public String instruction() {
		return base + "instruction.html";
	}

	public String live(String productType) {
		// The product type is appended exactly as given, so live("YP") ends in
		// "live.html?productType=YP".
		return base + "live.html?productType=" + productType;
	}

	public String rechargeFlowPath() {
		return base + "rechargeFlow.html";
	}

	public String withdrawCash() {
		return base + "withdrawCash.html";
	}

	public String cpbIntroduce() {
		return base + "cpbIntroduce.html";
	}

	public String scanningPath() {
		return base + "scanning.html";
	}

	public String stockIntroduce() {
		return base + "stockIntroduce.html";
	}

	public String stockRule() {
		return base + "stockRule.html";
	}

	public String goldNightIntroduce() {
		return base + "goldNightIntroduce.html";
	}

	public String goldNightRule() {
		return base + "goldNightRule.html";
	}
}
