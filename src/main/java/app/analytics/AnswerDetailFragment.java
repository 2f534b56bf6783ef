/*
 * Shows one question and its answer in a panel pushed in from the left by a margin that grows with
 * the panel's index, with a banner area below. The banner comes either from an ad view that the
 * hosting activity supplies or from ad text and an image URL passed in the arguments. newInstance
 * packs all values into a Bundle, and onCreateView reads them back under the same keys. onClick
 * either closes the panel through the activity or logs a tap on the text or image ad and opens the
 * URL stored in that view's tag.
 */
package app.analytics;

import android.graphics.Typeface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.google.ads.AdView;
import com.inneractive.api.ads.InneractiveAd;
import com.mdotm.android.view.MdotMAdView;
import com.sec.android.ad.AdHubView;

import net.mprep.android.MyActivity;
import net.mprep.android.constants.PrepConstant;

public final class AnswerDetailFragment extends BaseFragment implements
		View.OnClickListener {
	/**
	 * Step table read by decodeString; after the first character, each entry is added to the
	 * running value minus 2.
	 */
	private static final byte[] encodedBytes = {15, 7, 6, -16, 15, 11, 6, -14,
		16, 3, -9, 8, 1};

	static BaseFragment instance = null;

	/**
	 * Get a new instance of the fragment with the question, the answer and the ad arguments set.
	 */
	public static AnswerDetailFragment newInstance(int index, String question, String answer,
			String adsSrc, String adsURL, String adsText, String adsImageText) {
		AnswerDetailFragment f = new AnswerDetailFragment();
		Bundle args = new Bundle();
		args.putInt("index", index);
		// This key and the answer key below come from decodeString, and the same argument triples
		// are used in onCreateView to read the values back, so a change must be made in both
		// places.
		args.putString(decodeString(0, 6, 8), question);
		args.putString(decodeString(-2, 0, -8), answer);
		args.putString("adsSrc", adsSrc);
		args.putString("adsURL", adsURL);
		args.putString("adsText", adsText);
		args.putString("adsImageText", adsImageText);
		f.arguments = args;
		return f;
	}

	@Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup container) {

		View rootView = inflater.inflate(R.layout.answer_detail_fragment_layout, container, false);

		// The cast requires the container to be a FrameLayout, since inflating with attachToRoot
		// false gives the root view params made by the container.
		FrameLayout.LayoutParams rlp = (FrameLayout.LayoutParams) rootView.getLayoutParams();
		// The (int) cast applies to the dimension before multiplying: a padding of 12.5 at index 1
		// gives a left margin of 12 * 2 = 24 pixels.
		rlp.setMargins(
				(int) getResources().getDimension(R.dimen.screen_padding) * (arguments.getInt(
						"index") + 1), 0, 0,
				0);
		rlp.gravity = Gravity.RIGHT;
		rootView.setLayoutParams(rlp);

		View includedTitle = rootView.findViewById(R.id.includedTitle);
		TextView title = (TextView) includedTitle.findViewById(R.id.titleView);
		title.setText(getResources().getString(R.string.answer));
		// Apps whose package name contains ".hindi." keep the default typeface.
		if (!activity.getApplicationContext().getPackageName().contains(".hindi.")) {
			Typeface tf = FontManager.getInstance().getTypeface(2,
					activity);
			if (null != tf) {
				title.setTypeface(tf);
			}
		}

		TextView questionTv = (TextView) rootView.findViewById(R.id.questionText);

		TextView answerTv = (TextView) rootView.findViewById(R.id.answerText);
		String question = arguments.getString(decodeString(0, 6, 8));
		// The regex matches a space followed by a literal backslash and n, turning stored "a \nb"
		// into two lines; the question and answer must be non-null here.
		String quesString = getResources().getString(R.string.question_label) + " " +
				question.replaceAll(" \\\\n", "\n");
		String answerString = getResources().getString(R.string.answer_label) + " " +
				arguments.getString(decodeString(-2, 0, -8))
						.replaceAll(" \\\\n", "\n");
		questionTv.setText(quesString);
		answerTv.setText(answerString);


		WebView answerWv = (WebView) rootView.findViewById(R.id.answerView);
		answerWv.setVisibility(View.GONE);

		if (!activity.getApplicationContext().getPackageName().contains(".hindi.")) {
			Typeface tf = FontManager.getInstance().getTypeface(2,
					activity);
			if (null != tf) {
				questionTv.setTypeface(tf);
			}
			tf = FontManager.getInstance().getTypeface(2,
					activity);
			if (null != tf) {
				answerTv.setTypeface(tf);
			}
		}

		// banner ad
		TextView adsTV = (TextView) rootView.findViewById(R.id.adsTextView);
		NetworkImageView adsImgView = (NetworkImageView) rootView.findViewById(R.id.adsImageView);
		ViewGroup mAdContainer = (ViewGroup) rootView.findViewById(R.id.adsLinearAfter);
		// Any exception during ad setup lands in the empty catch below, so the question and answer
		// still show without a banner.
		try {String src = arguments.getString("adsSrc");
			src = (src == null) ? "" : src.trim();
			// A missing or blank source falls back to the config value, and then to "innact".
			if (src.isEmpty())
				src = ConfigManager.getInstance().getString("answer_ad_src",
						"innact");

			float ansBannerHeight = getResources().getDimension(R.dimen.answer_ad_height);
			// banners lower than 50 use Inneractive instead of AdMob
			if (ansBannerHeight < 50 && src.equalsIgnoreCase("admob")) {
				src = "innact";
			}

			// This overrides every earlier choice, including the height fallback; an empty result
			// goes to the final branch.
			if (!((MyActivity) activity).isAnswerAdEnabled()) {
				src = ConfigManager.getInstance().getString("ques_ad_src", "");
			}

			// Each network branch adds the activity's ad view with 5-pixel top and bottom margins;
			// if that view already has a parent, addView throws and the catch skips the banner.
			if (src.equalsIgnoreCase("admob")) {
				adsTV.setVisibility(View.GONE);
				adsImgView.setVisibility(View.GONE);

				AdView adView =
						((MyActivity) activity).getAdMobView();
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.MATCH_PARENT,
						LinearLayout.LayoutParams.WRAP_CONTENT);
				params.gravity = Gravity.CENTER_HORIZONTAL;
				params.topMargin = 5;
				params.bottomMargin = 5;
				mAdContainer.addView(adView, params);
			} else if (src.equalsIgnoreCase("innact")) {
				adsTV.setVisibility(View.GONE);
				adsImgView.setVisibility(View.GONE);

				InneractiveAd adView =
						((MyActivity) activity).getInneractiveAd();
				// The pixel height is truncated to int, so 49.5 is passed as 49.
				adView.setOptionalAdHeight((int) ansBannerHeight);
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.MATCH_PARENT,
						LinearLayout.LayoutParams.WRAP_CONTENT);
				params.gravity = Gravity.CENTER_HORIZONTAL;
				params.topMargin = 5;
				params.bottomMargin = 5;
				mAdContainer.addView(adView, params);
			} else if (src.equalsIgnoreCase("mdotm")) {
				adsTV.setVisibility(View.GONE);
				adsImgView.setVisibility(View.GONE);

				MdotMAdView adView =
						((MyActivity) activity).getMdotMAdView(false);
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.MATCH_PARENT,
						LinearLayout.LayoutParams.WRAP_CONTENT);
				params.gravity = Gravity.CENTER_HORIZONTAL;
				params.topMargin = 5;
				params.bottomMargin = 5;

				mAdContainer.addView(adView, params);
			} else if (src.equalsIgnoreCase("adhub")) {
				AdHubView adView =
						((MyActivity) activity).getAdHubView();
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.MATCH_PARENT,
						LinearLayout.LayoutParams.WRAP_CONTENT);
				params.gravity = Gravity.CENTER_HORIZONTAL;
				params.topMargin = 5;
				params.bottomMargin = 5;
				mAdContainer.addView(adView, params);
			} else {
				// Any other source, including empty, hides the network container and builds an ad
				// from the text and image arguments.
				mAdContainer.setVisibility(View.GONE);

				String adUrl = arguments.getString("adsURL");
				adUrl = (adUrl == null) ? "" : adUrl.trim();

				String textAd = arguments.getString("adsText");
				textAd = (textAd == null) ? "" : textAd.trim();

				String imageAdUrl = arguments.getString("adsImageText");
				imageAdUrl = (imageAdUrl == null) ? "" : imageAdUrl.trim();

				if (!textAd.equals("")) {
					adsTV.setText(textAd);
					adsTV.setOnClickListener(this);
					// The tag carries the click URL, which is empty when no URL was passed;
					// onClick opens it.
					adsTV.setTag(adUrl);
				} else {
					adsTV.setVisibility(View.GONE);
				}

				if (!imageAdUrl.equals("")) {
					RequestQueue mRequestQueue = RequestHelper.getQueue(activity);
					// A new ImageLoader is made on each view creation, but it uses the queue from
					// RequestHelper.
					ImageLoader mImageLoader = new ImageLoader(mRequestQueue, new ImageCacheImpl());

					adsImgView.setImageUrl(imageAdUrl, mImageLoader);
					adsImgView.setOnClickListener(this);
					adsImgView.setTag(adUrl);
				} else {
					adsImgView.setVisibility(View.GONE);
				}

				// With both text and image present, only the image stays visible.
				if (!textAd.equals("") && !imageAdUrl.equals("")) {
					// only the image ad is shown when both are present
					adsTV.setVisibility(View.GONE);
				}
			}
		}catch(Exception e){}

        View okayBtn = rootView.findViewById(R.id.ok);
		okayBtn.setOnClickListener(this);
        // The fit listeners run on each global layout of the two text views, except when the
        // variant equals the decoded string.
        if (!PrepConstant.variant.equals(decodeString(-6, 5, -4))) {
			questionTv.getViewTreeObserver().addOnGlobalLayoutListener(
					new TextFitListener(FontManager.getInstance(), questionTv));
			answerTv.getViewTreeObserver().addOnGlobalLayoutListener(
					new TextFitListener(FontManager.getInstance(), answerTv));
		}

		try {
			// The screen view and the event share one decoded name; logging failures are ignored
			// so they cannot stop the view from being returned.
			Analytics.logScreenView("Answer Details", new AnalyticsEvent(decodeString(-7,
					0, -8), PrepConstant.eventSource));
			Analytics.logEvent("Viewed_Answer", new AnalyticsEvent(decodeString(-7,
					0, -8), PrepConstant.eventSource));
		} catch (Exception e) {
			// do nothing
		}

		return rootView;
	}

	@Override
	public final void onClick(View v) {
		// The OK button hands closing to the activity; the two ad views log the URL from their tag
		// and then open it.
		if (v.getId() == R.id.ok) {
			((MyActivity) activity).closeDetail();
		} else if (v.getId() == R.id.adsTextView || v.getId() == R.id.adsImageView) {

			try {
				Analytics.logEvent("Clicked_Link_In_Ans", new AnalyticsEvent(
						decodeString(-7, 0, -8), PrepConstant.eventSource,
						"link", (String) v.getTag()));
			} catch (Exception e) {
				// do nothing
			}

			RequestHelper.getInstance();
			RequestHelper.openUri(activity,
					(String) v.getTag());
		}
	}

	/**
	 * Builds a string of (length + 8) characters from the encoded byte table.
	 */
	static String decodeString(int length, int offset, int base) {
		// The Javadoc length + 8 sets the size: a length of -2 gives 6 characters and 0 gives 8,
		// so length must be at least -7.
		int size = length + 8;
		int position = 0;
		byte[] source = encodedBytes;
		// The first character comes only from base; the table is read only for the characters
		// after it.
		int value = base + 105;
		byte[] result = new byte[size];
		if (source == null) {
			value = size + offset++ - 2;
		}
		for (;;) {
			result[position] = (byte) value;
			position++;
			if (position >= size) {
				// The hibyte 0 constructor maps each byte b to a char with code b & 0xff, so every
				// character lies in 0 to 255.
				return new String(result, 0);
			}
			// Entries offset through offset + size - 2 are read, so those must stay inside the
			// 13-entry table; (0, 6, 8) reads indices 6 to 12 exactly.
			byte delta = source[offset];
			offset++;
			// The sum stays an int, and the byte cast on the next pass wraps it modulo 256.
			value = value + delta - 2;
		}
	}
}
