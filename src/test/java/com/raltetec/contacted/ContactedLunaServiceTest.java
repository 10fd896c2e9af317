/*
 * Runs the service end to end: the first start building ContactedInfo rows, getContactedInfo on
 * unknown or missing persons, updated initials and settings surviving a restart, status and
 * version, and PinyinUtil.main. Host.launch runs its requests in a new JVM, so a second launch on
 * the same file acts as a restart. Host.start runs in this JVM after clearing
 * ContactedConfig.configs. No service starts in @Before, so the first start or launch in each test
 * meets an empty file.
 */
package com.raltetec.contacted;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.palm.oasis.activerecord.LunaARService;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ContactedLunaServiceTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	File db;

	@Before
	public void newDatabase() {
		db = new File(tmp.getRoot(), "contacts.db");
	}

	@Test
	public void firstStartBuildsInitialsOnce() throws Exception {
		// All three requests run in one process, and replies come back in request order.
		List<JSONObject> replies = Host.launch(db, "getContactedInfo {\"personId\":\"2\"}",
				"getContactedInfo {\"personId\":\"5\"}", "getFirstRun {}");
		assertEquals("nl", replies.get(0).getString("py4Name"));
		// the company delimiter of 腾讯.科技 is skipped
		assertEquals("txkj", replies.get(0).getString("py4Company"));
		assertEquals("xiaoliu", replies.get(1).getString("py4Name"));
		// getFirstRun already reports false because the start that served these requests cleared
		// the flag.
		assertFalse(replies.get(2).getBoolean("firstRun"));
		// "9426548" is the keypad form of "xiaoliu": x9 i4 a2 o6 l5 i4 u8.
		assertEquals("9426548", Host.sql(db, "SELECT num4Name FROM com_raltetec_contacted_ContactedInfo "
				+ "WHERE com_palm_pim_Person_id = ?", 5));
		assertEquals("0", Host.sql(db, "SELECT COUNT(*) FROM com_palm_pim_CustomContactField"));

		// A second process on the same file must not add rows again, so the count stays at 6.
		Host.launch(db, "status {}");
		assertEquals("6", Host.sql(db, "SELECT COUNT(*) FROM com_raltetec_contacted_ContactedInfo"));
	}

	@Test
	public void getContactedInfoOfUnknownOrMissingPerson() throws Exception {
		LunaARService service = Host.start(db);
		// An unknown person gets back only its personId, with no initials and no returnValue.
		assertEquals("{\"personId\":\"99\"}",
				Host.call(service, "getContactedInfo {\"personId\":\"99\"}").toString());
		// A missing personId makes the handler throw, which Launcher.handle turns into returnValue
		// false.
		assertFalse(Host.call(service, "getContactedInfo {}").getBoolean("returnValue"));
	}

	@Test
	public void updatedInitialsOutliveARestart() throws Exception {
		// The updates are written by one process and read by another, so they must have been
		// persisted to the file.
		Host.launch(db, "updatePy4Name {\"personId\":\"3\",\"py4Name\":\"lz\"}",
				"updatePy4Company {\"personId\":\"3\",\"py4Company\":\"zqjt\"}");
		JSONObject info = Host.launch(db, "getContactedInfo {\"personId\":\"3\"}").get(0);
		assertEquals("lz", info.getString("py4Name"));
		assertEquals("zqjt", info.getString("py4Company"));
		// "59" is the keypad form of "lz" (l5 z9), which shows that updatePy4Name also rewrites
		// num4Name.
		assertEquals("59", Host.sql(db, "SELECT num4Name FROM com_raltetec_contacted_ContactedInfo "
				+ "WHERE com_palm_pim_Person_id = ?", 3));
	}

	@Test
	public void statusAndVersion() throws Exception {
		LunaARService service = Host.start(db);
		// A request with no payload is handled as "{}". Status and version come back as strings.
		assertEquals("true", Host.call(service, "status").getString("status"));
		assertEquals("0.3", Host.call(service, "version").getString("version"));
	}

	@Test
	public void pinyinUtilMainPrintsTheKeys() {
		// System.out is restored in finally, so a throwing main cannot leave output captured for
		// later tests.
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		System.setOut(new PrintStream(printed, true));
		try {
			PinyinUtil.main(new String[0]);
		} finally {
			System.setOut(out);
		}
		// trim drops the line end that println adds.
		assertEquals("223344556677788999", printed.toString().trim());
	}

	@Test
	public void settingsDefaultBeforeTheFirstStart() throws Exception {
		// Points the config at the file and empties the loaded settings before any start, so
		// getFirstRun reads the not-yet-started default.
		System.setProperty("contacted.db", db.getPath());
		ContactedConfig.configs.clear();
		assertTrue(ContactedConfig.getFirstRun());
		JSONObject config = Host.call(Host.start(db), "getContactedConfig");
		// After the start, every setting is reported as a string, including the booleans.
		assertEquals("false", config.getString("firstRun"));
		assertEquals(".", config.getString("companyDelimiter"));
		assertEquals("true", config.getString("searchNameFromLeft"));
		assertEquals("true", config.getString("searchCompanyFromLeft"));
	}

	@Test
	public void settingsAreStoredAndOutliveARestart() throws Exception {
		// setSearchCompanyFromLeft is given a JSON boolean here and setSearchNameFromLeft a
		// string, and both are accepted.
		Host.launch(db, "setCompanyDelimiter {\"companyDelimiter\":\"/-\"}",
				"setSearchNameFromLeft {\"searchNameFromLeft\":\"false\"}",
				"setSearchCompanyFromLeft {\"searchCompanyFromLeft\":false}");
		// Of "/-", only "/" is stored as the delimiter.
		assertEquals("/", Host.sql(db, "SELECT value FROM com_raltetec_contacted_ContactedConfig WHERE key = ?",
				"companyDelimiter"));
		List<JSONObject> replies = Host.launch(db, "getCompanyDelimiter {}", "getSearchNameFromLeft {}",
				"getSearchCompanyFromLeft {}", "listContacts {\"filter\":\"w/yd\"}");
		assertEquals("/", replies.get(0).getString("companyDelimiter"));
		assertFalse(replies.get(1).getBoolean("searchNameFromLeft"));
		assertFalse(replies.get(2).getBoolean("searchCompanyFromLeft"));
		// the filter splits on "/", and both parts match anywhere: 赵子文 of 浙江移动
		assertEquals(6, replies.get(3).getJSONArray("list").getJSONObject(0).getInt("id"));
		assertEquals(1, replies.get(3).getInt("count"));
	}

	@Test
	public void emptyDelimiterLeavesTheStoredOne() throws Exception {
		LunaARService service = Host.start(db);
		Host.call(service, "setCompanyDelimiter {\"companyDelimiter\":\"/\"}");
		// An empty delimiter is ignored, so "/" stays in effect.
		Host.call(service, "setCompanyDelimiter {\"companyDelimiter\":\"\"}");
		assertEquals("/", Host.call(service, "getCompanyDelimiter").getString("companyDelimiter"));
		// PinyinUtil in this JVM reads the delimiter set through the service and skips "/" inside
		// the company name.
		assertEquals("txkj", PinyinUtil.getFirstLetters("腾讯/科技"));
	}
}
