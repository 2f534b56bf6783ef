/*
 * Question panel whose title is the test intro string; it also builds the argument keys that the
 * question panels share.
 */
package app.analytics;

/**
 * Opening panel of a question list in test mode.
 */
public final class QuestionIntroFragment extends QuestionFragment {

    public QuestionIntroFragment() {
        // Runs after QuestionFragment's field initializer, so this title wins.
        title = R.string.test_intro;
    }

    /**
     * Names the argument key made of the three numbers.
     */
    static String decodeString(int a, int b, int c) {
        return "arg" + a + "_" + b + "_" + c;
    }
}
