/*
 * Robolectric tests cover the home screen: the rotating banner, the three pager pages (category
 * list, deal, paged on-sale grid) and the header's cart count, cart button and search button. The
 * home helper waits until both the pager and banner adapters are set, because shop data loads in
 * the background. Timed behaviour is checked by idling the main looper for fixed durations.
 * HomeActivity.viewarray holds the pages the pager has built, indexed by pager position.
 */
package com.valdetro.thubstore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Gallery;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.evsabex.constants.DataConstant;
import com.velvatix.views.MainPage;
import com.velvatix.views.UpdateHeader;
import com.zaldaro.app.AppLocalStorage;

import java.time.Duration;
import java.util.HashMap;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

@RunWith(AppRunner.class)
public class HomeTest extends AppTest {

	private HomeActivity home() {
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		waitFor(() -> ((ViewPager) home.findViewById(R.id.pager)).getAdapter() != null
				&& ((Gallery) home.findViewById(R.id.banner)).getAdapter() != null);
		return home;
	}

	@Test
	public void bannerAdvancesEveryThreeSecondsWrapsAndOpensItsLink() {
		HomeActivity home = home();
		Gallery banner = (Gallery) home.findViewById(R.id.banner);
		StringBuilder seen = new StringBuilder();
		// Each 3-second idle moves the banner one place; with three banners the positions run 1,
		// 2, wrap to 0, then 1.
		for (int i = 0; i < 4; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
			seen.append(banner.getSelectedItemPosition());
		}
		assertEquals("1201", seen.toString());

		// Banner 0 opens its link in a VIEW intent.
		click(banner, 0);
		Intent link = shadowOf(home).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, link.getAction());
		assertEquals("http://www.shop.example/index.php?dispatch=promotions.list", link.getDataString());

		// a destroyed home screen stops advancing its banner
		ActivityController<HomeActivity> left = Robolectric.buildActivity(HomeActivity.class).setup();
		left.pause().stop().destroy();
		// The position is read only after destroy, so any later change could come only from a
		// timer left running.
		int at = left.get().galary_pos;
		// Six seconds would be two advances if the timer were still active.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
		assertEquals(at, left.get().galary_pos);

