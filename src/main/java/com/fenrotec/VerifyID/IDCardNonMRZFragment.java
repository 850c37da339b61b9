/*
 * Runs the ID card page for documents without a machine-readable zone. The scan button starts a
 * capture, and the captured portrait is sent to the server together with the session uuid and the
 * front image. The button starts disabled, with a progress bar showing, until LicenseState reports
 * the reader initialised or the matching local broadcast arrives. Each submit outcome is posted to
 * SharedStore as its own type: EmptyState for success, ServiceHolder for an error body and
 * EmptyConfig for onFailure. The @Subscribe methods below receive these by parameter type, and
 * only while the fragment is registered, from onCreateView to onDestroyView.
 */
package com.fenrotec.VerifyID;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import api.client.BaseModel;
import api.client.ErrorResponse;
import api.client.MrzApi;
import api.client.RestErrorHandler;
import app.strings.BaseActivity;
import app.config.EmptyConfig;
import app.config.EmptyState;
import app.config.ServiceHolder;
import app.config.SharedStore;
import app.logging.MrzLogQueue;
import app.scan.result.ScanResult;
import app.strings2.AlertDialogs;
import app.util.ActivityLauncher;
import app.scan.capture.LicenseState;
import app.scan.capture.MrzData;

import com.squareup.otto.Subscribe;

import retrofit2.Call;
import retrofit2.Response;

import uk.gov.HomeOffice.ho1.R;

public class IDCardNonMRZFragment extends MrzFragment {

    /**
     * Turns loading off when the reader announces it is initialised. This covers a view that was
     * built while LicenseState.initialized was still false. The receiver is registered in
     * onCreateView and removed in onDestroyView.
     */
    private BroadcastReceiver bioPageReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            logger.logInfo("IDCardNonMRZFragment", "onReceive: Broadcast received");

