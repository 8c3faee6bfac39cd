/*
 * Drives the activity's bottom navigation bar and its support action bar from one place. The
 * constructor looks up the bar, its main button, two journey planner buttons, a hint text and a
 * divider by id in the activity's layout, so it must run after that layout is set, and it starts
 * with both journey planner buttons hidden and an empty title. Screens call reset to clear the
 * previous screen's state, then configure the button, hint, subtitle and back arrow, and call
 * refresh so the bar shows or hides with its button and the options menu is rebuilt. Shadows come
 * from view elevation on API 21 and later and from a foreground drawable on the content frame
 * below that.
 */
package de.rendavia.mticket.view;

import app.timetable.R;
import android.annotation.TargetApi;
import android.os.Build.VERSION;
import android.transition.TransitionManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import de.rendavia.mticket.backend.BackendManager;


public final class NavigationController {
    private final AppCompatActivity activity;
    private final ViewGroup navigationView;
    private final FrameLayout contentFrame;
    private final Button navigationButton;
    private final Button journeyPlannerButton;
    private final Button secondaryJourneyPlannerButton;
    private final TextView hintText;
    private final View divider;
    private boolean active = false;

    /**
     * The frame passed in is the one that receives the shadow drawable on older platform versions.
     */
    public NavigationController(AppCompatActivity activity, FrameLayout actionBarFrame) {
        this.activity = activity;
        this.contentFrame = actionBarFrame;
        this.navigationView = (ViewGroup)this.activity.findViewById(R.id.tickeos_navigation);
        this.navigationButton = (Button)this.activity.findViewById(R.id.tickeos_navigation_button);
        this.journeyPlannerButton = (Button)this.activity.findViewById(R.id.tickeos_navigation_button_journey_planner);
        this.secondaryJourneyPlannerButton = (Button)this.activity.findViewById(R.id.tickeos_navigation_button_secondary_journey_planner);
        this.hintText = (TextView)this.activity.findViewById(R.id.bottom_navigation_hint_text);
        this.hideJourneyPlanner();
        this.hideSecondaryJourneyPlanner();
        // The divider is the only looked-up view checked for null afterwards, so a layout may
        // leave it out.
        this.divider = this.activity.findViewById(R.id.tickeos_divider);
        this.setTitle("");
    }

    public final void hideNavigation() {
        this.navigationView.setVisibility(View.GONE);
    }

    public final void showNavigation() {
        this.navigationView.setVisibility(View.VISIBLE);
        this.showDivider();
    }

    public final void setTitle(int resId) {
        this.setTitle(this.activity.getString(resId));
    }

    public final void setTitle(CharSequence title) {
        BackendManager.getInstance();
        this.activity.getSupportActionBar().setTitle(title);
    }

    public final void showButton(String text, View.OnClickListener action) {
        // The button sits in the navigation bar, so showing it shows the bar too.
        this.showNavigation();
        this.navigationButton.setVisibility(View.VISIBLE);
        this.navigationButton.setText(text);
        this.navigationButton.setContentDescription(null);
        this.navigationButton.setOnClickListener(action);
        this.navigationButton.setContentDescription(text);
    }

    public final void setButtonText(String text) {
        this.navigationButton.setText(text);
    }

    public final void hideButton() {
        // The click action is dropped along with the button, so a hidden button keeps no action
        // from an earlier screen.
        this.navigationButton.setOnClickListener(null);
        this.navigationButton.setVisibility(View.GONE);
    }

    public final void hideJourneyPlanner() {
        this.journeyPlannerButton.setVisibility(View.GONE);
    }

    public final void hideSecondaryJourneyPlanner() {
        this.secondaryJourneyPlannerButton.setVisibility(View.GONE);
    }

    public final void setButtonEnabled(boolean buttonEnabled) {
        this.navigationButton.setEnabled(buttonEnabled);
    }

    @TargetApi(21)
    public final void hideDivider() {
        if (this.divider != null) {
            this.divider.setVisibility(View.GONE);
        }

        // The divider and the bar's elevation are switched together, so the bar casts no shadow
        // while the divider is hidden.
        if (VERSION.SDK_INT >= 21) {
            this.navigationView.setElevation(0.0F);
        }

    }

    @TargetApi(21)
    public final void showDivider() {
        if (this.divider != null) {
            this.divider.setVisibility(View.VISIBLE);
        }

        if (VERSION.SDK_INT >= 21) {
            this.navigationView.setElevation(this.navigationView.getResources().getDimensionPixelSize(R.dimen.tickeos_nav_elevation));
        }

    }

    /**
     * On API 21 and later the action bar's elevation is zeroed; below that the shadow drawable set
     * by addElevation is removed from the content frame instead.
     */
    public final void removeElevation() {
        if (VERSION.SDK_INT >= 21) {
            this.activity.getSupportActionBar().setElevation(0.0F);
        }

        if (VERSION.SDK_INT < 21) {
            this.contentFrame.setForeground(null);
        }

    }

    public final void addElevation() {
        if (VERSION.SDK_INT >= 21) {
            this.activity.getSupportActionBar().setElevation(this.activity.getResources().getDimension(R.dimen.tickeos_actionbar_elevation));
        }

        if (VERSION.SDK_INT < 21) {
            this.contentFrame.setForeground(this.activity.getResources().getDrawable(R.drawable.ab_solid_shadow_holo));
        }

    }

    public final void setHint(String text) {
        if (VERSION.SDK_INT >= 19) {
            // From API 19 on, the hint's show or hide is animated through a delayed transition on
            // its parent.
            TransitionManager.beginDelayedTransition((ViewGroup)this.hintText.getParent());
        }

        // Null and empty text both hide the hint and clear it, so reset's setHint(null) removes
        // any earlier hint.
        if (text != null && !"".equals(text)) {
            this.hintText.setVisibility(View.VISIBLE);
            this.hintText.setText(text);
            return;
        }

        this.hintText.setVisibility(View.GONE);
        this.hintText.setText("");
    }

    /**
     * Back to the plain state a screen starts from: no button, no journey planner buttons, no hint,
     * no subtitle, back enabled.
     */
    public final void reset() {
        this.hideButton();
        this.setButtonEnabled(true);
        this.hideJourneyPlanner();
        this.hideSecondaryJourneyPlanner();
        this.setHint(null);
        this.setSubtitle(null);
        this.setBackEnabled(true);
    }

    /**
     * Applies the set-up state: the bar is shown while its button is, hidden otherwise, and the
     * options menu is rebuilt.
     */
    public final void refresh() {
        // Whether the bar shows depends only on the main button's visibility, so showButton or
        // hideButton must be called before this.
        if (this.navigationButton.getVisibility() == View.VISIBLE) {
            this.showNavigation();
        } else {
            this.hideNavigation();
        }
        // Asks the activity to rebuild its options menu, so menu items can follow the new screen
        // state.
        this.activity.invalidateOptionsMenu();
    }

    public final void setSubtitle(CharSequence subtitle) {
        if (this.activity.getSupportActionBar() != null) {
            // Empty text is passed as null so the action bar drops the subtitle instead of showing
            // a blank line.
            this.activity.getSupportActionBar().setSubtitle(subtitle == null || subtitle.length() == 0 ? null : subtitle);
        }
    }

    /** Whether the action bar shows the up arrow that goes back. */
    public final void setBackEnabled(boolean backEnabled) {
        if (this.activity.getSupportActionBar() != null) {
            this.activity.getSupportActionBar().setDisplayHomeAsUpEnabled(backEnabled);
        }
    }
}
