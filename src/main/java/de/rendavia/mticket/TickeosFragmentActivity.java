/*
 * Base activity for the shop screens. onCreate chooses one of four layouts depending on whether
 * the library supplies a drawer handler, a tab bar handler, both or neither. It then installs the
 * toolbar, fills the drawer and tab containers through those handlers, and creates the fragment
 * navigator on the fragment container. It also sets cookie handling for web views and network
 * connections. The drawer toggle built in addDrawerLayout is shared with the configuration,
 * post-create and options-menu callbacks, and each of them skips it when it is null.
 */
package de.rendavia.mticket;

import app.timetable.R;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.widget.FrameLayout;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import app.timetable.CrashReporter;
import app.timetable.DrawerBackPressListener;
import app.timetable.ExceptionHandler;
import app.timetable.StatusBarHeightProvider;

import de.rendavia.mticket.common.ActivityInitializer;
import de.rendavia.mticket.common.LogCat;
import de.rendavia.mticket.internal.TickeosLibraryManager;
import de.rendavia.mticket.SessionManager;
import de.rendavia.mticket.view.NavigationController;

import java.net.CookieHandler;

/**
 * Tickeos (Mobile Shop)
 * <p>
 * main activity of the Mobile Shop which loads a navigation drawer and tab bar if one of them have been set by the app.
 */
public abstract class TickeosFragmentActivity extends AppCompatActivity implements DrawerBackPressListener, StatusBarHeightProvider
{

    private DrawerLayout drawerLayout;
    private ActionBarDrawerToggle actionBarDrawerToggle;

    protected FragmentNavigator fragmentNavigator;
    protected NavigationController fragmentContainer;

    @Override
    protected void onCreate( Bundle savedInstanceState )
    {
        super.onCreate(savedInstanceState);

        ActivityInitializer.initialize(this);
        // Replaces the process-wide default handler, so uncaught exceptions on threads without
        // their own handler go to the CrashReporter.
        setExceptionHandler();

        TickeosLibraryManager.init(this.getApplicationContext());

        final TickeosLibraryNavigationDrawerHandler drawerHandler = TickeosLibrary.getNavigationDrawerHandler();
        final TickeosLibraryTabBarHandler tabBarHandler = TickeosLibrary.getTabBarHandler();

        // Example: a drawer handler with no tab bar handler selects tickeos_activity_drawer. The
        // later container lookups rely on the chosen layout holding the matching containers.
        if ( tabBarHandler != null && drawerHandler != null )
            this.setContentView(R.layout.tickeos_activity_drawer_and_tabbar);
        else if ( tabBarHandler != null )
            this.setContentView(R.layout.tickeos_activity_tabbar);
        else if ( drawerHandler != null )
            this.setContentView(R.layout.tickeos_activity_drawer);
        else
            this.setContentView(R.layout.tickeos_activity);

        // The toolbar must be set up before addDrawerLayout, because that method turns on
        // home-as-up on the support action bar.
        final Toolbar toolbar = this.findViewById(R.id.tickeos_toolbar);
        if ( toolbar != null )
            this.setSupportActionBar(toolbar);

        if ( drawerHandler != null )
            this.addDrawerLayout(drawerHandler);

        if ( tabBarHandler != null )
            this.addTabBarLayout(tabBarHandler);

        this.fragmentNavigator = new FragmentNavigator(this, this.getSupportFragmentManager(), R.id.tickeos_fragment_container);
        this.fragmentContainer = new NavigationController(this, ( FrameLayout ) this.findViewById(R.id.tickeos_fragment_container));
        // SessionManager becomes the default java.net cookie handler for the process and is synced
        // in onPause.
        CookieSyncManager.createInstance(getApplicationContext());
        CookieManager.getInstance().setAcceptCookie(true);
        CookieHandler.setDefault(SessionManager.getInstance());
    }

    /**
     * returns status bar height in pixel
     * (is used to adapt e.g. width of sidemenu navigation due to fullscreen calculations)
     *
     * @return int for status bar height in pixel
     */
    public int getStatusBarHeight()
    {
        // getIdentifier returns 0 when the platform defines no such dimension, so the height stays
        // 0.
        int result = 0;
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if ( resourceId > 0 )
            result = getResources().getDimensionPixelSize(resourceId);
        return result;
    }

