/*
 * Lets the current account edit three fixed weight reminders, each a database row shown as a time
 * label, a repeat label and a switch. onResume loads the rows into one, two and three. The switch
 * handler and the time picker change one row, save it, re-arm or cancel its alarm through
 * AlarmBusiness and, when the account id is not 0, upload the account's whole list. The picker
 * learns which slot it edits from timeId, which onOtherClick sets before the dialog opens.
 * AlarmReceiver handles a fired alarm: it posts a notification that opens RemindWeightDialog,
 * starts MusicService and may switch the row off.
 */
package com.solbevio.btcontrol.activity.setting;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solbevio.btcontrol.activity.CommonActivity;
import com.solbevio.btcontrol.helper.AlarmBusiness;
import com.solbevio.btcontrol.helper.HttpsBusiness;
import com.solbevio.btcontrol.service.MusicService;
import com.solbevio.code.db.RemindWeightDBUtil;
import com.solbevio.code.engine.DataEngine;
import com.solbevio.code.listener.ApiImplListener;
import com.solbevio.code.util.PrefsUtil;
import com.solbevio.mode.RemindeWeightTimeInfo;
import com.solbevio.view.button.SwitchButton;
import com.solbevio.view.dialog.TimeSelectDialog;
import com.dalletec.btcontrol.main.R;

import java.lang.reflect.Type;
import java.util.ArrayList;

/**
 * 定时体重提示
 */
public class RemindWeightActivity extends CommonActivity implements SwitchButton.OnChangedListener {

