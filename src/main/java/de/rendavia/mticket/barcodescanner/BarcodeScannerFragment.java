/*
 * Shows a ZXing scanner view that decodes a single barcode, returns its text to the caller in a
 * RESULT_OK intent, and then pops itself off the back stack. The view is looked up in
 * onCreateView, decoding is armed in onViewCreated, and the camera preview is resumed and paused
 * along with the fragment's lifecycle.
 */
package de.rendavia.mticket.barcodescanner;

import app.timetable.R;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;

import com.journeyapps.barcodescanner.BarcodeCallback;
import com.journeyapps.barcodescanner.BarcodeResult;
import com.journeyapps.barcodescanner.DecoratedBarcodeView;

import de.rendavia.mticket.TickeosBaseFragment;
import de.rendavia.mticket.common.LogCat;

import com.google.zxing.ResultPoint;

import java.util.List;

public class BarcodeScannerFragment extends TickeosBaseFragment {

    /**
     * Extra key for the scanned text in the result intent, built from the class name:
     * "de.rendavia.mticket.barcodescanner.BarcodeScannerFragment.SCAN_RESULT".
     */
    public static final String scanResult = BarcodeScannerFragment.class.getName() + ".SCAN_RESULT";



    private DecoratedBarcodeView barcodeView;

    /**
     * Because decodeSingle is used, barcodeResult fires for the first decoded code only.
     * possibleResultPoints is left empty, so candidate points found during scanning are ignored.
     */
    private BarcodeCallback callback = new BarcodeCallback() {
        @Override
        public void barcodeResult(BarcodeResult result) {
            LogCat.i("BarcodeScannerFragment", "barcodeResult result=" + result);
            Intent intent = new Intent();
            intent.putExtra(scanResult, result.getText());
            // The result is handed over before this fragment leaves the back stack.
            deliverResult(Activity.RESULT_OK, intent);
            getEosFragmentManager().popBackStack();
        }

        @Override
        public void possibleResultPoints(List<ResultPoint> resultPoints) {

        }
    };

    @Override
    public boolean isAuthenticationRequired() {
        // Returning false means the base fragment does not require authentication before this
        // screen opens.
        return false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.fragment_barcode_scanner, container, false);
        barcodeView = (DecoratedBarcodeView) view.findViewById(R.id.zxing_barcode_scanner);
        // Clears the decorated view's prompt so no status text is drawn over the preview.
        barcodeView.setStatusText("");
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // barcodeView was assigned in onCreateView, which runs before this method, so it is set
        // here.
        barcodeView.decodeSingle(callback);
    }

    @Override
    public void onResume() {
        super.onResume();
        barcodeView.resume();
    }

    @Override
    public void onPause() {
        // The camera is paused before the base class pauses, mirroring onResume, where the base
        // class resumes first.
        barcodeView.pause();
        super.onPause();
    }
}