		// no banners from the shop: the position stays at the first one
		shop.down = true;
		HomeActivity bare = Robolectric.buildActivity(HomeActivity.class).setup().get();
		// Nine seconds covers three periods with no banners to move through.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(9));
		assertEquals(0, bare.galary_pos);
	}

	@Test
	public void categoriesOpenSubCategoriesOrItems() throws Exception {
		HomeActivity home = home();
		ListView categories = (ListView) HomeActivity.viewarray[0].findViewById(R.id.listv);
		// Three top-level categories from the shop.
		assertEquals(3, categories.getCount());
		// Phones has children, so it opens SubCategory with its JSON in val; the second category
		// has none and opens the product grid.
		click(categories, 0);
		Intent sub = shadowOf(home).getNextStartedActivity();
		assertEquals(SubCategory.class.getName(), sub.getComponent().getClassName());
		assertEquals("Phones", new JSONObject(sub.getStringExtra("val")).getString("category"));
		click(categories, 1);
		assertEquals(BrowsingItems.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void dealShowsPricesCountdownAndOpensItsProduct() {
		HomeActivity home = home();
		View deal = HomeActivity.viewarray[1];
		assertEquals("Nexus Phone 4", ((TextView) deal.findViewById(R.id.product_title)).getText().toString());
		assertEquals(View.GONE, deal.findViewById(R.id.expired).getVisibility());
		assertTrue(((TextView) deal.findViewById(R.id.old_price)).getText().toString().contains("10990.00"));
		assertTrue(((TextView) deal.findViewById(R.id.save_price)).getText().toString().contains("2000.00"));
		// One second of idling lets the countdown tick once and fill its fields.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		// a day ahead plus the code's 90 minutes
		assertEquals("01", ((TextView) deal.findViewById(R.id.days)).getText().toString());
		assertEquals("01", ((TextView) deal.findViewById(R.id.hours)).getText().toString());
		// Minutes and seconds are only checked for a laid-out width, not for a value.
		assertTrue(deal.findViewById(R.id.minutes).getWidth() > 0 && deal.findViewById(R.id.seconds).getWidth() > 0);
		deal.findViewById(R.id.get_deal).performClick();
		Intent product = shadowOf(home).getNextStartedActivity();
		assertEquals(FeatureDetailedActivity.class.getName(), product.getComponent().getClassName());
		// The deal button passes only product_id, not the product JSON.
		assertEquals("103", product.getStringExtra("product_id"));
	}

	@Test
	public void inactiveDealShowsTheExpiredLabel() throws Exception {
		HomeActivity home = home();
		// Inflating the deal layout and calling setView with position 1 exercises the inactive
		// branch without loading shop data.
		View page = View.inflate(home, R.layout.feature_deal_detail_page, null);
		new MainPage().setView(new JSONObject().put("deal", new JSONObject().put("product", "Old deal").put("deal_active", "0")), 1, page);
		assertEquals(View.VISIBLE, page.findViewById(R.id.expired).getVisibility());
		assertEquals(View.GONE, page.findViewById(R.id.contentt).getVisibility());
		assertEquals("Old deal", ((TextView) page.findViewById(R.id.product_title)).getText().toString());
	}

	@Test
	public void gridShowsLabelsOpensProductAndLoadsPagesUntilAnEmptyOne() throws Exception {
		HomeActivity home = home();
		ViewPager pager = (ViewPager) home.findViewById(R.id.pager);
		// Page 2 is built only when the pager reaches it, so the lambda returns null until it
		// exists.
		pager.setCurrentItem(2);
		GridView onSale = waitFor(() -> HomeActivity.viewarray[2] == null ? null
				: (GridView) HomeActivity.viewarray[2].findViewById(R.id.browsingg_items));
		// 7 products are on sale, 4 a page: page 2 is appended, page 3 is empty and stops the loading
		assertEquals(4, onSale.getAdapter().getCount());
		// 7 products are on sale, 4 a page: scrolling to the end appends page 2
		onSale.setSelection(3);
		waitFor(() -> onSale.getAdapter().getCount() == 7);
		// page 3 is empty: it hides the loading label and stops any further loading
		onSale.setSelection(6);
		TextView loading = (TextView) HomeActivity.viewarray[2].findViewById(R.id.loaditemss);
		waitFor(() -> loading.getVisibility() == View.GONE);
		// Scrolling away and back to the end after the empty page must start no new load: the
		// label stays hidden and the count stays at 7.
		onSale.setSelection(0);
		shadowOf(Looper.getMainLooper()).idle();
		onSale.setSelection(6);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.GONE, loading.getVisibility());
		assertEquals(7, onSale.getAdapter().getCount());

		View first = onSale.getAdapter().getView(0, null, onSale);
		assertEquals("Galaxy Phone S4", ((TextView) first.findViewById(R.id.name)).getText().toString());
		assertEquals(View.VISIBLE, first.findViewById(R.id.old_price).getVisibility());
		// The first product has an old price and gets the sale tag drawable.
		assertEquals(R.drawable.sale, shadowOf(((ImageView) first.findViewById(R.id.prod_tage)).getDrawable()).getCreatedFromResId());
		View plain = onSale.getAdapter().getView(1, null, onSale);
		// A product without a sale hides the tag.
		assertEquals(View.GONE, plain.findViewById(R.id.prod_tage).getVisibility());

		onSale.performItemClick(first, 0, 0);
		Intent product = shadowOf(home).getNextStartedActivity();
		assertEquals(FeatureDetailedActivity.class.getName(), product.getComponent().getClassName());
		// The grid passes the whole product JSON in val.
		assertEquals("101", new JSONObject(product.getStringExtra("val")).getString("product_id"));
	}

	/**
	 * Records whether the search button reaches onSearchRequested, while still running the normal
	 * search.
	 */
	public static class SearchSpy extends HomeActivity {
		boolean asked;

		@Override
		public boolean onSearchRequested() {
			asked = true;
			return super.onSearchRequested();
		}
	}

	@Test
	public void headerCountsTheCartAsksForLoginFirstAndSearches() {
		HomeActivity home = home();
		TextView count = (TextView) home.findViewById(R.id.items_count);
		assertEquals("0 item", count.getText().toString());
		DataConstant.cart_list.add(new HashMap<String, JSONObject>());
		DataConstant.cart_list.add(new HashMap<String, JSONObject>());
		// updateCartValue rebuilds the header text from the size of cart_list, giving the plural
		// form for two entries.
		UpdateHeader.updateCartValue(home, home.getWindow().getDecorView());
		assertEquals("2 items", count.getText().toString());

		home.findViewById(R.id.cart).performClick();
		// Without a login, the cart button opens the login screen and stores MyCart as the screen
		// to show after login.
		assertEquals(AdminLogin.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
		assertEquals(MyCart.class, AppLocalStorage.navigate_class_name);

		// a login after the header was set up counts at the next tap
		logIn();
		home.findViewById(R.id.cart).performClick();
		// Once logged in, the same button opens MyCart directly.
		assertEquals(MyCart.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());

		SearchSpy spy = Robolectric.buildActivity(SearchSpy.class).setup().get();
		spy.findViewById(R.id.srch).performClick();
		// The search button in the header goes through onSearchRequested.
		assertTrue(spy.asked);
	}
}
