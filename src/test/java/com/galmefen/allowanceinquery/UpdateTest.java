package com.galmefen.allowanceinquery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Environment;

import java.io.File;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

public class UpdateTest extends AppTest {

	private void acceptTheUpdate() {
		InqueryResult.mVersionChecked = false;
		start();
		waitFor("the version check", () -> "当前版本：1.0 最新版本：1.1\n是否升级？".equals(dialogMessage()));
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
	}

	@Test
	public void theServersApkIsDownloadedThenRefusedByTheSignatureCheck() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		File apk = new File(Environment.getExternalStorageDirectory(), "allowanceInquery/allowanceInquery.apk");
		acceptTheUpdate();
		// only a download that succeeded reaches the signature check
		waitFor("the download", () -> "安装包校验失败".equals(toast()));
		Dialog progress = ShadowDialog.getShownDialogs().stream()
				.filter(dialog -> dialog instanceof ProgressDialog).findFirst().get();
		assertFalse(progress.isShowing());
		assertFalse(apk.exists());
	}

	@Test
	public void aVersionWithoutAPathOffersNoUpdate() {
		InqueryResult.mVersionChecked = false;
		start();
		waitFor("the version check", () -> dialogMessage() != null);
		ShadowAlertDialog.getLatestAlertDialog().dismiss();
		reply(activity, "1.1");
		assertNull(dialogMessage());
	}

	@Test
	public void withoutStorageTheUpdateSaysSo() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		acceptTheUpdate();
		assertEquals("SD卡没有准备好", dialogMessage());
	}
}
