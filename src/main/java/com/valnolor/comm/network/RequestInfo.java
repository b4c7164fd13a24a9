/*
 * Lists the remote operations the client can request, each constant pairing an operationType
 * string with a Chinese description held in name. Callers pick a constant, read getOperationType
 * for the identifier of the request and read getName for a readable label. The constructor stores
 * both values, and the getters return them as they currently stand. Both fields can be overwritten
 * through setters, and each constant is one shared instance, so such a change is seen by all code
 * that uses that constant afterwards. Several constants share an operationType string, so only the
 * constant itself tells those requests apart.
 */
package com.valnolor.comm.network;

/**
 * functional description：请求接口的操作类型与名称的枚举 RequestInfo.java
 */
public enum RequestInfo {

	/**
	 * Declaration order sets ordinal() and the order of values(), so inserting a constant in the
	 * middle shifts the ordinal of every later one. The case of each string is kept exactly as
	 * written: this group's OPEN_OR_CLOSE_SKIP_PAY_PASS sends "OpenOrCloseSkipPayPass", while
	 * OPEAN_OR_CLOSE_SKIP_PAY_PASS sends "openOrCloseSkipPayPass". CHECK_BANK_CARD and
	 * CHECK_BANKCARD both send "checkBankCard".
	 */
	SEND_SUGGESTION("sendSuggestion", "发送反馈的意见"), GET_NEWS("getNews",
			"我的消息功能中获取消息列表"), GET_SEVEN_DAYS_PROFITRATE("getSevenDaysProfitRate",
			" 获取7日年化收益率 "), GET_BANNER_LIST("getBannerList", "获取精选轮播列表 "), GET_FINANCE_PRODUCT_LIST(
			"getFinanceProductList", "获取精选轮播列表 "), GET_MEMBER_SAFE_INFO(
			"getMemberSafeInfo", "获取账户安全信息 "), SAFE_EXAMINE("safeExamine",
			"账户安全体检"), OPEN_OR_CLOSE_SKIP_PAY_PASS("OpenOrCloseSkipPayPass",
			"开启关闭小额免密功能"), GET_MEMBER_INFO("getMemberInfo", "获取账户信息"), CHECK_BIND_BANK_CARD(
			"checkBindBankCard", "换绑手机流程中校验是否绑定银行卡 "), SAVE_DEVICE_TOKEN(
			"saveDeviceToken", "保存个推token"), CHECK_BANK_CARD("checkBankCard",
			" 换绑手机流程中如果绑定了银行卡，校验银行卡号"), SEND_BIND_MOBILE_SMS_CODE(
			"sendBindMobileSmsCode", " 发送换绑手机短信验证码  "), CHECK_BANK_CARD_NO(
			"checkBankCardNo", "换绑手机流程中如果绑定了银行卡，校验银行卡号"), CHECK_BIND_MOBILE_SMS_CODE(
			"checkBindMobileSmsCode", "校验换绑手机短信验证码"), REAL_NAME_VERIFY(
			"realNameVerify", " 新用户创建实名认证   "), GET_BANKCARD_LIST(
			"getBankCardList", "我的银行卡获取卡列表"), ABOUT_WCF("aboutWcf",
			"关于操盘宝功能接口"), UPLOAD_LOG("uploadLog", "上传错误信息"), UP_LOAD_IMG(
			"uploadImg", "上传头像"), RECVMERCHANTINFO("recvMerchantInfo",
			"收银台下单接口"), BINDWEIBO("bindWeiBo", "绑定微博"), DISSENT_LIST(
			"dissentList", "上传错误信息"), DISSENT_VIEW("dissentView", "异议申报记录详情"), DISSENT_ADD(
			"addDissent", "提交异议申报"), WCF_PAY("wcfpay", "收银台支付接口"), DOWN_LOAD_IMG(
			"downloadImg", "下载头像"), GET_BILL_AREA_AND_COMPANY(
			"getBillAreaAndCompany", "根据缴费的类型获取缴费的城市和公司列表"), QUERY_BILLS(
			"queryBills", "根据户号查询账单接口，绑定户号【无欠款】接口"), BIND_HOME_NUM("bindHomeNum",
			"绑定户号接口【有欠款】(如果绑定户号时有欠款，需要先缴费，返回订单token)"), GET_TRANSACTION_LIST(
			"getTransactionList", "获取交易记录列表 "), GET_TRANSACTION_DETAIL(
			"getTransactionDetail", "交易详情"), GET_ORDERTOKEN(
			"getOrderToken", "根据交易订单号获取订单token"), GET_PAY_RECORD("getPayRecord",
			"获取某个户号对应的缴费记录"), GET_LIFE_PAY_INDEX("getLifePayIndex",
			"生活缴费首页展示"), MANUAL_PAY("manualPay", "手动缴费"), BIND_WITH_BANK_MOBILE(
			"bindWithBankMobile", "换绑手机号功能，未绑银行卡流程中，是否直接换绑成银行预留的手机号"), CONFIRM_CHANGEME_WITHHOLD_CHANNEL(
			"confirmChangeWithHoldChannel", "代缴渠道更换确认"), APPLY_WITH_HOLD_CHANNEL(
			"applyWithHoldChannel", "单独申请开通/更换代缴渠道"), OPEN_WITH_HOLD_CHANNEL(
			"openWithHoldChannel", "确认开通/更换代缴"), CLOSE_WITH_HOLD_CHANNEL(
			"closeWithHoldChannel", "关闭水、电、煤代扣"), DEL_HOME_MUM_ID(
			"delHomeNumId", "删除某个绑定的户号"), WCF_PAY_BY_VALIDSMSCODE(
			"wcfpayByValidSmsCode", "绑卡最后一步校验支付密码"), QUERY_ORDER_STATUS(
			"queryOrderStatus", "订单状态查询接口"), GET_ASSET_OVERVIEW(
			"getAssetOverview", "获取我的财富信息概览 "), GET_FIXED_TME_PRODUCT_DETAIL(
			"getFixedTimeProductDetail", "获取定期理财产品的详情 "), GET_BUY_FIXED_TIME_PRODUCT_INSTRUTION(
			"getBuyFixedTimeProductInstruction",
			"  获取剩余可投资金额、限额、起投金额、服务协议等信息 "), CHECK_CAN_BUY(
			"checkCanBuy", "查询现在是否可以购买  "), RESEND_SMS_CODE(
			"resendSmsCode", "重新发送验证码"), VERSION_CHECK("versionCheck",
			"版本升级"), SAFE_CHECK("safeCheck", "安全校验"), OPEAN_OR_CLOSE_SKIP_PAY_PASS(
			"openOrCloseSkipPayPass", "开启关闭小额免密功能"), CHECK_PAYPWD(
			"checkPayPwd", "非登录功能中的支付密码校验"), CHECK_IDENTITY_CARD(
			"checkIdentityCard", "重置支付密码中校验身份证接口"), SEND_REST_PAYPWD_SMS_CODE(
			"sendRestPayPwdSmsCode", "发送重置支付密码的短信验证码"), CHECK_REST_PAY_PWD_SMS_CODE(
			"checkRestPayPwdSmsCode", "校验重置支付密码的短信验证码"), REST_PAY_PWD(
			"restPayPwd", "重置支付密码"), REMOVE_BANK_CARD("removeBankCard",
			"解绑银行卡"), CHECK_MONEY_POT_ISEMPTY("checkMoneyPotIsEmpty",
			"判断用户的存钱罐中的资金是否为0"), GET_SALT("getSalt", "获取用于加密的salt"), CHECK_BANKCARD(
			"checkBankCard", "绑卡 根据银行卡号获取 银行卡类型和银行名称"), SEND_CARDINFO(
			"sendCardInfo", "发送绑卡的银行卡信息"), CHECK_BINGBANKCARD_SMSCODE(
			"checkBindBankCardSmsCode", "校验绑定银行卡短信验证码"), GET_BANK_LIST(
			"getBankList", "获取银行渠道列表"), GET_FIXEDTIME_INVEST_OVERVIEW(
			"getFixedTimeInvestOverview", "查询票据产品的投资信息（总资产、收益、交易记录等）"), GET_REPAY_DETAIL(
			"getRepayDetail", "查看还款详情"), LOGIN("LOGIN", "请求登录"), LOG_OUT(
			"logout", "退出登录"), GET_SAVING_POT_RECORDS("getSavingPotRecords",
			"查询存钱罐收益及转入/转出记录"), GET_SAVING_POT_STATISTICS(
			"getSavingPotStatistics",
			"获取存钱罐近一个月的七日年化收益率、万份收益、近一月收益、累计收益的统计数据"), SET_PAY_PWD(
			"setPayPwd", "设置支付密码"), VALIDATE_IDENTIFY_CARD(
			"validateIdentityCard", "验证身份证号参数是否与当前用户已绑定的身份证号一致"), WEIBO_LOGIN(
			"weiboLogin", "微博登录"), MOBILE_LOGIN("mobileLogin",
			"使用手机号码和支付密码登录 "), GET_NICK_NAME("getNickname", "获取微博昵称 "), SET_NICK_NAME(
			"setNickname", "设置昵称 "), VALIDATE_MOBILE("validateMobile",
			"验证手机号是否已被绑定"), VALIDATE_SMS_CODE("validateSmsCode", "校验短信验证码"), VALIDATE_PAY_PWD(
			"validatePayPwd", "校验支付密码（用于微博登录流程：本地有手势密码）"), GET_USER_INFO(
			"getUserInfo", "获取用户信息"), GET_MOBILE_RECHARGE(
			"getMobileRecharge", "获取手机号归属地和金额"), REQUEST_MOBILE_RECHARGE(
			"requestMobileRecharge", "手机充值下单"), SEND_SMS_CODE("sendSmsCode",
			"发送短信验证码"), GET_SAVING_POTPROFIT_OVERVIEW(
			"getSavingPotProfitOverview",
			" 获取当前登录用户的昨日收益，总资产，七日年化收益率，近一月收益，累计收益"), GET_BUY_SAVING_POT_INSTRUCTION(
			"getBuySavingPotInstruction", "获取存钱罐收益、限额、协议、安全卡等信息"), SAVE_BUY_PRODUCT_INFO(
			"saveBuyProductInfo", "在缓存中保存理财产品的购买信息"), GET_REDEEM_SAVING_POT_INSTRUCTION(
			"getRedeemSavingPotInstruction",
			"获取转出存钱罐说明"), REDEEM_SAVING_POT("redeemSavingPot", "转出存钱罐"), VALIDATE_PAY_PWD_AND_REDEEM(
			"validatePayPwdAndRedeem", "校验支付密码并转出存钱罐"), VALIDATE_REGISTER_MOBILE(
			"validateRegisterMobile",
			" 验证手机号是否已被绑定，未被绑定将发送短信验证码"), REQUEST_WITH_DRAW2(
			"requestWithdraw2", "提现信息不用单独请求实名"), GET_WITH_DRAW_BANKAREA_INFO(
			"getWithdrawBankAreaInfo", "获取添加提现银行卡的地区和银行信息"), ADD_WITHDRAW_CARD(
			"addWithdrawCard", "首页刷卡"),

