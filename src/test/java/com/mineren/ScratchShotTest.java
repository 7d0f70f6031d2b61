package com.mineren;

import java.io.File;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ScratchShotTest {
	@Rule public TemporaryFolder cloud = new TemporaryFolder();
	@Test public void shots() throws Exception {
		System.setProperty("mineren.cloud", cloud.getRoot().getPath());
		Host.reset();
		Activity_NewvidMail screen = NewvidMailTest.annStartsAGroup();
		Host.screenshot(screen, new File("target/shot-new.png"));
		NewvidMailTest.record(screen);
		Host.screenshot(screen, new File("target/shot-recorded.png"));
		screen.findViewById(R.id.new_Main_button).performClick();
		Host.screenshot(Host.run(), new File("target/shot-thread.png"));
	}
}
