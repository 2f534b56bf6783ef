/*
 * Shows an information message with a continue button and an optional second button. newInstance
 * packs the message, question index, question list, mode flag and a list of Parcelable lists into
 * the arguments. onCreateView reads them back into fields. Continue replaces this fragment: test
 * mode leads to a QuestionIntroFragment, otherwise to a QuestionFragment, and the question data is
 * passed on. The second button only acts when its action is "url", in which case it opens the
 * stored address.
 */
package app.analytics;

import android.graphics.Typeface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.util.ArrayList;

import net.mprep.android.MyActivity;
import net.mprep.android.constants.PrepConstant;
import net.mprep.android.ds.QuestionListResponse;
import net.mprep.android.utility.ui.VibratingButton;

/**
 * Displays an information message with a continue button and an optional clickable button.
 *
 */
public final class ResourceViewFragment extends BaseFragment implements View.OnClickListener {
    /**
     * Chooses which fragment the continue button opens.
     */
    boolean isTestMode;
    /**
     * Holds the bundle of lists built in newInstance and is passed on unchanged to
     * QuestionIntroFragment.
     */
    Bundle           extras;
    int      questionIndex;
    QuestionListResponse questionListResponse;
    VibratingButton clickableButton;
    /**
     * Read in onClick; only the value "url", in any letter case, triggers an action.
     */
    String clickableAction;
    String clickableUrl;

    @Override
    public final View onCreateView(final LayoutInflater inflater, final ViewGroup container) {
        final View v = inflater.inflate(R.layout.resource_view_fragment_layout, container, false);
        final FrameLayout.LayoutParams params = (FrameLayout.LayoutParams)v.getLayoutParams();
        // The left margin is screen_padding times (index + 1), the same layout rule as the other
        // stacked fragments.
        params.setMargins((int)this.getResources().getDimension(R.dimen.screen_padding) * (this.arguments.getInt("index") + 1), 0, 0, 0);
        params.gravity = Gravity.RIGHT;
        v.setLayoutParams(params);
        final View title = v.findViewById(R.id.includedTitle);
        final TextView titleTextView = (TextView)title.findViewById(R.id.titleView);
        titleTextView.setText(this.getResources().getString(R.string.info));
        if (FontManager.instance == null) {
            FontManager.instance = new FontManager();
        }
        if (!this.activity.getApplicationContext().getPackageName().contains(".hindi.")) {
            final Typeface tf = FontManager.instance.getTypeface(2, this.activity);
            if (tf != null) {
                titleTextView.setTypeface(tf);
            }
        }
        // newInstance stores "" when the information is null.
        final String information = this.arguments.getString(decodeString(39, 3, -13));
        final TextView infoTextView = (TextView)v.findViewById(R.id.infoTextView);
        infoTextView.setText(information);
        final String clickableText = this.arguments.getString("clickable_text");
        // Bundle.getInt returns 0 when the key is absent.
        this.questionIndex = this.arguments.getInt(decodeString(36, 3, -16));
        this.questionListResponse = this.arguments.getParcelable(decodeString(0, 7, 0));
        this.isTestMode = this.arguments.getBoolean(decodeString(45, 9, -8));
        this.extras = this.arguments.getBundle(decodeString(56, 9, -11));
        this.clickableAction = this.arguments.getString(decodeString(27, -9, -10));
        this.clickableUrl = this.arguments.getString(decodeString(19, -9, -11));
        v.findViewById(R.id.cont).setOnClickListener(this);
        this.clickableButton = (VibratingButton)v.findViewById(R.id.clickable);
        // Null or whitespace-only text hides the button, so it never gets a click listener.
        if (clickableText == null || clickableText.trim().equalsIgnoreCase("")) {
            this.clickableButton.setVisibility(View.GONE);
        } else {
            this.clickableButton.setText(clickableText);
            this.clickableButton.setOnClickListener(this);
        }
        // Hindi builds apply the typeface to the whole container; other builds set the typeface
        // only on the info text and the continue button.
        if (this.activity.getApplicationContext().getPackageName().contains(".hindi.")) {
            FontManager.instance.applyTypeface((ViewGroup)v.findViewById(R.id.container), this.activity);
        } else {
            final Typeface tf = FontManager.instance.getTypeface(2, this.activity);
            if (tf != null) {
                infoTextView.setTypeface(tf);
            }
            final Typeface tf2 = FontManager.instance.getTypeface(2, this.activity);
            final TextView continueButton = (TextView)v.findViewById(R.id.online_now_click_continue);
            if (tf2 != null) {
                continueButton.setTypeface(tf2);
            }
        }
        try {
            Analytics.logEvent("Online_Test_Begin", new AnalyticsEvent(decodeString(19, -9, -19), PrepConstant.eventSource));
        } catch (final Exception e) {
            // Ignore
        }
        return v;
    }

