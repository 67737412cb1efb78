/*
 * Checks the app's information screens (about, FAQs, contact, news, promotions) and the home
 * menu's newsletter, video and share actions under Robolectric with AppRunner. Each test builds an
 * activity, uses waitFor for content that arrives later, and then asserts on the HTML loaded into
 * a WebView, on list adapters, on toasts or on the next started Intent. The helpers page and
 * subscribe are shared by several tests. The texts and counts expected here, such as seven news
 * items in pages of five and two promotions, are those the shop side is expected to serve.
 */
package com.valdetro.thubstore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

@RunWith(AppRunner.class)
public class InfoTest extends AppTest {

	/**
	 * Reads the HTML last passed to loadDataWithBaseURL on the WebView with this id. The lambda
	 * yields null while nothing has been loaded, so waitFor is given no page until the WebView has
	 * data.
	 */
	private static String page(android.app.Activity screen, int id) {
		ShadowWebView web = shadowOf((WebView) screen.findViewById(id));
		return waitFor(() -> web.getLastLoadDataWithBaseURL() == null ? null : web.getLastLoadDataWithBaseURL().data);
	}

	/**
	 * Builds HomeActivity through create, start and resume. newsPagesAndDetails builds one first
	 * but keeps no reference to it.
	 */
	private HomeActivity home() {
		return Robolectric.buildActivity(HomeActivity.class).setup().get();
	}

	@Test
	public void aboutUsShowsTheShopsPageAndOpensFaqs() {
		AboutUs about = Robolectric.buildActivity(AboutUs.class).setup().get();
		assertTrue(page(about, R.id.show_text).contains("About THUB Store"));
		about.findViewById(R.id.goFaqs).performClick();
		// getNextStartedActivity takes the intent from the shadow's queue, so a second call would
		// not see it again.
		assertEquals(FAQs.class.getName(), shadowOf(about).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void faqsShowTheShopsFaqPage() {
		FAQs faqs = Robolectric.buildActivity(FAQs.class).setup().get();
		assertTrue(page(faqs, R.id.show_text_faqs).contains("How long does delivery take?"));
	}

	@Test
	public void contactUsWritesToTheShopsAddress() {
		ContectUs contact = Robolectric.buildActivity(ContectUs.class).setup().get();
		// The mail intent is started by the activity itself, with no click, so the test waits for
		// it to appear.
		Intent mail = waitFor(() -> shadowOf(contact).getNextStartedActivity());
		assertEquals(Intent.ACTION_SENDTO, mail.getAction());
		assertEquals(Uri.fromParts("mailto", "support@shop.example", null), mail.getData());
		assertEquals("ShopApp", mail.getStringExtra(Intent.EXTRA_SUBJECT));
	}

	@Test
	public void newsPagesAndDetails() throws Exception {
		home();
		NewsActivity news = Robolectric.buildActivity(NewsActivity.class).setup().get();
		ListView list = (ListView) news.findViewById(R.id.promolist);
		// The adapter is set only once the first page of news has arrived.
		waitFor(() -> list.getAdapter() != null);
		// 7 news, 5 a page: the end of the list loads page 2
		list.setSelection(4);
		// Rows 0 to 4 are page 1, so selecting row 4 reaches the end and should add page 2's two
		// items: 5 + 2 = 7.
		waitFor(() -> list.getAdapter().getCount() == 7);
		list.setSelection(6);
		// Reaching the end again should add no rows. The test waits for the toast "Testing" and
		// then checks that the count is still 7.
		waitFor(() -> "Testing".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(7, list.getAdapter().getCount());
		// Clicking row 0 should start NewsDetails with that item's JSON in the "des" extra.
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		Intent details = shadowOf(news).getNextStartedActivity();
		assertEquals("Store opens in Chiang Mai", new JSONObject(details.getStringExtra("des")).getString("news"));
		NewsDetails shown = Robolectric.buildActivity(NewsDetails.class, details).setup().get();
		assertTrue(page(shown, R.id.show_text).contains("Nimman Road"));

		// Row 5 is the first item of page 2; its tag string is used as "des". That item is
		// expected to show the fallback text and to hide the WebView.
		NewsDetails empty = Robolectric.buildActivity(NewsDetails.class, new Intent().putExtra("des",
				list.getAdapter().getView(5, null, list).getTag().toString())).setup().get();
		assertEquals("No NEWS Available", ((TextView) empty.findViewById(R.id.show_textview)).getText().toString());
		assertEquals(View.GONE, empty.findViewById(R.id.show_text).getVisibility());
	}

	@Test
	public void promotionsListTheActiveOnes() {
		PromotionActivity promotions = Robolectric.buildActivity(PromotionActivity.class).setup().get();
		ListView list = (ListView) promotions.findViewById(R.id.promolist);
		waitFor(() -> list.getAdapter() != null);
		assertEquals(2, list.getCount());
		View row = list.getAdapter().getView(1, null, list);
		assertEquals("Coupon SAVE10", ((TextView) row.findViewById(R.id.prod_name)).getText().toString());
		// The description is trimmed before it is compared, so spacing around the text does not
		// fail the test.
		assertEquals("10% off any order with SAVE10.", ((TextView) row.findViewById(R.id.desc)).getText().toString().trim());
	}

	/**
	 * Opens the newsletter dialog from the menu, types the address into the dialog's view, which
	 * must be an EditText, and presses the positive button.
	 */
	private static void subscribe(HomeActivity home, String mail) {
		shadowOf(home).clickMenuItem(R.id.newsletter);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) shadowOf(dialog).getView()).setText(mail);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
	}

	@Test
	public void newsletterSubscribesAnAddressOnce() {
		HomeActivity home = home();
		// An address with no "@" should be refused, a new one accepted and recorded in
		// shop.subscribers, and the same address a second time refused.
		subscribe(home, "nok-mail");
		waitFor(() -> "Enter a valid email address.".equals(ShadowToast.getTextOfLatestToast()));
		subscribe(home, "nok@mail.example");
		waitFor(() -> "Subscribed.".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(shop.subscribers.contains("nok@mail.example"));
		subscribe(home, "nok@mail.example");
		waitFor(() -> "Unable to subscribe.".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void videoOpensTheShopsVideo() {
		HomeActivity home = home();
		shadowOf(home).clickMenuItem(R.id.video);
		Intent video = waitFor(() -> shadowOf(home).getNextStartedActivity());
		assertEquals(Intent.ACTION_VIEW, video.getAction());
		assertEquals("vnd.youtube:thubIntro2014", video.getDataString());
	}

	@Test
	public void shareOffersMailFacebookAndTwitter() {
		HomeActivity home = home();
		// Item 0 shares through ACTION_SEND, and items 1 and 2 open links with these prefixes.
		String[] expected = { Intent.ACTION_SEND, "https://m.facebook.com/sharer.php", "https://twitter.com/intent/tweet" };
		for (int i = 0; i < 3; i++) {
			// Each round reopens the share dialog and picks item i from it.
			shadowOf(home).clickMenuItem(R.id.share);
			shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(i);
			Intent share = shadowOf(home).getNextStartedActivity();
			// Item 0 is checked by its action, and the others by the start of their data string.
			assertTrue(i == 0 ? share.getAction().equals(expected[0]) : share.getDataString().startsWith(expected[i]));
		}
	}
}
