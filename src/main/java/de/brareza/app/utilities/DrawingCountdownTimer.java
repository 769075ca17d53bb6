/*
 * Countdown that shows the time left until a drawing as days, hours and minutes in three
 * TextViews. The CountDownTimer base calls onTick every half minute with the remaining
 * milliseconds; formatTime splits them into HTML strings, which onTick renders into the views.
 * onFinish sets all three to zero once time runs out.
 */
package de.brareza.app.utilities;

import android.os.CountDownTimer;
import android.text.Html;
import android.text.Spanned;
import android.widget.TextView;

import java.util.Date;

public class DrawingCountdownTimer extends CountDownTimer {
    /**
     * Ticks come every 30 seconds, so the minute display can lag up to that much behind the real
     * time.
     */
    private static final int HALF_MINUTE = 30 * 1000;

    private static final String HTML_FORMAT_TAGE = "<big><big>%d</big></big><small><small> Tage</small></small>";
    private static final String HTML_FORMAT_STD = "<big><big> %02d</big></big><small><small> Std</small></small>";
    private static final String HTML_FORMAT_MIN = "<big><big> %02d</big></big><small><small> Min</small></small>";

    private TextView textViewTage;
    private TextView textViewStunden;
    private TextView textViewMinuts;

    public DrawingCountdownTimer(Date endDate, TextView textViewTage, TextView textViewStunden, TextView textViewMinuts) {
        // The duration is measured from now when the object is built, so building it early and
        // starting it later shortens the shown countdown.
        super(endDate.getTime() - new Date().getTime(), HALF_MINUTE);
        this.textViewTage = textViewTage;
        this.textViewStunden = textViewStunden;
        this.textViewMinuts = textViewMinuts;
    }

    public DrawingCountdownTimer(long millisInFuture, TextView textViewTage, TextView textViewStunden, TextView textViewMinuts) {
        super(millisInFuture, HALF_MINUTE);
        this.textViewTage = textViewTage;
        this.textViewStunden = textViewStunden;
        this.textViewMinuts = textViewMinuts;
    }

    /**
     * Units are cut off, not rounded: 90,061,000 ms gives 1501 minutes total, 25 hours total and 1
     * day, leaving 1 hour and 1 minute, so the results read 1 Tage, 01 Std and 01 Min.
     */
    public String[] formatTime(long millisUntilFinished) {
        String[] formattedValues = new String[3];
        long minutesTotal = millisUntilFinished / 1000 / 60;// SECONDS / 60
        long hoursTotal = minutesTotal / 60; // MINUTES / 60
        int days = (int) (hoursTotal / 24);

        long minutes = minutesTotal % 60;
        long hours = hoursTotal % 24;

        formattedValues[0] = String.format(HTML_FORMAT_TAGE, days);
        formattedValues[1] = String.format(HTML_FORMAT_STD, hours);
        formattedValues[2] = String.format(HTML_FORMAT_MIN, minutes);
        return formattedValues;
    }

    /**
     * The zero values are formatted here directly, because the timer may stop before a last tick
     * reaches exactly zero.
     */
    @Override
    public void onFinish() {
        this.textViewTage.setText(Html.fromHtml(String.format(HTML_FORMAT_TAGE, 0)));
        this.textViewStunden.setText(Html.fromHtml(String.format(HTML_FORMAT_STD, 0)));
        this.textViewMinuts.setText(Html.fromHtml(String.format(HTML_FORMAT_MIN, 0)));
    }

    /**
     * Each tick rebuilds all three Spanned texts even when only the minutes changed.
     */
    @Override
    public void onTick(long millisUntilFinished) {
        String[] formattedTime = formatTime(millisUntilFinished);
        Spanned tage = Html.fromHtml(formattedTime[0]);
        Spanned stunden = Html.fromHtml(formattedTime[1]);
        Spanned minuts = Html.fromHtml(formattedTime[2]);

        this.textViewTage.setText(tage);
        this.textViewStunden.setText(stunden);
        this.textViewMinuts.setText(minuts);
    }
}
