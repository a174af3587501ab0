/*
 * Reads the consent text from the delivery JSON, shows it in an alert that can't be cancelled, and
 * reports the user's choice to the listener.
 */
package csdk.glucentralservices.consent;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Consent dialog. The delivery details are a JSON object whose "text" is the consent text shown.
 * Events: shown, accepted, declined; the status is "accepted" or "declined".
 */
public class ConsentUI {
    private final Activity mActivity;

    public ConsentUI(Activity activity) {
        mActivity = activity;
    }

    public void showConsent(String deliveryDetailsJson, final IConsentListener listener) throws JSONException {
        // Throws JSONException before any dialog is shown if the JSON is malformed or has no
        // "text" key.
        String text = new JSONObject(deliveryDetailsJson).getString("text");
        DialogInterface.OnClickListener onClick = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Any button other than the positive one counts as declined.
                String status = which == DialogInterface.BUTTON_POSITIVE ? "accepted" : "declined";
                listener.onConsentEventReceived(event(status));
                // The event is sent before the status, and the error passed here is always null.
                listener.onConsentStatusReceived(status, null);
            }
        };
        new AlertDialog.Builder(mActivity)
                .setMessage(text)
                .setCancelable(false)
                .setPositiveButton("Accept", onClick)
                .setNegativeButton("Decline", onClick)
                .show();
        listener.onConsentEventReceived(event("shown"));
    }

    private static String event(String name) {
        // The name is inserted without escaping; the names used here are plain words with no
        // quotes.
        return "{\"event\":\"" + name + "\"}";
    }
}
