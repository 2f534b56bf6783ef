/*
 * Shows the entered registration details for a final check and sends them to the server.
 * onCreateView fills four inputs from the arguments set by newInstance. The change button removes
 * this fragment and brings the main view back. The confirm button posts the trimmed inputs,
 * together with device and network parameters, in a Volley POST request. onResponse then clears
 * stored keys according to the returned status flags. On success it stores the returned
 * credentials and starts a data fetch; otherwise it shows the server's message. onResponse
 * dismisses the progressDialog that the confirm branch creates, so it relies on confirm having run
 * first.
 */
package app.analytics;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;

import java.util.Map;

import net.mprep.android.RegistrationActivity;
import net.mprep.android.constants.PrepConstant;
import net.mprep.android.ds.Registration;

/**
 * Fragment to display user details, ask the user to confirm and provide a button to submit the details or change the details
 *
 */
public final class RegistrationConfirmFragment extends BaseFragment implements View.OnClickListener, Response.Listener {
    /**
     * The inputs are bound in onCreateView and read again in the confirm branch of onClick, so
     * onClick needs the view to have been created.
     */
    EditText nameInput;
    EditText cityInput;
    EditText mobileInput;
    EditText emailInput;
    /**
     * Null until the confirm button is first pressed; the confirm branch creates it and onResponse
     * dismisses it.
     */
    Dialog   progressDialog;

