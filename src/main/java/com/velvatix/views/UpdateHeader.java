/*
 * Sets up a screen header: shows the cart item count, opens the cart or a login screen on a cart
 * tap, and starts search on a search tap.
 */
package com.velvatix.views;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.evsabex.constants.DataConstant;
import com.zaldaro.app.AppLocalStorage;
import com.valdetro.thubstore.AdminLogin;
import com.valdetro.thubstore.MyCart;
import com.valdetro.thubstore.R;

public class UpdateHeader {

	/**
	 * Static, so it is shared by every header and overwritten on each cart tap.
	 */
	static String user_id = "";

	public static void updateCartValue(final Activity con, View v) {
		// A size above 1 reads "N items", otherwise "N item", so an empty cart shows "0 item"; a
		// null list leaves the label unchanged.
		if (DataConstant.cart_list != null) {
			((TextView) v.findViewById(R.id.items_count))
					.setText((DataConstant.cart_list.size() > 1) ? DataConstant.cart_list
							.size() + " items"
							: DataConstant.cart_list.size() + " item");
		}

		v.findViewById(R.id.cart)
				.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// read at the tap, so a login or logout since the header was set up counts
						user_id = con.getSharedPreferences("login", Context.MODE_PRIVATE)
								.getString("login_key", "");
						// After trimming, a login key of "", "0" or "-1" counts as logged out.
						if (user_id != null
								&& !user_id.trim().equals("")
								&& !user_id.trim().equals("0")
								&& !user_id.trim().equals("-1")) {
							Intent cart = new Intent(con, MyCart.class);
							con.startActivity(cart);
						} else {
							// remember the cart as the target after login
							AppLocalStorage.navigate_class_name = MyCart.class;
							AppLocalStorage.navigate_class_bundle = null;
							Intent login = new Intent(con, AdminLogin.class);
							con.startActivity(login);

						}
					}

				});
		v.findViewById(R.id.srch)
				.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// Starts the activity's own search request.
						con.onSearchRequested();
					}

				});
	}
}
