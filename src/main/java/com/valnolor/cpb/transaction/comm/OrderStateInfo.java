/*
 * Maps integer order-state codes to display names for stock and gold orders, with one enum per
 * asset and static lookups in both directions. Each lookup is an if-else chain over the constants:
 * an unknown code gives an empty string and an unknown name gives -1. Several constants share one
 * name, so a name-to-code lookup returns whichever of them the chain tests first. LOCK_SELL (100)
 * is left out of every chain.
 */
package com.valnolor.cpb.transaction.comm;

/**
 * 订单状态类
 *
 */
public class OrderStateInfo {
	public static final String Tag="OrderStateInfo";
	
	/**
	 * 股票的订单状态信息
	 *
	 */
	public enum StockOrderStateInfo {
		/**
		 * Codes run from 0 to 8 in declaration order, with LOCK_SELL set apart at 100.
		 */
		APPLYING("正在申购", 0), // 申购中
		APPLY_FAIL("失败", 1), // 申购失败
		SELL_UNENABLE("T+1卖出", 2), // 可用份额，此时还不能卖出股票
		SELL_ENABLE("市价卖出", 3),// 申购成功，此时可以卖出股票
		SELLING("正在卖出", 4), // 卖出中
		CLEAR_ING("正在结算", 5), // 结算中
		TIME_CLEAR_ING("正在结算", 6), // 结算中
		LOSS_CLEAR_FINISH("正在结算", 7), // 止损结算
		SETTLEMENT_FINISH("结算完毕", 8),//结算完毕
		
		LOCK_SELL("锁定卖出", 100);

		private String mName;
		private int mState;

		private StockOrderStateInfo(String name, int state) {
			mName = name;
			mState = state;
		}

		/**
		 * 根据不同的状态标志获得状态信息中的状态名称
		 */
		public static String getNameByState(int state) {
			// Example: getNameByState(6) falls through to TIME_CLEAR_ING and returns its name,
			// while getNameByState(100) matches nothing and returns "".
			String stateName = "";
			if (APPLYING.getState() == state) {
				stateName = APPLYING.getName();
			} else if (APPLY_FAIL.getState() == state) {
				stateName = APPLY_FAIL.getName();
			} else if (SELL_UNENABLE.getState() == state) {
				stateName = SELL_UNENABLE.getName();
			} else if (SELL_ENABLE.getState() == state) {
				stateName = SELL_ENABLE.getName();
			} else if (SELLING.getState() == state) {
				stateName = SELLING.getName();
			}  else if (SETTLEMENT_FINISH.getState() == state) {
				stateName = SETTLEMENT_FINISH.getName();
			} else if (CLEAR_ING.getState() == state) {
				stateName = CLEAR_ING.getName();
			} else if (LOSS_CLEAR_FINISH.getState() == state) {
				stateName = LOSS_CLEAR_FINISH.getName();
			} else if (TIME_CLEAR_ING.getState() == state) {
				stateName = TIME_CLEAR_ING.getName();
			} 
			return stateName;
		}

		/**
		 * 根据不同的状态名称获得状态信息中的状态标志
		 */
		public static int getStateByName(String name) {
			// Both sides are trimmed before comparing, so spaces around the argument are ignored;
			// a null name throws NullPointerException.
			int state = -1;
			if (APPLYING.getName().trim().equals(name.trim())) {
				state = APPLYING.getState();
			} else if (APPLY_FAIL.getName().trim().equals(name.trim())) {
				state = APPLY_FAIL.getState();
			} else if (SELL_UNENABLE.getName().trim().equals(name.trim())) {
				state = SELL_UNENABLE.getState();
			} else if (SELL_ENABLE.getName().trim().equals(name.trim())) {
				state = SELL_ENABLE.getState();
			} else if (SELLING.getName().trim().equals(name.trim())) {
				state = SELLING.getState();
			} else if (SETTLEMENT_FINISH.getName().trim().equals(name.trim())) {
				state = SETTLEMENT_FINISH.getState();
			} else if (CLEAR_ING.getName().trim().equals(name.trim())) {
				// CLEAR_ING is tested before LOSS_CLEAR_FINISH and TIME_CLEAR_ING, which carry the
				// same name, so that name always yields 5 and never 6 or 7.
				state = CLEAR_ING.getState();
			}  else if (LOSS_CLEAR_FINISH.getName().trim().equals(name.trim())) {
				state = LOSS_CLEAR_FINISH.getState();
			} else if (TIME_CLEAR_ING.getName().trim().equals(name.trim())) {
				state = TIME_CLEAR_ING.getState();
			} 
			return state;
		}

