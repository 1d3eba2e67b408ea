/*
 * Holds the push-message permission name as a string constant.
 */
package pts.PhoneGap.namespace_2935;

public final class Manifest {
    public static final class permission {
        public static final String JPUSH_MESSAGE="pts.lianshang.hangye.permission.JPUSH_MESSAGE";
    }
}