	/**
	 * HCORDERS and HCLEAR use upper-case strings identical to their constant names, unlike most
	 * entries above, which use camel case.
	 */
	HCORDERS("HCORDERS", "结算页面订单查询"), HCLEAR("HCLEAR", "清结算信息查询"), DOWITHDRAW(
			"doWithdraw", "提现dao银行卡"),

	/**
	 * Constant names need not match their strings: ACCOUNTINFO sends "getProfitAmount" and
	 * WITHDRAW2CPB sends "withdrawToCpb".
	 */
	ACCOUNTINFO("getProfitAmount", "查询账户信息"), WITHDRAWBANKS(
			"listWithdrawBanks", "提现银行卡支持银行列表"), BINDCARD("bindCard", "绑卡"), WITHDRAW2CPB(
			"withdrawToCpb", "收益账户提现至操盘宝"),
	/**
	 * Shares the operationType "versionCheck" with VERSION_CHECK declared earlier; only the
	 * description text differs.
	 */
	VERSIONCHECK("versionCheck", "版本校验"),
	/**
	 * Carries the same "ISCERTIFIED" string as IS_CERTI_FIED below, so the two constants send
	 * identical identifiers.
	 */
	ISCERTIFIED("ISCERTIFIED", "是否实名"),

	//操盘宝接口
	REQWITHDRAW("requestWithdraw", "校验"),
	BALANCE("balance","余额查询"),
	/**
	 * Same operationType as ISCERTIFIED above, with a different description.
	 */
	IS_CERTI_FIED("ISCERTIFIED","实名信息"),
	DEPOSITE("deposit","操盘宝充值"),
	SET_PAY_PASS("SETPAYPASS", "设置支付密码"), MODIFY_PAY_PASS(
			"modifyPayPasswd", "修改支付密码"),
	/**
	 * Upper-case identifiers such as "MEMBERLOGIN" and "USERINFO" are returned exactly as written,
	 * because nothing in this enum converts case.
	 */
	MEMBER_LOGIN("MEMBERLOGIN", "新浪登录"), USER_INFO("USERINFO", "获取用户基本信息"), 
	H_CALL_ORDERS("HCALLORDERS", "账户页面已结算订单查询"),
	ACCOUNT_FLOW("accountFlow", "查询指定账户的交易记录"),
	/**交易记录*/
	auCheckTradeRecords("auCheckTradeRecords", "查询账户页面已结算订单信息(最新N笔交易记录"),
	/**
	 * Differs from S_TPO_TRANS_RECORD_ALL's "TpoTransactionRecordsAll" only in the case of the
	 * first letter, so the two strings are not equal.
	 */
	tpoTransactionRecordsAll("tpoTransactionRecordsAll", "股票交易记录"),
	REAL_NAME("REALNAME", "实名"),
	TRADE_LIST("listTrade", "操盘宝交易记录查询"),
	/**
	 * Both TRADE_LIST and TRADE_DETAIL send "listTrade", so a caller can tell them apart only by
	 * the constant or its description.
	 */
	TRADE_DETAIL("listTrade", "操盘宝交易详情查询"),
	SET_NICK("SETNICK", "设置操盘宝昵称"), ACTIVATE_MEMBER("activateMember", "激活账号"), 
	BIND_MOBILE("BINDMOBILE", "绑定手机"), BIND_MOBILE_SMS("BINDMOBILESMS", "发送绑定手机验证码"),
	HSELL("HSELL", "锁定中止"), SEND_LOGIN_SMS_CODE("SENDLOGINSMSCODE", "手机登陆发短信"),
	PHJMSG("PHJMSG", "批量黄金订单页面底部推送信息"), WORKDAY("WORKDAY", "查询批量黄金最近的交易日"),
	VALID_SMS("VALIDSMS", "校验验证码"), 
	//白银接口
	AHQCHART("AHQCHART","白银行情图查询"),
	/**
	 * The silver group, from AHQCHART through ACLEAR, uses upper-case strings that begin with "A".
	 */
	AHQ("AHQ","白银行情"),
	A_RULE_TYPE("ARULETYPE","白银方案查询"),
	A_RISK("ARISK","白银风控查询"),
	A_WORKDAY("AWORKDAY","白银交易日查询"),
	A_CONFRISK("ACONFRISK","白银风控确认"),
	A_CREATE("ACREATE","白银下单"),
	A_STATE("ASTATE","白银订单状态查询"),
	A_TORDERS("ATORDERS","白银订单列表"),
	A_TRADESTATE("ATRADESTATE","白银订单状态刷新"),
	A_SELL("ASELL","白银卖出"),
	A_CORDERS("ACORDERS","白银结算单列表"),
	ACLEAR("ACLEAR","白银结算单详情"),
	//黄金
	G_BUY_MAIN_HQ("auHq","获取买入主页除时分图外的其它数据"),
	/**
	 * The gold group, from G_BUY_MAIN_HQ onward, uses camel-case strings prefixed with "au", for
	 * example "auHqChart" here.
	 */
	G_BUYMAIN_HQ_CHART("auHqChart","获取买入主页时分数据"),
	G_GET_MSG_LIST("auMsg","批量黄金订单页面底部推送信息"),
	G_GET_RISK("auRisk","查询用户风控相关信息（包括方案信息）"),
	G_CONF_RISK("auConfRisk","确认风控信息"),
	G_CREATE("auCreate","下单"),
	G_CREATE_STATE("auCreateState","查询订单创建状态"),
	G_TRADE_ORDERS("auTradeOrders","查询卖出tab页的订单列表"),
	G_TRADE_STATE("auTradeState","刷新订单状态"),
	G_SELL("auSell","锁定订单"),
	G_CHECK_OUT_ORDERS("auCheckOrders","查询结算页面的2T日的订单信息"),
	G_CHECK_OUT_ORDER_INFO("auOrderDetails","结算单详情"),
	
