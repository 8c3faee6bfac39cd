/*
 * Supplies the rows of a home-screen widget list of tickets. onDataSetChanged sizes the validity
 * indicator renderer and reloads up to MAX_ITEMS tickets; getCount and getViewAt then read that
 * list. Each ticket row starts from the base factory's row and gets a title, a description with
 * validity text, and a status. A ticket that has not started shows a countdown and a fixed icon; a
 * started one shows a rendered progress bitmap. When mLoginHint is set, an extra login row takes
 * position 0 and shifts every ticket index down by one.
 */
package de.rendavia.mticket.services.widget;

import app.timetable.R;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.SpannedString;
import android.view.View;
import android.widget.RemoteViews;

import de.rendavia.mticket.backend.BackendManager;
import de.rendavia.mticket.common.ServerTime;
import de.rendavia.mticket.database.DatabaseProvider;
import de.rendavia.mticket.model.ticket.BaseTicketMeta;
import de.rendavia.mticket.model.widget.WidgetData;
import de.rendavia.mticket.overview.ValidityIndicatorRenderer;
import de.rendavia.mticket.ticket.storage.TicketMetaTable;
import de.rendavia.mticket.ticket.storage.TicketMetaColumn;
import de.rendavia.mticket.util.SpanStyles;


import java.util.Collections;
import java.util.List;

public class TicketsRemoteViewsFactory extends BaseRemoteViewsFactory
{
	private static final String TAG = "TicketsRemoteViewsFactory";

	/**
	 * Reused for every row's description. It is cleared before use and copied into a
	 * SpannedString, so filling a later row cannot change text already set on an earlier one.
	 */
	private final SpannableStringBuilder mSpanBuilder = new SpannableStringBuilder();

	/**
	 * Filled by onDataSetChanged; getCount swaps null for an empty list.
	 */
	private List<BaseTicketMeta> mData;

	/**
	 * Created on the first refresh and only resized on later ones.
	 */
	private ValidityIndicatorRenderer mVisual;

	/**
	 * When true, a login row is added at position 0 and counted by getCount; onDataSetChanged
	 * resets it to false on every refresh.
	 */
	private boolean mLoginHint;

	private TicketMetaTable mTicketPeer;

	public static final int MAX_ITEMS = 10;

	public TicketsRemoteViewsFactory( Context context, AppWidgetPeer app_widget_peer, WidgetData widget_data )
	{
		super( context, app_widget_peer, widget_data );

		DatabaseProvider databaseProvider = DatabaseProvider.getInstance( mContext );
		mTicketPeer = new TicketMetaTable( mContext, databaseProvider );
	}

	@Override
	public void onDataSetChanged()
	{
		// Runs the base refresh before mSizeMode is read below.
		super.onDataSetChanged();

		// size modes from 3 upwards use the large indicator
		if( mVisual == null )
			mVisual = new ValidityIndicatorRenderer( mContext, mSizeMode >= 3 );
		else
			mVisual.setLarge( mSizeMode >= 3 );

		BackendManager.getInstance();
		mData = queryTickets( mContext, mTicketPeer );

		mLoginHint = false;
	}

	/**
	 * Selects tickets whose validity begins no more than 24 hours after server time, so tickets
	 * already running are included too. For example, server time 1,000,000,000 ms gives the bound
	 * 1,086,400,000. The row limit goes to the table query as the text "10".
	 */
	public static List<BaseTicketMeta> queryTickets( Context context, TicketMetaTable ticketTable )
	{
		long millis_now = ServerTime.getServerTimeMillis( context );

		// 1000L keeps the product in long arithmetic: 1000*60*60*24 = 86,400,000 ms.
		long tomorrow = millis_now + 1000L * 60 * 60 * 24;
		String selection = TicketMetaColumn.VALIDITY_BEGIN.columnName + " <= " + tomorrow;

		// limit to MAX_ITEMS tickets
		List<BaseTicketMeta> entries = ticketTable.queryTickets( selection, null, String.valueOf( MAX_ITEMS ), null );
		return entries;
	}