    private Viewholder mViewholder;
    // 定时时间选择器
    private TimeSelectDialog mTimeSelectDialog;
    // 修改定时item
    private int timeId = 0;
    private RemindWeightDBUtil remindWeightDBUtil;
    /**
     * Rows loaded in onResume; the first three fill slots one, two and three in the order the
     * query returns them.
     */
    private ArrayList<RemindeWeightTimeInfo> startTimeInfos;
    /**
     * Working copies of the three slots. OnChanged edits them in place, and onTimeSelect replaces
     * a slot with a new object that keeps the slot's id.
     */
    private RemindeWeightTimeInfo one, two, three;
    private PrefsUtil mPrefsUtil;
    /**
     * The account's rows, read again after a switch change and used only for the upload.
     */
    private ArrayList<RemindeWeightTimeInfo> endTimeInfos;
    private HttpsBusiness mHttpsBusiness;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentSubView(R.layout.activity_remind_weight, R.string.settingWeightTip);
        initView();
    }

    /**
     * Caches the database and prefs singletons and the view references, then sends item clicks to
     * this activity and switch changes to OnChanged.
     */
    private void initView() {
        remindWeightDBUtil = RemindWeightDBUtil.getInstance(this);
        mPrefsUtil = PrefsUtil.getInstance(this);
        mViewholder = new Viewholder();
        mViewholder.item1 = findViewById(R.id.remind_weight_item_1);
        mViewholder.item2 = findViewById(R.id.remind_weight_item_2);
        mViewholder.item3 = findViewById(R.id.remind_weight_item_3);
        mViewholder.time1 = findViewById(R.id.remind_weight_time_1);
        mViewholder.time2 = findViewById(R.id.remind_weight_time_2);
        mViewholder.time3 = findViewById(R.id.remind_weight_time_3);
        mViewholder.state1 = findViewById(R.id.remind_weight_state_1);
        mViewholder.state2 = findViewById(R.id.remind_weight_state_2);
        mViewholder.state3 = findViewById(R.id.remind_weight_state_3);
        mViewholder.switch1 = findViewById(R.id.remind_weight_switch_1);
        mViewholder.switch2 = findViewById(R.id.remind_weight_switch_2);
        mViewholder.switch3 = findViewById(R.id.remind_weight_switch_3);

        mViewholder.item1.setOnClickListener(this);
        mViewholder.item2.setOnClickListener(this);
        mViewholder.item3.setOnClickListener(this);
        mViewholder.switch1.setOnChangedListener(this);
        mViewholder.switch2.setOnChangedListener(this);
        mViewholder.switch3.setOnChangedListener(this);

        mHttpsBusiness = new HttpsBusiness(this);

        // Both callbacks are empty, so the app takes no action on the result of an updateRemind
        // upload.
        mHttpsBusiness.setApiImplListener(new ApiImplListener() {
            @Override
            public void onSuccess(Object modelResult, Type type) {

            }

            @Override
            public void onFailure(String error, int errorCode) {

            }
        });
    }

    private class Viewholder {
        RelativeLayout item1, item2, item3;
        TextView time1, time2, time3;
        TextView state1, state2, state3;
        SwitchButton switch1, switch2, switch3;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloading here, and not only in onCreate, redraws the slots each time the screen
        // returns. For example, a once-only row that AlarmReceiver switched off shows its switch
        // off.
        initAlarmState();
    }

    private void initAlarmState() {
        startTimeInfos = remindWeightDBUtil.findWeightRemindAllByAccountId(mPrefsUtil.getAccountInfo().getId());
        // Login and register store three rows, one per fixed slot. A visitor has none, so the
        // three default rows are stored for it here.
        if (startTimeInfos.size() == 0) {
            DataEngine.getInstance(this).storeRemindWeightTime(null, mPrefsUtil.getAccountInfo().getId());
            startTimeInfos = remindWeightDBUtil.findWeightRemindAllByAccountId(mPrefsUtil.getAccountInfo().getId());
        }
        // get(0) to get(2) need at least three rows; with fewer, get throws
        // IndexOutOfBoundsException.
        one = startTimeInfos.get(0);
        two = startTimeInfos.get(1);
        three = startTimeInfos.get(2);
        initAlarm(one, mViewholder.time1, mViewholder.state1, mViewholder.switch1);
        initAlarm(two, mViewholder.time2, mViewholder.state2, mViewholder.switch2);
        initAlarm(three, mViewholder.time3, mViewholder.state3, mViewholder.switch3);
    }

    /**
     * 显示定时提示的时间、类型和开关状态
     */
    private void initAlarm(RemindeWeightTimeInfo timeInfo, TextView mTimeTextView,
                           TextView mTypeTextView, SwitchButton switchButton) {
        StringBuilder builder = new StringBuilder();
        mTimeTextView.setText(timeInfo.getRemind_time());
        if (timeInfo.getIs_open() == 0) {
            // A null switch skips setChecked, so OnChanged can redraw a slot without touching the
            // switch the user just moved.
            if (switchButton != null) {
                switchButton.setChecked(false);
            }
        } else if (switchButton != null) {
            switchButton.setChecked(true);
        }

        // The first match picks the repeat label. once_open 1 gives a single space; otherwise
        // sat_open 1 gives everyDay; otherwise mon_open 1 gives monToFri; with none set the label
        // stays empty. For example, a row with Monday to Friday on and Saturday off shows a space
        // followed by the monToFri text.
        if (timeInfo.getOnce_open() == 1) {// 只响一次
            builder.append(" ");
        } else if (timeInfo.getSat_open() == 1) {// 每天响
            builder.append(" ");
            builder.append(getString(R.string.everyDay));
        } else if (timeInfo.getMon_open() == 1 && timeInfo.getSat_open() == 0) {// 工作日响
            builder.append(" ");
            builder.append(getString(R.string.monToFri));
        }

        mTypeTextView.setText(builder.toString());
    }

    /**
     * Finds the slot whose switch moved and sets its is_open in memory. Switching on cancels the
     * slot's alarm before sending a new one with the slot's current once flag and time; switching
     * off only cancels it.
     */
    @Override
    public void OnChanged(SwitchButton ui, boolean checked) {
        RemindeWeightTimeInfo temp = null;
        if (ui == mViewholder.switch1) {
            temp = one;
            if (checked) {
                temp.setIs_open(1);
                AlarmBusiness.cancleAlarmBroadcast(this, one.getId());
                AlarmBusiness
                        .sendAlarmBroadcast(this, one.getId(), temp.getOnce_open(), temp.getRemind_time());
            } else {
                temp.setIs_open(0);
                AlarmBusiness.cancleAlarmBroadcast(this, one.getId());
            }
            initAlarm(temp, mViewholder.time1, mViewholder.state1, null);
        } else if (ui == mViewholder.switch2) {
            temp = two;
            if (checked) {
                temp.setIs_open(1);
                AlarmBusiness.cancleAlarmBroadcast(this, two.getId());
                AlarmBusiness
                        .sendAlarmBroadcast(this, two.getId(), temp.getOnce_open(), temp.getRemind_time());
            } else {
                temp.setIs_open(0);
                AlarmBusiness.cancleAlarmBroadcast(this, two.getId());
            }
            initAlarm(temp, mViewholder.time2, mViewholder.state2, null);

        } else if (ui == mViewholder.switch3) {
            temp = three;
            if (checked) {
                temp.setIs_open(1);
                AlarmBusiness.cancleAlarmBroadcast(this, three.getId());
                AlarmBusiness
                        .sendAlarmBroadcast(this, three.getId(), temp.getOnce_open(), temp.getRemind_time());
            } else {
                temp.setIs_open(0);
                AlarmBusiness.cancleAlarmBroadcast(this, three.getId());
            }
            initAlarm(temp, mViewholder.time3, mViewholder.state3, null);
        }
        // Saves the changed row, then reloads every row for the account and uploads the whole
        // list, not just the one that changed. A visitor (account id 0) has no server account.
        remindWeightDBUtil.modifyWeightRemind(temp);
        endTimeInfos = remindWeightDBUtil.findWeightRemindAllByAccountId(mPrefsUtil.getAccountInfo().getId());
        if (mPrefsUtil.getAccountInfo().getId() != 0) mHttpsBusiness.updateRemind(endTimeInfos);
    }

    /**
     * Records which slot is being edited in timeId (0, 1 or 2) and seeds the picker with that
     * slot's shown time and repeat label. A click on any other view keeps 00:00, the justOne label
     * and the last timeId.
     */
    @Override
    public void onOtherClick(View v) {
        String time = "00:00";
        String state = getString(R.string.justOne);
        if (v == mViewholder.item1) {
            timeId = 0;
            time = mViewholder.time1.getText().toString();
            state = mViewholder.state1.getText().toString();
        } else if (v == mViewholder.item2) {
            timeId = 1;
            time = mViewholder.time2.getText().toString();
            state = mViewholder.state2.getText().toString();
        } else if (v == mViewholder.item3) {
            timeId = 2;
            time = mViewholder.time3.getText().toString();
            state = mViewholder.state3.getText().toString();
        }
        // An empty label, from a row with no repeat flag set, falls back to justOne.
        if (state.length() == 0) state = getString(R.string.justOne);
        showTimeSelectDialog(time, state);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Dismissing here keeps the popup from outliving the visible screen; a new one is built on
        // the next item click.
        closeTimeSelectDialog();
    }

    /**
     * 时间选择框
     */
    private void closeTimeSelectDialog() {
        if (mTimeSelectDialog != null) {
            mTimeSelectDialog.dismiss();
            mTimeSelectDialog = null;
        }
    }

    /**
     * 时间选择框
     */
    private void showTimeSelectDialog(String time, String type) {
        // Only one picker exists at a time, because any earlier one is dismissed first. It is
        // anchored to item1 and shown at the bottom, whichever slot is being edited.
        closeTimeSelectDialog();
        mTimeSelectDialog = new TimeSelectDialog(this, mViewholder.item1, time, type);
        mTimeSelectDialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog's value is passed on unchanged; onTimeSelect returns at once on null.
                onTimeSelect(mTimeSelectDialog.getValue());
            }
        });
        mTimeSelectDialog.showAtLocation(mViewholder.item1, Gravity.BOTTOM, 0, 0);
    }

    /**
     * Expects the time and the repeat label joined by '-', for example 07:30, '-' and the everyDay
     * label. That sets all seven day flags, and initAlarm then shows everyDay because sat_open is
     * 1. The justOne label sets only once_open, and monToFri sets Monday to Friday. A value
     * without '-' makes values[1] throw ArrayIndexOutOfBoundsException.
     */
    public void onTimeSelect(Object object) {
        if (object == null) return;
        String value = object.toString();
        String[] values = value.split("-");
        RemindeWeightTimeInfo temp = new RemindeWeightTimeInfo();
        temp.setAccount_id(mPrefsUtil.getAccountInfo().getId());
        temp.setRemind_time(values[0]);
        temp.setIs_open(1);
        if (values[1].equals(getString(R.string.justOne))) {
            temp.setOnce_open(1);
        } else if (values[1].equals(getString(R.string.everyDay))) {
            temp.setMon_open(1);
            temp.setTue_open(1);
            temp.setWed_open(1);
            temp.setThu_open(1);
            temp.setFri_open(1);
            temp.setSat_open(1);
            temp.setSun_open(1);
        } else if (values[1].equals(getString(R.string.monToFri))) {
            temp.setMon_open(1);
            temp.setTue_open(1);
            temp.setWed_open(1);
            temp.setThu_open(1);
            temp.setFri_open(1);
        }
        // The new object takes over the edited slot's id, so modifyWeightRemind updates that
        // slot's row. The new object also replaces the slot's working copy.
        switch (timeId) {
            case 0:
                temp.setId(one.getId());
                one = temp;
                initAlarm(temp, mViewholder.time1, mViewholder.state1, mViewholder.switch1);
                break;
            case 1:
                temp.setId(two.getId());
                two = temp;
                initAlarm(temp, mViewholder.time2, mViewholder.state2, mViewholder.switch2);
                break;
            case 2:
                temp.setId(three.getId());
                three = temp;
                initAlarm(temp, mViewholder.time3, mViewholder.state3, mViewholder.switch3);
                break;
        }
        remindWeightDBUtil.modifyWeightRemind(temp);
        // The row is saved as switched on, so its alarm is set for the new time and the list is
        // uploaded, as a switch change does.
        AlarmBusiness.cancleAlarmBroadcast(this, temp.getId());
        AlarmBusiness.sendAlarmBroadcast(this, temp.getId(), temp.getOnce_open(), temp.getRemind_time());
        if (mPrefsUtil.getAccountInfo().getId() != 0) mHttpsBusiness.updateRemind(remindWeightDBUtil.findWeightRemindAllByAccountId(mPrefsUtil.getAccountInfo().getId()));
    }

    /**
     * 开定时提示广播
     */
    public static class AlarmReceiver extends BroadcastReceiver {
        /**
         * Runs when a reminder fires. It posts a notification, looks up the row whose id arrives
         * as the intent's type, and starts MusicService according to that row's flags.
         */
        @Override
        public void onReceive(final Context context, final Intent intent) {
            // 发通知
            NotificationManager mNotificationManager = (NotificationManager) context
                    .getSystemService(Context.NOTIFICATION_SERVICE);
            Intent activityIntent = new Intent(context, RemindWeightDialog.class);
            activityIntent.putExtra("alarm_okok", "alarm_okok");
            // NEW_TASK is needed because the activity is started from a receiver's context, not
            // from an activity.
            activityIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                    | Intent.FLAG_ACTIVITY_CLEAR_TOP
                    | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);

            PendingIntent alarmIntent;
            // From Android 12 (API 31) every PendingIntent must state its mutability, so
            // FLAG_IMMUTABLE is given there. Older versions use FLAG_CANCEL_CURRENT, which cancels
            // an existing matching pending intent with request code 0 before making a new one.
            if(Build.VERSION.SDK_INT >=Build.VERSION_CODES.S) {
                alarmIntent = PendingIntent.getActivity( context,
                        0, activityIntent, PendingIntent.FLAG_IMMUTABLE);
            }else {
                alarmIntent = PendingIntent.getActivity(context, 0, activityIntent, PendingIntent.FLAG_CANCEL_CURRENT);
            }

            Notification.Builder mBuilder = new Notification.Builder(context);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // From Android 8 (API 26) a notification without a channel is not shown.
                mNotificationManager.createNotificationChannel(new NotificationChannel("remind",
                        context.getString(R.string.settingWeightTip), NotificationManager.IMPORTANCE_LOW));
                mBuilder.setChannelId("remind");
            }
            mBuilder.setContentTitle(context.getString(R.string.alarmTip1));
            mBuilder.setSmallIcon(R.mipmap.icon);
            mBuilder.setContentText(context.getString(R.string.settingWeightTip));
            mBuilder.setContentIntent(alarmIntent);

            Notification notification = mBuilder.build();
            // The assignment replaces any flags the builder set. Auto-cancel removes the
            // notification when it is tapped, and NO_CLEAR keeps clear-all from removing it.
            notification.flags = Notification.FLAG_AUTO_CANCEL;
            notification.flags |= Notification.FLAG_NO_CLEAR;
            // The id is fixed (the appName resource value), so each new reminder replaces the
            // notification still showing.
            mNotificationManager.notify(R.string.appName, notification);

            // The row id travels as text in the intent's type; a null or non-numeric type makes
            // parseInt throw NumberFormatException.
            RemindeWeightTimeInfo temp = RemindWeightDBUtil.getInstance(context).findWeightRemindById(
                    Integer.parseInt(intent.getType()));

            Intent musicIntent = new Intent();
            musicIntent.setClassName(context.getPackageName(),
                    MusicService.class.getName());
            // The first flag that is 1 picks the branch, checked Monday to Sunday and then
            // once_open. Every branch starts MusicService, and a row with no flag set starts
            // nothing.
            if (temp.getMon_open() == 1) {
                startAlarm(context, musicIntent);
            } else if (temp.getTue_open() == 1) {
                startAlarm(context, musicIntent);
            } else if (temp.getWed_open() == 1) {
                startAlarm(context, musicIntent);
            } else if (temp.getThu_open() == 1) {
                startAlarm(context, musicIntent);
            } else if (temp.getFri_open() == 1) {
                startAlarm(context, musicIntent);
                if (temp.getSat_open() == 0) {
                    temp.setIs_open(0);
                    RemindWeightDBUtil.getInstance(context).modifyWeightRemind(temp);
                }
            } else if (temp.getSat_open() == 1) {
                startAlarm(context, musicIntent);
            } else if (temp.getSun_open() == 1) {
                startAlarm(context, musicIntent);
            } else if (temp.getOnce_open() == 1) {
                // A once-only reminder is switched off in the database after it rings, so its
                // switch shows off the next time the settings screen resumes.
                startAlarm(context, musicIntent);
                temp.setIs_open(0);
                RemindWeightDBUtil.getInstance(context).modifyWeightRemind(temp);
            }
        }

        /**
         * 开闹铃
         */
        private void startAlarm(Context context, Intent intent) {
            context.startService(intent);
        }
    }
}
