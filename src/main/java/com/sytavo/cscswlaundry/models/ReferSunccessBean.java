/*
 * Holds the reply of getReferSuccess, which Gson fills from the keys success, referral_bonus and
 * incentive. Every value is a string, and a key missing from the reply leaves its field null.
 */
package com.sytavo.cscswlaundry.models;

public class ReferSunccessBean {
    private String success;
    private String referral_bonus;
    private IncentiveBean incentive;

    public String getSuccess() {
        return success;
    }

    public String getReferral_bonus() {
        return referral_bonus;
    }

    public IncentiveBean getIncentive() {
        return incentive;
    }

    /**
     * Filled from the nested incentive object, with error_msg alongside status, bonus and
     * bonus_time. getIncentive returns null when the reply has no incentive key, so callers check
     * it before reading status.
     */
    public static class IncentiveBean {
        private String status;
        private String bonus_time;
        private String bonus;
        private String error_msg;

        public String getStatus() {
            return status;
        }

        public String getBonus_time() {
            return bonus_time;
        }

        public String getBonus() {
            return bonus;
        }

        public String getError_msg() {
            return error_msg;
        }
    }
}