	@Override
	public int getCount()
	{
		if( mData == null )
			mData = Collections.emptyList();
		int count = mData.size();

		if( mLoginHint )
			count += 1;

		return count;
	}

	@Override
	public int getViewTypeCount()
	{
		return super.getViewTypeCount() + 1; // + login hint
	}

	@Override
	@TargetApi( Build.VERSION_CODES.HONEYCOMB )
	public RemoteViews getViewAt( int position )
	{
		// With the login row present, position 0 becomes -1 for the hint, and position 3 maps to
		// mData index 2.
		if( mLoginHint )
			--position;

		// login hint row
		if( mLoginHint && position == -1 )
		{
			RemoteViews ret = new RemoteViews( mContext.getPackageName(), R.layout.tickeos_row_widget_login );

			Intent fillin_intent = new Intent();
			// Type 1 tells the provider this is the login click; ticket rows below use 2.
			fillin_intent.putExtra( TicketsAppWidgetProvider.EXTRA_TYPE, 1 );
			ret.setOnClickFillInIntent( R.id.tv_content, fillin_intent );

			return ret;
		}

		RemoteViews row = super.getViewAt( position );

		BaseTicketMeta ticket = mData.get( position );

		row.setTextViewText( R.id.tv_title, ticket.getTitle() );

		// descritpion, valid-datetime
		if( ticket.getDescription() == null && ticket.getValidDatetimeString() == null )
		{
			row.setViewVisibility( R.id.tv_description, View.GONE );
		}
		else
		{
			SpannableStringBuilder ssb = SpanStyles.clear( mSpanBuilder );

			if( ticket.getDescription() != null )
				ssb.append( ticket.getDescription() );
			if( ticket.getValidDatetimeString() != null )
			{
				if( ticket.getDescription() != null )
					ssb.append( "\n" );
				ssb.append( ticket.getValidDatetimeString() );
			}
			// Both spans cover the whole combined text.
			ssb.setSpan( SPAN_DESC, 0, ssb.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE );
			ssb.setSpan( mSpanTextDesc, 0, ssb.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE );
			row.setTextViewText( R.id.tv_description, new SpannedString( ssb ) );

			// Visibility is set in both branches so the row never depends on an earlier state of
			// the view.
			row.setViewVisibility( R.id.tv_description, View.VISIBLE );
		}

		// future ticket
		long now = ServerTime.getServerTimeMillis( mContext );
		// A validity begin later than server time means the ticket has not started yet.
		if( ticket.getValidityBegin() > now )
		{
			long remaining = ticket.getValidityBegin() - now;
			row.setTextViewText( R.id.tv_status, mVisual.formatRemaining( remaining, false ) );
			row.setImageViewResource( R.id.img_status, R.drawable.tickeos_ic_future_ticket );
		}
		else

			// progress icon
		{
			long remaining = ticket.getValidityEnd() - now;
			// Fraction of the validity span already used. For example, begin 0, end 3,600,000 and
			// now 900,000 give remaining 2,700,000 and progress 1 - 0.75 = 0.25. Past the end,
			// remaining is negative and progress goes above 1.
			float progress = 1.0f - (float)remaining / ( (float)( ticket.getValidityEnd() - ticket.getValidityBegin() ) );
			BackendManager.getInstance();

			row.setTextViewText( R.id.tv_status, mVisual.formatRemaining( remaining, true ) );
			row.setImageViewBitmap( R.id.img_status, mVisual.renderProgress( progress ) );
		}

		// Ticket rows always show the status icon and hide the buy button.
		row.setViewVisibility( R.id.img_status, View.VISIBLE );
		row.setViewVisibility( R.id.btn_buy, View.GONE );

		// Only tickets with a template get a click intent; the others stay without a fill-in
		// intent.
		if( ticket.hasTemplate() )
		{
			Intent fillin_intent = new Intent();
			fillin_intent.putExtra( TicketsAppWidgetProvider.EXTRA_TYPE, 2 );
			fillin_intent.putExtra( TicketsAppWidgetProvider.EXTRA_TICKET_ID, ticket.getPurchaseId() );
			row.setOnClickFillInIntent( R.id.tickeos_widget_listrow, fillin_intent );
		}

		return row;
	}
}
