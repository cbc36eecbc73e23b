/*
 * STAND-IN for the market's billing service, which can't be had here. It is compiled with the
 * app and answers through ResponseHandler as the market would: billing is supported, a purchase
 * request is answered but never paid (the purchase ends CANCELED, never PURCHASED), and a restore
 * restores nothing.
 */
package ru.vellavio.popmech.billing;

import android.content.Context;

public class BillingService {
	private Context mContext;

	/** A purchase request for one product, as handed to the observer. */
	public class RequestPurchase {
		public final String mProductId;
		public final String mDeveloperPayload;

		public RequestPurchase(String productId, String developerPayload) {
			mProductId = productId;
			mDeveloperPayload = developerPayload;
		}
	}

	/** A request to restore earlier purchases, as handed to the observer. */
	public class RestoreTransactions {
	}

	public void setContext(Context context) {
		mContext = context;
	}

	public boolean checkBillingSupported() {
		ResponseHandler.checkBillingSupportedResponse(true);
		return true;
	}

	public boolean requestPurchase(String productId, String developerPayload) {
		ResponseHandler.responseCodeReceived(new RequestPurchase(productId, developerPayload),
				Consts.ResponseCode.RESULT_OK);
		ResponseHandler.purchaseResponse(Consts.PurchaseState.CANCELED, productId,
				System.currentTimeMillis(), developerPayload);
		return true;
	}

	public boolean restoreTransactions() {
		ResponseHandler.responseCodeReceived(new RestoreTransactions(), Consts.ResponseCode.RESULT_OK);
		return true;
	}

	public void unbind() {
	}
}
