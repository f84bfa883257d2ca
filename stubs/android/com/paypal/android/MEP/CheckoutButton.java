// Stand-in for PayPal's Mobile Express Checkout library (PayPal MEP, com.paypal.android.MEP.CheckoutButton),
// which can't be had here: the "Pay with PayPal" button the library hands out.
package com.paypal.android.MEP;

import android.content.Context;
import android.widget.Button;

public class CheckoutButton extends Button {
	CheckoutButton(Context context) {
		super(context);
		setText("Pay with PayPal");
	}
}
