/*
 * Shows a month calendar of the user's schedule and lets them take or cancel leave by tapping
 * days. Each month change runs load, which clears the marks, fetches the month's entries from
 * OneManager.getCalendar and sorts them into reserved days (selects) and other days (disables),
 * which the fragment draws as selected and disabled. A tap on a day of the shown month asks
 * OneManager.leave to cancel leave on a disabled day or take leave on a free one, and ignores
 * reserved days. A tap on a day from a neighbouring month only stores that day and flips the
 * month; the load that follows replays the tap once the new month's entries are in.
 */
package com.zensavik.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.alretra.zergling.App;
import com.zensavik.R;
import com.zensavik.manager.BaseListener;
import com.zensavik.manager.OneManager;
import com.zensavik.view.common.CalendarFragment;
import com.roomorama.caldroid.CaldroidFragment;
import com.roomorama.caldroid.CaldroidListener;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

public class MyCalendarActivity extends AppCompatActivity {

    private CalendarFragment caldroidFragment;
    View container;
    /**
     * Month currently shown, as the year, "-", then the unpadded month number, e.g. a year
     * followed by "-5"; FormatDateStr pads it before it is used for matching or loading. It is
     * static, so like the three fields below it is shared by every instance of this activity and
     * outlives a finished one.
     */
    private static String mydate = "";

    /**
     * Set when a tap lands on a day outside the shown month; it tells the next successful load to
     * replay that tap, and is cleared once the replay has run.
     */
    private static Boolean IsSelectChanges = false;
    /**
     * The tapped day as a yyyy-MM-dd string, compared against the loaded entries during a replayed
     * tap; DateClick keeps the same day as a Date so it can be added to disables.
     */
    private static String ClickDate="";
    private static Date DateClick=null;
    /**
     * Turns Dates into yyyy-MM-dd keys so that taps and loaded entries are compared as day
     * strings, with the time of day ignored.
     */
    final SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");



    /**
     * Starts this screen from the given activity; no extras are passed, and onCreate always opens
     * it on the current month.
     */
    public static void show(Activity activity) {
        Intent it = new Intent(activity, MyCalendarActivity.class);
        activity.startActivity(it);
    }

    /**
     * Zero-pads the month of a year-month string so it matches the yyyy-MM-dd keys: a year
     * followed by "-5" becomes the year followed by "-05", while "-11" is returned unchanged. It
     * expects the month unpadded, as built from Calendar ints.
     */
    private String FormatDateStr(String sourceDate){
        String result = sourceDate;
        String [] tmp = sourceDate.split("\\-");
        int month = Integer.parseInt(tmp[1]);
        if (month<10){
            result = tmp[0]+"-0"+tmp[1];
        }
        return result;
    }

    /**
     * Returns 0 for a day of month below 15 and a positive value otherwise; onSelectDate only
     * tests for greater than zero. E.g. a day part of 3 gives 0, a day part of 28 gives 88.
     */
    private int JudgeDay(String curDate){
        int result=88;
        String[] tmp = curDate.split("\\-");
        int day = Integer.parseInt(tmp[2]);
        if (day<15){
            result = 0;
        }
        return result;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_calendar);
        container = findViewById(R.id.calendar_container);
        caldroidFragment = new CalendarFragment();
        Bundle args = new Bundle();
        (findViewById(R.id.iv_goback)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        Calendar cal = Calendar.getInstance();
        args.putInt(CaldroidFragment.MONTH, (cal.get(Calendar.MONTH) + 1));
        args.putInt(CaldroidFragment.YEAR, cal.get(Calendar.YEAR));
        args.putBoolean(CaldroidFragment.ENABLE_SWIPE, true);
        args.putBoolean(CaldroidFragment.SIX_WEEKS_IN_CALENDAR, false);
        // Disabled dates stay tappable, which is what lets a day already on leave be tapped again
        // to cancel it.
        args.putBoolean(CaldroidFragment.ENABLE_CLICK_ON_DISABLED_DATES, true);
        args.putInt(CaldroidFragment.START_DAY_OF_WEEK, CaldroidFragment.MONDAY);
        caldroidFragment.setTitleAppend("排班表");

        args.putInt(CaldroidFragment.THEME_RESOURCE, R.style.CalendarDai);
        caldroidFragment.setArguments(args);

        // The listener set right after the commit receives the month-change and date-tap events
        // that drive load and the leave requests.
        FragmentTransaction t = getSupportFragmentManager().beginTransaction();
        t.replace(R.id.calendar_container, caldroidFragment);
        t.commit();
        caldroidFragment.setCaldroidListener(caldroidListener);
        //初始化当前月份 cal.get(Calendar.MONTH)本身就是5月时为4
        load(cal.get(Calendar.YEAR)+"-"+(cal.get(Calendar.MONTH) + 1));
        // Kept unpadded, in the same form onChangeMonth stores, so every later use passes it
        // through FormatDateStr.
        mydate =cal.get(Calendar.YEAR)+"-"+(cal.get(Calendar.MONTH) + 1);
    }

