/*
 * Plain int constants rather than an enum, so an unknown number from the server is stored as it is
 * rather than rejected, and the values run from 0 to 12 without gaps. Several types share an
 * unlock route: PAID and LOCKED, for example, both use a reward video and differ in which list
 * shows them.
 */
package z3;

/**
 * Values of ImgInfo.saleType, the server's int for how a picture is unlocked. Each screen compares
 * it with the values it handles and treats every other value as open.
 */
public class SaleType {
    /**
     * Open to everyone; the only type whose painting does not mark the picture as used.
     */
    public static final int FREE = 0;
    /**
     * Locked until unlocked by a reward video or a purchase (isSubscriptionUsed 1).
     */
    public static final int SUBSCRIPTION = 1;
    /**
     * Unlocked by sharing the theme.
     */
    public static final int SHARE = 2;
    /**
     * Part of a paid theme; carries the charge badge.
     */
    public static final int CHARGE = 3;
    /**
     * Opens the theme's unlock popup (pay).
     */
    public static final int PURCHASE = 4;
    /**
     * Free for now, shown with the free badge until used.
     */
    public static final int LIMITED_FREE = 5;
    /**
     * Home pictures unlocked by a reward video.
     */
    public static final int PAID = 6;
    public static final int VIP = 7;
    /**
     * Given to the newbie pictures of the new-user list.
     */
    public static final int NEWBIE = 8;
    /**
     * Shown with no badge and no free label.
     */
    public static final int UNMARKED = 9;
    public static final int NO_BADGE = 10;
    /**
     * Best-week pictures unlocked by a reward video.
     */
    public static final int LOCKED = 11;
    public static final int PREMIUM_LOCKED = 12;
}
