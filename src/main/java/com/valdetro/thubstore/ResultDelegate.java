/*
 * Stores the PayPal device reference token in the static PaymentActivity._deviceReferenceToken, or
 * clears it to null when the fetch fails.
 */
package com.valdetro.thubstore;

import com.paypal.android.MECL.PayPalListener;

import java.io.Serializable;

public class ResultDelegate implements PayPalListener, Serializable
{
	private static final long serialVersionUID = 1L;

	@Override
	public void couldNotFetchDeviceReferenceToken()
	{
		PaymentActivity._deviceReferenceToken = null;
	}

	@Override
	public void receivedDeviceReferenceToken(String refToken)
	{
		PaymentActivity._deviceReferenceToken = refToken;
	}

}
