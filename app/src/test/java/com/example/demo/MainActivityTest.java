package com.example.demo;

import static org.junit.Assert.assertEquals;

import ch.torsatec.mdc.reporting.R;

import com.lovdream.devicemanager.DeviceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private static final String NODE = "/sys/class/peijian_dev/function/PeijianPowerEn";

    @Test
    public void powerButtonWritesTheNodeAndReadButtonReadsIt() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        activity.findViewById(R.id.btn_on).performClick();
        activity.findViewById(R.id.btn_read).performClick();
        assertEquals("1", DeviceManager.getInstance().readToFile(NODE));
    }
}
