package com.fenvozo.stovesdkcore.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.os.Bundle;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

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
		assertFalse(bundle.containsKey("empty"));
		assertEquals("n", ((Bundle) bundle.getParcelable("stove_user_info")).getString("nickname"));
		assertEquals(2, bundle.<Bundle>getParcelableArrayList("list").get(1).getInt("id"));
	}
}
