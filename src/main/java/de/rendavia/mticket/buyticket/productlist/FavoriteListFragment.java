/*
 * Shows the saved favorite products in a draggable list where the user can reorder them, open one,
 * or drop one onto a delete or rename action. onCreateView loads the favorites from FavoriteCache.
 * The same list object goes to the adapter and is also assigned to listView.dataList. When a drag
 * ends, persistOrder writes the adapter's row order back to the repository. onDropped confirms a
 * delete or rename in a dialog, then updates the repository, the shared list and the adapter, and
 * broadcasts the change.
 */
package de.rendavia.mticket.buyticket.productlist;

import de.rendavia.mticket.util.KeyboardUtil;
import app.timetable.R;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import de.rendavia.mticket.BaseCartFragment;
import de.rendavia.mticket.buyticket.product.ProductFragment;
import de.rendavia.mticket.common.LogCat;
import de.rendavia.mticket.database.DatabaseProvider;
import de.rendavia.mticket.model.product.FavoriteItem;
import de.rendavia.mticket.product.FavoriteCache;
import de.rendavia.mticket.tracking.TrackerRegistry;
import de.rendavia.mticket.view.draggablelistview.DragListener;
import de.rendavia.mticket.view.draggablelistview.DropListener;
import de.rendavia.mticket.view.draggablelistview.DraggableListView;


import java.util.ArrayList;

public class FavoriteListFragment extends BaseCartFragment implements AdapterView.OnItemClickListener, DragListener, DropListener {
    private static final String TAG = "FavoriteListFragment";

    private DraggableListView<FavoriteItem> listView;

    FavoriteListAdapter favoriteAdapter;

    /**
     * onDropped reads this list by the dropped position, so it is treated as matching the rows on
     * screen.
     */
    ArrayList<FavoriteItem> favorites;

    FavoriteCache favoriteRepository;

    /**
     * The favorite list can be shown without signing in.
     */
    @Override
    public boolean isAuthenticationRequired() {
        return false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        RelativeLayout rootView = (RelativeLayout) inflater.inflate(R.layout.fragment_favoritelist, container, false);
        listView = (DraggableListView) rootView.findViewById(R.id.tickeos_favorite_listview);
        // The empty view is displayed whenever the adapter has no favorites.
        listView.setEmptyView(rootView.findViewById(R.id.tickeos_empty_view));
        // This container holds the action buttons that setActions registers as drop targets.
        ViewGroup layoutActions = (ViewGroup) rootView.findViewById(R.id.tickeos_listview_actions);

        // The repository is rebuilt each time the view is created, so the favorites are reloaded
        // from the database every time.
        DatabaseProvider che = DatabaseProvider.getInstance(getActivity().getApplicationContext());
        favoriteRepository = new FavoriteCache(getActivity(), che);
        favorites = favoriteRepository.getAll();

        favoriteAdapter = new FavoriteListAdapter(getActivity(), favorites);
        listView.setAdapter(favoriteAdapter);
        listView.setOnItemClickListener(this);
        // The list view is given the adapter's own list object, so both see every removal and
        // rename.
        listView.dataList = favorites;
        listView.setActions(layoutActions, this);
        listView.setDragListener(this);

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // A page view is tracked on every resume, not only on first display.
        TrackerRegistry.getInstance().trackPageEvent(((Activity) getContext()), getString(R.string.tickeos_tracking_view_favorite_list));
    }

    @Override
    protected void setupNavigation() {
        // The navigation state is reset before it is refreshed, so no state from an earlier screen
        // carries over.
        getNavigationController().reset();
        getNavigationController().refresh();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.favoritetlist, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        FavoriteItem favoriteItem = favoriteAdapter.getItem(position);

        ProductFragment productFragment = new ProductFragment(favoriteItem.getId());

        // initArguments returns the fragment's argument bundle, so the origin tag must be added
        // before the fragment is shown.
        Bundle args = productFragment.initArguments();
        args.putString("origin", "favourite");
        getEosFragmentManager().showFragment(productFragment, "ProductFragment");
    }

    /**
     * Reads every adapter row in display order and passes the whole list to updatePositions. For
     * example, dragging C to the top of [A, B, C] stores [C, A, B]. The method needs onCreateView
     * to have run, because listView and favoriteRepository are set there.
     */
    final void persistOrder() {
        int numItems = listView.getAdapter().getCount();
        ArrayList<FavoriteItem> updates = new ArrayList<>(numItems);
        for (int i = 0; i < numItems; ++i) {
            FavoriteItem favoriteItem = (FavoriteItem) listView.getAdapter().getItem(i);
            updates.add(i, favoriteItem);
        }
        favoriteRepository.updatePositions(updates);
        FavoriteCache.notifyChanged(getContext());
    }

