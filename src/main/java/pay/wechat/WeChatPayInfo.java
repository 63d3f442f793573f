/*
 * Holds the four values of a WeChat payment order (prepay id, sign, nonce string and timestamp) as
 * a value object with data-class style members. The constructor, copy and setters throw on null
 * through Intrinsics checks, while the public fields can also be assigned directly, bypassing
 * those checks. Equality and hashing cover all four fields, and the componentN accessors return
 * them in constructor order.
 */
package pay.wechat;

import kotlin.jvm.internal.Intrinsics;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class WeChatPayInfo {
    /**
     * The getters ending in 2 return the same fields the constructor and setters write, with no
     * copying or checks.
     */
    @NotNull
    public final String getNonceStr2() {
        return nonceStr;
    }

    @NotNull
    public final String getPrepayId2() {
        return prepayId;
    }

    @NotNull
    public final String getSign2() {
        return sign;
    }

    @NotNull
    public final String getTimeStamp2() {
        return timeStamp;
    }

    public final void setNonceStr(@NotNull String nonceStr) {
        // On a null argument the reported parameter name is the placeholder <set-?>, as in every
        // setter here.
        Intrinsics.checkNotNullParameter(nonceStr, "<set-?>");
        this.nonceStr = nonceStr;
    }

    public final void setPrepayId(@NotNull String prepayId) {
        Intrinsics.checkNotNullParameter(prepayId, "<set-?>");
        this.prepayId = prepayId;
    }

    public final void setSign(@NotNull String sign) {
        Intrinsics.checkNotNullParameter(sign, "<set-?>");
        this.sign = sign;
    }

    public final void setTimeStamp(@NotNull String timeStamp) {
        Intrinsics.checkNotNullParameter(timeStamp, "<set-?>");
        this.timeStamp = timeStamp;
    }

    /**
     * componentN return the fields in constructor order (prepay id, sign, nonce string,
     * timestamp), which is the order destructuring relies on.
     */
    @NotNull
    public final String component1() {
        return this.prepayId;
    }

    @NotNull
    public final String component2() {
        return this.sign;
    }

    @NotNull
    public final String component3() {
        return this.nonceStr;
    }

    @NotNull
    public final String component4() {
        return this.timeStamp;
    }

    /**
     * Builds a new instance only from the arguments; to keep some of this instance's values, go
     * through copy$default with the matching mask bits.
     */
    @NotNull
    public final WeChatPayInfo copy(@NotNull String prepayId, @NotNull String sign, @NotNull String nonceStr, @NotNull String timeStamp) {
        Intrinsics.checkNotNullParameter(prepayId, "prepay_id");
        Intrinsics.checkNotNullParameter(sign, "sign");
        Intrinsics.checkNotNullParameter(nonceStr, "nonceStr");
        Intrinsics.checkNotNullParameter(timeStamp, "timeStamp");
        return new WeChatPayInfo(prepayId, sign, nonceStr, timeStamp);
    }

    // Copies the info, taking each value flagged in mask from the source instead
    @NotNull
    public static WeChatPayInfo copy$default(WeChatPayInfo source, String prepayId, String sign, String nonceStr, String timeStamp, int mask, Object marker) {
        // Bits 1, 2, 4 and 8 select prepayId, sign, nonceStr and timeStamp; for example mask 5
        // keeps the source's prepayId and nonceStr and uses the passed sign and timeStamp. The
        // marker argument is never read.
        if ((mask & 1) != 0) {
            prepayId = source.prepayId;
        }

        if ((mask & 2) != 0) {
            sign = source.sign;
        }

        if ((mask & 4) != 0) {
            nonceStr = source.nonceStr;
        }

        if ((mask & 8) != 0) {
            timeStamp = source.timeStamp;
        }

        // Delegating to copy re-runs the null checks, so any unflagged argument that is null
        // throws.
        return source.copy(prepayId, sign, nonceStr, timeStamp);
    }

    @Override
    @NotNull
    public String toString() {
        // The text labels the class WeChatPayBean and the first field prepay_id, so searches in
        // logs must use those labels rather than the Java names.
        return "WeChatPayBean(prepay_id=" + this.prepayId + ", sign=" + this.sign + ", nonceStr=" + this.nonceStr + ", timeStamp=" + this.timeStamp + ")";
    }

    @Override
    public int hashCode() {
        // Hashes the four fields in declaration order with multiplier 31, null counting as 0:
        // field hashes a, b, c, d give ((a*31+b)*31+c)*31+d, so objects equal under equals share a
        // hash.
        int result = (this.prepayId != null ? this.prepayId.hashCode() : 0) * 31;
        result = (result + (this.sign != null ? this.sign.hashCode() : 0)) * 31;
        result = (result + (this.nonceStr != null ? this.nonceStr.hashCode() : 0)) * 31;
        return result + (this.timeStamp != null ? this.timeStamp.hashCode() : 0);
    }

    @Override
    public boolean equals(@Nullable Object other) {
        // The same reference is equal at once; otherwise only another WeChatPayInfo whose four
        // fields are all equal, compared null-aware through Intrinsics.areEqual, matches.
        if (this != other) {
            if (other instanceof WeChatPayInfo) {
                WeChatPayInfo info = (WeChatPayInfo) other;
                if (Intrinsics.areEqual(this.prepayId, info.prepayId) && Intrinsics.areEqual(this.sign, info.sign) && Intrinsics.areEqual(this.nonceStr, info.nonceStr) && Intrinsics.areEqual(this.timeStamp, info.timeStamp)) {
                    return true;
                }

                return false;
            }

            return false;
        } else {
            return true;
        }
    }

    /**
     * All four arguments are checked before any field is set, so a null argument throws without
     * filling any field.
     */
    public WeChatPayInfo(@NotNull String prepayId, @NotNull String sign, @NotNull String nonceStr, @NotNull String timeStamp) {
        super();
        Intrinsics.checkNotNullParameter(prepayId, "prepay_id");
        Intrinsics.checkNotNullParameter(sign, "sign");
        Intrinsics.checkNotNullParameter(nonceStr, "nonceStr");
        Intrinsics.checkNotNullParameter(timeStamp, "timeStamp");
        this.prepayId = prepayId;
        this.sign = sign;
        this.nonceStr = nonceStr;
        this.timeStamp = timeStamp;
    }

    /**
     * The fields are public and mutable: direct assignment skips the null checks, and changing a
     * field changes the hash of an instance already held in a hash-based collection.
     */
    @NotNull
    public String prepayId;
    @NotNull
    public String sign;
    @NotNull
    public String nonceStr;
    @NotNull
    public String timeStamp;
}
