/*
 * Walks the cart, coupon and checkout screens under Robolectric against the stub shop, with the
 * app started and user 1 logged in before each test. Rows go straight into DataConstant.cart_list
 * through put, shaped as the product page shapes them, and MyCart asks the shop for the totals in
 * the background. The expected figures follow 50.00 THB shipping for products and 7 % tax on the
 * subtotal after any coupon. shop.down makes the shop fail, and shop.orders and shop.checkouts
 * record what each payment path sent.
 */
package com.valdetro.thubstore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.evsabex.constants.DataConstant;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

@RunWith(AppRunner.class)
public class CartTest extends AppTest {

	@Before
	public void startLoggedIn() {
		startApp();
		logIn();
	}

	/** Puts a product row into the cart the way the product page does. */
	static void put(String id, String name, String price, int qty) throws Exception {
		// The row carries no pid key; main_pair holds detailed and thumbnail paths built from the
		// id, e.g. images/products/101.png.
		JSONObject row = new JSONObject().put("product_id", id).put("product", name).put("price", price)
				.put("quantity_count", "" + qty).put("product_option", "{}")
				.put("main_pair", new JSONObject().put("detailed", new JSONObject().put("image_path", "images/products/" + id + ".png")
						.put("thumbnail_image_path", "images/thumbnails/" + id + ".png")));
		HashMap<String, JSONObject> map = new HashMap<String, JSONObject>();
		map.put("cart_value", row);
		DataConstant.cart_list.add(map);
	}

	static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	/**
	 * Two products, 2 × 12990.00 + 1 × 450.00, give a subtotal of 26430.00; the wait lasts until
	 * MyCart shows it.
	 */
	private MyCart openCart() throws Exception {
		put("101", "Galaxy Phone S4", "12990.00", 2);
		put("201", "Thai Cooking Book", "450.00", 1);
		MyCart cart = Robolectric.buildActivity(MyCart.class).setup().get();
		waitFor(() -> text(cart, R.id.totalcost).length() > 0);
		return cart;
	}

