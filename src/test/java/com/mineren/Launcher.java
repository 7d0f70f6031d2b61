package com.mineren;

import android.app.Activity;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app under Robolectric as Android does: gives the device the owner and contacts of
 * the device file (-Ddevice=..., by default src/test/resources/device.properties), launches the
 * launcher activity, runs what it starts, then draws the front screen to target/screen.png.
 * Not part of the test run: mvn test -Dtest=Launcher
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launcher {

	@Test
	public void start() throws Exception {
		Properties device = new Properties();
		String path = System.getProperty("device", "src/test/resources/device.properties");
		try (InputStreamReader in = new InputStreamReader(new FileInputStream(path), StandardCharsets.UTF_8)) {
			device.load(in);
		}
		List<String> contacts = new ArrayList<String>();
		for (int i = 1; device.getProperty("contact." + i) != null; i++) {
			contacts.add(device.getProperty("contact." + i));
		}
		Host.device(device.getProperty("owner.name"), device.getProperty("owner.number"), contacts.toArray(new String[0]));
		Activity front = Host.launch();
		File png = Host.screenshot(front, new File("target/screen.png"));
		System.out.println("Front screen: " + front.getClass().getName() + " (" + png + ")");
	}
}
