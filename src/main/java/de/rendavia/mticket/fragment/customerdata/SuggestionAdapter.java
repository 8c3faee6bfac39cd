package de.rendavia.mticket.fragment.customerdata;

import app.timetable.R;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import de.rendavia.mticket.model.customer.SuggestionList;
import de.rendavia.mticket.model.suggestion.Suggestion;


/**
 * Manages a list of suggestions
 */
public final class SuggestionAdapter extends BaseAdapter {
    private SuggestionList suggestionList;
    private final LayoutInflater inflater;

    /**
     * setSuggestions runs before the inflater is assigned. This is fine because it only stores the
     * list and notifies. The list must not be null, because getCount and getSuggestion dereference
     * it.
     */
    public SuggestionAdapter(final Context context, final SuggestionList suggestionList) {
        setSuggestions(suggestionList);
        inflater = LayoutInflater.from(context);
    }

    /**
     * Set a new SuggestionList to the Adapter.
     * Notifies {@link #notifyDataSetChanged()}.
     *
     * @param suggestionList the new suggestions
     */
    public void setSuggestions(SuggestionList suggestionList) {
        this.suggestionList = suggestionList;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // Reflects the list held at call time, so a list swapped via setSuggestions takes effect
        // on the next layout pass.
        return suggestionList.getSuggestions().size();
    }

    @Override
    public Object getItem(final int position) {
        return getSuggestion(position);
    }

    /**
     * Same as {@link #getItem(int)}
     *
     * @param position position of the suggestion
     * @return the suggestion at the given position
     */
    public Suggestion getSuggestion(final int position) {
        return suggestionList.getSuggestions().get(position);
    }

    @Override
    public long getItemId(final int position) {
        // The position serves as the id, so ids are not stable once the list is replaced.
        return position; // Fake id
    }

    @Override
    public View getView(final int position, View concertView, final ViewGroup parent) {
        final Suggestion suggestion = getSuggestion(position);
        final TextView textView;
        if (concertView != null) {
            // can be the view that is not rendered anymore
            textView = (TextView) concertView;
        } else {
            textView = (TextView) inflater.inflate(R.layout.suggestion_item, parent, false);
        }

        textView.setText(suggestion.getText());

        return textView;
    }
}
