/*
 * Declares the four billing calls the app makes on Google Play's service and a binder base class
 * that registers itself under the service's descriptor string. asInterface looks only for an
 * implementation registered in this process, and callers get null when there is none, so they must
 * treat null as no service.
 */
package com.android.vending.billing;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * Google Play's in-app billing service, version 3: the calls that the app makes, written by hand
 * in place of the file that AIDL generates.
 */
public interface IInAppBillingService extends IInterface {

    /**
     * Returns a response code, and IabHelper treats 0 as meaning billing is supported.
     */
    int isBillingSupported(int apiVersion, String packageName, String type) throws RemoteException;

    /**
     * The product ids go in skusBundle under ITEM_ID_LIST, and the answer carries RESPONSE_CODE
     * and DETAILS_LIST, which IabHelper reads.
     */
    Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) throws RemoteException;

    Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) throws RemoteException;

    int consumePurchase(int apiVersion, String packageName, String purchaseToken) throws RemoteException;

    abstract class Stub extends Binder implements IInAppBillingService {

        private static final String DESCRIPTOR = "com.android.vending.billing.IInAppBillingService";

        public Stub() {
            // Links this binder to DESCRIPTOR so that queryLocalInterface on it returns this
            // object, which asInterface depends on.
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * The service behind the binder where it lives in this process, else null.
         */
        public static IInAppBillingService asInterface(IBinder binder) {
            return binder == null ? null : (IInAppBillingService) binder.queryLocalInterface(DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
