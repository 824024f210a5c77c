/*
 * String keys shared by the SDK and the game, grouped by prefix: CALLBACK_ for result tags,
 * SUBMIT_ for role data, and PAY_ for pay parameters.
 */
package com.torvato.sdk.m.model.constant;

public class MsdkConstant {
	public static final String CALLBACK_LOGIN_CANCEL = "login_cancel";
	public static final String CALLBACK_SWITCH_CANCEL = "switch_cancel";
	public static final String CALLBACK_PAY_CANCEL = "pay_cancel";
	public static final String CALLBACK_PAY_FAIL = "pay_fail";

	public static final String SUBMIT_SERVER_ID = "server_id";
	public static final String SUBMIT_SERVER_NAME = "server_name";
	public static final String SUBMIT_ROLE_ID = "role_id";
	public static final String SUBMIT_ROLE_NAME = "role_name";
	public static final String SUBMIT_ROLE_NAME_OLD = "role_name_old";
	public static final String SUBMIT_ROLE_LEVEL = "role_level";
	public static final String SUBMIT_ROLE_VIP = "role_vip";
	public static final String SUBMIT_ROLE_FIGHTVALUE = "role_fightvalue";
	public static final String SUBMIT_ROLE_GENDER = "role_gender";
	public static final String SUBMIT_ROLE_BALANCE = "role_balance";
	public static final String SUBMIT_ROLE_PROFESSION = "role_profession";
	public static final String SUBMIT_ROLE_PARTYNAME = "role_partyname";
	public static final String SUBMIT_TIME_CREATE = "time_create";
	public static final String SUBMIT_TIME_LEVELUP = "time_levelup";
	public static final String SUBMIT_EXTRA = "extra";

	/**
	 * PAY_ keys name entries of the pay map, whose values are all strings, as userPay takes a
	 * HashMap<String, String>.
	 */
	public static final String PAY_MONEY = "pay_money";
	public static final String PAY_ORDER_NO = "pay_order_no";
	public static final String PAY_ORDER_NAME = "pay_order_name";
	public static final String PAY_ORDER_EXTRA = "pay_order_extra";
	/**
	 * GameSdkController.userPay fills this with the JSON of the game's own pay params, e.g.
	 * {"pay_money":"6"}.
	 */
	public static final String PAY_ORDER_CCH_DATA = "pay_order_cch_data";
	public static final String PAY_ROLE_ID = "pay_role_id";
	public static final String PAY_ROLE_NAME = "pay_role_name";
	public static final String PAY_ROLE_LEVEL = "pay_role_level";
	public static final String PAY_SERVER_ID = "pay_server_id";
	public static final String PAY_SERVER_NAME = "pay_server_name";
}
