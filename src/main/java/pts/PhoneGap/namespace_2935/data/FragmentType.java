/*
 * Groups int constants used as screen or message identifiers, each a distinct value.
 */
package pts.PhoneGap.namespace_2935.data;

public class FragmentType {

    public static final int TYPE_SEARCH = 0;
    public static final int TYPE_HOME = 1;
    public static final int TYPE_PRODUCT = 2;
    public static final int TYPE_SHOP = 3;
    public static final int TYPE_MEMBER = 4;
    public static final int TYPE_MORE = 5;
    /**
     * The numbering runs 0 to 5 and then resumes at 7, so no constant here has the value 6; new
     * constants must avoid clashing with 0 to 11.
     */
    public static final int TYPE_LOGIN = 7;
    public static final int MSG_IS_HASUSER=8;
    public static final int MSG_SHOW_S=9;
    public static final int HOME_USER=10;
    public static final int HOME_UPDATE=11;
}