		/**
		 * 返回状态名称
		 */
		public String getName() {
			return mName;
		}

		/**
		 * 返回状态标志
		 */
		public int getState() {
			return mState;
		}

	}

	/**
	 * 黄金的订单状态信息
	 *
	 */
	public enum GoldOrderStateInfo {
		APPLYING("正在申购", 0), // 申购中
		APPLY_FAIL("失败", 1), // 申购失败
		SELL("等待卖出", 2), // 可用份额
		SELLING("市价卖出", 3), // 卖出中
		CLEAR_ING("正在结算", 4), // 结算中
		TIMEOVER_CLEAR_ING("正在结算", 5), // 按时结算中
		/**
		 * This name ends with a space; getStateByName trims it away, but getNameByState(6) returns
		 * it with the space.
		 */
		STOPLOS_CLEAR_ING("正在结算 ", 6), // 止损结算中
		SETTLEMENT_FINISH("结算完毕", 7), // 结算完毕
		LOCK_SELL("锁定卖出", 100);

		private String mName;
		private int mState;

		private GoldOrderStateInfo(String name, int state) {
			mName = name;
			mState = state;
		}

		/**
		 * 根据不同的状态标志获得状态信息中的状态名称
		 */
		public static String getNameByState(int state) {
			String stateName = "";
			if (APPLYING.getState() == state) {
				stateName = APPLYING.getName();
			} else if (APPLY_FAIL.getState() == state) {
				stateName = APPLY_FAIL.getName();
			} else if (SELL.getState() == state) {
				stateName = SELL.getName();
			} else if (SELLING.getState() == state) {
				stateName = SELLING.getName();
			} else if (TIMEOVER_CLEAR_ING.getState() == state) {
				stateName = TIMEOVER_CLEAR_ING.getName();
			} else if (CLEAR_ING.getState() == state) {
				stateName = CLEAR_ING.getName();
			} else if (STOPLOS_CLEAR_ING.getState() == state) {
				stateName = STOPLOS_CLEAR_ING.getName();
			} else if (SETTLEMENT_FINISH.getState() == state) {
				stateName = SETTLEMENT_FINISH.getName();
			}
			return stateName;
		}

		/**
		 * 根据不同的状态名称获得状态信息中的状态标志
		 */
		public static int getStateByName(String name) {
			// Follows the same rules as the stock lookup: trimmed comparison, -1 when nothing
			// matches, and NullPointerException for a null name.
			int state = -1;
			if (APPLYING.getName().trim().equals(name.trim())) {
				state = APPLYING.getState();
			} else if (APPLY_FAIL.getName().trim().equals(name.trim())) {
				state = APPLY_FAIL.getState();
			} else if (SELL.getName().trim().equals(name.trim())) {
				state = SELL.getState();
			} else if (SELLING.getName().trim().equals(name.trim())) {
				state = SELLING.getState();
			} else if (TIMEOVER_CLEAR_ING.getName().trim().equals(name.trim())) {
				// TIMEOVER_CLEAR_ING is tested before CLEAR_ING and STOPLOS_CLEAR_ING, so their
				// shared name yields 5 here rather than 4 or 6.
				state = TIMEOVER_CLEAR_ING.getState();
			} else if (CLEAR_ING.getName().trim().equals(name.trim())) {
				state = CLEAR_ING.getState();
			} else if (STOPLOS_CLEAR_ING.getName().trim().equals(name.trim())) {
				state = STOPLOS_CLEAR_ING.getState();
			} else if (SETTLEMENT_FINISH.getName().trim().equals(name.trim())) {
				state = SETTLEMENT_FINISH.getState();
			}
			return state;
		}

		/**
		 * 返回状态名称
		 */
		public String getName() {
			return mName;
		}

		/**
		 * 返回状态标志
		 */
		public int getState() {
			return mState;
		}
	}
}
