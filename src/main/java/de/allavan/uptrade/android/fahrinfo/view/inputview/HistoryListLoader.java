/*
 * Fetches a history list's items on a background thread through the view's fetchItems, then on the
 * UI thread gives them to showResults and swaps the progress bar for the empty text.
 */
package de.allavan.uptrade.android.fahrinfo.view.inputview;

import android.os.AsyncTask;
import android.view.View;

import java.util.List;

final class HistoryListLoader<T> extends AsyncTask<Void, Void, List<T>> {
    private HistoryListView<T> view;

    HistoryListLoader(final HistoryListView<T> view) {
        super();
        this.view = view;
    }

    @Override
    protected final void onPostExecute(final List<T> items) {
        // A task cancelled by load or on detach returns here without touching the views.
        if (!isCancelled()) {
            view.showResults(items);
            if (view.progressBar != null) {
                view.progressBar.setVisibility(View.GONE);
                view.emptyText.setVisibility(View.VISIBLE);
            }
            if (!items.isEmpty()) {
                view.emptyView.setVisibility(View.GONE);
            }
        }
    }

    @Override
    protected final List<T> doInBackground(final Void[] objects) {
        return view.fetchItems();
    }
}
