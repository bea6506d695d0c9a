/*
 * Walks every public field of every nested class in the three R classes and asks Resources for an
 * id by field name and type name in the app package. Wherever an id exists, it must equal the
 * field's constant. Names the resources do not hold (getIdentifier gives 0) are skipped, and the
 * final count check stops the test from passing with nothing compared.
 */
package com.jalvirex.mobile.cgws.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.res.Resources;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The three committed R classes fix every id; each resource that res/ holds must have that id
 * (aapt takes it from values/public.xml and does not check it).
 */
@RunWith(RobolectricTestRunner.class)
public class ResourceIdsTest {

	@Test
	public void everyWrittenResourceHasItsCommittedId() throws Exception {
		Resources res = RuntimeEnvironment.getApplication().getResources();
		String pkg = RuntimeEnvironment.getApplication().getPackageName();
		int written = 0;
		for (Class<?> r : new Class<?>[] { R.class, com.jalvirex.mobile.account.R.class, com.dalvavex.szt.R.class }) {
			for (Class<?> type : r.getDeclaredClasses()) {
				for (Field field : type.getFields()) {
					// The nested class's simple name, for example "string" for R.string, is the
					// resource type name that getIdentifier expects.
					int id = res.getIdentifier(field.getName(), type.getSimpleName(), pkg);
					if (id != 0) {
						written++;
						assertEquals(type.getSimpleName() + "/" + field.getName(), field.getInt(null), id);
					}
				}
			}
		}
		assertTrue(written > 0);
	}
}
