package de.rendavia.mticket.ticket;

import app.timetable.R;
import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;


import de.rendavia.mticket.common.GraphicUtils;
import de.rendavia.mticket.common.LogCat;
import de.rendavia.mticket.common.TicketEventLogger;
import de.rendavia.mticket.util.KeyboardUtil;
import de.rendavia.mticket.model.log.LogMessage;
import de.rendavia.mticket.model.ticket.AnimatedImageItem;
import de.rendavia.mticket.model.ticket.AnimatedTicketContent;
import de.rendavia.mticket.model.ticket.BaseTicketMeta;
import de.rendavia.mticket.model.ticket.ClockItem;
import de.rendavia.mticket.model.ticket.ColorItem;
import de.rendavia.mticket.model.ticket.ContentItem;
import de.rendavia.mticket.model.ticket.CountdownItem;
import de.rendavia.mticket.model.ticket.GradientItem;
import de.rendavia.mticket.model.ticket.GyroscopeItem;
import de.rendavia.mticket.model.ticket.ImageItem;
import de.rendavia.mticket.model.ticket.PeriodItem;
import de.rendavia.mticket.model.ticket.RenderModel;
import de.rendavia.mticket.model.ticket.RotatingTicketContent;
import de.rendavia.mticket.model.ticket.TextItem;
import de.rendavia.mticket.model.ticket.TicketHeader;
import de.rendavia.mticket.model.ticket.TicketStateItem;
import de.rendavia.mticket.model.ticket.TicketTemplate;
import de.rendavia.mticket.view.Releasable;
import de.rendavia.mticket.view.animation.AnimatedTicketView;
import de.rendavia.mticket.view.animation.CountdownTicketView;
import de.rendavia.mticket.view.animation.GyroscopeView;
import de.rendavia.mticket.view.animation.PeriodTicketView;
import de.rendavia.mticket.view.animation.RotatingAnimationView;
import de.rendavia.mticket.view.animation.TicketStateView;
import de.rendavia.mticket.view.clock.ClockView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * This class displays the header at the top of the ticket.<br>
 * The TicketTemplate is used to create the individual items in the header
 * and add them to the headerAreas in their defined positions.<br>
 */
public abstract class TicketHeaderView extends RelativeLayout implements Releasable {
    /**
     * Candidate header area ids. Layouts may contain only some of them; areas missing from the
     * inflated layout are simply not registered.
     */
    private static List<Integer> headerAreaIds;

    static {
        headerAreaIds = new ArrayList<>(5);
        headerAreaIds.add(R.id.tickeos_ticket_header_background);
        headerAreaIds.add(R.id.tickeos_ticket_header_left);
        headerAreaIds.add(R.id.tickeos_ticket_header_right);
        headerAreaIds.add(R.id.tickeos_ticket_header_top);
        headerAreaIds.add(R.id.tickeos_ticket_header_bottom);
    }


    private ViewGroup contentView;
    private TicketRenderer renderer;
    private BaseTicketMeta ticketMeta;
    private TicketTemplate ticketTemplate;

    private Set<Releasable> dynamicViews = new HashSet<Releasable>();
    private HashMap<Integer, ViewGroup> headerAreas = new HashMap<Integer, ViewGroup>(5);

    /**
     * Constructor. This constructor is called at inflation from a layout.
     *
     * @param context The current context
     * @param attrs   The attributes of the XML tag that is inflating the view.
     */
    public TicketHeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    /**
     * Constructor. This constructor is called at instantiation of this view.
     * You have to call {@link #bind(BaseTicketMeta, TicketTemplate)} to set the ticket information.
     */
    public TicketHeaderView(Context context) {
        super(context);
        initViews();
    }

    private void initViews() {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The layout is inflated straight into this view, so the area lookups below search the
        // header's own children.
        contentView = (ViewGroup) inflater.inflate(getLayoutId(), this, true);

        for (Integer areaId : headerAreaIds) {
            ViewGroup area = (ViewGroup) contentView.findViewById(areaId);

            if (area != null) {
                headerAreas.put(areaId, area);
            }
        }
    }

    /**
     * Binds a ticket and template meta to this TicketHeaderView.
     * Until this is called, no Ticket is displayed.
     * Binding another Ticket replaces the currently displayed one.
     *
     * @param ticketMeta     The ticket to bind.
     * @param ticketTemplate The ticket template to bind.
     */
    public final void bind(BaseTicketMeta ticketMeta, TicketTemplate ticketTemplate) {
        this.ticketMeta = ticketMeta;
        this.ticketTemplate = ticketTemplate;

        renderer = new TicketRenderer(getContext(), ticketMeta, ticketTemplate);

        refreshContent();
    }

    /**
     * @return the RenderModel used by the Ticket TicketHeaderView.
     */
    protected final RenderModel getBaseModel() {
        return renderer.getBaseModel();
    }

    protected final TicketHeader getTemplateHeaderStyle() {
        return ticketTemplate.getLayout().getHeader();
    }

