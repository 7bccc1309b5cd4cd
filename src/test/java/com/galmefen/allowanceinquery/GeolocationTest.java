package com.galmefen.allowanceinquery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;

public class GeolocationTest extends AppTest {

	private String label() {
		return ((TextView) activity.findViewById(R.id.textView_currentLocation)).getText().toString();
	}

	@Test
	public void enterSetsTheLabelAndTheAddressThatCalculateSends() {
		start();
		click(R.id.geolocationButton);
		choose(R.id.spinner_province, "江苏省");
		choose(R.id.spinner_city, "南京市");
		((EditText) activity.findViewById(R.id.editTextCounty)).setText("玄武区");
		click(R.id.buttonEnter);
		assertEquals("江苏省南京市玄武区", label());
		assertEquals("江苏省", InqueryResult.province);
		assertEquals("南京市", InqueryResult.city);
		assertEquals("江苏省南京市", InqueryResult.allowanceAddress);
		assertTrue(InqueryResult.isLocatingSucceeded);
	}

	@Test
	public void enterOfflineToastsAndChangesNothing() {
		start();
		click(R.id.geolocationButton);
		String shown = label();
		offline();
		click(R.id.buttonEnter);
		assertEquals("网络不可用，请检查网络连接", toast());
		assertEquals(shown, label());
		assertFalse(InqueryResult.isLocatingSucceeded);
	}

	@Test
	public void theLocateButtonLocksTheInputsAndLocatesAgain() {
		start();
		click(R.id.geolocationButton);
		locatedAt("河南省", "郑州市", "金水区");
		activity.findViewById(R.id.buttonGeolocation).performClick();
		assertFalse(activity.findViewById(R.id.spinner_province).isEnabled());
		assertFalse(activity.findViewById(R.id.spinner_city).isEnabled());
		assertFalse(activity.findViewById(R.id.editTextCounty).isEnabled());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.progressBar_locating).getVisibility());
		assertTrue(activity.mLocationClient.isStarted());
		idle();
		assertEquals("是否使用当前地址：\n河南省郑州市金水区中山路1号?", dialogMessage());
	}
}
