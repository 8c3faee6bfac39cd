/*
 * Loads every recorded event entry from the database, newest first, and renders each as a row of
 * time, method, arguments and result. Rows are recycled through an InvocationRowHolder kept in the
 * view tag, and text color and typeface style are set on every bind from the entry's level and
 * type.
 */
package de.rendavia.mticket.fragment.debug.invocation;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import de.rendavia.mticket.database.DatabaseProvider;
import de.rendavia.mticket.log.invocation.EventEntry;
import de.rendavia.mticket.log.invocation.EventRecorder;

import java.util.ArrayList;
import java.util.Date;

/**
 * Adapter to display a collection of EventEntry objects
 */
public final class InvocationLogAdapter extends ArrayAdapter<EventEntry> {

    private final int rowLayoutRes;

    public InvocationLogAdapter(@NonNull Context context, int rowLayoutRes,
                                @NonNull ArrayList<EventEntry> objects) {
        // Layout resource 0 is passed because getView inflates rowLayoutRes itself and never uses
        // ArrayAdapter's default view creation.
        super(context, 0, objects);
        this.rowLayoutRes = rowLayoutRes;

        EventRecorder invocationLog = new EventRecorder(context, DatabaseProvider.getInstance(context));
        // ArrayAdapter keeps the passed list as its data, so adding to objects fills the adapter;
        // "time desc" puts the most recent entry at position 0.
        objects.addAll(invocationLog.queryAll(null, true, "time desc"));
        notifyDataSetChanged();
    }


    @NonNull
    @Override
    public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        Object tag = convertView != null ? convertView.getTag() : null;
        InvocationRowHolder holder;
        // A convertView without a holder tag is treated like no view and a fresh row is inflated,
        // so the cast below only runs on tagged rows.
        if (!(tag instanceof InvocationRowHolder)) {
            convertView = LayoutInflater.from(getContext()).inflate(rowLayoutRes, parent, false);
            holder = new InvocationRowHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (InvocationRowHolder) tag;
        }

        EventEntry invocation = getItem(position);
        holder.timeView.setText("Time: " + new Date(invocation.getTime()));
        holder.methodView.setText("Method: " + invocation.getMethod());
        holder.argsView.setText(invocation.getArguments(2));
        holder.resultView.setText(invocation.getResult());

        int foregroundColor;
        // Level 1 is gray, 2 red and any other level black; color and typeface style are set on
        // every bind so a recycled row never keeps the look of its previous entry.
        switch (invocation.getLevel()) {
            case 1:
                foregroundColor = Color.GRAY;
                break;

            case 2:
                foregroundColor = Color.RED;
                break;

            default:
                foregroundColor = Color.BLACK;
                break;
        }
        holder.timeView.setTextColor(foregroundColor);
        holder.methodView.setTextColor(foregroundColor);
        holder.argsView.setTextColor(foregroundColor);
        holder.resultView.setTextColor(foregroundColor);
        if (invocation.getType() != 2) {
            holder.setTypefaceStyle(Typeface.NORMAL);
        } else {
            holder.setTypefaceStyle(Typeface.BOLD);
        }
        return convertView;
    }
}
