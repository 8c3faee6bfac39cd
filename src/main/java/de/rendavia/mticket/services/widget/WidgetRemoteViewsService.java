/*
 * Picks the row factory for a widget's list. It looks the widget up in appwidget and, when no row
 * exists, uses the type extra the provider put on the intent, 1 when absent. Type 2 gets the
 * products factory and anything else the tickets factory.
 */
package de.rendavia.mticket.services.widget;

import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.widget.RemoteViewsService;

import de.rendavia.mticket.model.widget.WidgetData;

/**
 * Gives each widget's list its rows: tickets for a tickets widget, products for a products widget.
 */
public final class WidgetRemoteViewsService extends RemoteViewsService {
    @Override
    public RemoteViewsFactory onGetViewFactory(Intent intent) {
        int widgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
        AppWidgetPeer peer = new AppWidgetPeer(getApplicationContext());
        WidgetData data = peer.queryById(widgetId);
        if (data == null) {
            data = new WidgetData(widgetId, -1, -1, intent.getIntExtra(BaseAppWidgetProvider.EXTRA_WIDGET_TYPE, 1));
        }
        if (data.getType() == 2) {
            return new ProductsRemoteViewsFactory(getApplicationContext(), peer, data);
        }
        return new TicketsRemoteViewsFactory(getApplicationContext(), peer, data);
    }
}
