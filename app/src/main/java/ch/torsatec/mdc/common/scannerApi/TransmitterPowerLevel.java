/*
 * Fixed transmitter power steps, each holding its percentage, from 100 down to 40 in steps of 15.
 */
package ch.torsatec.mdc.common.scannerApi;

public enum TransmitterPowerLevel {
    L100(100),
    L85(85),
    L70(70),
    L55(55),
    L40(40);

    private int percentage;

    TransmitterPowerLevel(int percentage) {
        this.percentage = percentage;
    }

    public int getPercentage() {
        return percentage;
    }
}
