package com.evvaria.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;

import java.io.Serializable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SharePrefUtilTest {

	static class Saved implements Serializable {
		String name;
		int id;
	}

	@Test
	public void keepsSerializableObjectUntilCleared() {
		Context context = RuntimeEnvironment.getApplication();
		assertNull(SharePrefUtil.getObj(context, "user"));
		Saved saved = new Saved();
		saved.name = "画家";
		saved.id = 42;
		SharePrefUtil.saveObj(context, "user", saved);
		Saved back = (Saved) SharePrefUtil.getObj(context, "user");
		assertEquals("画家", back.name);
		assertEquals(42, back.id);
		SharePrefUtil.clear(context);
		assertNull(SharePrefUtil.getObj(context, "user"));
	}
}
