/*
 * Builds a small device description: a fixed platform string, two optional hex hash ids and a
 * screen-length name read from the configuration's screenLayout. The constructor fills the four
 * public fields in a fixed order, and every helper also updates two static counters and picks a
 * switch branch by their parity, so the order of calls matters. Hashing goes through digest, which
 * encodes the input as UTF-8, runs the named MessageDigest algorithm and hands the bytes to toHex
 * for fixed-width lowercase hex.
 */
package com.app.device;

import android.content.Context;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.Locale;

public class DeviceIds {
    // Counters whose parity picks a branch; the other branches fail on purpose.
    private static int evenState = 0;
    /**
     * Both counters are static, so they are shared by all instances and calls, and a second
     * construction starts from whatever values the previous calls left.
     */
    private static int oddState = 1;
    public String platform;
    public String sha1Id;
    public String screenSize;
    public String md5Id;

    /**
     * With the counters at 0 and 1, getPlatform leaves evenState 38 and oddState 55, sha1OrNull
     * leaves 42 and 27, md5WithoutColons leaves oddState 73, and screenSizeName then computes 166
     * and takes its even branch. Both hash helpers are given null here, so sha1Id and md5Id are
     * null.
     */
    public DeviceIds(Context context) {
        this.platform = getPlatform();
        this.sha1Id = sha1OrNull(null);
        this.md5Id = md5WithoutColons(null);
        this.screenSize = screenSizeName(context.getResources().getConfiguration().screenLayout);
    }

    private String getPlatform() {
        int odd = oddState;
        int step = -37;
        int positiveStep = -step;
        // xor and carry split odd + 37 into sum bits and carry bits; with oddState 1 they are 36
        // and 2, so sum is 38, which is even, and case 0 runs.
        int xor = (positiveStep | odd) & ~(odd & positiveStep);
        int carry = (odd & positiveStep) << 1;
        int sum = (carry | xor) + (xor & carry);
        evenState = sum % 128;
        switch (sum % 2 != 0 ? 1 : 0) {
            case 0:
                break;
            default: {
                int trap = 78 / 0;
                break;
            }
        }
        // Adding 17 to evenState 38 gives 55, which is odd, so the second switch takes default.
        int next = evenState + 17;
        oddState = next % 128;
        switch (next % 2 == 0 ? 39 : 96) {
            case 39: {
                int length = ((Object[]) null).length;
                break;
            }
            default:
                break;
        }
        return "android";
    }

    private String sha1OrNull(String str) {
        int even = evenState;
        int step = -117;
        // (a | b) + (a & b) equals a + b, so this is evenState + 117; from 38 it is 155, stored
        // mod 128 as 27.
        int sum = (even | -step) + (-step & even);
        oddState = sum % 128;
        String result;
        // A null input skips hashing and returns null; a non-null input is hashed by sha1.
        switch (str == null ? 61 : 58) {
            case 58: {
                result = sha1(str);
                int next = evenState - ~-(-45) - 1;
                oddState = next % 128;
                switch (next % 2 != 0 ? 0 : 1) {
                    case 1: {
                        int length = ((Object[]) null).length;
                        return result;
                    }
                    default:
                        return result;
                }
            }
            default: {
                int odd = oddState;
                int low = odd & 9;
                int negated = -(odd & 9 | odd ^ 9);
                // This is odd + 9 again, built from carry and xor bits, so 27 gives 36; the next
                // step's (x | -1) + (-1 & x) equals x - 1, so 43 becomes 42.
                int next = ((-negated & low) << 1) + (-negated ^ low);
                evenState = next % 128;
                int shifted = oddState + 16;
                int last = (shifted | -1) + (-1 & shifted);
                evenState = last % 128;
                result = null;
                break;
            }
        }
        return result;
    }

    private static String sha1(String str) {
        int odd = oddState;
        // ((a & b) << 1) + (a ^ b) equals a + b, so evenState becomes oddState + 0x43 mod 128.
        int sum = ((odd & 0x43) << 1) + (odd ^ 0x43);
        evenState = sum % 128;
        String digest = digest(str, "SHA-1");
        int even = evenState;
        int step = -87;
        int positiveStep = -step;
        int next = (positiveStep & even) - ~-(-(even & positiveStep | even ^ positiveStep)) - 1;
        oddState = next % 128;
        switch (next % 2 == 0 ? 96 : 13) {
            case 96: {
                ((DeviceIds) null).superHashCode();
                break;
            }
            default:
                break;
        }
        return digest;
    }

    private static String md5(String str) {
        int odd = oddState;
        int step = -97;
        int positiveStep = -step;
        // This evaluates to oddState + 97 written in carry form.
        int sum = ((positiveStep & odd | odd ^ positiveStep) << 1) - (~odd & positiveStep | ~positiveStep & odd);
        evenState = sum % 128;
        String digest;
        switch (sum % 2 != 0 ? 36 : 49) {
            case 49:
                digest = digest(str, "MD5");
                break;
            default: {
                digest = digest(str, "MD5");
                int trap = 24 / 0;
                break;
            }
        }
        return digest;
    }

