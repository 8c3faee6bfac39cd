package de.rendavia.mticket.fragment.tconnect;

import app.timetable.R;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.gson.JsonObject;
import de.rendavia.mticket.RequestTask;
import de.rendavia.mticket.TickeosBaseFragment;
import de.rendavia.mticket.model.accesstoken.TConnectClientsResult;
import de.rendavia.mticket.model.accesstoken.TConnectRevokeResult;
import de.rendavia.mticket.request.tconnect.TConnectClientsRequest;
import de.rendavia.mticket.request.tconnect.TConnectRevokeRequest;
import de.rendavia.mticket.view.BlockManager;
import de.rendavia.mticket.view.FieldHandler;
import de.rendavia.mticket.view.FormAdapter;
import de.rendavia.mticket.view.field.BaseFieldView;


import java.util.List;

/*
 * Display a list of the TConnect clients which currently have access to the
 * user's account
 */
public class TConnectClientListFragment extends TickeosBaseFragment {

    ViewGroup blocksContainer;
    View emptyView;
    View loadingSpinner;
    FieldHandler clientAdapter;
    RequestTask<TConnectClientsResult> loadClientsTask;
    RequestTask<TConnectRevokeResult> revokeTask;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
            ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.tickeos_fragment_tconnectlist, container, false);
        blocksContainer = root.findViewById(R.id.blocks);
        emptyView = root.findViewById(R.id.empty);
        loadingSpinner = root.findViewById(R.id.spinner_loading);
        // A new view holds no blocks yet, so the list is built again in onResume.
        clientAdapter = null;
        mProgressbarHorizontal = root.findViewById(R.id.progressbar_horizontal);
        mProgressbarText = root.findViewById(R.id.progressbar_text);
        return root;
    }

    @Override
    public boolean isAuthenticationRequired() {
        // Listing and revoking clients that have access to the account requires a signed-in user.
        return true;
    }

    @Override
    public void onStart() {
        super.onStart();
        // The title is set on every start, since returning from another screen may have changed
        // it.
        getNavigationController().reset();
        getNavigationController().setTitle(R.string.tickeos_headline_tconnect_permissions);
    }

    /*
     * Builds a new layout container based on the result of the client list REST call,
     * unless it has already been built.
     */
    @Override
    public void onResume() {
        super.onResume();

        // A non-null clientAdapter means the list is already built, so returning to this screen
        // does not reload it. A load cancelled in onPause leaves it null, so the next onResume
        // loads again.
        if (this.clientAdapter == null) {
            TConnectClientsRequest clientsCall = new TConnectClientsRequest(getContext());

            // Cancel a pending load task
            if (this.loadClientsTask != null) {
                this.loadClientsTask.cancel();
            }

            // Show loading indicators
            updateProgressBar(true, "");
            this.loadingSpinner.setVisibility(View.VISIBLE);
            this.loadClientsTask = new RequestTask<TConnectClientsResult>(
                    mActivity) {
                @Override
                protected final void deliverResult(TConnectClientsResult response) {
                    List clients = response.getClients();
                    // Show the empty view if the client list is empty, else show data
                    if (clients.isEmpty()) {
                        TConnectClientListFragment.this.emptyView.setVisibility(View.VISIBLE);
                        TConnectClientListFragment.this.blocksContainer.setVisibility(View.GONE);
                    } else {
                        TConnectClientListFragment.this.emptyView.setVisibility(View.GONE);
                        TConnectClientListFragment.this.blocksContainer.setVisibility(View.VISIBLE);
                    }
                    // Old blocks are removed before new ones are built; otherwise entries would
                    // appear twice.
                    TConnectClientListFragment.this.blocksContainer.removeAllViews();

                    // Use BlockManager to construct visual list elements from the clients
                    BlockManager blockManager = new BlockManager(
                            TConnectClientListFragment.this,
                            TConnectClientListFragment.this.blocksContainer, false);
                    blockManager.setBlocks(clients);

                    // FormAdapter reads the user's selections from the created elements
                    TConnectClientListFragment.this.clientAdapter = new FormAdapter(
                            TConnectClientListFragment.this.getContext(), blockManager.getBlocks()
                    );
                }

                @Override
                protected final void onStopped() {
                    // Hide loading indicators
                    TConnectClientListFragment.this.updateProgressBar(false, "");
                    TConnectClientListFragment.this.loadingSpinner.setVisibility(View.GONE);
                    // Clearing the reference marks that no load is running, so onPause and the
                    // next load skip cancelling it.
                    TConnectClientListFragment.this.loadClientsTask = null;
                }
            }.execute(clientsCall);

        }
    }

    /*
     * Cancel all pending asynchronous REST tasks
     */
    @Override
    public void onPause() {
        // Cancels both tasks when the fragment leaves the foreground.
        if (this.loadClientsTask != null) {
            this.loadClientsTask.cancel();
        }
        if (this.revokeTask != null) {
            this.revokeTask.cancel();
        }
        super.onPause();
    }

    /*
     * On the "tconnect_revoke" action, cancel any pending revoke REST task,
     * then revoke the selected access if possible
     */
    @Override
    public void performFieldAction(String action, BaseFieldView baseFieldView) {
        if ("tconnect_revoke".equals(action)) {
            // Revoking is possible only after the list has loaded and the adapter exists.
            if (TConnectClientListFragment.this.clientAdapter != null) {
                // Generate json for revoke REST call
                JsonObject data = new JsonObject();
                // Collects the user's current selections into the revoke payload.
                TConnectClientListFragment.this.clientAdapter.writeJson(data, false, false);
                // Cancel a pending revoke task
                if (this.revokeTask != null) {
                    this.revokeTask.cancel();
                }
                TConnectRevokeRequest revokeCall = new TConnectRevokeRequest(getContext(), data);
                // Send Revoke REST call
                this.revokeTask = new RequestTask<TConnectRevokeResult>(
                        mActivity) {
                    @Override
                    protected final void deliverResult(TConnectRevokeResult response) {
                        String toastMsg = response.getMessage();
                        Toast.makeText(TConnectClientListFragment.this.getContext(),
                                toastMsg, Toast.LENGTH_LONG).show();
                        // The revoke response carries the remaining clients. The list is rebuilt
                        // from it instead of being loaded again, and the adapter is replaced so it
                        // matches the new blocks.
                        List currentClients = response.getClients();
                        // Show the empty view if the client list is empty, else show data
                        if (currentClients.isEmpty()) {
                            TConnectClientListFragment.this.emptyView.setVisibility(View.VISIBLE);
                            TConnectClientListFragment.this.blocksContainer.setVisibility(View.GONE);
                        } else {
                            TConnectClientListFragment.this.emptyView.setVisibility(View.GONE);
                            TConnectClientListFragment.this.blocksContainer.setVisibility(View.
                                    VISIBLE);
                        }
                        TConnectClientListFragment.this.blocksContainer.removeAllViews();

                        // Use BlockManager to construct visual list elements from the clients
                        BlockManager blockManager = new BlockManager(
                                TConnectClientListFragment.this,
                                TConnectClientListFragment.this.blocksContainer, false);
                        blockManager.setBlocks(currentClients);

                        // FormAdapter reads the user's selections from the created elements
                        TConnectClientListFragment.this.clientAdapter = new FormAdapter(
                                TConnectClientListFragment.this.getContext(),
                                blockManager.getBlocks()
                        );
                    }

                    @Override
                    protected final void onStopped() {
                        // No progress indicator was shown for revoking, so only the reference is
                        // cleared.
                        TConnectClientListFragment.this.revokeTask = null;
                    }
                }.execute(revokeCall);
            }
        } else {
            // Any other action is handled by the base class.
            super.performFieldAction(action, baseFieldView);
        }
    }

}
