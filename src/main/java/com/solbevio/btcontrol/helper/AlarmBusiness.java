/*
 * Schedules and cancels the current account's weight reminder alarms through AlarmManager.
 * setAllAlarm and cancelAllAlarm read the account's reminders from RemindWeightDBUtil and pass
 * each reminder id to cancleAlarmBroadcast or sendAlarmBroadcast. Both of those build the same
 * broadcast Intent for RemindWeightActivity.AlarmReceiver, keyed by the reminder id, so a later
 * cancel matches the PendingIntent an earlier send registered.
 */
package com.solbevio.btcontrol.helper;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.solbevio.btcontrol.activity.setting.RemindWeightActivity;
import com.solbevio.code.db.RemindWeightDBUtil;
import com.solbevio.code.util.LogUtil;
import com.solbevio.code.util.PrefsUtil;
import com.solbevio.mode.RemindeWeightTimeInfo;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.TimeZone;

/*
 * 实现闹钟逻辑
 * */
public class AlarmBusiness {

    /**
     * Repeat interval for daily reminders: 24*60*60*1000 = 86,400,000 ms.
     */
    private static int day = 24 * 60 * 60 * 1000; //每天的时间
    public static final String ACTION_ALARM = "com.solbevio.btcontrol.alarm";

    /**
     * Does nothing when the account has no reminders; otherwise it expects at least three entries
     * and cancels the first three.
     */
    public static void cancelAllAlarm(Context context) {
        ArrayList<RemindeWeightTimeInfo> remindeWeightTimeInfos = RemindWeightDBUtil.getInstance(context).findWeightRemindAllByAccountId(PrefsUtil.getInstance(context).getAccountInfo().getId());
        if (remindeWeightTimeInfos.size() == 0) {
            return;
        }
        cancleAlarmBroadcast(context, remindeWeightTimeInfos.get(0).getId());
        cancleAlarmBroadcast(context, remindeWeightTimeInfos.get(1).getId());
        cancleAlarmBroadcast(context, remindeWeightTimeInfos.get(2).getId());
    }

    /**
     * Each of the first three reminders is cancelled first. Those with is_open equal to 1 are then
     * scheduled again from their stored time and once_open mode, so calling this after an edit
     * leaves only the current settings active.
     */
    public static void setAllAlarm(Context context) {
        ArrayList<RemindeWeightTimeInfo> remindeWeightTimeInfos = RemindWeightDBUtil.getInstance(context).findWeightRemindAllByAccountId(PrefsUtil.getInstance(context).getAccountInfo().getId());

        if (remindeWeightTimeInfos.size() == 0) {
            return;
        }

        RemindeWeightTimeInfo remindeWeightTimeInfo1 = remindeWeightTimeInfos.get(0);
        RemindeWeightTimeInfo remindeWeightTimeInfo2 = remindeWeightTimeInfos.get(1);
        RemindeWeightTimeInfo remindeWeightTimeInfo3 = remindeWeightTimeInfos.get(2);

        if (remindeWeightTimeInfo1.getIs_open() == 1) {
            cancleAlarmBroadcast(context, remindeWeightTimeInfo1.getId());
            sendAlarmBroadcast(context, remindeWeightTimeInfo1.getId(), remindeWeightTimeInfo1.getOnce_open(), remindeWeightTimeInfo1.getRemind_time());
        } else {
            cancleAlarmBroadcast(context, remindeWeightTimeInfo1.getId());
        }

        if (remindeWeightTimeInfo2.getIs_open() == 1) {
            cancleAlarmBroadcast(context, remindeWeightTimeInfo2.getId());
            sendAlarmBroadcast(context, remindeWeightTimeInfo2.getId(), remindeWeightTimeInfo2.getOnce_open(), remindeWeightTimeInfo2.getRemind_time());
        } else {
            cancleAlarmBroadcast(context, remindeWeightTimeInfo2.getId());
        }

        if (remindeWeightTimeInfo3.getIs_open() == 1) {
            cancleAlarmBroadcast(context, remindeWeightTimeInfo3.getId());
            sendAlarmBroadcast(context, remindeWeightTimeInfo3.getId(), remindeWeightTimeInfo3.getOnce_open(), remindeWeightTimeInfo3.getRemind_time());
        } else {
            cancleAlarmBroadcast(context, remindeWeightTimeInfo3.getId());
        }
    }

    /**
     * 取消广播
     */
    public static void cancleAlarmBroadcast(Context context, int remindId) {
        LogUtil.e("Alarm", "----------cancleAlarmBroadcast---------------:" + remindId);
        Intent intent = new Intent(context, RemindWeightActivity.AlarmReceiver.class);
        intent.setAction(ACTION_ALARM);
        // Using the id as MIME type makes each reminder's Intent distinct under
        // Intent.filterEquals, so cancelling one id leaves the others alone; sendAlarmBroadcast
        // sets the same action, type and request code so that they match.
        intent.setType(remindId + "");

        // Android 12 and later require a mutability flag on a PendingIntent, so FLAG_IMMUTABLE is
        // passed there and no flag on older versions.
        PendingIntent pi = Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ? PendingIntent.getBroadcast(context, remindId, intent, PendingIntent.FLAG_IMMUTABLE) :
                PendingIntent.getBroadcast(context, remindId, intent, 0);
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        am.cancel(pi);
    }


    /**
     * 发送广播
     */
    public static void sendAlarmBroadcast(Context context, int remindId, int alarm_mode, String remind_time) {
        LogUtil.e("Alarm", "----------sendAlarmBroadcast---------------:" + remindId);
        Intent intent = new Intent(context, RemindWeightActivity.AlarmReceiver.class);
        intent.setAction(ACTION_ALARM);
        intent.setType(remindId + "");
        PendingIntent pi = Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ? PendingIntent.getBroadcast(context, remindId, intent, PendingIntent.FLAG_IMMUTABLE) :
                PendingIntent.getBroadcast(context, remindId, intent, 0);

        long systemTime = System.currentTimeMillis();
        // remind_time is expected as "HH:mm"; a missing colon or a non-numeric part makes the
        // array access or parseInt below throw.
        String[] split = remind_time.split(":");
        Calendar calendar = Calendar.getInstance();
        // Hours and minutes are read in the fixed GMT+8 zone, not the device zone. Setting the
        // zone after the current time keeps the instant and recomputes the fields in GMT+8.
        TimeZone t = TimeZone.getTimeZone("GMT+8");
        calendar.setTimeInMillis(System.currentTimeMillis());
        calendar.setTimeZone(t);

        long selectTime;
        calendar.set(Calendar.MINUTE, Integer.parseInt(split[1]));
        calendar.set(Calendar.HOUR_OF_DAY, Integer.parseInt(split[0]));
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        selectTime = calendar.getTimeInMillis();
        // Example: at 09:30 with remind_time "08:00", today's 08:00 has passed, so the trigger
        // moves to 08:00 tomorrow; at 07:00 it stays today.
        if (systemTime > selectTime) {
            calendar.add(Calendar.DAY_OF_MONTH, 1);
            selectTime = calendar.getTimeInMillis();
        }

        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // Mode 1 fires once at selectTime; any other value repeats daily from selectTime.
        if (alarm_mode == 1) {
            am.set(AlarmManager.RTC_WAKEUP, selectTime, pi);
        } else {
            am.setRepeating(AlarmManager.RTC_WAKEUP, selectTime, day, pi);
        }

    }

}
