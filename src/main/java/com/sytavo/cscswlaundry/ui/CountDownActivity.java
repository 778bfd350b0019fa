package com.sytavo.cscswlaundry.ui;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.CountDownTimer;
import android.text.TextUtils;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.sytavo.cscswlaundry.R;
import com.sytavo.cscswlaundry.adapters.CountDownAdapter;
import com.sytavo.cscswlaundry.config.ConfigManager;
import com.sytavo.cscswlaundry.models.MachineTimerEvent;
import com.sytavo.cscswlaundry.models.NotifiMessage;
import com.sytavo.cscswlaundry.models.RoomStatus;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Base of BaseActivity. Keeps the countdowns of the machines started from this phone, grouped by
 * room name, for every screen: one MyCountDownTimer per machine ticks each minute and posts a
 * MachineTimerEvent (tag 1 tick, tag 2 finished) on EventBus. BaseActivity registers EventBus,
 * so this class only posts.
 */
public class CountDownActivity extends AppCompatActivity {
    private static final long CLEAN_DATA_TIME = 30 * 60 * 1000;
    public static Map<String, List<RoomStatus>> statusMap = new LinkedHashMap<>();
    public static List<String> parentList = new ArrayList<>();
    public static List<RoomStatus> childrenList = new ArrayList<>();
    /**
     * Key: room name + "," + label id.
     */
    public static Map<String, MyCountDownTimer> machineTimerMap = new LinkedHashMap<>();
    public static CountDownTimer oneMinDownTime;
    /**
     * Never null, because callers cancel it without a check.
     */
    public static CleanDataDownTime cleanDataDownTime = new CleanDataDownTime(CLEAN_DATA_TIME, 60 * 1000);
    /**
     * The home screen; cycle notifications are built with it.
     */
    public static Context currentContext;

    public Gson gson = new Gson();
    public MyCountDownTimer ct;
    public List<RoomStatus> allList = new ArrayList<>();
    public RoomStatus listRoomStatus;
    public CountDownAdapter countDownAdapter;

    /**
     * Stops every timer and forgets the cycles in memory. The saved copy stays for the user.
     */
    public static void closeTime() {
        for (MyCountDownTimer timer : machineTimerMap.values()) {
            timer.cancel();
        }
        cleanDataDownTime.cancel();
        if (oneMinDownTime != null) {
            oneMinDownTime.cancel();
        }
        machineTimerMap.clear();
        statusMap.clear();
        parentList.clear();
        childrenList = new ArrayList<>();
    }

    /**
     * Rebuilds the cycles from ConfigManager.getCycleStatus(), saved as json(statusMap) + "/=0=/" +
     * the time of saving, takes off the time passed since, restarts the timers of the machines
     * still running and posts a tag 1 event so the screens redraw. When every machine is over,
     * the clean-up timer runs out the rest of its 30 minutes from the last machine's end.
     */
    public void restartCycleStatus() {
        closeTime();
        String saved = ConfigManager.getCycleStatus();
        if (!TextUtils.isEmpty(saved) && saved.contains("/=0=/")) {
            String[] parts = saved.split("/=0=/");
            Map<String, List<RoomStatus>> map = gson.fromJson(parts[0],
                    new TypeToken<LinkedHashMap<String, List<RoomStatus>>>() {
                    }.getType());
            long passed = new Date().getTime() - Long.parseLong(parts[1]);
            long lastLeft = Long.MIN_VALUE;
            boolean allOver = true;
            for (Map.Entry<String, List<RoomStatus>> entry : map.entrySet()) {
                parentList.add(entry.getKey());
                statusMap.put(entry.getKey(), entry.getValue());
                for (RoomStatus status : entry.getValue()) {
                    long left = status.getRemainingTime() - passed;
                    lastLeft = Math.max(lastLeft, left);
                    if (!status.isOver() && left > 0) {
                        allOver = false;
                        status.setRemainingTime(left);
                        MyCountDownTimer timer = new MyCountDownTimer(left, 60000, statusMap, parentList, status);
                        timer.start();
                        machineTimerMap.put(status.getRoomName() + "," + status.getLabelId(), timer);
                    } else {
                        status.setRemainingTime(0);
                        status.setOver(true);
                    }
                }
            }
            if (allOver && !statusMap.isEmpty()) {
                cleanDataDownTime = new CleanDataDownTime(Math.max(1, CLEAN_DATA_TIME + lastLeft), 60 * 1000);
                cleanDataDownTime.start();
            }
        }
        EventBus.getDefault().post(new MachineTimerEvent(1, statusMap, parentList));
    }

    /**
     * Runs once all machines have been over for 30 minutes: the cycles are dropped here and in
     * storage.
     */
    public static class CleanDataDownTime extends CountDownTimer {
        public CleanDataDownTime(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {
        }

        @Override
        public void onFinish() {
            closeTime();
            ConfigManager.saveCycleStatus("");
            EventBus.getDefault().post(new MachineTimerEvent(1, statusMap, parentList));
        }
    }

    /**
     * Counts down one machine's remaining time. When it ends, the machine is marked over and the
     * user is told by a notification that opens the home screen and by a NotifiMessage.
     */
    public static class MyCountDownTimer extends CountDownTimer {
        private final Map<String, List<RoomStatus>> statusMap;
        private final List<String> parentList;
        private final RoomStatus status;

        public MyCountDownTimer(long millisInFuture, long countDownInterval,
                                Map<String, List<RoomStatus>> statusMap, List<String> parentList, RoomStatus status) {
            super(millisInFuture, countDownInterval);
            this.statusMap = statusMap;
            this.parentList = parentList;
            this.status = status;
        }

        @Override
        public void onTick(long millisUntilFinished) {
            status.setRemainingTime(millisUntilFinished);
            EventBus.getDefault().post(new MachineTimerEvent(1, statusMap, parentList));
        }

        @Override
        public void onFinish() {
            status.setRemainingTime(0);
            status.setOver(true);
            if (currentContext != null) {
                NotifiMessage message = new NotifiMessage();
                message.fromWhat = "cycleNotification";
                message.title = currentContext.getString(R.string.cycle_finished_title);
                message.content = currentContext.getString(R.string.cycle_finished_msg,
                        status.getMachineType(), status.getLabelId(), status.getRoomName());
                Intent intent = new Intent(currentContext, MainActivityV2.class)
                        .putExtra("fromWhat", message.fromWhat)
                        .putExtra("title", message.title)
                        .putExtra("content", message.content)
                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                PendingIntent pendingIntent = PendingIntent.getActivity(currentContext, status.hashCode(), intent,
                        PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                NotificationManagerCompat.from(currentContext).notify(status.hashCode(),
                        new NotificationCompat.Builder(currentContext, "PayInnovMobile_channel_id1")
                                .setSmallIcon(R.mipmap.launcher)
                                .setContentTitle(message.title)
                                .setContentText(message.content)
                                .setContentIntent(pendingIntent)
                                .setAutoCancel(true)
                                .build());
                EventBus.getDefault().post(message);
            }
            EventBus.getDefault().post(new MachineTimerEvent(2, statusMap, parentList));
        }
    }
}