    CaldroidListener caldroidListener = new CaldroidListener() {

        @Override
        public void onSelectDate(final Date date, View view) {
            // The tap is compared with the current moment, so an earlier time today also compares
            // as past; the day-string check below lets today through and rejects only earlier
            // days.
            final Date curDate = new Date(System.currentTimeMillis());
            final String ds = formatter.format(date);
            ClickDate = ds;
            DateClick = date;
            int compare_result = date.compareTo(curDate);
            if (compare_result < 0){
                String ds_tmp = formatter.format(curDate);
                if (!ds.equals(ds_tmp)){
                    Toast.makeText(App.getContext(), "所选日期不能小于当前日期!", Toast.LENGTH_SHORT).show();
                    return;
                }
            }
            // Only days of the shown month are acted on at once: the padded month, e.g. a year
            // followed by "-05", is a prefix of every yyyy-MM-dd key in that month.
            String tmp_date = FormatDateStr(mydate);
            if (ds.contains(tmp_date)== true){
                // A reserved day is left alone without any message.
                for (Date sdate:selects){
                    String tmp = formatter.format(sdate);
                    if (tmp.equalsIgnoreCase(ds)){
                        return;
                    }
                }
                //判断是否需要销假
                for (Date sdate:disables){
                    String tmp = formatter.format(sdate);
                    if (tmp.equalsIgnoreCase(ds)){
                        // The day is already on leave, so false asks to cancel it. Success drops
                        // it locally; an error reloads the month. onFail leaves the marks unchanged.
                        OneManager.leave(ds, false, new BaseListener<Object>() {
                            @Override
                            public void onFinish(Object data) {
                                Toast.makeText(App.getContext(), "销假成功", Toast.LENGTH_SHORT).show();
                                disables.remove(date);
                                caldroidFragment.setDisableDates(disables);
                                caldroidFragment.refreshView();
                            }
                            @Override
                            public void onError(String message) {
                                Toast.makeText(App.getContext(), message, Toast.LENGTH_SHORT).show();
                                load(FormatDateStr(mydate));
                            }
                            @Override
                            public void onFail() {
                            }
                        });
                        return;
                    }
                }
                OneManager.leave(ds, true, new BaseListener<Object>() {
                    @Override
                    public void onFinish(Object data) {
                        Toast.makeText(App.getContext(), "请假成功", Toast.LENGTH_SHORT).show();
                        disables.add(date);
                        caldroidFragment.setDisableDates(disables);
                        caldroidFragment.refreshView();
                    }

                    @Override
                    public void onError(String message) {
                        Toast.makeText(App.getContext(), message, Toast.LENGTH_SHORT).show();
                        load(FormatDateStr(mydate));
                    }

                    @Override
                    public void onFail() {
                        Toast.makeText(App.getContext(), "网络错误", Toast.LENGTH_SHORT).show();
                        load(FormatDateStr(mydate));
                    }
                });
            }else {
                //所选日期不在当前月份，先切换月份，加载后再处理
                IsSelectChanges = true;
                // Days from the adjacent months fill the edges of the grid: a day of 15 or more
                // can only be a trailing day of the previous month, a smaller one a leading day of
                // the next. The flip triggers onChangeMonth, whose load replays the stored tap.
                if (JudgeDay(ds)>0) {
                    caldroidFragment.prevMonth();
                }
                else
                {
                    caldroidFragment.nextMonth();
                }
            }
        }

        // Caldroid reports a 1-based month; it is stored unpadded in mydate, and the load it
        // starts also serves any pending tap from a neighbouring month.
        @Override
        public void onChangeMonth(int month, int year) {
            String date = year + "-" + month;
            Log.d("DDAI", "onChangeMonth = " + date);
            mydate = date;
            load(FormatDateStr(date));
        }
    };