	//操盘宝接口--账户收益
	accountOrderDetail("accountOrderDetail","操盘收益详情"),
	
	//股票理财接口
	S_TPO_NEW_BUY("tpoNewBuy", "股票最新买入个股"),
	/**
	 * Stock entries use the "tpo" prefix. S_TIO_CREATE also sends "tpoCreate", whatever its
	 * constant name says.
	 */
	S_TPO_STOCK_SEARCH("tpoStockSearch", "搜索股票简单信息"),
	S_TPO_HQ("tpoHq", "股票行情数据"),
	S_TPO_HQ_KCHART("tpoHqKChart", "股票K线图"),
	S_TPO_HQ_CHART("tpoHqChart", "股票时分图"),
	S_TPO_GET_RISK("tpoGetRisk", "查询用户风控相关信息(包括方案信息)"),
	S_TPO_CONF_RISK("tpoConfRisk", "确认风控信息"),
	S_TPO_MAX_BUY_AMOUNT("tpoMaxBuyAmount", "获取指定股票的最大可买股数和资金利用率"),
	S_TIO_CREATE("tpoCreate", "下单"),
	S_TPO_CREATE_STATE("tpoCreateState", "查询股票申购状态"),
	S_TPO_TRADE_ORDERS("tpoTradeOrders", "查询卖出列表各订单信息"),
	S_TPO_TRADE_STATE("tpoTradeState", "刷新订单状态"),
	S_TPO_SELL("tpoSell", "市价卖出"),
	S_TPO_CHECK_OUT_ORDERS("tpoCheckoutOrders", "结算列表各订单数据"),
	S_TPO_ORDER_DETAILS("tpoOrderDetails", "订单详情"),
	/**
	 * Starts with an upper-case "T", unlike tpoTransactionRecordsAll declared earlier.
	 */
	S_TPO_TRANS_RECORD_ALL("TpoTransactionRecordsAll", "股票T+1交易记录"),
	S_TPO_GET_MSG("tpoGetMsgList", "获取推送消息"),
	/**
	 * The semicolon ends the constant list, so any new constant must go before it, joined by a
	 * comma.
	 */
	S_TPO_DB_UPDATE("tpoGetProductList","获取产品最新包(股票数据库更新)");
	
