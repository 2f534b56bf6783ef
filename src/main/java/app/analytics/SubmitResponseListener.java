/*
 * Volley error listener for the registration request: it closes the fragment's progress dialog if
 * it is open and shows a long toast about connecting.
 */
package app.analytics;

import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;

/**
 * The registration's error listener: hides the sending dialog and shows the failure toast.
 */
final class SubmitResponseListener implements Response.ErrorListener {

    final RegistrationConfirmFragment fragment;

    SubmitResponseListener(RegistrationConfirmFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        if (fragment.progressDialog.isShowing()) {
            fragment.progressDialog.dismiss();
        }
        // The VolleyError is not inspected, so every failure shows the same message.
        Toast.makeText(fragment.activity, fragment.getResources().getString(R.string.error_connecting_to_internet), Toast.LENGTH_LONG).show();
    }
}
