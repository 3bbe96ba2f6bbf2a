package com.zensavik.view.common;

import com.roomorama.caldroid.CaldroidFragment;

import java.util.ArrayList;
import java.util.Date;

/**
 * Caldroid's calendar with a text after the month title, a list of selected days, and disabled
 * days that an empty list clears.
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

    /**
     * Caldroid ignores an empty list, which left the mark of a cancelled last leave day standing.
     */
    @Override
    public void setDisableDates(ArrayList<Date> dates) {
        clearDisableDates();
        super.setDisableDates(dates);
    }

    @Override
    protected void refreshMonthTitleTextView() {
        super.refreshMonthTitleTextView();
        getMonthTitleTextView().append(" " + titleAppend);
    }
}
