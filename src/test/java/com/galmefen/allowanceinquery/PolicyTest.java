package com.galmefen.allowanceinquery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.Robolectric;

public class PolicyTest extends AppTest {

	private ListView list() {
		return (ListView) activity.findViewById(R.id.listView);
	}

	@Test
	public void theListHoldsTheServersTitlesAndARowOpensItsPage() {
		start();
		click(R.id.policyButton);
		waitFor("policy titles", () -> list().getAdapter() != null);
		assertEquals(3, list().getCount());
		assertEquals("2014年种粮直补政策", list().getItemAtPosition(0));
		assertEquals("农资综合补贴说明", list().getItemAtPosition(1));
		assertEquals("粮食规模化生产补贴", list().getItemAtPosition(2));

		list().performItemClick(null, 1, 1);
		Intent opened = shadowOf(activity).getNextStartedActivity();
		assertEquals(BrowserPage.class.getName(), opened.getComponent().getClassName());
		BrowserPage page = Robolectric.buildActivity(BrowserPage.class, opened).setup().get();
		WebView web = (WebView) page.findViewById(R.id.webView);
		assertEquals("http://allowance-service.example/admin/dxpt/policy2.htm", shadowOf(web).getLastLoadedUrl());
	}

	@Test
	public void aReplyWithoutAnyPageLeavesTheListEmpty() {
		start();
		click(R.id.policyButton);
		waitFor("policy titles", () -> list().getAdapter() != null);
		reply(page(), "");
		assertEquals(0, list().getCount());
	}

	@Test
	public void backGoesBackInTheHistoryThenCloses() {
		BrowserPage.mUrl = "http://allowance-service.example/admin/dxpt/policy1.htm";
		BrowserPage page = Robolectric.buildActivity(BrowserPage.class).setup().get();
		WebView web = (WebView) page.findViewById(R.id.webView);
		// the page loaded, then a link on it
		shadowOf(web).pushEntryToHistory(BrowserPage.mUrl);
		shadowOf(web).pushEntryToHistory("http://allowance-service.example/admin/dxpt/policy3.htm");
		page.findViewById(R.id.back).performClick();
		assertFalse(page.isFinishing());
		assertEquals(1, shadowOf(web).getGoBackInvocations());

		shadowOf(web).pushEntryToHistory("http://allowance-service.example/admin/dxpt/policy3.htm");
		page.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertFalse(page.isFinishing());
		assertEquals(2, shadowOf(web).getGoBackInvocations());

		page.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(page.isFinishing());
	}

	@Test
	public void theNoticeButtonsOpenTheirPagesInABrowser() {
		start();
		click(R.id.policyButton);
		click(R.id.buttonPolicy1);
		Intent notice = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, notice.getAction());
		assertTrue(notice.getDataString().endsWith("/subsidy/admin/dxpt/subsidynotice.htm"));
		click(R.id.buttonPolicy2);
		assertTrue(shadowOf(activity).getNextStartedActivity().getDataString().endsWith("/subsidy/admin/dxpt/zccarryout.htm"));
	}

	@Test
	public void offlineThePageAsksForTheNetwork() {
		start();
		offline();
		click(R.id.policyButton);
		assertEquals("请打开网络", dialogMessage());
	}
}