	/**
	 * Identifier of the request. The constructor sets it, and setOperationType can replace it,
	 * because the field is not final.
	 */
	private String operationType;
	/**
	 * Description of the request. Enum.name() still returns the declared identifier, for example
	 * "LOGIN", and never this field.
	 */
	private String name;

	/**
	 * Enum constructors are implicitly private, so only the declarations above call this, once per
	 * constant when the class initializes.
	 */
	RequestInfo(String operationType, String name) {
		this.operationType = operationType;
		this.name = name;
	}

	/**
	 * Returns the description field, which differs from Enum.name(): for LOGIN, getName() gives
	 * the Chinese label while name() gives "LOGIN".
	 */
	public String getName() {
		return name;
	} 

	/**
	 * Returns the current identifier, for example "LOGIN" for LOGIN and "logout" for LOG_OUT,
	 * unless a setter has replaced it.
	 */
	public String getOperationType() {
		return operationType;
	}

	/**
	 * Replaces the description on the shared constant instance, so every later getName call on
	 * that constant returns the new value.
	 */
	public void setName(String name) {
		this.name = name;
	}

	/**
	 * Overwrites the identifier on the shared constant. The change lasts until the value is set
	 * again and applies to every caller of getOperationType.
	 */
	public void setOperationType(String operationType) {
		this.operationType = operationType;
	}

}
