/*
 * Handles the products widget on the host side. Enabling it refreshes the list and requests a
 * backend sync, and its update broadcast is built with a fixed request code. Row clicks are turned
 * into an activity start: onItemClick reads the extras that ProductsRemoteViewsFactory puts into
 * each row's fill-in intent, chooses a target by the item type and starts it in a new task.
 */
package de.rendavia.mticket.services.widget;

import app.timetable.R;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

import androidx.annotation.NonNull;

import de.rendavia.mticket.TickeosIntentBuilder;
import de.rendavia.mticket.backend.BackendManager;
import de.rendavia.mticket.common.GsonProvider;
import de.rendavia.mticket.model.product.ProductIdentifier;
import de.rendavia.mticket.model.widget.WidgetData;


/**
 * Class that handles the UI of the products app widget.
 */
public class ProductsAppWidgetProvider extends BaseAppWidgetProvider {

    private static final String TAG = ProductsAppWidgetProvider.class.getSimpleName();

    /**
     * These extra keys are shared between ProductsRemoteViewsFactory, which writes them, and
     * onItemClick, which reads them.
     */
    public static final String ACTION_UPDATE_WIDGET = ProductsAppWidgetProvider.class.getName() + ".UPDATE_WIDGET";
    public static final String EXTRA_ITEM_TYPE = ProductsAppWidgetProvider.class.getName() + ".ITEM_TYPE";
    public static final String EXTRA_OBJECT_IDENTIFIER = ProductsAppWidgetProvider.class.getName() + ".OBJECT_IDENTIFIER";
    public static final String EXTRA_OBJECT_ID = ProductsAppWidgetProvider.class.getName() + ".OBJECT_ID";
    public static final String EXTRA_DATA = ProductsAppWidgetProvider.class.getName() + ".DATA";

    /**
     * Returns false on both paths. When no products widget is placed, it returns before any sync
     * is requested.
     */
    public static boolean updateProducts(final Context context) {
        final int[] widgetIds = getWidgetIds(context, ProductsAppWidgetProvider.class);
        if (widgetIds.length <= 0) {
            return false;
        }

        BackendManager.sync();
        return false;
    }

    @Override
    protected void onItemClick(final Context context, final Intent intent) {
        // A missing type defaults to -1, which matches no branch below, so nothing is started.
        final int type = intent.getIntExtra(EXTRA_ITEM_TYPE, -1);
        final String productIdentifierString = intent.getStringExtra(EXTRA_OBJECT_IDENTIFIER);
        // The identifier string is parsed as JSON. Type 2 and 3 rows do not carry it, so the
        // string is null, and Gson returns null for a null input.
        final ProductIdentifier productIdentifier = GsonProvider.getGson().fromJson(productIdentifierString, ProductIdentifier.class);
        final long objectId = intent.getLongExtra(EXTRA_OBJECT_ID, -1);
        final String data = intent.getStringExtra(EXTRA_DATA);
        TickeosIntentBuilder builder = new TickeosIntentBuilder();
        // Type 1 opens the product by its identifier. Type 2 opens a favorite and type 3 a
        // personal top seller, both by the numeric id plus the extra data string.
        if (type == 1) {
            builder.privShowProduct(productIdentifier, null, "widget");
        } else if (type == 2) {
            builder.privShowWidgetFavorite(objectId, data);
        } else if (type == 3) {
            builder.privShowWidgetPersonalTopSeller(objectId, data);
        } else {
            return;
        }
        Intent privIntent = builder.create(context);
        // NEW_TASK is required to start an activity from a non-activity context such as a
        // receiver. CLEAR_TOP removes activities above an existing instance of the target.
        privIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(privIntent);
    }

    @Override
    public void onEnabled(final Context context) {
        super.onEnabled(context);
        // The stored list is refreshed before the sync is requested.
        refreshProductsList(context);
        updateProducts(context);
    }

    @Override
    protected RemoteViews onCreateViews(final Context context, final WidgetData widgetData) {
        final RemoteViews rv = super.onCreateViews(context, widgetData);
        rv.setTextViewText(R.id.tickeos_tv_empty, context.getText(R.string.tickeos_widget_empty_products));
        return rv;
    }

    @Override
    public int getType() {
        return 2;
    }

    public static void refreshProductsList(final Context context) {
        refreshList(context, ProductsAppWidgetProvider.class);
    }

    @NonNull
    @Override
    protected PendingIntent createPendingIntentForBroadcast(final Context context) {
        final Intent intent = new Intent(context, ProductsAppWidgetProvider.class);
        // The widget type 2 matches getType of this provider.
        intent.putExtra(ProductsWidgetUpdateService.EXTRA_WIDGET_TYPE, 2);
        intent.setAction(ACTION_UPDATE_WIDGET);
        // The fixed request code, together with the intent, identifies this PendingIntent, so
        // FLAG_UPDATE_CURRENT updates an existing one instead of adding another. FLAG_IMMUTABLE
        // keeps senders from changing its contents.
        return PendingIntent.getBroadcast(
                context,
                -531496958,
                intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE
        );
    }
}
