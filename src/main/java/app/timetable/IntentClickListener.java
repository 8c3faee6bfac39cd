/*
 * Click handler that starts one fixed Intent from the stored Context on every click. If the system
 * finds no activity that can handle that Intent, the click is silently dropped.
 */
package app.timetable;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.view.View;

final class IntentClickListener implements View.OnClickListener {
	private final Context context;
	private final Intent intent;

	IntentClickListener(Context context, Intent intent) {
		this.context = context;
		this.intent = intent;
	}

	@Override
	public final void onClick(View v) {
		try {
			context.startActivity(intent);
		} catch (ActivityNotFoundException exception) {
			// No activity can handle the intent; ignore the click
		}
	}
}
