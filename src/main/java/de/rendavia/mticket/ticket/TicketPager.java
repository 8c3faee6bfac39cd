/*
 * A ViewPager over HTML strings. bindTicket renders every template page once with TicketRenderer,
 * adding the week colour and an Aztec code image as extra values, stores the results in pages and
 * tells the adapter to rebuild. The adapter creates one WebView per page it instantiates, loads
 * that page's HTML and attaches the listener from setActivity. setActivity must therefore run
 * before pages are created for taps to reach the activity.
 */
package de.rendavia.mticket.ticket;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.aztec.AztecWriter;

import de.rendavia.mticket.common.LogCat;
import de.rendavia.mticket.model.ticket.Ticket;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Shows a ticket's template pages side by side, each in a WebView filled by {@link TicketRenderer}
 * with the ticket's meta, the week's colour ({{week_color}}) and its Aztec code as a PNG data URI
 * ({{aztec}}). Taps on a page go to the activity.
 */
public final class TicketPager extends ViewPager
{
    /**
     * Read when a page view is created; pages already created keep the listener they got then.
     */
    private View.OnClickListener clickListener;
    /**
     * Shared with the adapter and refilled completely on each bindTicket.
     */
    private final List<String> pages = new ArrayList<>();

    public TicketPager(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        setAdapter(new PageAdapter());
    }

    public void setActivity(TickeosTicketActivity activity)
    {
        clickListener = activity;
    }

    public void bindTicket(Context context, Ticket ticket, String weekColor)
    {
        TicketRenderer renderer = new TicketRenderer(context, ticket.getTicketMeta(), ticket.getTicketTemplate());
        Map<String, String> extra = new HashMap<>();
        extra.put("week_color", weekColor);
        // An empty or failing barcode yields "", so that value goes to the renderer instead of the
        // bind failing.
        extra.put("aztec", aztecDataUri(ticket.getAztecContent()));
        pages.clear();
        for (int i = 0; i < renderer.getPageCount(); i++) {
            pages.add(renderer.renderPage(i, extra));
        }
        getAdapter().notifyDataSetChanged();
    }

    private static String aztecDataUri(String content)
    {
        if (content == null || content.length() == 0) {
            return "";
        }
        try {
            // Width and height 0 let the writer choose its minimum size, one pixel per module; the
            // image is not scaled here.
            BitMatrix matrix = new AztecWriter().encode(content, BarcodeFormat.AZTEC, 0, 0);
            Bitmap bitmap = Bitmap.createBitmap(matrix.getWidth(), matrix.getHeight(), Bitmap.Config.ARGB_8888);
            for (int x = 0; x < matrix.getWidth(); x++) {
                for (int y = 0; y < matrix.getHeight(); y++) {
                    // Each module becomes one opaque pixel, black when set and white otherwise.
                    bitmap.setPixel(x, y, matrix.get(x, y) ? Color.BLACK : Color.WHITE);
                }
            }
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
            // NO_WRAP keeps the Base64 on one line, as the data URI needs.
            return "data:image/png;base64," + Base64.encodeToString(png.toByteArray(), Base64.NO_WRAP);
        } catch (RuntimeException e) {
            LogCat.e("TicketPager", "aztec: " + e.getMessage());
            return "";
        }
    }

    private final class PageAdapter extends PagerAdapter
    {
        @Override
        public int getCount()
        {
            return pages.size();
        }

        @Override
        public int getItemPosition(Object object)
        {
            // POSITION_NONE makes notifyDataSetChanged destroy and recreate every page, so a
            // rebind shows the new HTML.
            return POSITION_NONE;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position)
        {
            WebView page = new WebView(container.getContext());
            // The HTML is loaded with an empty base URL and an empty history URL.
            page.loadDataWithBaseURL("", pages.get(position), "text/html", "UTF-8", "");
            page.setOnClickListener(clickListener);
            container.addView(page);
            return page;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object)
        {
            // Removes the WebView that instantiateItem returned for this position.
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object)
        {
            return view == object;
        }
    }
}
