/*
 * A test screen with two buttons that use a DeviceManager singleton on a sysfs power-enable node.
 * The first button logs and then writes "1" to the node; the second reads it.
 */
package com.example.demo;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;

import ch.torsatec.mdc.reporting.R;

import com.lovdream.devicemanager.DeviceManager;

public class MainActivity extends Activity {

	/**
	 * The instance is obtained once, when the activity is created, and is shared by both click
	 * handlers.
	 */
	DeviceManager dm = DeviceManager.getInstance();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		Button btn_on = (Button) findViewById(R.id.btn_on);
		Button btn_read = (Button) findViewById(R.id.btn_read);
		btn_on.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Log.d("whwh", "lalalalalalala");
				dm.writeToFile("/sys/class/peijian_dev/function/PeijianPowerEn", "1");
			}
		});

		btn_read.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dm.readToFile("/sys/class/peijian_dev/function/PeijianPowerEn");
			}
		});
	}


}
