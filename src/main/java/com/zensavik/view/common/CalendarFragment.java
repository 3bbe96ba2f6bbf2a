package com.zensavik.view.common;

import com.roomorama.caldroid.CaldroidFragment;

import java.util.ArrayList;
import java.util.Date;

/**
 * Caldroid's calendar with a text after the month title and a list of selected days.
 */
public class CalendarFragment extends CaldroidFragment {

    private String titleAppend = "";

    public void setTitleAppend(String titleAppend) {
        this.titleAppend = titleAppend;
    }

    /**
     * These days, and no others, are shown selected.
     */
    public void setSelectedDates(ArrayList<Date> dates) {
        clearSelectedDates();
        for (Date date : dates) {
            setSelectedDate(date);
        }
    }

    @Override
    protected void refreshMonthTitleTextView() {
        super.refreshMonthTitleTextView();
        getMonthTitleTextView().append(" " + titleAppend);
    }
}
