/*
 * Panel showing a title and a numbered question label, built from arguments that newInstance packs
 * and onCreateView unpacks under the same keys. Transaction calls onCreateView after setting
 * activity, which getResources needs.
 */
package app.analytics;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import net.mprep.android.ds.QuestionListResponse;

/**
 * Panel for one question of a list; it shows its title and the question's number.
 */
public class QuestionFragment extends BaseFragment {

    /**
     * Subclasses replace this in their constructors, as QuestionIntroFragment does.
     */
    int title = R.string.question;
    int questionIndex;
    QuestionListResponse questionListResponse;
    Bundle extras;

    public static QuestionFragment newInstance(int page, int questionIndex, QuestionListResponse response) {
        final QuestionFragment f = new QuestionFragment();
        final Bundle args = new Bundle();
        // "index" here is a bundle key, separate from the BaseFragment.index field.
        args.putInt("index", page);
        // decodeString(19, -16, -3) gives "arg19_-16_-3", and onCreateView must read back the same
        // triple.
        args.putInt(QuestionIntroFragment.decodeString(19, -16, -3), questionIndex);
        args.putParcelable(QuestionIntroFragment.decodeString(0, 0, 1), response);
        f.arguments = args;
        return f;
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container) {
        questionIndex = arguments.getInt(QuestionIntroFragment.decodeString(19, -16, -3));
        questionListResponse = arguments.getParcelable(QuestionIntroFragment.decodeString(0, 0, 1));
        // newInstance puts no bundle under decodeString(22, -11, 3), so extras is null unless a
        // caller adds one.
        extras = arguments.getBundle(QuestionIntroFragment.decodeString(22, -11, 3));
        // The text set after inflation is questionIndex plus one, so index 0 shows as number 1.
        final View v = inflater.inflate(R.layout.question_fragment_layout, container, false);
        ((TextView) v.findViewById(R.id.titleView)).setText(title);
        ((TextView) v.findViewById(R.id.questionText)).setText(getResources().getString(R.string.question_label) + " " + (questionIndex + 1));
        return v;
    }
}