    /**
     * Replaces the contents within the specified header area with the specified child view.
     *
     * @param areaId The id of the header area, where the new child view is added.
     * @param child  The view to add to the header area.
     */
    protected final void addChildToArea(int areaId, View child) {
        ViewGroup areaView = getHeaderArea(areaId);

        if (areaView != null) {
            // The area is always emptied first, so a null child leaves it blank rather than
            // keeping the previous content.
            areaView.removeAllViews();

            if (child != null) {
                areaView.addView(child);
            } else {
                String childLabel = getResources().getResourceName(areaId);
                LogCat.i(TicketHeaderView.class.getSimpleName(), "addChildToHeaderArea: child of area " + childLabel + " is null");
            }
        } else {
            // Areas missing from the layout are logged and skipped, not treated as an error.
            LogCat.e(TicketHeaderView.class.getSimpleName(), "addChildToHeaderArea: area with id " + areaId + " not found!");
        }
    }

    /**
     * @param areaId The id of the header area.
     * @return The group that represents this header area in this view.
     */
    protected final ViewGroup getHeaderArea(int areaId) {
        return headerAreas.get(areaId);
    }

    /**
     * Creates an Android View for the specified ContentItem. If the ContentItem is not supported
     * or the view could not be created, null is returned.
     *
     * @param content The ContentItem for which a View has to be returned.
     * @return A View that represents the ContentItem to be displayed in the ticket.
     */
    public final View createView(ContentItem content) {
        View result = null;

        try {
            // CountdownItem and PeriodItem are passed to applyTextStyle, so they are TextItems.
            // They must be tested before the plain TextItem branch, or they would render as static
            // text.
            if (content instanceof CountdownItem) {
                CountdownItem countdownItem = (CountdownItem) content;
                int periodOffset = ticketTemplate.getLayout().getHeader().getPeriodOffset();
                // The countdown target is fixed when the view is created. A new period needs a
                // refreshContent to build a fresh view.
                long periodBegin = ticketMeta.getNextPeriodBegin(getContext(), periodOffset, true);
                CountdownTicketView ticket = new CountdownTicketView(getContext(), countdownItem, periodBegin);
                applyTextStyle(ticket, countdownItem);

                result = ticket;
            } else if (content instanceof PeriodItem) {
                final PeriodItem period = (PeriodItem) content;
                final PeriodTicketView ticket = new PeriodTicketView(getContext(), period, ticketTemplate, ticketMeta);
                applyTextStyle(ticket, period);

                ticket.applyGravity();

                result = ticket;
            } else if (content instanceof TextItem) {
                final TextItem textItem = (TextItem) content;
                TextView text = new TextView(getContext());
                text.setText(textItem.getText());
                applyTextStyle(text, textItem);

                result = text;
            } else if (content instanceof ColorItem) {
                final ColorItem colorItem = (ColorItem) content;
                View colorView = new View(getContext());
                colorView.setBackgroundColor(GraphicUtils.parseColor(colorItem.getColor()));

                result = colorView;
            } else if (content instanceof GradientItem) {
                final GradientItem gradientItem = (GradientItem) content;

                result = createGradientView(gradientItem);
            } else if (content instanceof ClockItem) {
                final ClockItem clockItem = (ClockItem) content;
                result = new ClockView(getContext(), GraphicUtils.parseColor(clockItem.getColor()));
            } else if (content instanceof ImageItem) {
                // The subtype checks come before the plain ImageItem fallback, because animated
                // and gyroscope items would also match it.
                if (content instanceof AnimatedImageItem) {
                    final AnimatedImageItem imageItem = (AnimatedImageItem) content;
                    Drawable image = loadDrawable(imageItem.getImageName());
                    if (imageItem.getContent() instanceof AnimatedTicketContent) {
                        AnimatedTicketView ticket = new AnimatedTicketView(getContext());
                        ticket.setTicket((AnimatedTicketContent) imageItem.getContent());
                        ticket.setImage(image);

                        result = ticket;
                    } else {
                        RotatingAnimationView ticket = new RotatingAnimationView(getContext());
                        ticket.setRotatingTicket((RotatingTicketContent) imageItem.getContent());
                        ticket.setImage(image);

                        result = ticket;
                    }
                } else if (content instanceof GyroscopeItem) {
                    final GyroscopeItem gyroscopeItem = (GyroscopeItem) content;
                    GyroscopeView gyroscopeView = new GyroscopeView(getContext(), loadDrawable(gyroscopeItem.getImageName()));
                    // Gyroscope views are tracked so release() can stop them later.
                    dynamicViews.add(gyroscopeView);

                    result = gyroscopeView;
                } else {
                    final ImageItem imageItem = (ImageItem) content;
                    ImageView image = new ImageView(getContext());
                    image.setImageDrawable(loadDrawable(imageItem.getImageName()));
                    image.setScaleType(ImageView.ScaleType.CENTER_CROP);

                    result = image;
                }
            } else if (content instanceof TicketStateItem) {
                final TicketStateItem ticketStateItem = (TicketStateItem) content;
                result = new TicketStateView(getContext(), ticketStateItem, ticketTemplate.getLayout().getHeader().getStyle());
            }
        } catch (Exception e) {
            final String componentType = content.getType();
            String errorMessage = "Creation of view \"" + componentType + "\" for Ticket " + ticketMeta.getPurchaseId() + " failed. ";
            errorMessage += e.getClass().getSimpleName() + ": " + e.getMessage();

            LogCat.e("TicketHeaderView", "createView: " + errorMessage);

            LogMessage logMessage = TicketEventLogger.createDisplayFailureEvent(ticketMeta.getPurchaseId(), errorMessage);
            TicketEventLogger.logEvent(getContext(), logMessage);
        }

        return result;
    }

