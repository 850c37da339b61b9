/*
 * Full-screen help dialog with three buttons: turn on Bluetooth, turn on location, and grant the
 * coarse-location permission. Each button shows only while its condition is unmet. The buttons
 * call back into the host, which is cast to BluetoothLocationActivity. If the host implements
 * OnDismissListener, the dialog's dismissal is passed on to it.
 */
package com.ralnevio.documentreader.api;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;
import androidx.fragment.app.DialogFragment;
import com.ralnevio.documentreader.api.utils.PermissionUtils;

public class DeviceHelpFragment extends DialogFragment {

    private Button enableBtButton;
    private Button enableLocationButton;
    /**
     * Set in onAttach only when the host implements the listener, and cleared in onDetach so a
     * detached fragment no longer refers to the activity.
     */
    private DialogInterface.OnDismissListener dismissListener;
    private Button permissionButton;

    @Override
    public void onDetach() {
        super.onDetach();
        dismissListener = null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(LayoutRes.help_bt_device_fragment, container);

        TextView btTurnOnHelpTitleString = (TextView) view.findViewById(ViewIds.bleEnableTxt);
        TextView torchTurnOnHelpTitleString0 = (TextView) view.findViewById(ViewIds.torchOnPhoneTxt);
        TextView torchTurnOnHelpTitleString1 = (TextView) view.findViewById(ViewIds.torchOnTxt);

        enableBtButton = (Button) view.findViewById(ViewIds.enableBtBtn);
        enableBtButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // getActivity is null once the fragment is detached, so a late click does nothing.
                // Any other host type would fail the cast.
                androidx.fragment.app.FragmentActivity activity = getActivity();
                if (activity != null) {
                    ((BluetoothLocationActivity) activity).requestBluetoothEnable();
                }
            }
        });

        permissionButton = (Button) view.findViewById(ViewIds.permissionBtn);
        permissionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                androidx.fragment.app.FragmentActivity activity = getActivity();
                if (activity != null) {
                    PermissionUtils.requestPermission(activity);
                }
            }
        });

        enableLocationButton = (Button) view.findViewById(ViewIds.enableLocationBtn);
        enableLocationButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                androidx.fragment.app.FragmentActivity activity = getActivity();
                if (activity != null) {
                    ((BluetoothLocationActivity) activity).requestLocationSettings();
                }
            }
        });

        // Must come after all three buttons are assigned, because it dereferences each of them.
        updateButtonVisibility();

        ImageButton skipImage = (ImageButton) view.findViewById(ViewIds.skipHelpBtn);
        skipImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissing leads to onDismiss, which forwards the event to the host listener.
                dismiss();
            }
        });

        // Done after inflation, so the bullet is added to the text the layout supplies.
        applyBulletSpan(btTurnOnHelpTitleString);
        applyBulletSpan(torchTurnOnHelpTitleString0);
        applyBulletSpan(torchTurnOnHelpTitleString1);
        return view;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        androidx.fragment.app.FragmentActivity activity = getActivity();
        if (activity instanceof DialogInterface.OnDismissListener) {
            dismissListener = (DialogInterface.OnDismissListener) activity;
        }
    }

    /**
     * Wraps the text in a builder and puts the span on its first character, so the bullet appears
     * beside the first line with a 40 px margin (radius 10, gap 20). Empty text makes setSpan(0,
     * 1) throw, and requireContext throws if the fragment is not attached.
     */
    protected void applyBulletSpan(TextView view) {
        CircleBulletSpan span = new CircleBulletSpan(10, 20, requireContext().getResources().getColor(ColorRes.reg_purple));
        SpannableStringBuilder builder = new SpannableStringBuilder(view.getText());
        builder.setSpan(span, 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        view.setText(builder);
    }

    @Override
    public void onResume() {
        super.onResume();

        View view = getView();
        if (view == null) {
            return;
        }
        // Set in onResume, so the fullscreen and hidden-navigation flags are applied again each
        // time the fragment returns to the foreground.
        view.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_FULLSCREEN);
        // IMMERSIVE_STICKY exists from API 19. It is OR-ed onto the flags set just above.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            view.setSystemUiVisibility(view.getSystemUiVisibility() | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        Dialog dialog = getDialog();
        // getDialog is null when the fragment is not shown as a dialog, and then no window sizing
        // applies.
        if (dialog == null) {
            return;
        }

        Window window = dialog.getWindow();
        if (window != null) {
            // ViewGroup.LayoutParams.MATCH_PARENT
            int width = -1;
            // ViewGroup.LayoutParams.MATCH_PARENT
            int height = -1;

            // Done in onStart, once the dialog window exists, so the window fills the screen in
            // both directions rather than wrapping its content.
            window.setLayout(width, height);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Style 0 is DialogFragment.STYLE_NORMAL, paired with the full-screen theme.
        setStyle(0, StyleRes.FullScreenDialogStyle);
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        if (dismissListener != null) {
            dismissListener.onDismiss(dialog);
        }
    }

    /**
     * Public so it can be run again after Bluetooth, location or permission state changes. It
     * returns early with no host activity.
     */
    public void updateButtonVisibility() {
        if (getActivity() == null) {
            return;
        }

        // A button is GONE when its condition already holds and VISIBLE otherwise, for example
        // GONE here once Bluetooth is on.
        enableBtButton.setVisibility(((BluetoothLocationActivity) getActivity()).isBluetoothEnabled() ? View.GONE : View.VISIBLE);

        enableLocationButton.setVisibility(((BluetoothLocationActivity) getActivity()).isLocationEnabled() ? View.GONE : View.VISIBLE);

        permissionButton.setVisibility(PermissionUtils.isPermissionGranted(getActivity(), android.Manifest.permission.ACCESS_COARSE_LOCATION) ? View.GONE : View.VISIBLE);
    }
}
