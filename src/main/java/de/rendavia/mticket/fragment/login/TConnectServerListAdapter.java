/*
 * Lists T-Connect servers, each row showing the server's label and a logo read from library
 * resources. The adapter registers as a resource listener when it is constructed. When a resource
 * update finishes, every row is rebound, so logos read again from fresh resources. Item ids are
 * server ids and are reported as stable.
 */
package de.rendavia.mticket.fragment.login;

import app.timetable.R;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import de.rendavia.mticket.ImageCallback;
import de.rendavia.mticket.common.LogCat;
import de.rendavia.mticket.internal.TickeosLibraryManager;
import de.rendavia.mticket.model.resource.ImageRequest;
import de.rendavia.mticket.model.tconnect.TConnectServer;


import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

public final class TConnectServerListAdapter extends BaseAdapter implements ImageCallback {

    private final Context context;
    private final List<TConnectServer> servers;

    public TConnectServerListAdapter(final Context context, List<TConnectServer> servers) {
        super();
        this.context = context;
        this.servers = servers;

        // Registering here makes onUpdateFinished fire when library resources change.
        TickeosLibraryManager.addResourceListener(this);
    }

    @Override
    public int getCount() {
        return servers.size();
    }

    @Override
    public Object getItem(int position) {
        return getServer(position);
    }

    public TConnectServer getServer(int position) {
        return servers.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Using the server id as the item id is what hasStableIds declares.
        return getServer(position).getServerId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row;
        ServerHolder serverHolder;
        Object cached = (convertView != null ? convertView.getTag() : null);
        // A new row is inflated when nothing is recycled or the recycled view carries a different
        // holder.
        if (!(cached instanceof ServerHolder)) {
            row = LayoutInflater.from(context).inflate(R.layout.tickeos_row_tconnect_server, parent, false);
            serverHolder = new ServerHolder(row);
            row.setTag(serverHolder);
        } else {
            row = convertView;
            serverHolder = (ServerHolder) cached;
        }
        final TConnectServer server = getServer(position);
        final TextView label = serverHolder.label;
        final String idName = server.getLabel();
        label.setText(idName);

        // load Icon, if any
        final String iconName = server.getLogoIdent();
        if (iconName != null) {
            // The logo is decoded synchronously on every bind. A missing stream leaves icon null,
            // which clears the image.
            InputStream in = TickeosLibraryManager.openResourceStream(context, iconName);
            Drawable icon = null;
            if (in != null) {
                icon = Drawable.createFromStream(in, "");
                // The stream is closed after decoding; a failure to close is only logged.
                try {
                    in.close();
                } catch (IOException ignore) {
                    LogCat.e("TConnectServerListAdapter", "IOException: " + ignore.getMessage());
                }
            }
            final ImageView img = serverHolder.icon;
            img.setImageDrawable(icon);
        } else {
            // Clears any logo left over from the recycled row's previous server.
            serverHolder.icon.setImageDrawable(null);
        }


        return row;
    }

    @Override
    public void onImageLoaded(ImageRequest request, File image) {
        // ignore
    }

    @Override
    public void onUpdateFinished(boolean resourceChanged) {
        // Rebinds all rows so the logos are read again.
        notifyDataSetChanged();
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

}
