/*
 * Computes an EAN check digit, weighting digits 3 and 1 alternately from the rightmost: for "123",
 * 9+2+3=14, giving '6'.
 */
package net.welvobex.model.product1.cci;

public final class EanUtils {

    private EanUtils() {
    }

    public static char calculateEanChecksum(String eanCode) {
        char[] ac = eanCode.toCharArray();
        int multiplier = 3, sum = 0;

        for (int i = ac.length - 1; i >= 0; i--) {
            sum += (ac[i] - '0') * multiplier;
            multiplier = multiplier == 3 ? 1 : 3;
        }

        int checksum = sum % 10;
        if (checksum == 0) {
            checksum = 0;
        } else {
            checksum = 10 - checksum;
        }
        return (char) (checksum + '0');
    }
}
