/*
 * Drives SetActivity against the local recharge server, which is started once for the class; each
 * test builds FlowRechargeActivity and then SetActivity through start(). The update tests put a
 * pid into custom/pid.txt under Helper.m_strDataPath and accept the new-version dialog through
 * download(). They then read the file, its execute bit and a spawned sleep process to see what the
 * download did with that pid. The exit test checks both dialog buttons, and after every test the
 * Setting flag goes back off.
 */
package com.obtevik;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Process;

import com.quavenor.Helper;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

/** Settings' update check (dialog or toast, download kills the pid in custom/pid.txt) and exit. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
	/**
	 * Kept from the last start() so the exit test can see it finish along with SetActivity.
	 */
	private FlowRechargeActivity main;

	@BeforeClass
	public static void server() {
		TestSupport.startServer();
	}

	@After
	public void reset() {
		Setting.getInstance().setEnabled(false);
	}

	private SetActivity start() {
		main = Robolectric.buildActivity(FlowRechargeActivity.class).setup().get();
		return Robolectric.buildActivity(SetActivity.class).setup().get();
	}

	private static File pidFile(String content) throws Exception {
		File file = new File(Helper.m_strDataPath + "/custom/pid.txt");
		file.getParentFile().mkdirs();
		// The file is deleted rather than just overwritten so its permissions are reset; otherwise
		// the execute bit left by an earlier round's chmod would end the canExecute wait in
		// pidFileMustHoldOnlyDigits early.
		file.delete();
		Files.writeString(file.toPath(), content);
		return file;
	}

	/** Taps check update, then 立即更新 on the new dialog. */
	private static void download(SetActivity set) {
		// The latest dialog survives from earlier rounds, so it is remembered here; the wait then
		// ends only once this tap has opened a new one.
		AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
		set.findViewById(R.id.checkupdate).performClick();
		TestSupport.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != before);
		assertEquals("发现新版本", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
	}

	@Test
	public void updateCheckShowsTheDialogWhoseDownloadKillsThePidOrToastsWhenNoneIsNewer() throws Exception {
		SetActivity set = start();
		// A real child process supplies a live pid to kill; the finally block destroys it when an
		// assertion fails first.
		java.lang.Process sleep = new ProcessBuilder("sleep", "60").start();
		try {
			File pid = pidFile(String.valueOf(sleep.pid()));
			download(set);
			TestSupport.waitFor(() -> !pid.exists());
			assertTrue(sleep.waitFor(10, TimeUnit.SECONDS));
		} finally {
			sleep.destroy();
		}

		// With the installed versionCode raised to 5, the same button finds nothing newer and
		// shows a toast instead of the dialog.
		shadowOf(set.getPackageManager()).getInternalMutablePackageInfo(set.getPackageName()).versionCode = 5;
		set.findViewById(R.id.checkupdate).performClick();
		TestSupport.waitFor(() -> "当前是最新版本".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void pidFileMustHoldOnlyDigits() throws Exception {
		SetActivity set = start();
		java.lang.Process sleep = new ProcessBuilder("sleep", "60").start();
		try {
			for (String content : new String[] { "12a4", "", sleep.pid() + " " }) {
				File pid = pidFile(content);
				download(set);
				// the download end's chmod 777 on custom/* shows it was handled
				TestSupport.waitFor(pid::canExecute);
				assertEquals(content, Files.readString(pid.toPath()));
			}
			// The last round held this process's pid plus a trailing space, so the process still
			// running shows that such content was refused too.
			assertTrue(sleep.isAlive());
		} finally {
			sleep.destroy();
		}
	}

	@Test
	public void exitAsksThenSavesTheFlagsClosesAndKillsCancelOnlyCloses() {
		SetActivity set = start();
		// Turned on so the test can see the confirmed exit switch it off and cancel leave it on.
		Setting.getInstance().setEnabled(true);
		set.findViewById(R.id.exit).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		dialog.findViewById(R.id.cancle_exit).performClick();
		assertFalse(dialog.isShowing());
		assertFalse(set.isFinishing());
		assertFalse(Helper.ReadConfigBooleanData(set, "exit", false));
		assertTrue(Setting.getInstance().isEnabled());

		set.findViewById(R.id.exit).performClick();
		dialog = ShadowDialog.getLatestDialog();
		dialog.findViewById(R.id.ensure_exit).performClick();
		assertTrue(Helper.ReadConfigBooleanData(set, "exit", false));
		assertTrue(Helper.ReadConfigBooleanData(set, "ensureclose", false));
		assertFalse(Setting.getInstance().isEnabled());
		assertFalse(dialog.isShowing());
		assertTrue(set.isFinishing());
		assertTrue(main.isFinishing());
		// Robolectric records the kill instead of ending the test JVM
		assertTrue(ShadowProcess.wasKilled(Process.myPid()));
	}
}