    @Override
    public final void updateDragHover(View actionbutton, boolean hover) {
        // Only TextView action buttons can be highlighted; any other view is logged and left
        // unchanged.
        if (!(actionbutton instanceof TextView)) {
            LogCat.e(TAG, "updateDragHover: invalid view: " + actionbutton);
            return;
        }

        TextView view = (TextView) actionbutton;
        Drawable[] dart = view.getCompoundDrawables();
        // Index 0 is the left compound drawable, the only one this method tints.
        Drawable draw = dart[0];
        if (draw != null) {
            if (hover) {
                // MULTIPLY with opaque grey darkens the icon while the dragged row hovers over the
                // button, and clearing the filter restores it.
                draw.setColorFilter(0xff888888, PorterDuff.Mode.MULTIPLY);
            } else {
                draw.clearColorFilter();
            }
        }

        final int colorId = hover ? android.R.attr.textColorPrimary : R.color.tickeos_text_color_description;
        view.setTextColor(KeyboardUtil.resolveColor(getActivity(), colorId));

        // The left drawable is set again so the changed filter is drawn; top, right and bottom
        // drawables are set to null.
        view.setCompoundDrawablesWithIntrinsicBounds(draw, null, null, null);
    }

    @Override
    public final void onDragEnd() {
        // The order is saved when every drag ends, even when the item lands back where it started.
        persistOrder();
    }


    @Override
    public final void onDropped(View view, final int position) {
        // A null view means the item was not dropped on an action.
        if (view == null) {
            return;
        }
        final int id = view.getId();
        if (id == R.id.tickeos_listview_action_delete) {
            // The position is checked against the list before use, so an out-of-range drop does
            // nothing.
            if (position < 0 || position >= favorites.size()) {
                return;
            }

            final FavoriteItem item = favorites.get(position);
            if (item == null) {
                return;
            }

            final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setMessage(String.format(mActivity.getResources().getString(R.string.fav_prod_delete_confirm), item.getName()));
            builder.setPositiveButton(getActivity().getString(R.string.dialog_set), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // The item is deleted from storage before it leaves the shared list.
                    // persistOrder then renumbers the remaining rows from the adapter, and it
                    // broadcasts the change itself as well.
                    favoriteRepository.delete(item);
                    favorites.remove(item);
                    favoriteAdapter.clearItems();
                    favoriteAdapter.notifyDataSetChanged();
                    persistOrder();
                    FavoriteCache.notifyChanged(getContext());
                }
            });
            builder.setNegativeButton(getActivity().getString(R.string.dialog_cancel), null);
            builder.create().show();
        } else if (id == R.id.tickeos_listview_action_rename) {
            if (position < 0 || position >= favorites.size()) {
                return;
            }

            final FavoriteItem item = favorites.get(position);
            if (item == null) {
                return;
            }

            final EditText input = new EditText(getActivity());
            input.setText(item.getName());

            final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setTitle(getActivity().getString(R.string.fav_prod_rename_title));
            builder.setMessage(getActivity().getString(R.string.fav_prod_rename_text));
            builder.setView(input);
            builder.setPositiveButton(getActivity().getString(R.string.dialog_set), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // The text is stored exactly as typed, with no trimming or empty check. The
                    // position captured at drop time is used to write the item back into the list.
                    item.setName(input.getText().toString());
                    favoriteRepository.update(item);
                    favorites.set(position, item);
                    favoriteAdapter.notifyDataSetChanged();
                    FavoriteCache.notifyChanged(getContext());
                }
            });
            builder.setNegativeButton(getActivity().getString(R.string.dialog_cancel), null);

            final Dialog dialog = builder.create();
            // When the input gains focus, the dialog window is asked to keep the soft keyboard
            // visible.
            input.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if (hasFocus) {
                        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
                    }
                }
            });

            dialog.show();
            // The keyboard is requested right after the dialog is shown, so the user can edit the
            // name at once.
            KeyboardUtil.showKeyboard(input);

        } else {
            // Drops on any other view are logged and ignored.
            LogCat.w(TAG, "onDropped: unknown view: " + id);
        }
    }

}
