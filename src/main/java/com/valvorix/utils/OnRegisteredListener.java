/*
 * Callback that receives the registration id obtained by GCMRegister.
 */
package com.valvorix.utils;

public interface OnRegisteredListener {

	void onRegister(String registrationId);
}
