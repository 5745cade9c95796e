/*
 * Decides whether the daily-share fever is available by reading the user status JSON from the
 * key-value store and checking when the last daily-share fever happened. It returns true when no
 * fever is recorded, or when that fever fell on a different calendar day from now. Both dates are
 * worked out in the device's default time zone.
 */
package jp.gardanex.dakar.util;

import android.content.Context;

import com.google.gson.Gson;

import java.util.Calendar;
import java.util.Date;

import jp.gardanex.dakar.R;
import jp.gardanex.dakar.dao.KvsDao;
import jp.gardanex.dakar.dto.user.UserStatus;
import jp.gardanex.dakar.manager.KvsManager;

public class FeverUtils {

    private FeverUtils() {

    }

    public static boolean checkDailyShareFever(Context activityContext) {
        boolean fever;

        Gson gson = new Gson();
        KvsDao kvsDao = KvsManager.getInstance().getDaoSession().getKvsDao();
        UserStatus userStatus = gson.fromJson(kvsDao.load(activityContext.getString(R.string.user_status_key)).getValue(), UserStatus.class);

        long now = new Date().getTime();
        Long latestFeveredAt = userStatus.getUserStatus().getLatestDailyShareFeveredAt();
        // A null timestamp means no fever has been recorded yet, so the first check grants one.
        if (latestFeveredAt == null) {
            fever = true;
        } else {
            long lastFeverTime = latestFeveredAt;
            Date lastDailySharedDate = new Date(lastFeverTime);

            Calendar lastDailySharedCal = Calendar.getInstance();
            lastDailySharedCal.setTime(lastDailySharedDate);
            int lastDailySharedDay = lastDailySharedCal.get(Calendar.DAY_OF_YEAR);
            int lastDailySharedYear = lastDailySharedCal.get(Calendar.YEAR);
            Calendar nowCal = Calendar.getInstance();
            int nowDay = nowCal.get(Calendar.DAY_OF_YEAR);

            // A new calendar day since the last fever
            fever = nowDay != lastDailySharedDay || nowCal.get(Calendar.YEAR) != lastDailySharedYear;
        }

        return fever;
    }
}