    /**
     * Get a new instance of the fragment
     *
     * @param index
     * @param information
     *            the message to display
     * @param questionIndex
     * @param questionListResponse
     * @param isTestMode
     *            selects the fragment opened after clicking continue
     * @param extras
     *
     * @return instance of the fragment with arguments set
     */
    public static ResourceViewFragment newInstance(final int index, final String information, final String clickableText, final String clickableAction, final String clickableUrl, final int questionIndex, final QuestionListResponse questionListResponse, final boolean isTestMode, final ArrayList extras) {
        final ResourceViewFragment f = new ResourceViewFragment();
        final Bundle args = new Bundle();
        args.putInt("index", index);
        // Only information is defaulted to ""; the clickable fields are stored as given, including
        // null.
        args.putString(decodeString(39, 3, -13), information == null ? "" : information);
        args.putString("clickable_text", clickableText);
        args.putString(decodeString(27, -9, -10), clickableAction);
        args.putString(decodeString(19, -9, -11), clickableUrl);
        args.putInt(decodeString(36, 3, -16), questionIndex);
        args.putParcelable(decodeString(0, 7, 0), questionListResponse);
        args.putBoolean(decodeString(45, 9, -8), isTestMode);
        // add parcelable array list
        final Bundle list = new Bundle();
        // A null list yields an empty bundle. Element i is stored under the base key followed by
        // i, so two elements give the suffixes "0" and "1". Each element must be an ArrayList, or
        // the cast throws.
        final int xtraSize = extras == null ? 0 : extras.size();
        for (int i = 0; i < xtraSize; i++) {
            list.putParcelableArrayList(decodeString(56, 9, -11) + i, (ArrayList)extras.get(i));
        }
        args.putBundle(decodeString(56, 9, -11), list);
        if (f.index >= 0) {
            throw new IllegalStateException("Fragment already active");
        }
        f.arguments = args;
        return f;
    }

    @Override
    public final void onClick(final View v) {
        if (v.getId() == R.id.cont) {
            // The same guards as a change button: no activity, not added, or state already saved
            // all skip the transaction.
            final MyActivity mActivity = (MyActivity)this.activity;
            if (mActivity == null) {
                return;
            }
            if (!this.isAdded()) {
                return;
            }
            if (mActivity.fragmentManager != null) {
                if (mActivity.fragmentManager.isStateSaved()) {
                    return;
                }
            }
            // the fragment to load
            BaseFragment f;
            // In test mode the arguments are built by hand, with keys from QuestionIntroFragment's
            // own decoder. The fragment's index is the activity's current page, not this
            // fragment's index.
            if (this.isTestMode) {
                f = new QuestionIntroFragment();
                final Bundle args = new Bundle();
                args.putInt("index", mActivity.currentPage);
                args.putInt(QuestionIntroFragment.decodeString(19, -16, -3), this.questionIndex);
                args.putParcelable(QuestionIntroFragment.decodeString(0, 0, 1), this.questionListResponse);
                args.putBundle(QuestionIntroFragment.decodeString(22, -11, 3), this.extras);
                if (f.index >= 0) {
                    throw new IllegalStateException("Fragment already active");
                }
                f.arguments = args;
            } else {
                // Outside test mode, QuestionFragment.newInstance receives the same page, question
                // index and question list.
                f = QuestionFragment.newInstance(mActivity.currentPage, this.questionIndex, this.questionListResponse);
            }
            // get the transaction
            final Transaction xact = mActivity.fragmentManager.beginTransaction();
            // The animations are set before the operations so that they apply to this transaction.
            xact.setCustomAnimations(R.anim.slide_in, R.anim.slide_out);
            xact.remove(this);
            xact.replace(R.id.container, f);
            xact.commit();
            // The container is shown and the main view only made invisible, so the main view keeps
            // its layout space.
            mActivity.findViewById(R.id.container).setVisibility(View.VISIBLE);
            mActivity.findViewById(R.id.main).setVisibility(View.INVISIBLE);
            // replace the resource fragment on the stack with the new fragment
            mActivity.fragmentStack.pop();
            mActivity.fragmentStack.push(f);
        } else if (v.getId() == R.id.clickable) {
            // check for url
            if (this.clickableAction.equalsIgnoreCase("url")) {
                if (RequestHelper.instance == null) {
                    RequestHelper.instance = new RequestHelper();
                }
                // open the url
                RequestHelper.instance.openUri(this.activity, this.clickableUrl);
            }
        }
    }

    /**
     * This is the delta table for decodeString. Each call reads size - 1 entries starting at its
     * position argument.
     */
    private static final byte[] encodedStrings = new byte[]{3, -17, 13, 0, -12, 5, -2, -35, 28, 9, 0, -35, 18, 13, -4, -2, -2, 4, -15, 1, 16,
                                                                    -12, 5, -2, -26, -4, -7, 1, 16, -12, 5, -2, -27, 36, -10, -12, 1, -12, 0, -9, 13,
                                                                    -1, -19, 5, -3, -12, 6, 7, -36, 26, 0, -30, 15, 11, 2, -14, -17, 11, 2, -14, -26,
                                                                    28, 9, 0};

    /**
     * Decodes a string from {@link #encodedStrings}.
     */
    private static String decodeString(int position, final int start, final int offset) {
        // Output length is offset + 20 bytes. The first byte is start + 106, and each next byte is
        // the previous one plus encodedStrings[position] plus 1, with position advancing by one per
        // byte.
        int value = start + 106;
        int index = 0;
        final int size = offset + 20;
        final byte[] table = ResourceViewFragment.encodedStrings;
        final byte[] bytes = new byte[size];
        if (table == null) {
            value = size + position++ + 1;
        }
        while (true) {
            // The byte cast keeps the low eight bits, so running sums wrap around modulo 256.
            bytes[index] = (byte)value;
            if (++index >= size) {
                // The hibyte-0 String constructor turns each byte into the char (byte & 0xff)
                // without charset decoding.
                return new String(bytes, 0);
            }
            // The caller's position plus size - 1 must stay inside the table, or an
            // ArrayIndexOutOfBoundsException is thrown.
            final byte delta = table[position];
            position++;
            value = value + delta + 1;
        }
    }
}
