/*
 * Robolectric tests drive the catalogue screens against the shop object from the base test:
 * category and subcategory navigation, paged product grids, search, the product page with its cart
 * and action buttons, reviews, and the send-to-friend and inquiry forms. Each test builds its
 * screen through start. It then acts on views and checks the view state, the next started intent,
 * the shared cart list or the messages the shop recorded. Background loads are polled with waitFor
 * rather than assumed finished, and shop.down switches the shop into failing between steps.
 */
package com.valdetro.thubstore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.SearchManager;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.evsabex.constants.DataConstant;
import com.zaldaro.app.AppLocalStorage;

import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

@RunWith(AppRunner.class)
public class CatalogueTest extends AppTest {
	/**
	 * A three-level category tree: Phones has two children, and only the second, Accessories,
	 * carries its own cat array (Chargers), which lets the subcategory test tell a nested entry
	 * from a leaf.
	 */
	static final String PHONES = "{\"category_id\":\"1\",\"category\":\"Phones\",\"cat\":[{\"category_id\":\"11\",\"category\":\"Smartphones\"},"
			+ "{\"category_id\":\"12\",\"category\":\"Accessories\",\"cat\":[{\"category_id\":\"121\",\"category\":\"Chargers\"}]}]}";

	/**
	 * Home is set up first so the app's startup work runs before the target screen; the given
	 * intent keeps its action and extras and only gets its component set, so SEARCH intents still
	 * reach SearchList as searches.
	 */
	private static <T extends Activity> T start(Class<T> screen, Intent intent) {
		Robolectric.buildActivity(HomeActivity.class).setup();
		return Robolectric.buildActivity(screen, intent.setClass(RuntimeEnvironment.getApplication(), screen)).setup().get();
	}

