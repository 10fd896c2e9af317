package com.palm.oasis.activerecord;

import com.palm.luna.LSException;
import com.palm.luna.service.ServiceMessage;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the host's base of a bus service over the database: its start, and the reply of one
 * page of a list.
 */
public abstract class LunaARService {
	/** The stand-in host has nothing to set up before the service's own init. */
	protected void init() {
	}

	/**
	 * Replies {"list":[rows],"offset":n}, with "count" where the helper gives a count statement.
	 * The payload's "limit" (none when missing) and "offset" (defaultOffset when missing) go into
	 * the last two parameters of the statement. Without a sort key in the payload the helper's
	 * simple statement runs; with one, under keyName ("sortKey" when null), the keyed statement of
	 * the payload's "direction": "up", "same", "sameEnd", or else down.
	 */
	public void doListQueryNew(ServiceMessage msg, Database db, SqlFindQueryHelper helper, String keyName,
			int defaultOffset) throws ActiveRecordException, LSException, JSONException {
		JSONObject payload = msg.getJSONPayload();
		int offset = payload.optInt("offset", defaultOffset);
		Object key = payload.opt(keyName == null ? "sortKey" : keyName);
		SqlFindBase find;
		if (key == null) {
			find = helper.getSimpleFindStatement(payload);
		} else {
			switch (payload.optString("direction")) {
			case "up":
				find = helper.getKeyedScrollUpFindStatement(payload, key);
				break;
			case "same":
				find = helper.getKeyedSameOffsetFindStatement(payload, key);
				break;
			case "sameEnd":
				find = helper.getKeyedSameEndFindStatement(payload, key);
				break;
			default:
				find = helper.getKeyedScrollDownFindStatement(payload, key);
			}
		}
		Object[] params = find.getParams();
		params[params.length - 2] = payload.optInt("limit", -1);
		params[params.length - 1] = offset;
		JSONObject reply = new JSONObject().put("list", ActiveRecord.rows(db, find.getFindStatement(), params))
				.put("offset", offset);
		SqlFindBase count = helper.getCountStatement(payload);
		if (count != null) {
			reply.put("count", ActiveRecord.count(db, count.getCountStatement(), count.getParams()));
		}
		msg.respond(reply.toString());
	}
}