    /**
     * Filled by load from the server's answer: selects holds reserved days, disables every other
     * entry. The leave callbacks add or remove single days locally without reloading.
     */
    ArrayList<Date> selects = new ArrayList<>();
    ArrayList<Date> disables = new ArrayList<>();
    private void load(String mm) {
        Log.d("DDAI", "load = " + mm);
        // 清空日期
        caldroidFragment.clearDisableDates();
        // Clearing and redrawing before the request leaves the grid blank until the answer
        // arrives, so the previous month's marks are not shown on the new month.
        caldroidFragment.clearSelectedDates();
        caldroidFragment.refreshView();
        OneManager.getCalendar(mm, new BaseListener<JSONArray>() {
            @Override
            public void onFinish(JSONArray data) {
                selects.clear();
                disables.clear();
                // A null or empty answer leaves both lists empty, so the month shows no marks.
                if (data != null && data.length() > 0) {
                    int l = data.length();
                    for (int i = 0; i < l; i++) {
                        JSONObject jo = data.optJSONObject(i);
                        // The entry's date is given in seconds and is scaled to milliseconds for
                        // Date.
                        Date d = new Date(jo.optLong("date") * 1000);
                        // Only the status "reserved" counts as booked; any other status, or none,
                        // is treated as a leave day.
                        if ("reserved".equals(jo.optString("status"))) {
                            selects.add(d);
                        } else {
                            disables.add(d);
                        }
                    }
                }
                caldroidFragment.setSelectedDates(selects);
                caldroidFragment.setDisableDates(disables);
                // The lists are handed to the fragment directly, while the redraw itself is posted
                // to the UI thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        caldroidFragment.refreshView();
                    }
                });
                // Replays a tap on a neighbouring month's day now that this month's entries are
                // known, mirroring onSelectDate: a reserved day is refused with a message, a leave
                // day is cancelled, and any other day gets a leave request.
                if (IsSelectChanges==true) {
                    //销假
                    for (int i=0;i<selects.size();i++){
                        String selectDate = formatter.format(selects.get(i));
                        if (ClickDate.equals(selectDate)){
                            Toast.makeText(App.getContext(), "所选日期已接单，不能请假", Toast.LENGTH_SHORT).show();
                            IsSelectChanges = false;
                            ClickDate="";
                            return;
                        }
                    }
                    for (int j=0;j<disables.size();j++){
                        String selectDate = formatter.format(disables.get(j));
                        if (ClickDate.equals(selectDate)){
                            // The day itself is kept for the leave callback: a load in between
                            // refills the list, and the day may then stand elsewhere or not at all.
                            final Date leaveDay = disables.get(j);
                            OneManager.leave(selectDate, false, new BaseListener<Object>() {
                                @Override
                                public void onFinish(Object data) {
                                    Toast.makeText(App.getContext(), "销假成功", Toast.LENGTH_SHORT).show();
                                    disables.remove(leaveDay);
                                    caldroidFragment.setDisableDates(disables);
                                    caldroidFragment.refreshView();
                                }

                                @Override
                                public void onError(String message) {
                                    Toast.makeText(App.getContext(), message, Toast.LENGTH_SHORT).show();
                                    load(FormatDateStr(mydate));
                                }

                                @Override
                                public void onFail() {
                                }
                            });
                            // Reset right after the request is sent, so later loads do not replay
                            // the same tap.
                            IsSelectChanges = false;
                            ClickDate = "";
                            return;
                        }
                    }
                    // A free day: leave is requested for the stored key, and on success the stored
                    // Date is added to disables and redrawn.
                    OneManager.leave(ClickDate, true, new BaseListener<Object>() {
                        @Override
                        public void onFinish(Object data) {
                            Toast.makeText(App.getContext(), "请假成功", Toast.LENGTH_SHORT).show();
                            disables.add(DateClick);
                            caldroidFragment.setDisableDates(disables);
                            caldroidFragment.refreshView();
                        }

                        @Override
                        public void onError(String message) {
                            Toast.makeText(App.getContext(), message, Toast.LENGTH_SHORT).show();
                            load(FormatDateStr(mydate));
                        }

                        @Override
                        public void onFail() {
                            Toast.makeText(App.getContext(), "网络错误", Toast.LENGTH_SHORT).show();
                            load(FormatDateStr(mydate));
                        }
                    });
                    IsSelectChanges = false;
                    ClickDate="";
                }
            }
            // A failed load leaves the grid cleared and any pending tap stored until the next
            // successful load.
            @Override
            public void onError(String message) {
                Toast.makeText(App.getContext(), message, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onFail() {
                Toast.makeText(App.getContext(), "网络错误", Toast.LENGTH_SHORT).show();
            }
        });
    }
    /**
     * 字符串 转换成 日期
     * @param str
     * @return date
     */
    public static Date StrToDate(String str) {

        // Parses a full date-time string; on a ParseException the stack trace is printed and null
        // is returned, so a caller must check for null.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date date = null;
        try {
            date = format.parse(str);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return date;
    }

    @Override
    protected void onStart() {
        super.onStart();
    }
}
