package de.rendavia.mticket.helper;

import android.view.View;

import com.google.android.material.snackbar.Snackbar;

import app.timetable.R;

/**
 * Tells the user, below the ticket list, that a ticket download has ended.
 */
public final class TicketDownloadFeedback
{
    private TicketDownloadFeedback()
    {
    }

    /**
     * Does nothing without a view (the screen is gone).
     */
    public static void show(View view)
    {
        if (view != null) {
            Snackbar.make(view, R.string.tickeos_ticket_download_feedback, Snackbar.LENGTH_SHORT).show();
        }
    }
}
