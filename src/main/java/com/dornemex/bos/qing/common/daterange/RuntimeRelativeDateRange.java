/*
 * Turns a RelativeDateRange into concrete Calendar bounds when parseRange is called; both getters
 * return null before that. Each bound starts at the beginning of the current unit. The start is
 * shifted by the start offset and the end by the end offset plus one, which gives a half-open
 * interval. For a date-only range in HOUR units, the start is cut to midnight and the end is
 * rounded up to the next midnight.
 */
package com.dornemex.bos.qing.common.daterange;

import java.util.Calendar;

import com.dornemex.bos.qing.common.daterange.RelativeDateRange.Unit;

/**
 * A relative date range fixed against the time parseRange runs: [start, end). For a date field
 * (not dateTime) the bounds are whole days, so an HOUR range widens to the days it touches.
 */
public class RuntimeRelativeDateRange {

    private final RelativeDateRange range;
    private final boolean dateTime;
    private Calendar calendarStart;
    private Calendar calendarEndOpenInterval;

    public RuntimeRelativeDateRange(RelativeDateRange range) {
        this(range, false);
    }

    public RuntimeRelativeDateRange(RelativeDateRange range, boolean dateTime) {
        this.range = range;
        this.dateTime = dateTime;
    }

    /**
     * Reads the clock anew on each call, so calling it again later can move both bounds.
     */
    public void parseRange() {
        Unit unit = range.getUnit();
        calendarStart = unitStart(unit);
        add(calendarStart, unit, range.getStartOffset());
        calendarEndOpenInterval = unitStart(unit);
        // The extra unit makes the end exclusive: DAY with offsets -6 and 0 at noon on the 10th
        // gives the 4th at 00:00 up to the 11th at 00:00.
        add(calendarEndOpenInterval, unit, range.getEndOffset() + 1);
        if (!dateTime && unit == Unit.HOUR) {
            truncateToDay(calendarStart);
            // An end that is already midnight stays: with HOUR offsets -2 and 0 at 23:30 the end
            // is 00:00 of the next day; at 14:30 the end of 15:00 moves to the next midnight.
            if (!isDayStart(calendarEndOpenInterval)) {
                truncateToDay(calendarEndOpenInterval);
                calendarEndOpenInterval.add(Calendar.DAY_OF_MONTH, 1);
            }
        }
    }

    public Calendar getCalendarStart() {
        return calendarStart;
    }

    public Calendar getCalendarEndOpenInterval() {
        return calendarEndOpenInterval;
    }

    /** The start of the unit that holds now. */
    private static Calendar unitStart(Unit unit) {
        Calendar c = Calendar.getInstance();
        // Minutes and below are cleared for every unit; HOUR returns right after this, and the
        // other units are cut to midnight.
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        if (unit == Unit.HOUR) {
            return c;
        }
        truncateToDay(c);
        switch (unit) {
            case WEEK:
                // Moves back to the locale's first day of the week, e.g. Monday first and today
                // Wednesday gives 2 - 4 = -2 days.
                c.add(Calendar.DAY_OF_MONTH, c.getFirstDayOfWeek() - c.get(Calendar.DAY_OF_WEEK));
                // When today's weekday number is below the first day's, the step lands ahead, so a
                // week is taken off, e.g. Monday first and today Sunday gives 2 - 1 = +1, then -7.
                if (c.after(Calendar.getInstance())) {
                    c.add(Calendar.DAY_OF_MONTH, -7);
                }
                break;
            case MONTH:
                c.set(Calendar.DAY_OF_MONTH, 1);
                break;
            case QUARTER:
                c.set(Calendar.DAY_OF_MONTH, 1);
                // Integer division picks the first month of the quarter; months are 0-based, so
                // August (7) gives 6, which is July.
                c.set(Calendar.MONTH, c.get(Calendar.MONTH) / 3 * 3);
                break;
            case YEAR:
                c.set(Calendar.DAY_OF_YEAR, 1);
                break;
            default:
                break;
        }
        return c;
    }

    private static void add(Calendar c, Unit unit, int amount) {
        switch (unit) {
            case HOUR:
                c.add(Calendar.HOUR_OF_DAY, amount);
                break;
            case DAY:
                c.add(Calendar.DAY_OF_MONTH, amount);
                break;
            case WEEK:
                c.add(Calendar.DAY_OF_MONTH, amount * 7);
                break;
            case MONTH:
                c.add(Calendar.MONTH, amount);
                break;
            case QUARTER:
                c.add(Calendar.MONTH, amount * 3);
                break;
            default:
                // YEAR falls to the default branch.
                c.add(Calendar.YEAR, amount);
                break;
        }
    }

    private static void truncateToDay(Calendar c) {
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
    }

    private static boolean isDayStart(Calendar c) {
        // Only hour and minute are checked, because seconds and milliseconds are already zero
        // after unitStart.
        return c.get(Calendar.HOUR_OF_DAY) == 0 && c.get(Calendar.MINUTE) == 0;
    }
}
