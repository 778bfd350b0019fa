/*
 * Reply shared by getLastPayMethod and refillAccountCredit. Each call fills only the keys its
 * reply contains and leaves the rest null. payment_types is a nested list of PaymentTypesBean,
 * each holding a payment type, a card number and a card type. Every value, including balance, is
 * kept as a string.
 */
package com.sytavo.cscswlaundry.models;

import java.util.List;

public class LastPayResponse {
    private List<PaymentTypesBean> payment_types;
    private String last_pay_type;
    private String key;
    private String balance;
    private String order_id;
    private String transaction_status;

    public List<PaymentTypesBean> getPayment_types() {
        return payment_types;
    }

    public String getLast_pay_type() {
        return last_pay_type;
    }

    public String getKey() {
        return key;
    }

    public String getBalance() {
        return balance;
    }

    public String getOrder_id() {
        return order_id;
    }

    public String getTransaction_status() {
        return transaction_status;
    }

    public static class PaymentTypesBean {
        private String payment_type;
        private String card_num;
        private String card_type;

        public String getPayment_type() {
            return payment_type;
        }

        public String getCard_num() {
            return card_num;
        }

        public String getCard_type() {
            return card_type;
        }
    }
}
