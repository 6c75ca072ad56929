/*
 * A wizard page offering three ways to add a camera, each wired to a button in the
 * wizard_connect_camera layout. The LAN search button sends the host WizardActivityBase to page 7,
 * and the UID button sends it to page 8 once updateModel agrees. The QR button starts
 * CaptureActivity for a result. onActivityResult then keeps only the uppercase letters and digits
 * of the scanned text, stores them in the shared model Bundle under "uid" and moves to page 8. The
 * page shows neither wizard button, so these three buttons are its only navigation.
 */
package com.welvirel.capturecam.ui.fragment.wizard;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.welvirel.capturecam.WizardActivityBase;
import com.welvirel.capturecam2.R;

import object.p2pipcam.zxingtwodimensioncode.CaptureActivity;

/**
 * Wizard page offering a LAN search, manual UID entry or QR code scanning to add a camera.
 */
public class ConnectCameraWizardFragment extends WizardFragmentBase<Bundle> {
    /**
     * Request code for the QR scanner; onActivityResult acts only on results that carry this code.
     */
    private static final int REQUEST_SCAN_QR_CODE = 1;

	public ConnectCameraWizardFragment(final WizardButtonListener wizardButtonListener, final Bundle model) {
		super(wizardButtonListener, model);
	}

	public ConnectCameraWizardFragment() {
		this(null, null);
	}

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        View searchForCameraButton = view.findViewById(R.id.search_for_camera_button);
        // The host activity must be a WizardActivityBase, or the cast throws ClassCastException.
        searchForCameraButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((WizardActivityBase) getActivity()).setPageIndex(7);

            }
        });

        View addCameraUidButon = view.findViewById(R.id.add_camera_uid_button);
        addCameraUidButon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // updateModel here always returns true, so a click always reaches the page change.
                if (updateModel()) {

                    if (getActivity().getIntent().getStringExtra("no_prew") != null) {
                        ((WizardActivityBase) getActivity()).setPageIndex(8);
                    } else {
                        ((WizardActivityBase) getActivity()).setPageIndex(8);

                    }
                }
            }
        });

        View scanQrCodeButton = view.findViewById(R.id.scan_qr_code_button);
        scanQrCodeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), CaptureActivity.class);
                // The scan comes back through this fragment's onActivityResult, not the
                // activity's.
                startActivityForResult(intent, REQUEST_SCAN_QR_CODE);
            }
        });
        return view;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled scans and other request codes skip straight to the super call, leaving the
        // model and page unchanged.
        if (requestCode == REQUEST_SCAN_QR_CODE && resultCode == Activity.RESULT_OK) {
            String scanResult = data.getStringExtra("result");
            // Scans that are null or shorter than 20 characters are ignored, and the page stays
            // put.
            if (scanResult != null && scanResult.length() >= 20) {
                String uid = "";
                // Each character is tested alone against [A-Z0-9], so separators and lowercase
                // letters are dropped. For example, "ABCD-1234-EFGH-5678-x" (21 characters) yields
                // "ABCD1234EFGH5678". A long scan with no matching character stores an empty
                // string.
                for (int k = 0; k < scanResult.length(); k++) {
                    if (scanResult.substring(k, k + 1).matches("[A-Z0-9]{1}")) {
                        uid = uid + scanResult.substring(k, k + 1);
                    }
                }
                // Any earlier "uid" in the model is overwritten.
                getModel().putString("uid", uid);
                if (getActivity().getIntent().getStringExtra("no_prew") != null) {
                    ((WizardActivityBase) getActivity()).setPageIndex(8);
                } else {
                    ((WizardActivityBase) getActivity()).setPageIndex(8);

                }
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
	@Override
	public boolean hasPreviousButton() {
		return false;
	}

	@Override
	public boolean hasNextButton() {
        return false;
	}

	@Override
	public int getLayoutResourceId() {
		return R.layout.wizard_connect_camera;
	}

	@Override
	public boolean updateModel() {
        return true;
	}

}
