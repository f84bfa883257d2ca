// Stand-in for Google Play's in-app billing service interface (com.android.vending.billing.IInAppBillingService,
// the AIDL of the Play Store app), which can't be had here. The app only holds a field of this type and calls
// none of its members, so nothing is bought through it: it answers unpaid.
package com.android.vending.billing;

public interface IInAppBillingService {
}
