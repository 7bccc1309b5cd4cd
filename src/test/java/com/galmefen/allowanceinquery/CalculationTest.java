package com.galmefen.allowanceinquery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.TextView;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

public class CalculationTest extends AppTest {

	/** Opens the calculation page anew and runs its fragment transaction, not the replies. */
	private void openCalculationPageWithoutReplies() {
		activity.findViewById(R.id.calculationButton).performClick();
		activity.getSupportFragmentManager().executePendingTransactions();
	}

	private void calculate(String area) {
		((EditText) activity.findViewById(R.id.editTextArea)).setText(area);
		click(R.id.buttonCalculation);
	}

	private void startAt(String province, String city) {
		locatedAt(province, city, "");
		start();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor("crop categories", () -> spinner(R.id.cropTypeSpinner).getCount() > 0);
	}

	@Test
	public void categoriesReachTheCropSpinnerEvenAfterAGarbageCollection() throws Exception {
		start();
		openCalculationPageWithoutReplies();
		Thread.sleep(500);
		System.gc();
		waitFor("crop categories", () -> spinner(R.id.cropTypeSpinner).getCount() > 0);
		assertEquals(Arrays.asList("水稻", "小麦", "玉米", "大豆"), entries(R.id.cropTypeSpinner));
	}

	@Test
	public void touchingTheCropSpinnerBeforeTheCategoriesShowsProgressAndLoadsThem() {
		start();
		openCalculationPageWithoutReplies();
		assertNull(spinner(R.id.cropTypeSpinner).getAdapter());
		long now = SystemClock.uptimeMillis();
		spinner(R.id.cropTypeSpinner).dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
		Dialog progress = ShadowDialog.getLatestDialog();
		assertTrue(progress instanceof MyProgressDialog && progress.isShowing());
		waitFor("crop categories", () -> spinner(R.id.cropTypeSpinner).getCount() == 4 && !progress.isShowing());
	}

	@Test
	public void aCropFillsTheKindsSpinnerWithItsOwnKindsOrDisablesIt() {
		startAt("河南省", "郑州市");
		choose(R.id.cropTypeSpinner, "小麦");
		assertEquals(Arrays.asList("冬小麦", "春小麦"), entries(R.id.typeSpecificSpinner));
		assertTrue(spinner(R.id.typeSpecificSpinner).isEnabled());

		choose(R.id.cropTypeSpinner, "玉米");
		assertEquals(0, spinner(R.id.typeSpecificSpinner).getCount());
		assertFalse(spinner(R.id.typeSpecificSpinner).isEnabled());
	}

	@Test
	public void calculateShowsTheServersRatesTimesTheAreaRoundedUpAndThePlace() {
		startAt("河南省", "郑州市");
		choose(R.id.cropTypeSpinner, "小麦");
		choose(R.id.typeSpecificSpinner, "春小麦");
		calculate("2.5");
		TextView total = (TextView) activity.findViewById(R.id.totalAllowance);
		waitFor("allowances", () -> total.getText().length() > 0);
		assertEquals("33.3元", ((TextView) activity.findViewById(R.id.acreAllowance)).getText().toString());
		assertEquals("20.4元", ((TextView) activity.findViewById(R.id.grainAllowance)).getText().toString());
		assertEquals("8.8元", ((TextView) activity.findViewById(R.id.combinedAllowance)).getText().toString());
		assertEquals("62.5元", total.getText().toString());
		assertEquals("河南省郑州市", ((TextView) activity.findViewById(R.id.textView_AllowancePlace)).getText().toString());
	}

	@Test
	public void repliesWithoutEntriesGiveNoCropsAndZeroAllowances() {
		startAt("河南省", "郑州市");
		reply(page(), "[]");
		assertEquals(0, spinner(R.id.cropTypeSpinner).getCount());
		new HttpRequestTask(activity).onPostExecute("");
		idle();
		assertEquals("0.0元", ((TextView) activity.findViewById(R.id.totalAllowance)).getText().toString());
	}

	@Test
	public void calculateTellsWhatIsMissing() {
		startAt("江苏省", "南京市");
		calculate("");
		assertEquals("请输入土地面积", toast());

		InqueryResult.isLocating = true;
		calculate("3");
		assertEquals("正在定位，请稍后", toast());
		InqueryResult.isLocating = false;

		choose(R.id.cropTypeSpinner, "大豆");
		calculate("3");
		waitFor("a reply", () -> "暂不支持当前作物类型".equals(toast()));

		choose(R.id.cropTypeSpinner, "玉米");
		calculate("3");
		waitFor("a reply", () -> "没有查询到本区域补贴数据".equals(dialogMessage()));
	}
}
