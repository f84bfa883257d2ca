// Stand-in for PayPal's Mobile Express Checkout library (PayPal MEP, com.paypal.android.MEP.PayPalPayment),
// which can't be had here: the payment a checkout is asked for. Nothing pays it (unpaid).
package com.paypal.android.MEP;

import java.math.BigDecimal;

public class PayPalPayment {
	BigDecimal subtotal;
	String currencyType;
	String recipient;
	String merchantName;

	public void setSubtotal(BigDecimal subtotal) {
		this.subtotal = subtotal;
	}

	public void setCurrencyType(String currencyType) {
		this.currencyType = currencyType;
	}

	public void setRecipient(String recipient) {
		this.recipient = recipient;
	}

	public void setMerchantName(String merchantName) {
		this.merchantName = merchantName;
	}
}
