/*
 * Plain data holder for one answered question; fields are public and every setter stores its
 * argument unchecked, nulls included.
 */
package net.mprep.android.ds;

/**
 * One answered question of a practice result, with the ad shown beside it.
 */
public final class Answer {

    /**
     * Every value is text, ids included, so comparing them means comparing strings.
     */
    public String answerid;
    public String desciption;
    public String question;
    public String questionid;
    public String subjectid;
    public String answerstatus;
    public String adimg;
    public String adTxt;
    public String adurl;

    /**
     * The only getter; the other fields are read directly.
     */
    public String getQuestionid() {
        return questionid;
    }

    public void setAnswerid(String answerid) {
        this.answerid = answerid;
    }

    public void setDesciption(String desciption) {
        this.desciption = desciption;
    }

    public void setQuestion(String question) {
        this.question = question;
    }

    public void setQuestionid(String questionid) {
        this.questionid = questionid;
    }

    public void setSubjectid(String subjectid) {
        this.subjectid = subjectid;
    }

    public void setAnswerstatus(String answerstatus) {
        this.answerstatus = answerstatus;
    }

    public void setAdimg(String adimg) {
        this.adimg = adimg;
    }

    public void setAdTxt(String adTxt) {
        this.adTxt = adTxt;
    }

    public void setAdurl(String adurl) {
        this.adurl = adurl;
    }
}
