/*
 * Checks that JSONUtil converts between JSONObject and Bundle: nested objects become parcelable
 * Bundles, arrays of objects become Bundle lists, empty strings are left out, and Bundle string
 * and integer lists come back as JSON arrays.
 */
package com.fenvozo.stovesdkcore.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;

import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Bundle needs a working Android implementation, which the Robolectric runner supplies.
 */
@RunWith(RobolectricTestRunner.class)
public class JSONUtilTest {

	/** The TERMS_JOIN route hands its message to the join screen through this conversion. */
	@Test
	public void jsonToBundleKeepsNestingAndDropsEmptyStrings() throws Exception {
		JSONObject json = new JSONObject("{\"stove_member_id\":\"a@b.c\",\"stove_join_type\":2,\"empty\":\"\","
				+ "\"stove_user_info\":{\"nickname\":\"n\"},\"list\":[{\"id\":1},{\"id\":2}]}");
		Bundle bundle = JSONUtil.getJsonToBundle(json);
		assertEquals("a@b.c", bundle.getString("stove_member_id"));
		assertEquals(2, bundle.getInt("stove_join_type"));
		// An empty string value adds no key at all, so the test checks for the key rather than for
		// a null value.
		assertFalse(bundle.containsKey("empty"));
		assertEquals("n", ((Bundle) bundle.getParcelable("stove_user_info")).getString("nickname"));
		// Each object in the array becomes one Bundle in the list, and index 1 holds the second
		// object, whose id is 2.
		assertEquals(2, bundle.<Bundle>getParcelableArrayList("list").get(1).getInt("id"));
	}

	/** Empty objects, at the top, nested or in an array, become empty Bundles; an empty object sets nothing. */
	@Test
	public void emptyObjectsConvertAndSetNothing() throws Exception {
		assertTrue(JSONUtil.getJsonToBundle(new JSONObject()).isEmpty());
		Bundle bundle = JSONUtil.getJsonToBundle(new JSONObject("{\"info\":{},\"list\":[{}]}"));
		assertTrue(((Bundle) bundle.getParcelable("info")).isEmpty());
		// An array holding one empty object still gives a list of size 1, so an empty object is
		// kept, unlike an empty string.
		assertEquals(1, bundle.<Bundle>getParcelableArrayList("list").size());
		// No assertion follows; the test passes if setModelToJson returns without throwing.
		JSONUtil.setModelToJson(new Bundle(), new JSONObject());
	}

	@Test
	public void bundleToJsonPutsListsOfPlainValuesAsTheyAre() throws Exception {
		Bundle bundle = new Bundle();
		bundle.putStringArrayList("tags", new ArrayList<String>(Arrays.asList("a", "b")));
		bundle.putIntegerArrayList("ids", new ArrayList<Integer>(Arrays.asList(1, 2)));
		JSONObject json = JSONUtil.getBundleToJson(bundle);
		// The lists come back as JSON arrays in the same order, so index 1 holds the second
		// element.
		assertEquals("b", json.getJSONArray("tags").getString(1));
		assertEquals(2, json.getJSONArray("ids").getInt(1));
	}
}
