package com.sytavo.cscswlaundry.models;

import com.google.gson.annotations.SerializedName;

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

    public static class IncentiveBean {
        @SerializedName("status")
        private String statusX;
        private String bonus_time;
        private String bonus;
        private String error_msg;

        public String getStatusX() {
            return statusX;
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
