/*
 * Builds a checksum string "L<positions>U<loads>" from two counts; e.g. 3 positions and 2 loads
 * give "L3U2".
 */
package net.welvobex.model.interface1.cci;

public class OrderGroupChecksum {

    public static String generateChecksum(int numberOfOrderGroupPositions, int amountOfLoads) {
        StringBuilder sb = new StringBuilder();

        sb.append("L")
                .append(Integer.toString(numberOfOrderGroupPositions))
                .append("U")
                .append(Integer.toString(amountOfLoads));
        return sb.toString();
    }

}
