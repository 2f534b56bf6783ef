/*
 * Plain data holder for a practice's results; every value is text apart from the answer list.
 */
package net.mprep.android.ds;

import java.util.Vector;

/**
 * The score, times and answers of one practice.
 */
public final class PracticeResult {

    /**
     * Raw Vector, so its elements are untyped and must be cast when read.
     */
    public Vector answerList;
    public String score;
    public String time;
    public String description1;
    public String description2;
    public String description3;
    public String averageTime;

    public void setAnswerList(Vector answerList) {
        // Keeps the caller's Vector itself, so later changes the caller makes show here too.
        this.answerList = answerList;
    }

    public void setScore(String score) {
        this.score = score;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public void setDescription1(String description1) {
        this.description1 = description1;
    }

    public void setDescription2(String description2) {
        this.description2 = description2;
    }

    public void setDescription3(String description3) {
        this.description3 = description3;
    }

    public void setAverageTime(String averageTime) {
        this.averageTime = averageTime;
    }
}