	/**
	 * Waits for the screen from to start another activity, checks its class and builds that screen
	 * from the same intent.
	 */
	private static <T extends Activity> T next(Activity from, Class<T> screen) {
		Intent intent = waitFor(() -> shadowOf(from).getNextStartedActivity());
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	@Test
	@Config(qualifiers = "en-h800dp") // a language with no country; room for both rows
	public void cartTotalsQuantitiesUpdateAndRemove() throws Exception {
		MyCart cart = openCart();
		// 2 x 12990 + 450, shipping 50, tax 7 %
		assertEquals("26430.00 THB", text(cart, R.id.totalcost));
		assertEquals("50.00 THB", text(cart, R.id.textView6));
		// Grand total 26430 + 50 + 1850.10 (7 % of 26430) = 28330.10.
		assertEquals("28330.10 THB", text(cart, R.id.editText2));
		ListView rows = (ListView) cart.findViewById(R.id.my_cart_list);
		assertEquals(2, rows.getCount());
		// Rows are laid out only after the list is measured, so the wait polls until both children
		// exist.
		View row = waitFor(() -> rows.getChildCount() == 2 ? rows.getChildAt(0) : null);
		assertEquals("Galaxy Phone S4", text(row, R.id.prod_name));
		row.findViewById(R.id.dec).performClick();
		// The second tap at 1 leaves it at 1, so the quantity never goes below 1.
		row.findViewById(R.id.dec).performClick();
		assertEquals("1", text(row, R.id.editText1));
		// A changed quantity swaps the shipping totals row for the update row until update is
		// tapped.
		assertEquals(View.VISIBLE, cart.findViewById(R.id.update_tot).getVisibility());
		assertEquals(View.GONE, cart.findViewById(R.id.shiping_tot).getVisibility());
		cart.findViewById(R.id.update).performClick();
		// After update the subtotal is 12990 + 450 = 13440, so the total is 13440 + 50 + 940.80 =
		// 14430.80.
		waitFor(() -> text(cart, R.id.editText2).equals("14430.80 THB"));
		row.findViewById(R.id.inc).performClick();
		assertEquals("2", text(row, R.id.editText1));

		// A long press on row 1 picks the book for the context menu; delete drops it from the cart
		// and restarts MyCart.
		cart.onItemLongClick(rows, null, 1, 1);
		cart.onContextItemSelected(new RoboMenuItem(R.id.delete));
		assertEquals(1, DataConstant.cart_list.size());
		assertEquals(MyCart.class.getName(), shadowOf(cart).getNextStartedActivity().getComponent().getClassName());
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	@Test
	public void couponTheShopKnowsIsAppliedAnUnknownOneFails() throws Exception {
		MyCart cart = openCart();
		((EditText) cart.findViewById(R.id.promo_txt)).setText("SAVE10");
		cart.findViewById(R.id.prcess_code).performClick();
		// SAVE10 takes 10 % of 26430.00, which is 2643.00.
		waitFor(() -> "Coupon Code Successfully Applied You have 2643.00 Discounted".equals(ShadowToast.getTextOfLatestToast()));
		// 26430 - 2643 + 50 + 7 % of 23787
		assertEquals("25502.09 THB", text(cart, R.id.editText2));
		((EditText) cart.findViewById(R.id.promo_txt)).setText("NOSUCH");
		cart.findViewById(R.id.prcess_code).performClick();
		// An unknown code gives the failure toast.
		waitFor(() -> "Coupon Code Failed".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void checkoutBillingCommentAndCashOrder() throws Exception {
		// Three books at 450.00 make a subtotal of 1350.00.
		put("201", "Thai Cooking Book", "450.00", 3);
		// before the shop has answered there is no total yet
		MyCart early = Robolectric.buildActivity(MyCart.class).create().get();
		// Checkout before the totals arrive is treated as an empty cart.
		early.findViewById(R.id.checkout).performClick();
		assertEquals(early.getString(R.string.cart_is_empty_), ShadowToast.getTextOfLatestToast());
		waitFor(() -> text(early, R.id.totalcost).length() > 0);
		early.findViewById(R.id.checkout).performClick();

		BillingAddressActivity billing = next(early, BillingAddressActivity.class);
		// The billing form is filled from user 1's profile.
		assertEquals("Somchai", text(billing, R.id.fname));
		((RadioGroup) billing.findViewById(R.id.radio)).check(R.id.no);
		// Answering no shows the separate shipping address; yes hides it again.
		assertEquals(View.VISIBLE, billing.findViewById(R.id.shipping_address).getVisibility());
		((RadioGroup) billing.findViewById(R.id.radio)).check(R.id.yes);
		assertEquals(View.GONE, billing.findViewById(R.id.shipping_address).getVisibility());
		billing.findViewById(R.id.save).performClick();

		CommentActivity comment = next(billing, CommentActivity.class);
		((EditText) comment.findViewById(R.id.comment_txt)).setText("Leave at the door");
		comment.findViewById(R.id.save).performClick();

		PaymentSelectActivity payment = next(comment, PaymentSelectActivity.class);
		// 1350 + 50 + 94.50 tax = 1494.5, passed on as text in the cost extra.
		assertEquals("1494.5", payment.getIntent().getStringExtra("cost"));
		int before = shop.orders.size();
		((RadioGroup) payment.findViewById(R.id.radio)).check(R.id.cod);
		// a shop that cannot be reached: no order, the cart stays
		shop.down = true;
		payment.findViewById(R.id.save).performClick();
		String unable = payment.getString(R.string.unable_to_process_right_now_);
		waitFor(() -> unable.equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(1, DataConstant.cart_list.size());
		shop.down = false;
		payment.findViewById(R.id.save).performClick();
		// The progress dialog shows first, so the wait skips it until the next dialog, the
		// confirmation, appears.
		AlertDialog confirmed = (AlertDialog) waitFor(() -> ShadowDialog.getLatestDialog() instanceof ProgressDialog ? null : ShadowDialog.getLatestDialog());
		assertEquals("Order Confirmed", shadowOf(confirmed).getTitle().toString());
		assertEquals(0, DataConstant.cart_list.size());
		JSONObject order = shop.orders.get(before);
		assertEquals("Leave at the door", order.getString("notes"));
		assertEquals("1494.50", order.getString("total"));
		// Cash on delivery is recorded with payment_id 3.
		assertEquals("3", order.getString("payment_id"));
		// the billing save keeps the address as it showed it
		ProfileDetailActivity profile = Robolectric.buildActivity(ProfileDetailActivity.class).setup().get();
		waitFor(() -> text(profile, R.id.email).length() > 0);
		assertEquals("12 Sukhumvit Rd, Soi 11", text(profile, R.id.address));
	}

	@Test
	public void phoneAndFaxOrdersShowTheirInstructions() throws Exception {
		openCart();
		// Each method starts its own payment screen with a cost of 1.0 and must open the
		// instructions page.
		for (int method : new int[] { R.id.phone_order, R.id.fax }) {
			PaymentSelectActivity payment = Robolectric.buildActivity(PaymentSelectActivity.class, new Intent().putExtra("cost", "1.0")).setup().get();
			((RadioGroup) payment.findViewById(R.id.radio)).check(method);
			payment.findViewById(R.id.save).performClick();
			PaymentInfoActivity info = next(payment, PaymentInfoActivity.class);
			ShadowWebView page = shadowOf((WebView) info.findViewById(R.id.show_text));
			waitFor(() -> page.getLastLoadDataWithBaseURL() != null);
			assertTrue(page.getLastLoadDataWithBaseURL().data.contains(method == R.id.fax ? "Fax your order" : "Call 02-000-0000"));
		}
		// The most recent order recorded carries payment_id 4.
		assertEquals("4", shop.orders.get(shop.orders.size() - 1).getString("payment_id"));
	}

	@Test
	public void payPalGetsTheItemsCouponAndADeviceTokenSavesTheOrderAndOpensTheUnpaidCheckout() throws Exception {
		// The product is fetched by id through GetProduct and added with addToCart, so the cart
		// row is the one the app itself builds.
		FeatureDetailedActivity page = Robolectric.buildActivity(FeatureDetailedActivity.class, new Intent().putExtra("product_id", "201")).setup().get();
		waitFor(() -> text(page, R.id.product_title).equals("Thai Cooking Book"));
		page.findViewById(R.id.addtocart).performClick();
		MyCart cart = Robolectric.buildActivity(MyCart.class).setup().get();
		waitFor(() -> text(cart, R.id.totalcost).length() > 0);
		((EditText) cart.findViewById(R.id.promo_txt)).setText("WELCOME5");
		cart.findViewById(R.id.prcess_code).performClick();
		// WELCOME5 takes 5 % of 450.00, which is 22.50.
		waitFor(() -> "Coupon Code Successfully Applied You have 22.50 Discounted".equals(ShadowToast.getTextOfLatestToast()));
		cart.findViewById(R.id.checkout).performClick();
		BillingAddressActivity billing = next(cart, BillingAddressActivity.class);
		billing.findViewById(R.id.save).performClick();
		CommentActivity comment = next(billing, CommentActivity.class);
		comment.findViewById(R.id.save).performClick();
		PaymentSelectActivity payment = next(comment, PaymentSelectActivity.class);
		((RadioGroup) payment.findViewById(R.id.radio)).check(R.id.mecl);
		// Clearing these statics lets the wait below see only a token set by this run.
		PaymentActivity.act = null;
		PaymentActivity._deviceReferenceToken = null;
		payment.findViewById(R.id.save).performClick();
		PaymentActivity paypal = next(payment, PaymentActivity.class);
		// Waits until PaymentActivity holds a device token; null keeps the wait polling.
		waitFor(() -> PaymentActivity._deviceReferenceToken);
		WebView web = waitFor(() -> findWeb(paypal));
		String url = shadowOf(web).getLastLoadedUrl();
		assertTrue(url.contains("token=EC-"));
		// The checkout token sits between "token=" (6 characters) and "&drt=" in the URL the web
		// view loaded.
		String token = url.substring(url.indexOf("token=") + 6, url.indexOf("&drt="));
		// The stub records the checkout as unpaid, N, along with the device token and the items.
		assertEquals("N", shop.checkouts.get(token).get("paid"));
		assertEquals(PaymentActivity._deviceReferenceToken, shop.checkouts.get(token).get("device_token"));
		// 5 % of 450.00
		assertEquals("22.5", shop.checkouts.get(token).get("discount"));
		assertEquals("201", new JSONArray(shop.checkouts.get(token).get("items")).getJSONObject(0).getString("item_number"));
		// The cart is emptied once the checkout is saved, before any payment is made.
		assertEquals(0, DataConstant.cart_list.size());

		// an order the shop cannot save: the payment screen says so and closes
		shop.down = true;
		PaymentActivity failed = Robolectric.buildActivity(PaymentActivity.class, new Intent().putExtra("cost", "1.0")).setup().get();
		waitFor(failed::isFinishing);
		assertEquals(failed.getString(R.string.unable_to_process_right_now_), ShadowToast.getTextOfLatestToast());
	}

	/**
	 * Gives the first child of the content view when it is a WebView and null otherwise, so
	 * waitFor keeps polling until the payment page is shown.
	 */
	private static WebView findWeb(Activity screen) {
		View content = ((android.view.ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0);
		return content instanceof WebView ? (WebView) content : null;
	}

	@Test
	public void chequeNeedsAllFieldsThenSavesTheOrder() throws Exception {
		openCart();
		ChequeActivity cheque = Robolectric.buildActivity(ChequeActivity.class).setup().get();
		((EditText) cheque.findViewById(R.id.sign)).setText("Somchai Dee");
		// With only the signature filled, the form refuses with a toast.
		cheque.findViewById(R.id.save).performClick();
		assertEquals(cheque.getString(R.string.enter_all_the_details_), ShadowToast.getTextOfLatestToast());
		((EditText) cheque.findViewById(R.id.chk_acc_no)).setText("123-4-56789");
		((EditText) cheque.findViewById(R.id.bank_r_no)).setText("004");
		int before = shop.orders.size();
		// a shop that cannot be reached: no transaction, the cart and the form stay
		shop.down = true;
		cheque.findViewById(R.id.save).performClick();
		String unable = cheque.getString(R.string.unable_to_process_right_now_);
		waitFor(() -> unable.equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(cheque.isFinishing());
		assertEquals(2, DataConstant.cart_list.size());
		shop.down = false;
		cheque.findViewById(R.id.save).performClick();
		waitFor(cheque::isFinishing);
		// On success the screen closes with a toast and the cart is emptied.
		assertEquals(cheque.getString(R.string.transaction_done_), ShadowToast.getTextOfLatestToast());
		JSONObject order = shop.orders.get(before);
		assertEquals("3", order.getString("payment_id"));
		// The cheque uses payment_id 3, the same one the cash order used.
		assertEquals("123-4-56789", order.getString("checking_account_number"));
		assertEquals(0, DataConstant.cart_list.size());
	}

	@Test
	public void kBankPaymentIsUnpaidUntilApproved() throws Exception {
		openCart();
		// The bank page is opened for order 7001 with both cart rows still in place.
		OtherBank bank = Robolectric.buildActivity(OtherBank.class, new Intent().putExtra("order_id", "7001")).setup().get();
		ShadowWebView page = shadowOf((WebView) bank.findViewById(R.id.otherbank_web));
		waitFor(() -> page.getLastLoadData() != null);
		// The bank page carries the grand total in satang: 28330.10 THB × 100 = 2833010.
		assertTrue(page.getLastLoadData().data.contains("amount 2833010 satang"));
		assertTrue(page.getLastLoadData().data.contains("failure.php"));
		// Finishing on the failure page shows an error toast and leaves the cart as it is.
		page.getWebViewClient().onPageFinished((WebView) bank.findViewById(R.id.otherbank_web), "https://payments.example/kbank/failure.php");
		assertEquals("Sorry invalid data", ShadowToast.getTextOfLatestToast());
		assertEquals(2, DataConstant.cart_list.size());

		// Only an approved order makes the bank page point at success; 7001 was never approved.
		shop.approve("7002");
		OtherBank paid = Robolectric.buildActivity(OtherBank.class, new Intent().putExtra("order_id", "7002")).setup().get();
		WebView web = (WebView) paid.findViewById(R.id.otherbank_web);
		waitFor(() -> shadowOf(web).getLastLoadData() != null);
		assertTrue(shadowOf(web).getLastLoadData().data.contains("success.php"));
		// Reaching the success page empties the cart and closes the screen.
		shadowOf(web).getWebViewClient().onPageFinished(web, "https://payments.example/kbank/success.php");
		assertEquals(0, DataConstant.cart_list.size());
		assertTrue(paid.isFinishing());
	}

	@Test
	public void giftCertificateChecksItsFieldsJoinsTheCartAndIsChargedInItsOrderOnly() throws Exception {
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		shadowOf(home).clickMenuItem(R.id.gift);
		GiftCertifigate gift = next(home, GiftCertifigate.class);
		// The main looper is run, then the test sleeps and runs it again, so that work posted from
		// another thread has reached the form before it is read.
		shadowOf(Looper.getMainLooper()).idle();
		Thread.sleep(300);
		shadowOf(Looper.getMainLooper()).idle();
		EditText to = (EditText) gift.findViewById(R.id.EditTo);
		EditText amount = (EditText) gift.findViewById(R.id.Editamount);
		// The form opens with addtocart1 shown and addtocart hidden; Postal swaps them, as the end
		// of the test checks.
		assertTrue(gift.findViewById(R.id.addtocart1).isShown());
		assertFalse(gift.findViewById(R.id.addtocart).isShown());
		// Checks come in order: recipient, amount from 50 to 1500, sender, then email.
		gift.findViewById(R.id.addtocart1).performClick();
		assertEquals("Please enter the to address", ShadowToast.getTextOfLatestToast());
		to.setText("Lek");
		amount.setText("20");
		// The amount check is retried inside the wait, clicking until its toast shows.
		waitFor(() -> {
			gift.findViewById(R.id.addtocart1).performClick();
			return "Please enter the gift amount 50 to 1500".equals(ShadowToast.getTextOfLatestToast());
		});
		amount.setText("500");
		gift.findViewById(R.id.addtocart1).performClick();
		assertEquals("Please enter the to from address", ShadowToast.getTextOfLatestToast());
		((EditText) gift.findViewById(R.id.EditFrom)).setText("Somchai");
		gift.findViewById(R.id.addtocart1).performClick();
		assertEquals("Please enter your email ID", ShadowToast.getTextOfLatestToast());
		((EditText) gift.findViewById(R.id.edit)).setText("lek@mail.example");
		// a shop that cannot be reached: the form says so and stays
		shop.down = true;
		gift.findViewById(R.id.addtocart1).performClick();
		String unable = gift.getString(R.string.unable_to_process_right_now_);
		waitFor(() -> unable.equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(gift.isFinishing());
		shop.down = false;
		gift.findViewById(R.id.addtocart1).performClick();
		waitFor(() -> "Successfully added the gift".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(1, DataConstant.cart_list.size());
		JSONObject row = DataConstant.cart_list.get(0).get("cart_value_gift");
		// The amount is stored with two decimals, so 500 becomes 500.00.
		assertEquals("500.00", row.getString("amount"));
		assertEquals("Lek", row.getString("recipient"));
		waitFor(gift::isFinishing);

		MyCart cart = Robolectric.buildActivity(MyCart.class).setup().get();
		// no shipping for a gift alone, tax 7 %
		waitFor(() -> text(cart, R.id.editText2).equals("535.00 THB"));
		// MyCart.total, as set by the cart screen, is passed straight on as the cost extra.
		PaymentSelectActivity payment = Robolectric.buildActivity(PaymentSelectActivity.class, new Intent().putExtra("cost", MyCart.total)).setup().get();
		((RadioGroup) payment.findViewById(R.id.radio)).check(R.id.cod);
		payment.findViewById(R.id.save).performClick();
		waitFor(() -> DataConstant.cart_list.isEmpty());
		put("201", "Thai Cooking Book", "450.00", 1);
		MyCart next = Robolectric.buildActivity(MyCart.class).setup().get();
		waitFor(() -> text(next, R.id.editText2).length() > 0);
		// With the gift order paid, the book alone gives 450 + 50 + 31.50 tax = 531.50, and only
		// its row is listed.
		assertEquals("531.50 THB", text(next, R.id.editText2));
		assertEquals(1, ((ListView) next.findViewById(R.id.my_cart_list)).getChildCount());

		GiftCertifigate post = Robolectric.buildActivity(GiftCertifigate.class).setup().get();
		post.findViewById(R.id.Postal).performClick();
		assertTrue(post.findViewById(R.id.addtocart).isShown());
		assertFalse(post.findViewById(R.id.addtocart1).isShown());
		// Postal delivery also asks for a phone number.
		post.findViewById(R.id.addtocart).performClick();
		assertEquals("Please enter the Phone Number", ShadowToast.getTextOfLatestToast());
	}
}
