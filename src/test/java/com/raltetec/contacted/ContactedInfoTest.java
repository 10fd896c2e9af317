/*
 * Tests ContactedInfo.beforePersonChange, which recomputes a person's stored initials from an
 * edited Person: py4Name from the name, py4Company from the company name, and num4Name as keypad
 * digits. Each test fetches the record with infoOf, calls the hook, and reads the results back
 * through the service's getContactedInfo or straight from the table with Host.sql. The edited
 * Person itself is never saved.
 */
package com.raltetec.contacted;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.palm.oasis.activerecord.ActiveRecord;
import com.palm.oasis.activerecord.LunaARService;
import com.palm.oasis.activerecord.Sql;
import com.palm.pim.Person;

import java.io.File;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** The host's contact editor calls beforePersonChange with the edited person before it saves it. */
public class ContactedInfoTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	File db;
	LunaARService service;

	@Before
	public void start() throws Exception {
		db = new File(tmp.getRoot(), "contacts.db");
		service = Host.start(db);
	}

	/**
	 * Finds the ContactedInfo row linked to the person. It returns null when there is none, and
	 * the callers would then fail on the hook call.
	 */
	static ContactedInfo infoOf(long personId) throws Exception {
		return ActiveRecord.findFirst(Sql.all(ContactedInfo.class)
				.where(Sql.whereIs(ContactedInfo.personRelationship, personId)));
	}

	JSONObject stored(long personId) {
		return Host.call(service, "getContactedInfo {\"personId\":\"" + personId + "\"}");
	}

	@Test
	public void companyChangeRecomputesTheCompanyOnly() throws Exception {
		// Sets py4Name to "xz" first, so that the next assertions can show that a company-only
		// edit leaves the name initials untouched.
		Host.call(service, "updatePy4Name {\"personId\":\"3\",\"py4Name\":\"xz\"}");
		Person edited = ActiveRecord.findById(Person.class, 3);
		edited.setCompanyName("腾讯");
		// The hook writes to the database itself, which is why stored() sees the change through
		// the service.
		infoOf(3).beforePersonChange(edited);
		assertEquals("tx", stored(3).getString("py4Company"));
		assertEquals("xz", stored(3).getString("py4Name"));
		// a cleared company clears its initials
		edited.setCompanyName(null);
		infoOf(3).beforePersonChange(edited);
		// A cleared company removes the py4Company key from the reply instead of storing an empty
		// string.
		assertFalse(stored(3).has("py4Company"));
	}

	@Test
	public void nameChangeRecomputesTheName() throws Exception {
		Person edited = ActiveRecord.findById(Person.class, 2);
		edited.setFirstName("娜娜");
		infoOf(2).beforePersonChange(edited);
		// In "nnl", the initials of the new first name 娜娜 come before the initial of the last
		// name.
		assertEquals("nnl", stored(2).getString("py4Name"));
		// num4Name holds the keypad digits of "nnl": n is 6, n is 6, l is 5, giving "665".
		assertEquals("665", Host.sql(db, "SELECT num4Name FROM com_raltetec_contacted_ContactedInfo "
				+ "WHERE com_palm_pim_Person_id = ?", 2));
		assertEquals("txkj", stored(2).getString("py4Company"));
	}

	@Test
	public void customFieldOverridesAndIsConsumed() throws Exception {
		// A custom field named py4Name on contact 3 takes precedence over the initials computed
		// from the name.
		Host.sql(db, "INSERT INTO com_palm_pim_CustomContactField (com_palm_pim_Contact_id, name, value) "
				+ "VALUES (?, ?, ?)", 3, "py4Name", "xiaozhang");
		Person edited = ActiveRecord.findById(Person.class, 3);
		edited.setFirstName("伟伟");
		infoOf(3).beforePersonChange(edited);
		assertEquals("xiaozhang", stored(3).getString("py4Name"));
		// The hook deletes the custom field after using it, so the override applies once.
		assertEquals("0", Host.sql(db, "SELECT COUNT(*) FROM com_palm_pim_CustomContactField"));
	}
}
