/*
 * Holds the reply of getAccountInfo. No field has a SerializedName, so a name-based converter such
 * as Gson matches each field to the reply key spelled the same way. Renaming a field would leave
 * it unset. There are getters only, and every value arrives as a String, including balances and
 * yes/no flags. A key missing from the reply leaves its field null.
 */
package com.sytavo.cscswlaundry.models;

public class AccountInfoResponse {
    private UserLocationBean user_location;
    private String hide_refund;
    private String referring;
    private String auto_refill;
    private String auto_threshold;
    private String auto_amount;
    private String referral_ability;
    private String referral_bonus;
    private String card_bind;
    private String country_code;
    private String card_type;
    private String bank_card;
    private String account_balance;
    private String transact_card_bind;
    private String transact_card_number;
    private String user_mobile;

    public UserLocationBean getUser_location() {
        return user_location;
    }

    public String getHide_refund() {
        return hide_refund;
    }

    public String getReferring() {
        return referring;
    }

    public String getAuto_refill() {
        return auto_refill;
    }

    public String getAuto_threshold() {
        return auto_threshold;
    }

    public String getAuto_amount() {
        return auto_amount;
    }

    public String getReferral_ability() {
        return referral_ability;
    }

    public String getReferral_bonus() {
        return referral_bonus;
    }

    public String getCard_bind() {
        return card_bind;
    }

    public String getCountry_code() {
        return country_code;
    }

    public String getCard_type() {
        return card_type;
    }

    public String getBank_card() {
        return bank_card;
    }

    public String getAccount_balance() {
        return account_balance;
    }

    public String getTransact_card_bind() {
        return transact_card_bind;
    }

    public String getTransact_card_number() {
        return transact_card_number;
    }

    public String getUser_mobile() {
        return user_mobile;
    }

    /**
     * The user_location object of the reply. getUser_location() is null when that key is absent,
     * so check it before calling getSrc().
     */
    public static class UserLocationBean {
        private String src;
        private String location_name;

        public String getSrc() {
            return src;
        }

        public String getLocation_name() {
            return location_name;
        }
    }
}