	@Test
	public void subCategoriesOpenTheirLevelAndContactMails() {
		SubCategory sub = start(SubCategory.class, new Intent().putExtra("val", PHONES));
		ListView list = (ListView) sub.findViewById(R.id.sub_categories);
		// Two rows, one per entry in the cat array of PHONES.
		assertEquals(2, list.getCount());
		// Row 1 is Accessories, which has its own cat array, so it opens another SubCategory
		// level; row 0 is Smartphones, which has none, so it opens the product grid.
		click(list, 1);
		assertEquals(SubCategory.class.getName(), shadowOf(sub).getNextStartedActivity().getComponent().getClassName());
		click(list, 0);
		assertEquals(BrowsingItems.class.getName(), shadowOf(sub).getNextStartedActivity().getComponent().getClassName());

		sub.findViewById(R.id.button1).performClick();
		// The mail intent may be started only after background work, so it is polled instead of
		// read at once.
		Intent mail = waitFor(() -> shadowOf(sub).getNextStartedActivity());
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		assertEquals("support@shop.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
	}

	@Test
	@Config(qualifiers = "en") // a language with no country
	public void categoryGridPagesAndOpensProducts() throws Exception {
		BrowsingItems items = start(BrowsingItems.class, new Intent().putExtra("val", PHONES));
		// The title comes from the category field of the val JSON.
		assertEquals("Phones", ((TextView) items.findViewById(R.id.title)).getText().toString());
		GridView grid = (GridView) items.findViewById(R.id.browsingg_items);
		waitFor(() -> grid.getAdapter() != null);
		// 8 products, 4 a page: the end of the grid loads page 2
		grid.setSelection(3);
		waitFor(() -> grid.getAdapter().getCount() == 8);
		// a next page that fails to load hides the footer, and a later scroll tries again
		shop.down = true;
		// onScroll is called directly with first visible 4, 4 visible and 8 in total, which puts
		// the last row on screen and asks for the next page; the footer shows while that load
		// runs.
		items.onScroll(grid, 4, 4, 8);
		TextView footer = (TextView) items.findViewById(R.id.loaditem);
		assertEquals(View.VISIBLE, footer.getVisibility());
		// With the shop down the load fails, and the footer is hidden again.
		waitFor(() -> footer.getVisibility() == View.GONE);
		shop.down = false;
		// The same scroll after the shop is back starts a new load, so a failed page does not stop
		// later loading.
		items.onScroll(grid, 4, 4, 8);
		assertEquals(View.VISIBLE, footer.getVisibility());
		waitFor(() -> footer.getVisibility() == View.GONE);
		click(grid, 7);
		Intent product = shadowOf(items).getNextStartedActivity();
		assertEquals(FeatureDetailedActivity.class.getName(), product.getComponent().getClassName());
		// The product screen receives the whole product JSON in val, and the last of the 8 grid
		// positions holds product 131.
		assertEquals("131", new JSONObject(product.getStringExtra("val")).getString("product_id"));
	}

	@Test
	public void emptyCategorySaysNoItems() {
		// A category with no cat array whose product list comes back empty.
		BrowsingItems items = start(BrowsingItems.class, new Intent().putExtra("val", "{\"category_id\":\"3\",\"category\":\"Toys\"}"));
		TextView none = (TextView) items.findViewById(R.id.no_items);
		waitFor(() -> none.getVisibility() == View.VISIBLE);
		assertEquals(items.getString(R.string.no_items), none.getText().toString());
	}

	@Test
	public void searchShowsMatchingProducts() {
		SearchList search = start(SearchList.class, new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, "phone"));
		assertEquals("phone", ((TextView) search.findViewById(R.id.title)).getText().toString());
		GridView grid = (GridView) search.findViewById(R.id.browsingg_items);
		// The lambda yields null until the adapter exists, which keeps waitFor polling; the cast
		// unboxes the count once it is available.
		assertEquals(6, (int) waitFor(() -> grid.getAdapter() == null ? null : grid.getAdapter().getCount()));
		click(grid, 0);
		assertEquals(FeatureDetailedActivity.class.getName(), shadowOf(search).getNextStartedActivity().getComponent().getClassName());

		// A query with no match shows the no-items label instead of a grid.
		SearchList none = start(SearchList.class, new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, "piano"));
		waitFor(() -> none.findViewById(R.id.no_items).getVisibility() == View.VISIBLE);

