/*
 * Global mutable settings that the app reads and writes directly.
 */
package net.mprep.android.constants;

/**
 * Values shared across the app. Those derived from the package name are filled on the first
 * request; none is null.
 */
public final class PrepConstant {

    public static String osName = "android";
    public static String appCode = "";
    public static String appName = "";
    public static String flavor = "";
    public static String variant = "";
    public static String marketName = "";
    public static String installerCode = "";
    public static String server = "";
    public static String language = "";
    public static String secretKey = "";
    public static String salt = "";
    public static String cid = "";
    /**
     * StringCipher derives its AES key from this at each encrypt.
     */
    public static String ckey = "";
    public static String eventSource = "";
    /**
     * Holds the text of the last reply given to DismissibleCallback.
     */
    public static String cache = "";

    private PrepConstant() {
    }
}
