/*
 * Checks the service's group queries against the sample data that Host.start loads: group listing
 * with member counts, the SMS numbers and e-mail addresses of one group or of all contacts, and a
 * membership saved directly through ActiveRecord. Each test starts the service in this JVM on a
 * new database file in a temporary folder. Data written by one test therefore never reaches the
 * next.
 */
package com.raltetec.contacted;

import static org.junit.Assert.assertEquals;

import com.palm.oasis.activerecord.ActiveRecord;
import com.palm.oasis.activerecord.LunaARService;
import com.palm.pim.Contact;
import com.palm.pim.ContactSet;

import java.io.File;
import java.util.Set;
import java.util.TreeSet;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ContactedGroupTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	LunaARService service;

	@Before
	public void start() throws Exception {
		// Runs before every test, so each test starts on its own fresh database file.
		service = Host.start(new File(tmp.getRoot(), "contacts.db"));
	}

	/**
	 * Collects the cp_value of each row of the reply's "list" into a sorted set. Duplicate values
	 * collapse and row order does not matter, so the assertions compare contents only.
	 */
	static Set<String> values(JSONObject reply) {
		Set<String> values = new TreeSet<String>();
		JSONArray list = reply.getJSONArray("list");
		for (int i = 0; i < list.length(); i++) {
			values.add(list.getJSONObject(i).getString("cp_value"));
		}
		return values;
	}

	@Test
	public void googleGroupsWithMembers() {
		JSONObject reply = Host.call(service, "getContactGroups {}");
		// The total "all" (6) is larger than the listed groups (2), because the list leaves out
		// some groups, as the comment below says.
		assertEquals(6, reply.getInt("all"));
		// Work belongs to another account, 家人 has no members
		assertEquals("[{\"members\":2,\"name\":\"朋友\",\"id\":1},{\"members\":2,\"name\":\"同事\",\"id\":2}]",
				reply.getJSONArray("list").toString());
	}

	@Test
	public void numbersAndAddressesOfAGroupOrOfAll() {
		// two members of group 1 share 13800000001
		assertEquals(Set.of("13800000001", "13800000011"),
				values(Host.call(service, "getSmsNumbersInGroup {\"groupId\":\"1\"}")));
		assertEquals(Set.of("wangzw@example.com", "lina@example.com"),
				values(Host.call(service, "getEmailAddrsInGroup {\"groupId\":\"1\"}")));
		// Group id "0" means every contact rather than one group. Five distinct numbers remain
		// after the set merges duplicates.
		assertEquals(Set.of("13800000001", "13800000011", "13900000003", "13500000006", "13700000004"),
				values(Host.call(service, "getSmsNumbersInGroup {\"groupId\":\"0\"}")));
	}

	@Test
	public void savedMembershipIsListed() throws Exception {
		// Links contact 5 to contact set 4 by saving a ContactedGroup row directly, without going
		// through any service method.
		ContactedGroup member = new ContactedGroup();
		member.setContact(ActiveRecord.findById(Contact.class, 5));
		member.setContactSet(ActiveRecord.findById(ContactSet.class, 4));
		member.save();
		assertEquals(4, ActiveRecord.findById(ContactedGroup.class, member.getId()).getContactSet().getId());
		// Group 4 now has a member, so its numbers become readable through the service.
		assertEquals(Set.of("13600000005"), values(Host.call(service, "getSmsNumbersInGroup {\"groupId\":\"4\"}")));
		// The group list grows from 2 to 3 because group 4 is no longer empty.
		assertEquals(3, Host.call(service, "getContactGroups {}").getJSONArray("list").length());
	}
}
