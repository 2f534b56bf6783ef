/*
 * Plain data holder for one status message and its link, whose setters store values unchecked.
 */
package net.mprep.android.ds;

/**
 * One message of a server reply, with its optional link button.
 */
public final class ResponseStatus {

    /**
     * false by default until setProceed(true) is called.
     */
    public boolean proceed;
    public String errorMessage;
    public String adsUrl;
    public String adsMsg;
    public String adsactionType;
    public String adsContent;

    public void setProceed(boolean proceed) {
        this.proceed = proceed;
    }

    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    public void setAdsUrl(String adsUrl) {
        this.adsUrl = adsUrl;
    }

    public void setAdsMsg(String adsMsg) {
        this.adsMsg = adsMsg;
    }

    public void setAdsactionType(String adsactionType) {
        this.adsactionType = adsactionType;
    }

    public void setAdsContent(String adsContent) {
        this.adsContent = adsContent;
    }
}