            String action = intent.getAction();
            // The action is checked for null first, so an intent without an action is ignored
            // rather than throwing.
            if (action != null && action.equals("com.fenrotec.VerifyID.ACTION_BIOPAGE_INITIALIZED")) {
                logger.logInfo("IDCardNonMRZFragment", "onReceive: ACTION_BIOPAGE_INITIALIZED received");
                // getView() can be null here, and setLoading then shows the session-expired alert
                // instead of touching the button.
                setLoading(getView(),false);
            }
        }
    };

    /**
     * The page number is kept in the arguments under "page", which Android keeps when it recreates
     * the fragment.
     */
    public static IDCardNonMRZFragment newInstance(int page) {
        IDCardNonMRZFragment fragment = new IDCardNonMRZFragment();
        Bundle args = new Bundle();
        args.putInt("page", page);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Runs once the image submit has succeeded. It shows a confirmation with a single OK button,
     * and only that button's listener moves the flow on.
     */
    protected void cancelMrz(){
        logger.logInfo("IDCardNonMRZFragment", "handleSubmitImageSuccess");
        MainActivity activity = getMainActivity();

        String title = getString(R.string.idcard_nonmrz_successPopup_title);
        String message = getString(R.string.idcard_nonmrz_successPopup);
        AlertDialogs.showAlert(activity,
                getString(R.string.btn_ok),
                null,
                title,
                message,
                (d, w) -> {
                    // The state is read when OK is tapped, not when the popup opens. Page 14 is
                    // chosen when name correction is allowed or the result is already complete or
                    // accepted; otherwise the activity's entry position is used. For example,
                    // AllowNameCorrection false and isComplete true give 14, whatever
                    // getEntryPosition() returns.
                    int entryPoint = getMainActivity().state.pipelineState.AllowNameCorrection || getMainActivity().state.result.isComplete || getMainActivity().state.result.isAccepted ?
                        14 : activity.getEntryPosition();

                    activity.navigateTo(entryPoint);

                },
                null
        );
    }

    @Override
    public void onDestroyView() {
        // Pairs with the registration in onCreateView, so the receiver and the SharedStore
        // subscription end with the view: a view made again (back to this page) registers again.
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(bioPageReceiver);
        SharedStore.getInstance().unregister(this);
        super.onDestroyView();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_idcard_non_mrz, container, false);
        Button btn = (Button) v.findViewById(R.id.idcard_nonmrz_scannow_button);
        btn.setOnClickListener(view -> {
            logger.logInfo("IDCardNonMRZFragment", "onClick: ScanIdCardNonMRZ");
            // Loading is turned on before the scan starts, so the disabled button cannot start a
            // second capture. It is turned off again by onCaptureError or by a failed submit.
            setLoading(v, true);
            startMrzScan(2);
        });

        logger.logInfo("IDCardNonMRZFragment", "onCreate: Registering broadcast receiver");
        LocalBroadcastManager.getInstance(getMainActivity()).registerReceiver(
                bioPageReceiver,
                new IntentFilter("com.fenrotec.VerifyID.ACTION_BIOPAGE_INITIALIZED")
        );

        // LicenseState.initialized is read only once, here. If it turns true later, only the
        // broadcast receiver above ends the loading state.
        Boolean isBioPageInitialized =  LicenseState.initialized;
        if(!isBioPageInitialized){
            logger.logInfo("IDCardNonMRZFragment", "onCreate: BioPage not initialized yet, disable button");
        }
        // Loading is on until the reader's initialisation has answered, and off once it has.
        setLoading(v, !isBioPageInitialized);

        // Submit outcomes posted before this call, or after onDestroyView, do not reach this
        // fragment's handlers.
        SharedStore.getInstance().register(this);

        return v;
    }

    @Override
    protected void setLoading(View v, Boolean isWaiting) {
        // Only a non-null view has a button and progress bar to update. With no view, a
        // session-expired alert is shown instead.
        if (v != null) {
            Button btn = (Button) v.findViewById(R.id.idcard_nonmrz_scannow_button);
            ProgressBar progressBar = (ProgressBar) v.findViewById(R.id.idcard_nomrz_progress);
            logger.logInfo("IDCardNonMRZFragment", "setWaitState: Wait state set to " + Boolean.toString(isWaiting));
            if (isWaiting) {
                progressBar.setVisibility(View.VISIBLE);
                btn.setEnabled(false);
            } else {
                progressBar.setVisibility(View.GONE);
                btn.setEnabled(true);
            }
        }else {
            logger.logInfo("IDCardNonMRZFragment", "setWaitState: view is null");
            // The OK listener launches WelcomeActivity. The second button text is empty and has no
            // listener.
            AlertDialogs.showAlert(getActivity(),
                    getActivity().getString(R.string.btn_ok), "",
                    getActivity().getString(R.string.apiunvailable_popup_title),
                    getActivity().getString(R.string.sessionExpired_message),

                    (d, w) -> {
                        // Back to the welcome screen
                        ActivityLauncher.launchActivity(getMainActivity(), getActivity(), WelcomeActivity.class);
                    },
                    null
            );
        }
    }

    @Override
    protected void onCaptureComplete(MrzData mrzData) {
        // The base class handles the capture first. The result is then submitted, and loading
        // stays on until an outcome event arrives.
        super.onCaptureComplete(mrzData);

        Log.i("IDCardNonMRZFragment", "OnCaptureComplete");
        submitImage(mrzData);
    }

    protected void submitImage(MrzData mrzData) {
        BaseActivity activity = getMainActivity();
        ScanResult scanResult = activity.state.result;
        // The portrait image of this capture is the value sent as the second argument. The uuid
        // and front image come from the shared scan result.
        String mrz = mrzData.portraitImage;

        new MrzApi.MrzClient(activity, activity.state).SubmitImageAsync(scanResult.uuid, mrz, scanResult.imageFront, new RestErrorHandler<BaseModel>(getMainActivity()){
            @Override
            public void onResponse(Call<BaseModel> call, Response<BaseModel> response) {
                super.onResponse(call, response);
                logger.logInfo("IDCardNonMRZFragment", "onResponse: SubmitImageAsync");
                // An empty EmptyState is posted purely as a success signal, which
                // onSubmitImageSuccess receives.
                EmptyState emptyState = new EmptyState();
                SharedStore.getInstance().post(emptyState);
            }

            @Override
            public void onErrorBody(Call<BaseModel> call, ErrorResponse errorResponse) {
                super.onErrorBody(call, errorResponse);
                logger.logInfo("IDCardNonMRZFragment", "on422Response VerifyMRZAsync");
                // The error response is wrapped in a ServiceHolder so that onSubmitImageError can
                // hand it to showMrzError.
                ServiceHolder serviceHolder = new ServiceHolder(errorResponse);
                SharedStore.getInstance().post(serviceHolder);
            }
            @Override
            public void onFailure(Call<BaseModel> call, Response<BaseModel> response, String errorMessage, Throwable t) {
                super.onFailure(call, response, errorMessage, t);
                // An EmptyConfig signals onFailure, and onSubmitImageFailed re-enables the button
                // in response.
                EmptyConfig empty = new EmptyConfig();
                SharedStore.getInstance().post(empty);
            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();
        logger.logInfo("IDCardNonMRZFragment", "onStart: IDCardNonMRZFragment started");
    }

    @Override
    public void onStop() {
        super.onStop();
        logger.logInfo("IDCardNonMRZFragment", "onStop: IDCardNonMRZFragment stopped");
    }

    @Override
    protected void onCaptureError(int errorCode) {
        Log.i("IDCardNonMRZFragment", "OnCaptureError");
        super.onCaptureError(errorCode);

        // Loading is switched off first, so the button is usable again behind the alert.
        setLoading(getView(), false);

        // The dialog text is built from the error code. Its detail string is queued as an
        // mrzCancelled event and flushed before the alert is shown.
        DialogInfo dialogText = buildIdCardResultDialog(errorCode);
        MrzLogQueue queue = MrzLogQueue.getInstance();
        queue.addEvent("mrzCancelled", dialogText.detail);
        queue.flush(getMainActivity());

        // The alert has no listeners, so dismissing it leaves the user on this page, free to scan
        // again.
        AlertDialogs.showAlert(getActivity(),
                dialogText.buttonText,
                null,
                dialogText.title,
                dialogText.content,
                null,
                null
        );
    }

    @Subscribe
    public void onSubmitImageError(ServiceHolder service) {
        // Triggered by the ServiceHolder that onErrorBody posts: the server's refusal is shown.
        logger.logInfo("IDCardNonMRZFragment", "onVerifyMrzError: EventSubmitImageError received");

        showMrzError(service.getService());
    }

    @Subscribe
    public void onSubmitImageFailed(EmptyConfig config) {
        logger.logInfo("IDCardNonMRZFragment", "onSubmitImageFailed: EventServiceCallFailure received");
        // Only the loading state is reset here and no message is shown, so the user can tap scan
        // again.
        setLoading(getView(), false);
    }

    @Subscribe
    public void onSubmitImageSuccess(EmptyState state) {
        logger.logInfo("IDCardNonMRZFragment", "onSubmitImageSuccess: EventSubmitImageSuccess received");
        // On success, loading stays on. The page is left from the OK of the popup that cancelMrz
        // shows.
        cancelMrz();
    }

}
