package com.obtevik;

import static org.junit.Assert.assertEquals;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Environment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

/** About copies the WeChat account on long-press and writes the channel file. */
@RunWith(RobolectricTestRunner.class)
public class AboutTest {

	@Test
	public void longPressCopiesTheAccountAndTheChannelFileHoldsUmengChannel() throws Exception {
		NewAboutUsActivity about = Robolectric.buildActivity(NewAboutUsActivity.class).setup().get();
		about.findViewById(R.id.weixin).performLongClick();
		ClipboardManager clipboard = (ClipboardManager) about.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals("example_wx", clipboard.getText().toString());
		assertEquals("复制完成", ShadowToast.getTextOfLatestToast());

		String channel = about.getPackageManager().getApplicationInfo(about.getPackageName(),
				PackageManager.GET_META_DATA).metaData.getString("UMENG_CHANNEL");
		assertEquals("official", channel);
		File file = new File(Environment.getExternalStorageDirectory(), "CHANNEL916.txt");
		assertEquals(channel, Files.readString(file.toPath()));
	}
}