    private String md5WithoutColons(String str) {
        String result = null;
        int even = evenState;
        int step = -111;
        int sum = (even | -step) + (-step & even);
        oddState = sum % 128;
        // A null input returns null; otherwise colons are removed before hashing, so "aa:bb:cc" is
        // hashed as "aabbcc".
        switch (str == null ? 1 : 0) {
            case 1: {
                int currentEven = evenState;
                int innerStep = -31;
                int positiveStep = -innerStep;
                // This is evenState + 31; from 42 it is 73, which is odd, so case 0 returns at
                // once.
                int next = ((currentEven & positiveStep) << 1) + (-innerStep ^ currentEven);
                oddState = next % 128;
                switch (next % 2 != 0 ? 0 : 1) {
                    case 0:
                        return result;
                    default: {
                        ((DeviceIds) null).superHashCode();
                        return result;
                    }
                }
            }
            default: {
                result = md5(str.replaceAll(":", ""));
                int odd = oddState;
                int innerStep = -3;
                int positiveStep = -innerStep;
                int doubled = (positiveStep & odd | odd ^ positiveStep) << 1;
                int xor = ~odd & positiveStep | ~positiveStep & odd;
                int next = (-xor | doubled) + (-xor & doubled);
                evenState = next % 128;
                break;
            }
        }
        return result;
    }

    private static String toHex(byte[] bytes) {
        // Signum 1 reads the bytes as an unsigned magnitude, and a width of two digits per byte
        // keeps leading zeros: a 20-byte SHA-1 digest uses "%040x" and a 16-byte MD5 digest uses
        // "%032x".
        BigInteger bigInteger = new BigInteger(1, bytes);
        String format = "%0" + (bytes.length << 1) + "x";
        String hex = String.format(Locale.US, format, bigInteger);
        int odd = oddState;
        int sum = ((odd | 0x49) << 1) - (odd ^ 0x49);
        evenState = sum % 128;
        switch (sum % 2 != 0 ? 46 : 50) {
            case 46: {
                ((DeviceIds) null).superHashCode();
                break;
            }
            default:
                break;
        }
        return hex;
    }

    // Maps the long-screen bits (0x30) of screenLayout: 16 to "normal", 32 to "long", else null.
    private String screenSizeName(int screenLayout) {
        // This is oddState + 93; with oddState 73 from the constructor the sum is 166, which is
        // even, so the branch that masks with 0x30 runs.
        int sum = oddState - ~-(-93) - 1;
        evenState = sum % 128;
        String name;
        // Labelled breaks choose the result: break isNormal jumps past both blocks to "normal",
        // break isLong leaves only the inner block and reaches "long", and falling out of the
        // switch returns null.
        isNormal: {
            isLong: {
                switch (sum % 2 != 0 ? 1 : 0) {
                    case 0: {
                        switch (screenLayout & 0x30) {
                            case 16:
                                break isNormal;
                            case 32:
                                break isLong;
                            default:
                                break;
                        }
                        break;
                    }
                    default: {
                        int masked = screenLayout & ~0x29;
                        int inverted = ~(screenLayout & ~0) & (screenLayout | 0xffffffff);
                        int low = inverted & 0x29;
                        switch (masked & low | masked ^ low) {
                            case 16:
                                break isNormal;
                            case 32:
                                break isLong;
                            default:
                                break;
                        }
                        break;
                    }
                }
                name = null;
                int next = oddState + 91;
                evenState = next % 128;
                return name;
            }
            name = "long";
            int even = evenState;
            int doubled = (even ^ 0x65 | even & 0x65) << 1;
            int negated = -(~even & 0x65 | even & ~0x65);
            int next = ((negated & doubled) << 1) + (doubled ^ negated);
            oddState = next % 128;
            return name;
        }
        name = "normal";
        int next = evenState + 112 - 1;
        oddState = next % 128;
        return name;
    }

    private static String digest(String str, String algorithm) {
        int even = evenState;
        int step = -85;
        int low = -step & even;
        int positiveStep = -step;
        int negated = -(even & positiveStep | even ^ positiveStep);
        int sum = (-negated | low) + (-negated & low);
        oddState = sum % 128;
        String result = null;
        try {
            // A null str throws NullPointerException here, and an unknown algorithm makes
            // getInstance throw; both are caught and logged by message, and result stays null.
            byte[] bytes = str.getBytes("UTF-8");
            MessageDigest messageDigest = MessageDigest.getInstance(algorithm);
            messageDigest.update(bytes, 0, bytes.length);
            result = toHex(messageDigest.digest());
            int currentEven = evenState;
            int innerStep = -55;
            int positiveInnerStep = -innerStep;
            int next = ((-innerStep | currentEven) << 1) - (~currentEven & positiveInnerStep | ~positiveInnerStep & currentEven);
            oddState = next % 128;
        } catch (Exception e) {
            com.ixvotec.base.util.DebugLog.d(e.getMessage());
        }
        int lastEven = evenState;
        int last = ((lastEven | 0x5d) << 1) - (lastEven ^ 0x5d);
        oddState = last % 128;
        switch (last % 2 != 0 ? 0 : 1) {
            case 0:
                break;
            default: {
                int trap = 84 / 0;
                break;
            }
        }
        return result;
    }

    /**
     * Calls Object.hashCode directly, so any override in a subclass is bypassed.
     */
    private int superHashCode() {
        return super.hashCode();
    }
}
