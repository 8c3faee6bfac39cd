/*
 * Base for the list widgets: subclasses supply the widget type, row-tap handling and the broadcast
 * behind the empty text. onUpdate and onAppWidgetOptionsChanged store the widget's row through a
 * shared static AppWidgetPeer. They then build RemoteViews whose list is served by
 * WidgetRemoteViewsService and ask that list to reload. onReceive calls init first, because every
 * widget callback uses the peer, then routes the intent.
 */
package de.rendavia.mticket.services.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.widget.RemoteViews;

import app.timetable.R;
import de.rendavia.mticket.internal.TickeosLibraryManager;
import de.rendavia.mticket.model.widget.WidgetData;

/**
 * A home-screen widget showing a list: it records each placed widget with its size, binds the list
 * to {@link WidgetRemoteViewsService}, hands a tapped row to {@link #onItemClick} and on its own
 * broadcast (a tap on the empty text) rebuilds the products widget's items or reloads the list.
 */
public abstract class BaseAppWidgetProvider extends AppWidgetProvider {
    public static final String ACTION_ITEM_CLICK = BaseAppWidgetProvider.class.getName() + ".ITEM_CLICK";
    public static final String EXTRA_WIDGET_TYPE = BaseAppWidgetProvider.class.getName() + ".WIDGET_TYPE";

    /**
     * Created once from the application context by init and shared by all provider instances; null
     * until init has run.
     */
    private static AppWidgetPeer widgetPeer;

    public static void init(Context context) {
        if (widgetPeer == null) {
            widgetPeer = new AppWidgetPeer(context.getApplicationContext());
        }
    }

    public static int[] getWidgetIds(Context context, Class<? extends AppWidgetProvider> provider) {
        return AppWidgetManager.getInstance(context).getAppWidgetIds(new ComponentName(context, provider));
    }

    /**
     * Makes the lists of all widgets of the provider read their rows again.
     */
    public static void refreshList(Context context, Class<? extends AppWidgetProvider> provider) {
        AppWidgetManager.getInstance(context).notifyAppWidgetViewDataChanged(getWidgetIds(context, provider), R.id.listview);
    }

    /**
     * @return 1 for the tickets widget, 2 for the products widget.
     */
    public abstract int getType();

    protected abstract void onItemClick(Context context, Intent intent);

    protected abstract PendingIntent createPendingIntentForBroadcast(Context context);

    @Override
    public void onReceive(Context context, Intent intent) {
        init(context);
        String action = intent.getAction();
        // Checked in order: the row-tap action, then products type 2, then any non-platform
        // action, which refreshes this provider's lists; platform widget actions go to
        // AppWidgetProvider, which dispatches to onUpdate, onDeleted and the others.
        if (ACTION_ITEM_CLICK.equals(action)) {
            onItemClick(context, intent);
        } else if (intent.getIntExtra(ProductsWidgetUpdateService.EXTRA_WIDGET_TYPE, 0) == 2) {
            TickeosLibraryManager.updateProductsWidget(context);
        } else if (action != null && !action.startsWith("android.appwidget.")) {
            refreshList(context, getClass());
        } else {
            super.onReceive(context, intent);
        }
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager manager, int[] widgetIds) {
        for (int widgetId : widgetIds) {
            WidgetData data = widgetPeer.queryById(widgetId);
            if (data == null) {
                // A widget without a stored row gets one with width and height -1 and this
                // provider's type.
                data = new WidgetData(widgetId, -1, -1, getType());
                widgetPeer.insert(data);
            }
            manager.updateAppWidget(widgetId, onCreateViews(context, data));
        }
        manager.notifyAppWidgetViewDataChanged(widgetIds, R.id.listview);
    }

    @Override
    public void onAppWidgetOptionsChanged(Context context, AppWidgetManager manager, int widgetId, Bundle options) {
        // Uses the minimum width and height the options report, -1 when a key is missing.
        WidgetData data = new WidgetData(widgetId, options.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH, -1),
                options.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT, -1), getType());
        widgetPeer.insert(data);
        manager.updateAppWidget(widgetId, onCreateViews(context, data));
        manager.notifyAppWidgetViewDataChanged(widgetId, R.id.listview);
    }

    @Override
    public void onDeleted(Context context, int[] widgetIds) {
        for (int widgetId : widgetIds) {
            // Only the id is used to find the row, since the peer's key clause is built from idOf.
            widgetPeer.delete(new WidgetData(widgetId, -1, -1, getType()));
        }
    }

    /**
     * @return the widget's views: the list bound to the service, its empty text and the row taps.
     */
    protected RemoteViews onCreateViews(Context context, WidgetData widgetData) {
        RemoteViews rv = new RemoteViews(context.getPackageName(), R.layout.tickeos_widget);
        Intent service = new Intent(context, WidgetRemoteViewsService.class);
        service.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetData.getId());
        service.putExtra(EXTRA_WIDGET_TYPE, getType());
        // Setting the intent's own URI as its data makes the intents for different widget ids
        // differ by data, so the system does not treat them as one adapter intent.
        service.setData(Uri.parse(service.toUri(Intent.URI_INTENT_SCHEME)));
        rv.setRemoteAdapter(R.id.listview, service);
        rv.setEmptyView(R.id.listview, R.id.tickeos_tv_empty);

        Intent click = new Intent(context, getClass());
        click.setAction(ACTION_ITEM_CLICK);
        // From API 31 a PendingIntent must declare mutability; the row template is mutable so each
        // row's fill-in extras can be merged into it.
        int mutable = Build.VERSION.SDK_INT >= 31 ? PendingIntent.FLAG_MUTABLE : 0;
        rv.setPendingIntentTemplate(R.id.listview,
                PendingIntent.getBroadcast(context, widgetData.getId(), click, PendingIntent.FLAG_UPDATE_CURRENT | mutable));
        rv.setOnClickPendingIntent(R.id.tickeos_tv_empty, createPendingIntentForBroadcast(context));
        return rv;
    }
}
