/*
 * Walks every nested class of R except styleable and looks up each field by name through
 * Resources. Every resource it finds must carry the same int id as its R field, and a count above
 * 100 shows that the lookups really found resources instead of passing on none.
 */
package com.obtevik;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.res.Resources;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** R.java is the committed one: every resource the APK defines must carry the id that R.java gives it. */
@RunWith(RobolectricTestRunner.class)
public class ResourcesTest {

	@Test
	public void definedResourcesKeepTheCommittedIds() throws Exception {
		Resources res = RuntimeEnvironment.getApplication().getResources();
		int defined = 0;
		for (Class<?> type : R.class.getDeclaredClasses()) {
			// Styleable fields hold attribute arrays and indexes, not resource ids.
			if (type.getSimpleName().equals("styleable")) {
				continue;
			}
			for (Field field : type.getFields()) {
				int id = res.getIdentifier(field.getName(), type.getSimpleName(), "com.obtevik");
				if (id != 0) {
					assertEquals(type.getSimpleName() + "." + field.getName(), field.getInt(null), id);
					defined++;
				}
			}
		}
		assertTrue(defined > 100);
	}
}