    /**
     * creates the layout for the TabBar
     *
     * @param tabBarHandler
     */
    private void addTabBarLayout( TickeosLibraryTabBarHandler tabBarHandler )
    {
        final ViewGroup tabViewStub = this.findViewById(R.id.tabViewStub);
        // Returns without a tab bar when the stub or handler is missing, or when the handler
        // supplies no view.
        if ( tabViewStub == null || tabBarHandler == null )
        {
            LogCat.e("TickeosFragmentActivity", "ERROR tabViewStub == " + tabViewStub + " or ERROR tabBarHandler == " + tabBarHandler);
            return;
        }
        final View tabView = tabBarHandler.getTabBarLayout(this, tabViewStub);
        if ( tabView == null )
        {
            LogCat.e("TickeosFragmentActivity", "ERROR tabBarHandler.getTabBarLayout(this, tabView) == null");
            return;
        }
        tabViewStub.addView(tabView);
        // Pans the window instead of resizing it when the soft keyboard opens, so the layout
        // holding the tab bar keeps its size.
        this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
    }

    /**
     * Creates the actual layout for the drawer.
     * @param drawerHandler The implementation of the {@link TickeosLibraryNavigationDrawerHandler}.
     */
    private void addDrawerLayout(TickeosLibraryNavigationDrawerHandler drawerHandler )
    {
        if ( this.getSupportActionBar() != null )
            this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        drawerLayout = this.findViewById(R.id.tickeos_drawer_layout);
        ViewGroup navigationStub = this.findViewById(R.id.tickeos_navigation_container);
        View view = drawerHandler.getNavigationDrawerLayout(this, navigationStub, drawerLayout);
        navigationStub.addView(view);

        actionBarDrawerToggle = drawerHandler.getActionBarDrawerToggle(this, drawerLayout);
        if ( actionBarDrawerToggle != null )
        {
            // When the library is ready, the drawer indicator is hidden and the toggle is not
            // registered, so the home button acts as back (see onOptionsItemSelected). Otherwise
            // the toggle follows the drawer opening and closing.
            if ( TickeosLibraryManager.isReady )
            {
                actionBarDrawerToggle.setDrawerIndicatorEnabled(false);
            }
            else
            {
                drawerLayout.addDrawerListener(actionBarDrawerToggle);
            }
        }
    }

    @Override
    protected void onPause()
    {
        // Syncs the session's cookies before the activity leaves the foreground.
        SessionManager.getInstance().sync();
        super.onPause();
    }

    @Override
    public void onConfigurationChanged( Configuration newConfig )
    {
        super.onConfigurationChanged(newConfig);
        if ( actionBarDrawerToggle != null )
        {
            actionBarDrawerToggle.onConfigurationChanged(newConfig);
        }
    }

    @Override
    protected void onPostCreate( Bundle savedInstanceState )
    {
        super.onPostCreate(savedInstanceState);
        if ( actionBarDrawerToggle != null )
        {
            // Syncing after onPostCreate lets the indicator match the drawer state restored with
            // the activity.
            actionBarDrawerToggle.syncState();
        }
    }

    @Override
    public boolean onOptionsItemSelected( MenuItem item )
    {
        // Once the library is ready, home means back; otherwise the toggle gets the item first,
        // then the superclass.
        if ( TickeosLibraryManager.isReady && item != null && item.getItemId() == android.R.id.home )
        {
            this.onBackPressed();
            return true;
        }
        else
        {
            return ( actionBarDrawerToggle != null && actionBarDrawerToggle.onOptionsItemSelected(item) ) || super.onOptionsItemSelected(item);
        }
    }

    @Override
    public boolean onDrawerBackPressed()
    {
        // Returns false when the press was used to close the start drawer, and true when the
        // caller should handle the back press itself.
        if ( drawerLayout != null && drawerLayout.isDrawerOpen(GravityCompat.START) )
        {
            drawerLayout.closeDrawers();
            return false;
        }
        else
        {
            return true;
        }
    }

    private void setExceptionHandler()
    {
        ExceptionHandler handler = new ExceptionHandler();
        handler.setReporter(new CrashReporter(this.getApplicationContext()));
        Thread.setDefaultUncaughtExceptionHandler(handler);
    }

}
