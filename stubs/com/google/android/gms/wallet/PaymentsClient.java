// Stand-in for Google Pay (com.google.android.gms:play-services-wallet, a billing service that no registry
// here serves), old (pre-JSON) Wallet API, members the app calls only. As a billing
// stand-in it answers unpaid: Google Pay is never ready and a payment sheet ends cancelled. Only test code
// sets paid, to play a user whose Google Pay holds a card and who confirms the payment.
package com.google.android.gms.wallet;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class PaymentsClient {
    public static boolean paid;

    final int environment;

    PaymentsClient(int environment) {
        this.environment = environment;
    }

    public Task<Boolean> isReadyToPay(IsReadyToPayRequest request) {
        return Tasks.forResult(paid && !request.allowedPaymentMethods.isEmpty());
    }

    public Task<PaymentData> loadPaymentData(PaymentDataRequest request) {
        if (!paid) {
            return Tasks.forException(new ApiException(Status.RESULT_CANCELED));
        }
        return Tasks.forResult(PaymentData.tokenizedCard());
    }
}
