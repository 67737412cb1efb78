/*
 * Drives the login, registration, profile, logout and push-registration screens under Robolectric
 * against the stub shop that AppTest starts. Each test reads the login state from the "login"
 * shared preferences, where login_key holds the user id: "1" for the shop's first user, "" when
 * logged out. Turning shop.down on makes the shop's answers fail, so each screen's error path is
 * checked right after its working path. waitFor runs the main looper until a background answer has
 * reached the screen.
 */
package com.valdetro.thubstore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.Spinner;

import com.evsabex.constants.Country;
import com.evsabex.httputil.HttpUtils;
import com.zaldaro.app.AppLocalStorage;

import java.util.Arrays;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(AppRunner.class)
public class AccountTest extends AppTest {

	/**
	 * The same preferences file that AdminLogin writes and logIn fills.
	 */
	private static SharedPreferences login() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("login", Context.MODE_PRIVATE);
	}

	private static void type(android.app.Activity screen, int id, String text) {
		((EditText) screen.findViewById(id)).setText(text);
	}

	private static String text(android.app.Activity screen, int id) {
		return ((EditText) screen.findViewById(id)).getText().toString();
	}

	@Test
	public void loginGoesOnToTheScreenThatAskedForIt() {
		// Sets the screen AdminLogin is expected to start after a successful login, with no
		// bundle.
		AppLocalStorage.navigate_class_name = ProfileDetailActivity.class;
		AppLocalStorage.navigate_class_bundle = null;
		AdminLogin screen = Robolectric.buildActivity(AdminLogin.class).setup().get();
		// This email with secret1 logs in as user 1.
		type(screen, R.id.editText1, "somchai@mail.example");
		type(screen, R.id.password, "secret1");
		screen.findViewById(R.id.login_buttn).performClick();
		// Login runs off the UI thread, so the test waits for the screen to finish before reading
		// the stored id.
		waitFor(screen::isFinishing);
		assertEquals("1", login().getString("login_key", ""));
		assertEquals(ProfileDetailActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());

		screen = Robolectric.buildActivity(AdminLogin.class).setup().get();
		screen.findViewById(R.id.register_buttn).performClick();
		assertEquals(Registration.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void loginAnswersAndFieldChecks() {
		AdminLogin screen = Robolectric.buildActivity(AdminLogin.class).setup().get();
		// Field checks come in a fixed order: an empty email, then an empty password, then a
		// malformed email. Each toast is read at once, without waiting for the shop.
		screen.findViewById(R.id.login_buttn).performClick();
		assertEquals(screen.getString(R.string.enter_email_id_), ShadowToast.getTextOfLatestToast());
		type(screen, R.id.editText1, "somchai@mail.example");
		screen.findViewById(R.id.login_buttn).performClick();
		assertEquals(screen.getString(R.string.enter_password_), ShadowToast.getTextOfLatestToast());
		type(screen, R.id.editText1, "somchai");
		type(screen, R.id.password, "secret1");
		screen.findViewById(R.id.login_buttn).performClick();
		assertEquals(screen.getString(R.string.check_your_email_address_), ShadowToast.getTextOfLatestToast());

		// A well-formed email the shop doesn't know gives its own message once the answer arrives.
		type(screen, R.id.editText1, "nobody@mail.example");
		screen.findViewById(R.id.login_buttn).performClick();
		String unknown = screen.getString(R.string.entered_email_id_is_not_available_);
		waitFor(() -> unknown.equals(ShadowToast.getTextOfLatestToast()));

		type(screen, R.id.editText1, "somchai@mail.example");
		type(screen, R.id.password, "wrong");
		// the keyboard's search action logs in too
		((EditText) screen.findViewById(R.id.password)).onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		String wrong = screen.getString(R.string.entered_password_does_not_match_);
		waitFor(() -> wrong.equals(ShadowToast.getTextOfLatestToast()));
		// A wrong password clears the password field, leaves the screen open and stores no id.
		assertEquals("", text(screen, R.id.password));
		assertFalse(screen.isFinishing());
		assertEquals("", login().getString("login_key", ""));

		// a shop that cannot be reached: the login fails with a message
		shop.down = true;
		type(screen, R.id.password, "secret1");
		screen.findViewById(R.id.login_buttn).performClick();
		String failed = screen.getString(R.string.login_failed_);
		waitFor(() -> failed.equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(screen.isFinishing());
	}

	@Test
	public void registrationStoresTheUserAndLoginShowsTheAddress() {
		startApp();
		Registration screen = Robolectric.buildActivity(Registration.class).setup().get();
		Spinner shipCountry = (Spinner) screen.findViewById(R.id.country_ship);
		// The shipping country starts at Thailand, read from the country list that startApp fills.
		assertEquals("Thailand", shipCountry.getSelectedItem());

		screen.findViewById(R.id.button1).performClick();
		DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// DatePicker months count from 0, so month 4 is May and the field reads "17/5/1990 ",
		// trailing space included.
		dialog.updateDate(1990, 4, 17);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> text(screen, R.id.birt_day).equals("17/5/1990 "));

		type(screen, R.id.editText1, "mali@mail.example");
		type(screen, R.id.password, "pass1");
		type(screen, R.id.c_password, "pass2");
		screen.findViewById(R.id.register).performClick();
		// Unequal passwords are refused at once with a toast.
		assertEquals(screen.getString(R.string.passwords_are_not_same_), ShadowToast.getTextOfLatestToast());
		type(screen, R.id.c_password, "pass1");
		type(screen, R.id.fname_ship, "Mali");
		type(screen, R.id.city_ship, "Wellington");
		// Country.country is sorted by English name, so the spinner position is the name's index
		// in that array.
		shipCountry.setSelection(Arrays.asList(Country.country).indexOf("New Zealand"));
		type(screen, R.id.zip_ship, "6011");
		type(screen, R.id.phone_num_ship, "+64 4-123 4567");
		screen.findViewById(R.id.register).performClick();
		waitFor(screen::isFinishing);
		String id = login().getString("login_key", "");
		// The new user gets an id above 1, since user 1 already exists in the stub shop.
		assertTrue(Integer.parseInt(id) > 1);
		ProfileDetailActivity profile = Robolectric.buildActivity(ProfileDetailActivity.class).setup().get();
		waitFor(() -> text(profile, R.id.zip_ship).equals("6011"));
		// The country saved at registration comes back selected in the profile's spinner.
		assertEquals("New Zealand", ((Spinner) profile.findViewById(R.id.country_ship)).getSelectedItem());
		assertEquals("+64 4-123 4567", text(profile, R.id.phone_num_ship));

		AdminLogin loginScreen = Robolectric.buildActivity(AdminLogin.class).setup().get();
		// The login screen fills in the email that was last registered.
		assertEquals("mali@mail.example", text(loginScreen, R.id.editText1));

		Registration again = Robolectric.buildActivity(Registration.class).setup().get();
		type(again, R.id.editText1, "mali@mail.example");
		type(again, R.id.password, "pass1");
		type(again, R.id.c_password, "pass1");
		again.findViewById(R.id.register).performClick();
		// Registering the same email twice is refused by the shop.
		String taken = again.getString(R.string.email_id_already_registered_);
		waitFor(() -> taken.equals(ShadowToast.getTextOfLatestToast()));

		// a shop that cannot be reached: the registration fails with a message
		shop.down = true;
		type(again, R.id.editText1, "nok@mail.example");
		again.findViewById(R.id.register).performClick();
		// A failed registration reports with the same login_failed_ message as a failed login.
		String failed = again.getString(R.string.login_failed_);
		waitFor(() -> failed.equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void profileShowsSavesAndShowsAgain() throws Exception {
		startApp();
		logIn();
		ProfileDetailActivity screen = Robolectric.buildActivity(ProfileDetailActivity.class).setup().get();
		// The profile loads user 1's saved details in the background, so the test waits for the
		// email before reading the other fields.
		waitFor(() -> text(screen, R.id.email).equals("somchai@mail.example"));
		assertEquals("12 Sukhumvit Rd, Soi 11", text(screen, R.id.address));
		assertEquals("Thailand", ((Spinner) screen.findViewById(R.id.country)).getSelectedItem());

		type(screen, R.id.city, "Nonthaburi");
		// two different passwords: nothing is saved and the screen stays
		type(screen, R.id.pwd, "secret2");
		type(screen, R.id.cpwd, "secret3");
		screen.findViewById(R.id.save).performClick();
		waitFor(() -> "Passwords are not same.".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(screen.isFinishing());
		// a shop that cannot be reached: the screen says so and stays
		type(screen, R.id.cpwd, "");
		shop.down = true;
		screen.findViewById(R.id.save).performClick();
		String unable = screen.getString(R.string.unable_to_process_right_now_);
		waitFor(() -> unable.equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(screen.isFinishing());
		shop.down = false;
		((RadioGroup) screen.findViewById(R.id.radio)).check(R.id.no);
		((Spinner) screen.findViewById(R.id.country_ship)).setSelection(Arrays.asList(Country.country).indexOf("Laos"));
		// This save sends the new city and the Laos shipping country; pwd still holds secret2 but
		// cpwd is empty.
		screen.findViewById(R.id.save).performClick();
		waitFor(screen::isFinishing);
		// the password goes only when both fields are filled
		assertEquals("1", new JSONObject(HttpUtils.doGet("http://www.beta-shop.example/api/api_april_01_14.php?task=doLogin"
				+ "&email=somchai%40mail.example&password=secret1")).getString("user_id"));

		// the address and the shipping country show as they were saved
		ProfileDetailActivity next = Robolectric.buildActivity(ProfileDetailActivity.class).setup().get();
		waitFor(() -> text(next, R.id.city).equals("Nonthaburi"));
		assertEquals("12 Sukhumvit Rd, Soi 11", text(next, R.id.address));
		assertEquals("Laos", ((Spinner) next.findViewById(R.id.country_ship)).getSelectedItem());
	}

	@Test
	public void logoutAndRememberMe() {
		ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class).setup();
		HomeActivity home = controller.get();
		// The menu is checked after a pause and resume each time the login state changes outside
		// the home screen.
		controller.pause().resume();
		assertFalse(shadowOf(home).getOptionsMenu().findItem(R.id.logout).isVisible());
		// logging in on another screen, then back to the home screen
		logIn();
		controller.pause().resume();
		assertTrue(shadowOf(home).getOptionsMenu().findItem(R.id.logout).isVisible());
		// The menu's logout clears login_key and hides its own item at once.
		shadowOf(home).clickMenuItem(R.id.logout);
		assertEquals("", login().getString("login_key", ""));
		assertFalse(shadowOf(home).getOptionsMenu().findItem(R.id.logout).isVisible());

		// "remember me" unchecked: leaving the home screen logs out
		logIn();
		AdminLogin screen = Robolectric.buildActivity(AdminLogin.class).setup().get();
		((CheckBox) screen.findViewById(R.id.ischeck)).setChecked(false);
		// With remember me unchecked on the login screen, destroying the home screen clears
		// login_key.
		controller.pause().stop().destroy();
		assertEquals("", login().getString("login_key", ""));
	}

	@Test
	public void homeRegistersThePushIdWithTheShop() {
		logIn();
		// The stub shop records each device registration; the count taken beforehand lets the wait
		// see a new one.
		int before = shop.devices.size();
		Robolectric.buildActivity(HomeActivity.class, new Intent()).setup();
		waitFor(() -> shop.devices.size() > before);
		// The registration is stored against user 1, the id that logIn put in place.
		assertTrue(shop.devices.containsValue("1"));
	}
}
