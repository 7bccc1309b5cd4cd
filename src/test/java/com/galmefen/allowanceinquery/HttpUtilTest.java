package com.galmefen.allowanceinquery;

import static org.junit.Assert.assertEquals;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.junit.Test;

/** Post and the file download are the categories' and the update's; get is this one's. */
public class HttpUtilTest extends AppTest {

	@Test
	public void getSendsItsParametersAndHandsOnTheReply() {
		final String[] reply = new String[1];
		RequestParams params = new RequestParams();
		params.put("year", "2014");
		params.put("province", "黑龙江省");
		params.put("city", "哈尔滨市");
		params.put("specificCropType", "3");
		new HttpUtil().get(Constants.SERVER_ADDRESS, params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, String content) {
				reply[0] = content;
			}
		});
		waitFor("the reply", () -> reply[0] != null);
		assertEquals("1-12.3", reply[0]);
	}
}
