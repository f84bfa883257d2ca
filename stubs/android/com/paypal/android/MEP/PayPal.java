// Stand-in for PayPal's Mobile Express Checkout library (PayPal MEP, com.paypal.android.MEP.PayPal), which
// can't be had here: it keeps the settings it is given and hands out the checkout button; a checkout asks for
// PayPal's payment screen, which is not on this machine, so no payment is ever made (unpaid).
package com.paypal.android.MEP;

import android.content.Context;
import android.content.Intent;

public class PayPal {
	private static PayPal instance;
	String appId;
	int server;
	String language;
	int feesPayer;
	boolean shippingEnabled;
	boolean dynamicAmountCalculationEnabled;

	public static PayPal getInstance() {
		return instance;
	}

	public static PayPal initWithAppID(Context context, String appId, int server) {
		instance = new PayPal();
		instance.appId = appId;
		instance.server = server;
		return instance;
	}

	public void setLanguage(String language) {
		this.language = language;
	}

	public void setFeesPayer(int feesPayer) {
		this.feesPayer = feesPayer;
	}

	public void setShippingEnabled(boolean shippingEnabled) {
		this.shippingEnabled = shippingEnabled;
	}

	public void setDynamicAmountCalculationEnabled(boolean enabled) {
		this.dynamicAmountCalculationEnabled = enabled;
	}

	public CheckoutButton getCheckoutButton(Context context, int buttonType, int textType) {
		return new CheckoutButton(context);
	}

	public Intent checkout(PayPalPayment payment, Context context) {
		return new Intent("com.paypal.android.MEP.CHECKOUT")
				.putExtra("appId", appId)
				.putExtra("subtotal", String.valueOf(payment.subtotal))
				.putExtra("currencyType", payment.currencyType)
				.putExtra("recipient", payment.recipient)
				.putExtra("merchantName", payment.merchantName);
	}
}
