/*
 * App-wide constants: the server's base and page addresses, crop type codes, the message codes
 * that Handlers dispatch on, and the device's SDK level.
 */
package com.galmefen.allowanceinquery;

import android.os.Build;

public class Constants {


	public static final String TAG = "inquiryapp";
	// 服务器后台的地址
	public static final String SERVER_ADDRESS = "http://allowance.example/admin/pass.jsp";
	public static final String SERVER_AREA = "http://allowance.example/admin/";
	// 服务器政策地址
	public static final String SERVER_AREA_POLICY = "http://allowance.example/admin/dxpt/";

	public static final String SERVER_POLICY = "http://allowance.example/admin/apppolicy.jsp";
	public static final String SERVER_AREA_DOWNLOAD = "http://allowance.example/";

	// 农作物类型
	public static final int CROP_TYPE_RICE = 1;
	public static final int CROP_TYPE_WHEAT = 2;
	public static final int CROP_TYPE_CORN = 3;
	public static final int CROP_TYPE_SOYBEAN = 4;
	public static final int CROP_TYPE_COTTON = 5;
	public static final int CROP_TYPE_CANOLA = 6;

	/**
	 * Calculation's static handler acts only on this code and ignores MESSAGE_ID_NO_RESPONSE.
	 */
	public static final int MESSAGE_ID_RECEIVED_SERVER_RESPONSE = 1;
	public static final int MESSAGE_ID_NO_RESPONSE = 2;

	/**
	 * Read once from Build when the class loads; it is not final, so other code can reassign it.
	 */
	public static int sdk = Build.VERSION.SDK_INT;
}
