package pts.PhoneGap.namespace_2935;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
