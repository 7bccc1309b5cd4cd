package com.galmefen.allowanceinquery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

public class MainScreenTest extends AppTest {

	@Test
	public void startShowsTheCalculationPageItsTabAndTheMenu() {
		start();
		assertTrue(page() instanceof Calculation);
		assertTrue(highlighted(activity.findViewById(R.id.calculationTab)));
		assertFalse(highlighted(activity.findViewById(R.id.policyTab)));
		assertFalse(highlighted(activity.findViewById(R.id.geolocationTab)));
		RoboMenu menu = new RoboMenu(activity);
		assertTrue(activity.onCreateOptionsMenu(menu));
		assertEquals("设置", menu.findItem(R.id.action_settings).getTitle().toString());
	}

	@Test
	public void startWithoutAUsableNetworkSaysSo() {
		offline();
		start();
		assertEquals("请打开网络", dialogMessage());

		ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(manager).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_MOBILE, 0, false, NetworkInfo.State.CONNECTED));
		start();
		assertEquals("网络连接无数据，请选择有效网络", dialogMessage());
	}

	@Test
	public void eachTabShowsItsPageAndMovesTheHighlight() {
		start();
		click(R.id.policyButton);
		assertTrue(page() instanceof Policy);
		assertTrue(highlighted(activity.findViewById(R.id.policyTab)));
		assertFalse(highlighted(activity.findViewById(R.id.calculationTab)));

		click(R.id.geolocationButton);
		assertTrue(page() instanceof Geolocation);
		assertTrue(highlighted(activity.findViewById(R.id.geolocationTab)));
		assertFalse(highlighted(activity.findViewById(R.id.policyTab)));

		click(R.id.calculationButton);
		assertTrue(page() instanceof Calculation);
		assertTrue(highlighted(activity.findViewById(R.id.calculationTab)));
		assertFalse(highlighted(activity.findViewById(R.id.geolocationTab)));
	}

	@Test
	public void aLocatedAddressIsOfferedOkUsesItCancelLeadsToTheLocationPage() {
		locatedAt("黑龙江省", "哈尔滨市", "道里区");
		start();
		assertEquals("是否使用当前地址：\n黑龙江省哈尔滨市道里区中山路1号?", dialogMessage());
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals("黑龙江省哈尔滨市道里区中山路1号", InqueryResult.locationTextView.getText().toString());
		assertEquals("黑龙江省哈尔滨市", InqueryResult.allowanceAddress);
		assertTrue(page() instanceof Calculation);

		start();
		AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
		offer.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		idle();
		assertTrue(page() instanceof Geolocation);
		assertFalse(InqueryResult.isLocatingSucceeded);
	}

	@Test
	public void leavingBeforeTheFixArrivesStopsLocating() {
		locatedAt("黑龙江省", "哈尔滨市", "道里区");
		Robolectric.buildActivity(InqueryResult.class).create().destroy();
		idle();
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void aFixWithoutAnAddressToastsAndNoLongerHoldsCalculateBack() {
		start();
		assertEquals("定位失败，请检查定位服务是否可用", toast());
		((EditText) activity.findViewById(R.id.editTextArea)).setText("2");
		click(R.id.buttonCalculation);
		assertNotEquals("正在定位，请稍后", toast());
	}
}
