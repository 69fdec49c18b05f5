/*
 * Builds request parameters for a lucky-money status query and turns lucky-money beans into
 * display objects. getLmStatusParams pairs the current user id with a money id. The nested
 * Converter fills one header object from an MpLuckyMoney plus taken totals. It also maps sent
 * (MpLuckyMoney) or received (MpLuckyMoneyReceive) items to LmRecordMw rows, and its batch methods
 * apply these element by element.
 */
package com.dorlaria.lmgift.middlewares;

import android.content.Context;
import android.text.TextUtils;

import com.dorlaria.R;
import com.dorlaria.app.VPClient;
import com.dorlaria.lmgift.utils.DataUtils;
import com.dorlaria.plugin.beans.gen.MpLuckyMoney;
import com.dorlaria.plugin.beans.gen.MpLuckyMoneyReceive;
import com.dorlaria.utils.DecimalUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MwManager {

    //获取红包状态
    public static final int REQ_POINT_GET_LM_STATUS = 0;


    /**
     * Each call returns a new map holding exactly two keys, "userId" and "moneyId".
     */
    public static  HashMap<String, Object> getLmStatusParams(long moneyId) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("userId", VPClient.getUserId         ());
        params.put("moneyId", moneyId);
        return params;
    }

    public static class Converter {

        public static LmDetailHeaderDataWrapper convertToLmHeaderData(
                Context context, MpLuckyMoney lm, long createUid, String leaveMsg, double hasTakeAmmount, long hasTakeCount) {
            LmDetailHeaderDataWrapper data = new LmDetailHeaderDataWrapper();
            data.avatarUrl = DataUtils.getAvatarById(createUid);
            // The cast keeps only the low 32 bits of the long totalCount.
            data.lmNumber = (int)lm.totalCount;
            // second keeps its default unless both dates are set; otherwise it is
            // completeDate.getTime() minus creationDate.getTime(), for example 61000 minus 1000
            // gives 60000.
            if(lm.completeDate != null && lm.creationDate != null){
                data.second = lm.completeDate.getTime() - lm.creationDate.getTime();
            }
            // A null or empty leave message is replaced by the default resource string.
            data.leaveMsg = TextUtils.isEmpty(leaveMsg) ? context.getString(R.string.leave_msg_default) : leaveMsg;
            data.userName = DataUtils.getNameById(createUid);
            String totalAmountStr = DecimalUtils.parsePrice(lm.totalAmount);
            // Format arguments go in the order taken count, total count, taken amount, total
            // amount, e.g. "3", "10", price of 5.0, price of totalAmount.
            data.titleString = context.getString(R.string.header_lm_alert_normal,
                    String.valueOf(hasTakeCount), String.valueOf(lm.totalCount), DecimalUtils.parsePrice(hasTakeAmmount), totalAmountStr);
            return data;
        }


        public static LmRecordMw convertToLmRecord(Context context, MpLuckyMoney lm) {
            LmRecordMw data = new LmRecordMw();
            // The constant comes first, so a null moneyType picks the normal label.
            data.mainText = context.getString("RANDOM".equals(lm.moneyType) ? R.string.random_lm:R.string.normal_lm);
            // subText is the raw getTime() number as text, not a formatted date.
            data.subText = "" + lm.creationDate.getTime();
            data.rightText = "" + lm.totalAmount;
            data.rightSubText = "" + lm.totalCount;
            return data;
        }

        /**
         * Received rows leave rightSubText unset, unlike sent rows, which carry the count there.
         */
        public static LmRecordMw convertToLmRecord(Context context, MpLuckyMoneyReceive lm) {
            LmRecordMw data = new LmRecordMw();
            data.mainText = lm.fromUserName;
            data.subText = "" + lm.receiveDate;
            data.rightText = "" + lm.receiveAmount;
            return data;
        }




        /**
         * The result has the same size and order as the input list.
         */
        public static List<LmRecordMw> convertToSendLmRecordBatchs(Context context, List<MpLuckyMoney> datas) {
            List<LmRecordMw> dataNews = new ArrayList<>();
            for (MpLuckyMoney data : datas) {
                dataNews.add(convertToLmRecord(context, data));
            }
            return dataNews;
        }

        public static List<LmRecordMw> convertToGetLmRecordBatchs(Context context, List<MpLuckyMoneyReceive> datas) {
            List<LmRecordMw> dataNews = new ArrayList<>();
            for (MpLuckyMoneyReceive data : datas) {
                dataNews.add(convertToLmRecord(context, data));
            }
            return dataNews;
        }
    }
}
