package com.palm.oasis.activerecord;

import org.json.JSONObject;

/**
 * Stand-in for the host's list-query helper: hands LunaARService.doListQueryNew the statements of
 * one list, for offset paging and, keyed by a sort key, for paging from that key.
 */
public interface SqlFindQueryHelper {
	SqlFindBase getCountStatement(JSONObject params);

	SqlFindBase getSimpleFindStatement(JSONObject params);

	SqlFindBase getKeyedSameOffsetFindStatement(JSONObject params, Object key);

	SqlFindBase getKeyedSameEndFindStatement(JSONObject params, Object key);

	default SqlFindBase getKeyedScrollUpFindStatement(JSONObject params, Object key) {
		return null;
	}

	default SqlFindBase getKeyedScrollDownFindStatement(JSONObject params, Object key) {
		return null;
	}
}
