/*
 * Tests listContacts through the service and, directly, ContactedServiceQueryCache.applyFilter,
 * which picks a query set and builds the parameters from a filter and a group id. The filter is
 * split on the company delimiter: name initials come before it and company initials after. Each
 * non-empty part becomes a LIKE pattern, "x%" when searching from the left and "%x%" otherwise. A
 * group id other than "0" is placed first in the parameters. The two trailing nulls are the slots
 * the statement appends after the filter's parameters.
 */
package com.raltetec.contacted;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import com.palm.oasis.activerecord.LunaARService;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ContactedServiceQueryCacheTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	File db;
	LunaARService service;
	/**
	 * A separate cache instance from the service's own, but it follows the settings changed
	 * through the service, as the last assertion of initialsMatchAnywhereWhenNotFromLeft shows.
	 */
	ContactedServiceQueryCache cache = new ContactedServiceQueryCache();

	@Before
	public void start() throws Exception {
		db = new File(tmp.getRoot(), "contacts.db");
		service = Host.start(db);
	}

	/** The person ids of a listContacts page. */
	List<Integer> ids(String payload) {
		JSONArray list = Host.call(service, "listContacts " + payload).getJSONArray("list");
		List<Integer> ids = new ArrayList<Integer>();
		for (int i = 0; i < list.length(); i++) {
			ids.add(list.getJSONObject(i).getInt("id"));
		}
		return ids;
	}

	Object[] params(String filter, String group) {
		return cache.applyFilter(filter, group).getSimpleFindStatement(null).getParams();
	}

	@Test
	public void listsByNameAndCompanyInitials() {
		JSONObject reply = Host.call(service, "listContacts {\"filter\":\"zw\",\"offset\":\"0\",\"limit\":\"10\"}");
		assertEquals(2, reply.getInt("count"));
		assertEquals(0, reply.getJSONArray("list").getJSONObject(0).getInt("isMe"));
		assertEquals(List.of(1, 6), ids("{\"filter\":\"zw\"}"));
		assertEquals(List.of(6), ids("{\"filter\":\"zw\",\"groupId\":\"2\"}"));
		// A leading delimiter searches company initials only.
		assertEquals(List.of(1, 3), ids("{\"filter\":\".zq\"}"));
		// When both parts are given, both must match, so only person 1 remains.
		assertEquals(List.of(1), ids("{\"filter\":\"zw.zq\"}"));
		// A trailing delimiter with an empty company part behaves like "zw" alone.
		assertEquals(List.of(1, 6), ids("{\"filter\":\"zw.\"}"));
		// The empty filter lists all six persons in their listing order.
		assertEquals(List.of(4, 2, 5, 1, 3, 6), ids("{\"filter\":\"\"}"));
		// Within group 2, limit 1 keeps only the first person in listing order.
		assertEquals(List.of(3), ids("{\"filter\":\"\",\"groupId\":\"2\",\"limit\":1}"));
	}

	@Test
	public void filterPicksTheQuerySetAndParameterOrder() {
		assertArrayEquals(new Object[] { "zw%", null, null }, params("zw.", null));
		assertSame(cache.searchNameQueries, cache.currentQueries);
		// Surrounding spaces are trimmed, and the group id comes before the patterns.
		assertArrayEquals(new Object[] { "2", "zq%", null, null }, params(" .zq ", "2"));
		assertSame(cache.searchCompanyQueries, cache.currentQueries);
		assertArrayEquals(new Object[] { "2", "zw%", "zq%", null, null }, params("zw.zq", "2"));
		// Group "0" adds no group parameter.
		assertArrayEquals(new Object[] { "zw%", "zq%", null, null }, params("zw.zq", "0"));
		assertSame(cache.searchNameAndCompanyQueries, cache.currentQueries);
		assertArrayEquals(new Object[] { "2", null, null }, params("", "2"));
		// a lone delimiter lists everything, as the empty filter does
		params(".", null);
		assertSame(cache.emptyFilterQueries, cache.currentQueries);
	}

	@Test
	public void initialsMatchAnywhereWhenNotFromLeft() throws Exception {
		// Searching from the left, "wz" matches only person 3. After the setting changes, person 6
		// matches as well.
		assertEquals(List.of(3), ids("{\"filter\":\"wz\"}"));
		Host.call(service, "setSearchNameFromLeft {\"searchNameFromLeft\":false}");
		assertEquals(List.of(3, 6), ids("{\"filter\":\"wz\"}"));
		assertEquals(List.of(), ids("{\"filter\":\".yd\"}"));
		Host.call(service, "setSearchCompanyFromLeft {\"searchCompanyFromLeft\":false}");
		assertEquals(List.of(6), ids("{\"filter\":\".yd\"}"));
		assertArrayEquals(new Object[] { "%w%", "%y%", null, null }, params("w.y", null));
	}

	@Test
	public void pagesByOffsetAndBySortKey() {
		// Against the full order 4,2,5,1,3,6, offset 2 with limit 2 gives 5,1.
		assertEquals(List.of(5, 1), ids("{\"filter\":\"\",\"offset\":2,\"limit\":2}"));
		// The key "li na" pages from the row after 2, giving 5,1. "liu yang" with direction "up"
		// gives the two rows before 5, nearest first. "same" starts at 5 itself, and "sameEnd"
		// gives 5 and then the row before it.
		assertEquals(List.of(5, 1), ids("{\"filter\":\"\",\"limit\":2,\"sortKey\":\"li na\"}"));
		assertEquals(List.of(2, 4), ids("{\"filter\":\"\",\"limit\":2,\"sortKey\":\"liu yang\",\"direction\":\"up\"}"));
		assertEquals(List.of(5, 1), ids("{\"filter\":\"\",\"limit\":2,\"sortKey\":\"liu yang\",\"direction\":\"same\"}"));
		assertEquals(List.of(5, 2), ids("{\"filter\":\"\",\"limit\":2,\"sortKey\":\"liu yang\",\"direction\":\"sameEnd\"}"));
		// With filter "zw", starting after the key "wang zhi wei" leaves out person 1 and keeps 6.
		assertEquals(List.of(6), ids("{\"filter\":\"zw\",\"sortKey\":\"wang zhi wei\"}"));
	}

	@Test
	public void loneDelimiterCountsAsTheEmptyFilter() throws Exception {
		// a person added after the first start has no ContactedInfo
		Host.sql(db, "INSERT INTO com_palm_pim_Person (id, sortKeyIntl) VALUES (?, ?)", 7, "zzz");
		// Person 7 has a contact but no ContactedInfo row. It is still counted and listed, last by
		// its sort key "zzz".
		Host.sql(db, "INSERT INTO com_palm_pim_Contact (id, com_palm_pim_Person_id) VALUES (?, ?)", 8, 7);
		assertEquals(7, Host.call(service, "listContacts {\"filter\":\"\"}").getInt("count"));
		assertEquals(List.of(4, 2, 5, 1, 3, 6, 7), ids("{\"filter\":\"\"}"));
		// " . " is trimmed to a lone delimiter and counts all seven persons, as the empty filter
		// does.
		assertEquals(7, Host.call(service, "listContacts {\"filter\":\" . \"}").getInt("count"));
	}
}
