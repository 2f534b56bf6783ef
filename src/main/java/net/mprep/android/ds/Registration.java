/*
 * Nested holder for a registration reply, filled by MapPostRequest.
 */
package net.mprep.android.ds;

/**
 * The server's reply to a registration: the issued cid and ckey and the status flags, all as text.
 */
public final class Registration {

    /**
     * Created eagerly and final, as is Mprep.status, so a path like
     * registration.mprep.status.proceed never meets a null holder; only the leaf strings start
     * null.
     */
    public final Mprep mprep = new Mprep();

    public Mprep getMprep() {
        return mprep;
    }

    /**
     * Static nested, so instances need no outer Registration.
     */
    public static final class Mprep {

        public final Status status = new Status();
        public String cid;
        public String ckey;

        public Status getStatus() {
            return status;
        }

        public String getCid() {
            return cid;
        }

        public String getCkey() {
            return ckey;
        }
    }

    public static final class Status {

        public String proceed;
        public String clear;
        public String clearac;
        public String userMessage;

        public String getProceed() {
            return proceed;
        }

        public String getClear() {
            return clear;
        }

        public String getClearac() {
            return clearac;
        }

        public String getUserMessage() {
            return userMessage;
        }
    }
}