    /**
     * @param textView The {@link android.widget.TextView} to which the style is applied.
     * @param item     The text item that defines the style.
     */
    private static void applyTextStyle(TextView textView, TextItem item) {
        textView.setTextColor(GraphicUtils.parseColor(item.getColor()));
        textView.setTextSize(item.getSize());

        if (item.isBold()) {
            // The checks run in order and each replaces the previous typeface. Bold plus italic
            // therefore ends as BOLD_ITALIC. The null typeface keeps the default family with the
            // chosen style.
            textView.setTypeface(null, Typeface.BOLD);
        }

        if (item.isItalic()) {
            textView.setTypeface(null, Typeface.ITALIC);
        }

        if (item.isBold() && item.isItalic()) {
            textView.setTypeface(null, Typeface.BOLD_ITALIC);
        }

        // Alignment matching ignores case. Any value other than center or right aligns left. A
        // null alignment throws, and createView catches it.
        if (item.getAlignment().equalsIgnoreCase("center")) {
            textView.setGravity(Gravity.CENTER_HORIZONTAL);
        } else if (item.getAlignment().equalsIgnoreCase("right")) {
            textView.setGravity(Gravity.RIGHT);
        } else {
            textView.setGravity(Gravity.LEFT);
        }

        textView.setSingleLine(true);
        textView.setLines(1); // needed for ellipsizing to work
        textView.setEllipsize(TextUtils.TruncateAt.END);
    }

    /**
     * @param item Defines the desired gradient.
     * @return A {@link android.view.View} with a gradient background.
     */
    private View createGradientView(GradientItem item) {
        View result = new View(getContext());

        GradientDrawable.Orientation orientation;
        // Only "horizontal", in any case, gives a left-to-right gradient. Every other value,
        // including vertical or unknown ones, is top-to-bottom.
        if (item.getOrientation().equalsIgnoreCase("horizontal")) {
            orientation = GradientDrawable.Orientation.LEFT_RIGHT;
        } else {
            orientation = GradientDrawable.Orientation.TOP_BOTTOM;
        }

        int count = item.getColors().size();
        // Only 1 to 3 colours are accepted. With 0 or more than 3, the view is still returned,
        // just without a background.
        if (count > 0 && count <= 3) {
            int[] colors = new int[count];
            for (int i = 0; i < item.getColors().size(); ++i) {
                colors[i] = GraphicUtils.parseColor(item.getColors().get(i));
            }

            GradientDrawable drawable = new GradientDrawable(orientation, colors);

            result.setBackgroundDrawable(drawable);
        } else {
            LogCat.e("TicketHeaderView", "Error in createGradientView: " + count + " colors found.");
        }

        return result;
    }

    /**
     * @param imageName Name of the image in the TicketTemplate header.
     * @return The {@link android.graphics.drawable.Drawable} that corresponds to this imageName.
     */
    private Drawable loadDrawable(String imageName) {
        Drawable result;

        // Unknown image names fall back to the fallback_pixel drawable and log a display-failure
        // event, so a broken template still renders.
        if (ticketTemplate.getLayout().getImages().containsKey(imageName)) {
            String imageFileName = ticketTemplate.getLayout().getImages().get(imageName);
            result = KeyboardUtil.loadImageResource(getContext(), imageFileName);
        } else {
            String errorMessage = "The image \"" + imageName + "\" could not be found. Probably the TicketTemplate is configured wrong. Using \"fallback_pixel\" image.";
            LogCat.e("TicketHeaderView", "getDrawable(String): " + errorMessage);

            LogMessage logMessage = TicketEventLogger.createDisplayFailureEvent(ticketMeta.getPurchaseId(), errorMessage);
            TicketEventLogger.logEvent(getContext(), logMessage);

            result = getResources().getDrawable(R.drawable.fallback_pixel);
        }

        return result;
    }

    /**
     * Called when the ticket is bound or refreshed.
     * Implementations create a View for each ContentItem needed and add them
     * to the headerAreas with addChildToArea.
     * <p></p>
     * To create the views for the individual ContentItems you can call {@link #createView(ContentItem)}.
     */
    abstract void refreshContent();

    /**
     * Releases all releasable views created for this header.
     */
    @Override
    public final void release() {
        // Only views registered in dynamicViews are released; plain views need no cleanup.
        if (dynamicViews != null) {
            for (Releasable releasable : dynamicViews) {
                if (releasable != null) {
                    releasable.release();
                }
            }
        }
    }

    /**
     * @return the layout resource id of the header.
     **/
    abstract int getLayoutId();
}