		// A Thai query checks that non-ASCII text reaches the shop and matches its one product.
		SearchList thai = start(SearchList.class, new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, "ประวัติศาสตร์"));
		GridView found = (GridView) thai.findViewById(R.id.browsingg_items);
		assertEquals(1, (int) waitFor(() -> found.getAdapter() == null ? null : found.getAdapter().getCount()));
	}

	@Test
	public void productPageAddsToCartBuysAndOpensItsActions() throws Exception {
		// Unlike the grid, which passes a full JSON in val, this entry passes only product_id, so
		// the page loads its data itself.
		FeatureDetailedActivity page = start(FeatureDetailedActivity.class, new Intent().putExtra("product_id", "101"));
		waitFor(() -> ((TextView) page.findViewById(R.id.product_title)).getText().toString().equals("Galaxy Phone S4"));
		assertTrue(((TextView) page.findViewById(R.id.old_price)).getText().toString().contains("14990.00"));
		page.findViewById(R.id.increase).performClick();
		page.findViewById(R.id.increase).performClick();
		page.findViewById(R.id.decrease).performClick();
		// Two increases and one decrease leave 2, so the quantity starts at 1.
		assertEquals("2", ((TextView) page.findViewById(R.id.quantity)).getText().toString());
		page.findViewById(R.id.addtocart).performClick();
		// The header uses the singular for a count of one.
		assertEquals("1 item", ((TextView) page.findViewById(R.id.items_count)).getText().toString());
		JSONObject row = DataConstant.cart_list.get(0).get("cart_value");
		assertEquals("101", row.getString("product_id"));
		assertEquals("2", row.getString("quantity_count"));
		// The cart stores the current price, not the old price shown struck through.
		assertEquals("12990.00", row.getString("price"));
		// product_option must be a string that parses as a JSON object; the constructor throws
		// otherwise and fails the test.
		new JSONObject(row.getString("product_option"));
		assertTrue(row.getJSONObject("main_pair").has("detailed"));

		page.findViewById(R.id.buy).performClick();
		// Buy adds a second row instead of merging with the one already added.
		assertEquals(2, DataConstant.cart_list.size());
		// No one is logged in, so buying opens the login screen and stores MyCart as the screen to
		// reach after login.
		assertEquals(AdminLogin.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());
		assertEquals(MyCart.class, AppLocalStorage.navigate_class_name);

		page.findViewById(R.id.newpost).performClick();
		// The review action passes the id as pro_id, while send-to-friend uses product.
		assertEquals("101", shadowOf(page).getNextStartedActivity().getStringExtra("pro_id"));
		page.findViewById(R.id.sendtofriend).performClick();
		assertEquals("101", shadowOf(page).getNextStartedActivity().getStringExtra("product"));
		page.findViewById(R.id.query).performClick();
		Intent inquiry = shadowOf(page).getNextStartedActivity();
		assertEquals(SubmitInquiry.class.getName(), inquiry.getComponent().getClassName());
		assertEquals("101", inquiry.getStringExtra("pro_id"));
		page.findViewById(R.id.continue_shopping).performClick();
		// Continue shopping just finishes the product page.
		assertTrue(page.isFinishing());
	}

	@Test
	public void reviewsListAndAWrittenReviewJoinsThem() {
		// A logged-in user lets WriteReview fill the name field.
		logIn();
		Review rated = start(Review.class, new Intent().putExtra("pro_id", "101"));
		ListView ratedList = (ListView) rated.findViewById(R.id.list);
		waitFor(() -> ratedList.getAdapter() != null);
		// a half star from the shop
		View first = ratedList.getAdapter().getView(0, null, ratedList);
		// A delta of 0 requires the exact half-star value.
		assertEquals(4.5f, ((RatingBar) first.findViewById(R.id.ratingBar)).getRating(), 0);

		// Product 102 starts with no reviews.
		Review reviews = start(Review.class, new Intent().putExtra("pro_id", "102"));
		ListView list = (ListView) reviews.findViewById(R.id.list);
		waitFor(() -> list.getAdapter() != null);
		assertEquals(0, list.getCount());
		reviews.findViewById(R.id.write).performClick();
		Intent write = shadowOf(reviews).getNextStartedActivity();
		// The started intent is built into a real activity so the form can be filled and
		// submitted.
		WriteReview writer = Robolectric.buildActivity(WriteReview.class, write).setup().get();
		EditText name = (EditText) writer.findViewById(R.id.urname);
		// The name is filled from the logged-in account after a background load.
		waitFor(() -> name.getText().toString().equals("Somchai Dee"));
		((EditText) writer.findViewById(R.id.message)).setText("Works well & fast");
		writer.findViewById(R.id.submit).performClick();
		// The form finishes only once the shop accepts the review.
		waitFor(writer::isFinishing);

		// A fresh Review screen reloads from the shop, so the new review must have been stored
		// there.
		Review again = start(Review.class, new Intent().putExtra("pro_id", "102"));
		ListView updated = (ListView) again.findViewById(R.id.list);
		waitFor(() -> updated.getAdapter() != null && updated.getCount() == 1);
		View row = updated.getAdapter().getView(0, null, updated);
		assertEquals("Review by Somchai Dee", ((TextView) row.findViewById(R.id.nickname)).getText().toString());
		// The ampersand in the message must come back as typed.
		assertEquals("Works well & fast", ((TextView) row.findViewById(R.id.desc)).getText().toString());
	}

	@Test
	public void sendToFriendFillsTheSenderAndTheShopRecordsTheMessage() {
		logIn();
		// Logging in first lets the sender email fill itself.
		SendToFriend send = start(SendToFriend.class, new Intent().putExtra("product", "103"));
		waitFor(() -> ((EditText) send.findViewById(R.id.uremail)).getText().toString().equals("somchai@mail.example"));
		// The default message carries a product link for the id passed in.
		assertTrue(((EditText) send.findViewById(R.id.message)).getText().toString().contains("product_id=103"));
		((EditText) send.findViewById(R.id.fname)).setText("Lek");
		((EditText) send.findViewById(R.id.femail)).setText("lek@mail.example");
		((EditText) send.findViewById(R.id.message)).setText("Look at this phone");
		send.findViewById(R.id.send).performClick();
		waitFor(send::isFinishing);
		// The newest entry in shop.messages is the one just sent.
		Map<String, String> sent = shop.messages.get(shop.messages.size() - 1);
		assertEquals("lek@mail.example", sent.get("to_email"));
		// The sender name comes from the account, not from any field typed here.
		assertEquals("Somchai Dee", sent.get("from_name"));
		assertEquals("Look at this phone", sent.get("notes"));
	}

	@Test
	public void inquirySendsTheProductUrlAndQuantity() {
		logIn();
		SubmitInquiry inquiry = start(SubmitInquiry.class, new Intent().putExtra("pro_id", "201"));
		waitFor(() -> ((EditText) inquiry.findViewById(R.id.email)).getText().toString().equals("somchai@mail.example"));
		((EditText) inquiry.findViewById(R.id.quantity)).setText("12");
		((EditText) inquiry.findViewById(R.id.message)).setText("Price for a school order?");
		inquiry.findViewById(R.id.send).performClick();
		waitFor(inquiry::isFinishing);
		Map<String, String> sent = shop.messages.get(shop.messages.size() - 1);
		// The product URL is built from the pro_id extra.
		assertEquals("http://www.shop.example/index.php?dispatch=products.view&product_id=201", sent.get("product_url"));
		// The quantity is sent as typed.
		assertEquals("12", sent.get("quantity"));
	}

	@Test
	public void formsRefuseMissingOrBadFields() {
		// No login here, so the sender fields stay empty and only validation is exercised.
		SendToFriend send = start(SendToFriend.class, new Intent().putExtra("product", "103"));
		int before = shop.messages.size();
		send.findViewById(R.id.send).performClick();
		// A missing friend email is the first check to fail.
		assertEquals("Pls enter the email of your friend", ShadowToast.getTextOfLatestToast());
		((EditText) send.findViewById(R.id.femail)).setText("lek-at-mail");
		send.findViewById(R.id.send).performClick();
		// The toast text, trailing space included, must match exactly.
		assertEquals("Check your friend email address ", ShadowToast.getTextOfLatestToast());
		((EditText) send.findViewById(R.id.femail)).setText("lek@mail.example");
		// The default message is awaited before it is cleared, or the background fill could refill
		// it after the clear.
		waitFor(() -> ((EditText) send.findViewById(R.id.message)).length() > 0);
		((EditText) send.findViewById(R.id.message)).setText("");
		send.findViewById(R.id.send).performClick();
		assertEquals("Pls enter some message", ShadowToast.getTextOfLatestToast());
		// None of the refused sends reached the shop.
		assertEquals(before, shop.messages.size());

		WriteReview writer = start(WriteReview.class, new Intent().putExtra("pro_id", "102"));
		writer.findViewById(R.id.submit).performClick();
		// The toast wording is matched exactly as the form shows it.
		assertEquals("Pls enter the email of your Name", ShadowToast.getTextOfLatestToast());
		((EditText) writer.findViewById(R.id.urname)).setText("Nok");
		writer.findViewById(R.id.submit).performClick();
		assertEquals("Pls enter some message", ShadowToast.getTextOfLatestToast());
		// A refused review keeps the form open.
		assertTrue(!writer.isFinishing());
	}
}