    /**
     * Handles the registration response: stores the received credentials and fetches data on success, otherwise shows the server message
     */
    @Override
    public final void onResponse(final Object regObject) {
        // Volley hands the response over as a raw Object, and this cast assumes the request always
        // produces a Registration.
        final Registration r = (Registration)regObject;
        // The isShowing check means an already closed dialog is not dismissed a second time.
        if (this.progressDialog.isShowing()) {
            this.progressDialog.dismiss();
        }
        // Boolean.valueOf(String) is true only for "true" in any letter case, so a missing or
        // other value reads as false.
        final boolean clear = Boolean.valueOf(r.getMprep().getStatus().getClear());
        final boolean clearac = Boolean.valueOf(r.getMprep().getStatus().getClearac());
        // The helper singleton is created lazily here and in onClick, so either entry point works
        // first.
        if (RequestHelper.instance == null) {
            RequestHelper.instance = new RequestHelper();
        }
        // This runs before the proceed check, so the clear flags take effect on both success and
        // failure.
        RequestHelper.instance.clearStoredKey(this.activity.getApplicationContext(), clear, clearac);
        if (Boolean.valueOf(r.getMprep().getStatus().getProceed())) {
            // if request was done successfully, sign in the user and show list
            final String cid = r.getMprep().getCid();
            final String ckey = r.getMprep().getCkey();
            // An empty cid or ckey counts as failure, and the early return leaves both stores and
            // PrepConstant untouched.
            if (cid.equals("") || ckey.equals("")) {
                Toast.makeText(this.activity, this.getResources().getString(R.string.error_connecting_to_internet), Toast.LENGTH_LONG).show();
                return;
            }
            // The bytes use the platform default charset before Base64 encoding. The encoded form
            // goes to persistent storage, while PrepConstant keeps the raw value for use in this
            // process.
            String enc = Base64Encoder.encode(cid.getBytes(), 0, cid.getBytes().length);
            if (CryptoStore.instance == null) {
                CryptoStore.instance = new CryptoStore();
            }
            CryptoStore.instance.store(this.activity.getApplicationContext(), enc, CryptoStore.CID_KEY);
            PrepConstant.cid = cid;
            enc = Base64Encoder.encode(ckey.getBytes(), 0, ckey.getBytes().length);
            CryptoStore.instance.store(this.activity.getApplicationContext(), enc, CryptoStore.CKEY_KEY);
            PrepConstant.ckey = ckey;
            // The same dialog goes to the callback and to sendRequest, and the callback is built
            // with the flag set to true.
            final ProgressDialog fetchDialog = ProgressDialog.show(this.activity, this.getResources().getString(R.string.pd_fetching), this.getResources().getString(R.string.pd_please_wait));
            final DismissibleCallback dc = new DismissibleCallback(this.activity, fetchDialog, true);
            // Analytics errors are swallowed so that logging can never stop the fetch below.
            try {
                Analytics.logEvent("Online_Reg_Finish", new AnalyticsEvent(decodeString(-37, -6, 0), PrepConstant.eventSource));
            } catch (final Exception e) {
                // Ignore
            }
            RequestHelper.instance.sendRequest(null, this.activity, true, fetchDialog, dc);
        } else {
            // if problem was encountered show error message
            final String registrationFailedMessage = r.getMprep().getStatus().getUserMessage();
            // On failure, the text shown comes from the server's status message.
            Toast.makeText(this.activity, registrationFailedMessage, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Inflates the layout for this fragment
     *
     * @param inflater
     * @param container
     *            the parent view containing this view
     *
     * @return the inflated view
     */
    @Override
    public final View onCreateView(final LayoutInflater inflater, final ViewGroup container) {
        // Inflating against the container with attachToRoot false still produces layout params,
        // which the cast below assumes are FrameLayout params.
        final View v = inflater.inflate(R.layout.detail_confirmation_fragment_layout, container, false);
        final FrameLayout.LayoutParams params = (FrameLayout.LayoutParams)v.getLayoutParams();
        // The left margin is screen_padding times (index + 1). For example, index 0 gives one
        // padding and index 2 gives three, so deeper fragments sit further right.
        params.setMargins((int)this.getResources().getDimension(R.dimen.screen_padding) * (this.arguments.getInt("index") + 1), 0, 0, 0);
        params.gravity = Gravity.RIGHT;
        v.setLayoutParams(params);
        final View title = v.findViewById(R.id.includedTitle);
        final TextView titleTextView = (TextView)title.findViewById(R.id.titleView);
        titleTextView.setText(this.getResources().getString(R.string.confirmation));
        if (FontManager.instance == null) {
            FontManager.instance = new FontManager();
        }
        // Package names containing ".hindi." keep the default title font.
        if (!this.activity.getApplicationContext().getPackageName().contains(".hindi.")) {
            final Typeface tf = FontManager.instance.getTypeface(2, this.activity);
            if (tf != null) {
                titleTextView.setTypeface(tf);
            }
        }
        v.findViewById(R.id.change).setOnClickListener(this);
        v.findViewById(R.id.confirm).setOnClickListener(this);
        this.nameInput = (EditText)v.findViewById(R.id.nameEditText);
        this.cityInput = (EditText)v.findViewById(R.id.cityEditText);
        this.mobileInput = (EditText)v.findViewById(R.id.mobileEditText);
        this.emailInput = (EditText)v.findViewById(R.id.emailEditText);
        String nameInputGiven = this.arguments.getString(decodeString(-34, 7, 37));
        String cityInputGiven = this.arguments.getString("city");
        String mobileInputGiven = this.arguments.getString("mobile");
        String emailInputGiven = this.arguments.getString("email");
        // A missing argument becomes "" before setText is called.
        nameInputGiven = nameInputGiven == null ? "" : nameInputGiven;
        cityInputGiven = cityInputGiven == null ? "" : cityInputGiven;
        mobileInputGiven = mobileInputGiven == null ? "" : mobileInputGiven;
        emailInputGiven = emailInputGiven == null ? "" : emailInputGiven;
        this.nameInput.setText(nameInputGiven);
        this.cityInput.setText(cityInputGiven);
        this.mobileInput.setText(mobileInputGiven);
        this.emailInput.setText(emailInputGiven);
        try {
            Analytics.logScreenView("Registration_Confirmation", new AnalyticsEvent(decodeString(-37, -6, 0), PrepConstant.eventSource));
        } catch (final Exception e) {
            // Ignore
        }
        return v;
    }

    /**
     * Get a new instance of the fragment
     *
     * @return instance of the fragment with arguments set
     */
    public static RegistrationConfirmFragment newInstance(final int index, final String nameInputGiven, final String cityInputGiven, final String mobileInputGiven, final String emailInputGiven) {
        // The argument keys here must match the ones onCreateView reads. The "cn" and "opn"
        // entries are stored empty and are not read back in this file.
        final RegistrationConfirmFragment f = new RegistrationConfirmFragment();
        final Bundle args = new Bundle();
        args.putInt("index", index);
        args.putString(decodeString(-34, 7, 37), nameInputGiven);
        args.putString("city", cityInputGiven);
        args.putString("mobile", mobileInputGiven);
        args.putString("email", emailInputGiven);
        args.putString("cn", "");
        args.putString("opn", "");
        // Arguments may only be attached while the fragment's index is negative; otherwise this
        // throws.
        if (f.index >= 0) {
            throw new IllegalStateException("Fragment already active");
        }
        f.arguments = args;
        return f;
    }

    /**
     * Handles clicks on the change and confirm buttons
     *
     * @param v
     *            the view clicked
     */
    @Override
    public final void onClick(final View v) {
        // The early returns skip the transaction when there is no activity, when the fragment is
        // not added, or when state is already saved, since committing then would fail.
        if (v.getId() == R.id.change) {
            final RegistrationActivity mActivity = (RegistrationActivity)this.activity;
            if (mActivity == null) {
                return;
            }
            if (!this.isAdded()) {
                return;
            }
            if (this.fragmentManager != null) {
                if (this.fragmentManager.isStateSaved()) {
                    return;
                }
            }
            // The container is hidden and the main view shown before removal. The pop assumes this
            // fragment is on top of the activity's stack.
            mActivity.findViewById(R.id.container).setVisibility(View.GONE);
            mActivity.findViewById(R.id.main).setVisibility(View.VISIBLE);
            final Transaction xact = this.fragmentManager.beginTransaction();
            xact.remove(this);
            xact.commit();
            mActivity.fragmentStack.pop();
        } else if (v.getId() == R.id.confirm) {
            final Editable nameInputGiven = this.nameInput.getText();
            final Editable cityInputGiven = this.cityInput.getText();
            final Editable mobileInputGiven = this.mobileInput.getText();
            final Editable emailInputGiven = this.emailInput.getText();
            // Trimming removes only leading and trailing whitespace; inner spaces stay.
            final String name = nameInputGiven.toString().trim();
            final String city = cityInputGiven.toString().trim();
            final String mobile = mobileInputGiven.toString().trim();
            final String email = emailInputGiven.toString().trim();
            // send data to server
            // create request.
            final RequestQueue queue = RequestHelper.getQueue(this.activity);
            // get built params
            final Display display = this.activity.getWindowManager().getDefaultDisplay();
            int width = 0;
            int height = 0;
            // The screen size in pixels is passed to buildParams along with the activity.
            width = display.getWidth(); // deprecated
            height = display.getHeight(); // deprecated
            if (RequestHelper.instance == null) {
                RequestHelper.instance = new RequestHelper();
            }
            // User fields are added after the base parameters, so they overwrite any entries with
            // the same keys.
            final Map<String, String> tempParams = RequestHelper.instance.buildParams(this.activity, width, height);
            // add params to built params
            tempParams.put(decodeString(-34, 7, 37), name);
            tempParams.put("city", city);
            // The prefix is joined as text. For example, a trimmed "9876543210" is sent as
            // "919876543210".
            tempParams.put("mobile", "91" + mobile);
            tempParams.put("email", email);
            // Defaulting to empty values guarantees that both keys are sent even if the telephony
            // lookup below throws.
            tempParams.put("cn", "");
            tempParams.put("opn", "");
            try {
                final TelephonyManager tm = (TelephonyManager)this.activity.getSystemService(Context.TELEPHONY_SERVICE);
                tempParams.put("cn", tm.getNetworkCountryIso());
                tempParams.put("opn", tm.getNetworkOperatorName());
            } catch (final Exception e) {
                // Ignore
            }
            // The dialog cannot be cancelled, so the user waits until onResponse dismisses it.
            this.progressDialog = ProgressDialog.show(this.activity, this.getResources().getString(R.string.pd_sending), this.getResources().getString(R.string.pd_please_wait));
            this.progressDialog.setCancelable(false);
            this.progressDialog.setCanceledOnTouchOutside(false);
            // The fragment itself is the success listener passed to this request, so onResponse
            // receives the reply. The target address comes from decodeString.
            final MapPostRequest mapPostRequest = new MapPostRequest(Request.Method.POST, decodeString(0, 1, 0), new SubmitResponseListener(this), this, tempParams);
            // retry
            // Timeout starts at 30 s and grows by itself times 2 per retry: 30 s, 90 s, then 270
            // s, for up to three attempts.
            mapPostRequest.setRetryPolicy(new DefaultRetryPolicy(30000, 2, 2.0F));
            // With caching off, every confirm press reaches the server.
            mapPostRequest.setShouldCache(false);
            // make request
            queue.add(mapPostRequest);
        }
    }

    /**
     * This is the delta table read by decodeString. Each call reads size - 1 entries starting at
     * its position argument.
     */
    private static final byte[] encodedStrings = new byte[]{14, 2, -2, 5, -55, -9, 2, 64, 5, 4, -11, 13, -60, -2, 65, 4, -11, 1, 17, 2, 5, -12, 15, 6, -15, 15, -66, 55, 14, 0, -60, 64, 5, 4, -11, 13, 4, -11, 14, -6};

    /**
     * Decodes a string from {@link #encodedStrings}.
     */
    private static String decodeString(final int offset, final int start, int position) {
        // Output length is offset + 38 bytes. The first byte is start + 103, and each next byte is
        // the previous one plus encodedStrings[position] minus 2, with position advancing by one
        // per byte.
        final int size = offset + 38;
        int index = 0;
        final byte[] table = RegistrationConfirmFragment.encodedStrings;
        int value = start + 103;
        final byte[] bytes = new byte[size];
        if (table == null) {
            value = size + position++ - 2;
        }
        while (true) {
            // The byte cast keeps only the low eight bits, so sums outside -128..127 wrap around.
            bytes[index] = (byte)value;
            if (++index >= size) {
                // The deprecated String(byte[], int hibyte) constructor maps each byte to the char
                // (byte & 0xff), with no charset decoding.
                return new String(bytes, 0);
            }
            // position + size - 1 must stay within the table length, or an
            // ArrayIndexOutOfBoundsException is thrown.
            final byte delta = table[position];
            position++;
            value = value + delta - 2;
        }
    }
}
