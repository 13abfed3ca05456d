package com.dream.field;

import java.util.ArrayList;
import java.util.List;

import com.dream.JobTest;
import com.dream.common.utils.json.JSONArray;

/**
 * The field jobs' calls that answer a JSON list, and the ids of the system fields in data.sql.
 */
abstract class FieldJobTest extends JobTest {

	/** the id data.sql gives the system field: FLD_<type>_<COLNAME> padded with '_' to 36 */
	static String fieldId(String objectType, String colName) {
		// For "PRD" and "code", "FLD_PRD_CODE" has 12 characters, so 24 underscores follow; longer
		// ids are only padded, never cut.
		return String.format("%-36s", "FLD_" + objectType + "_" + colName.toUpperCase()).replace(' ', '_');
	}

	/** the value of the key in each item */
	static List<String> values(JSONArray<Object> array, String key) {
		List<String> values = new ArrayList<String>();
		for (int i = 0; i < array.length(); i++) {
			// Every value is read as a string, so numbers and flags are compared as "1" or "true".
			values.add(array.getJSONObject(i).optString(key));
		}
		return values;
	}

	protected JSONArray<Object> list(String url, String... params) throws Exception {
		return new JSONArray<Object>(text(url, params));
	}
}
