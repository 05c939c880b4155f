/*
 * Works out age from the birth date inside an 18-character ID number, using the time from
 * auth.UserInfo.millsec as "now" or the device clock if that value does not parse.
 */
package com.obvanix.pd.utils;

import com.obvanix.utils.LogUtils.PDLog;

import java.util.Calendar;

/**
 * 实名认证工具类
 */
public class IdCardUtils {

    /**
     * 通过身份证号获取年龄
     * @param idCard
     * @return
     */
    public static int getAgeFromIdCard(String idCard) {
        Calendar calendar = Calendar.getInstance();
        Long now;
        try {
            now = Long.parseLong(auth.UserInfo.millsec);
        } catch (Exception e) {
            PDLog.e("timeTix translate error :" + auth.UserInfo.millsec);
            now = System.currentTimeMillis();
        }
        calendar.setTimeInMillis(now);
        int nowYear, nowM, nowD, year, m, d, age;
        nowYear = calendar.get(Calendar.YEAR);
        // Calendar.MONTH counts from zero, hence the +1.
        nowM = calendar.get(Calendar.MONTH) + 1;
        nowD = calendar.get(Calendar.DAY_OF_MONTH);

        // Characters 6–13 are read as yyyyMMdd; a shorter or non-numeric string throws here.
        year = Integer.parseInt(idCard.substring(6, 10));
        m = Integer.parseInt(idCard.substring(10, 12));
        d = Integer.parseInt(idCard.substring(12, 14));
        // Starts one below the year difference and adds one once the birthday is reached: birth
        // month 5, day 10 checked on month 5, day 10 eighteen years later gives 17 + 1 = 18.
        age = nowYear - year - 1;
        if (nowM > m) {
            age++;
        } else if (nowM == m) {
            if (nowD >= d) {
                age++;
            }
        }
        return age;
    }

    /**
     * 根据身份证号判断是否成年
     *
     * @param idCard
     * @return
     */
    public static boolean isAdult(String idCard) {
        int age = getAgeFromIdCard(idCard);
        return age >= 18;
    }
}
