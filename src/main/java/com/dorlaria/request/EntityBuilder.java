/*
 * Builds the body object for a withdrawal request: the current user's id from VPClient, a fixed
 * type of "WX" and the given point amount as integralAmount.
 */
package com.dorlaria.request;

import com.dorlaria.app.VPClient;

public class EntityBuilder {




    public static WithdrawTemp buildWithdrawRequest(double point) {
        WithdrawTemp his = new WithdrawTemp();
        his.userId = VPClient.getUserId();
        his.withdrawType = "WX";
        his.integralAmount = point;

        return his;
    }

    public static class WithdrawTemp {
        public long userId;
        public String withdrawType;
        public double integralAmount;
    }
}
