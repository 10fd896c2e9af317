/*
 * Exposes Luna service methods over the contacted data. On init it creates the query helpers and,
 * while the stored first-run flag is set, builds a ContactedInfo for every Person and then clears
 * the flag. Per-person handlers look up the ContactedInfo by person id to read or overwrite the
 * initials, configuration handlers read and write ContactedConfig, and group handlers run fixed
 * SQL through helper objects. Those helpers hold their statement parameters in fields, so each
 * applyParams call must be followed by the query that uses it.
 */
package com.raltetec.contacted;

import com.palm.accounts.Account;
import com.palm.luna.LSException;
import com.palm.luna.service.ServiceMessage;
import com.palm.oasis.activerecord.ActiveRecord;
import com.palm.oasis.activerecord.ActiveRecordException;
import com.palm.oasis.activerecord.Batch;
import com.palm.oasis.activerecord.Database;
import com.palm.oasis.activerecord.LunaARService;
import com.palm.oasis.activerecord.Sql;
import com.palm.oasis.activerecord.SqlFindBase;
import com.palm.oasis.activerecord.SqlFindQueryHelper;
import com.palm.oasis.activerecord.SqlFindString;
import com.palm.pim.Person;

import java.sql.SQLException;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Luna service for the contacted info (pinyin initials), its configuration
 * and group member queries.
 */
public class ContactedLunaService extends LunaARService {

	// builds the contacted table on the first run
	@Override
	protected void init() {
		super.init();
		
		groupMembersQueryHelper = new ContactedGroupMembersQueryHelper();
		groupQueryHelper = new ContactedGroupQueryHelper();
		queryCache = new ContactedServiceQueryCache();
		
		// If building throws, setFirstRun(false) is skipped and the flag stays set, so the build
		// runs again on the next init.
		try {
			if (ContactedConfig.getFirstRun()) {
				buildContactedTable();
				ContactedConfig.setFirstRun(false);
			}
		} catch (ActiveRecordException e) {
			e.printStackTrace();
		}
	}
	
	public void buildContactedTable() throws ActiveRecordException {
		List<Person> people = ActiveRecord.findAll(Person.class);
		// Each record is saved into the batch instead of on its own, and b.execute() at the end
		// runs the batch.
		Batch b = Batch.createAutoExecute();
		for (Person p : people) {
			ContactedInfo ci = new ContactedInfo();
			// The record is new, so updateFromPerson only sets its fields without per-column
			// updates, and save writes every column.
			p.setContactedInfo(ci);
			ci.updateFromPerson(p);
			ci.save(b);
		}
		b.execute();
	}
	
	public void getContactedInfo(ServiceMessage msg) throws ActiveRecordException, LSException, JSONException {
		JSONObject payload = msg.getJSONPayload();
		
		// getString throws JSONException when personId is missing from the payload.
		String personId = payload.getString("personId");
		
		ContactedInfo contactedInfo = ActiveRecord.findFirst(Sql
				.all(ContactedInfo.class)
				.where(Sql.whereIs(ContactedInfo.personRelationship, ActiveRecord.getIdAsLong(personId))));
		
		// With no matching row the request payload is sent back unchanged; otherwise py4Name and
		// py4Company are added to it.
		if (contactedInfo != null) {
			payload.put("py4Name", contactedInfo.getPy4Name())
					.put("py4Company", contactedInfo.getPy4Company());
		}
		
		msg.respond(payload.toString());
	}
	
	public void updatePy4Name(ServiceMessage msg) throws ActiveRecordException, LSException, JSONException {
		JSONObject payload = msg.getJSONPayload();
		
		String personId = payload.getString("personId");
		String py4Name = payload.getString("py4Name");
		
		ContactedInfo contactedInfo = ActiveRecord.findFirst(Sql
				.all(ContactedInfo.class)
				.where(Sql.whereIs(ContactedInfo.personRelationship, ActiveRecord.getIdAsLong(personId))));
		
		if (contactedInfo != null) {
			// setPy4Name also recomputes num4Name, which is why both columns are written.
			contactedInfo.setPy4Name(py4Name);
			contactedInfo.update("py4Name");
			contactedInfo.update("num4Name");
		}
	}
	
	public void updatePy4Company(ServiceMessage msg) throws ActiveRecordException, LSException, JSONException {
		JSONObject payload = msg.getJSONPayload();
		
		String personId = payload.getString("personId");
		String py4Company = payload.getString("py4Company");
		
		ContactedInfo contactedInfo = ActiveRecord.findFirst(Sql
				.all(ContactedInfo.class)
				.where(Sql.whereIs(ContactedInfo.personRelationship, ActiveRecord.getIdAsLong(personId))));
		
		if (contactedInfo != null) {
			// The company has no keypad column, so only py4Company is written.
			contactedInfo.setPy4Company(py4Company);
			contactedInfo.update("py4Company");
		}
	}
	
	public void getContactedConfig(ServiceMessage msg) throws ActiveRecordException, LSException, JSONException {
		JSONObject reply = new JSONObject();
		// Every value is sent as a string here, while the single-value getters below put the
		// booleans in as JSON booleans.
		reply.put(ContactedConfig.KEY_IS_FIRST_RUN, String.valueOf(ContactedConfig.getFirstRun()));
		
		reply.put(ContactedConfig.KEY_COMPANY_DELIMITER, String.valueOf(ContactedConfig.getCompanyDelimiter()));
		reply.put(ContactedConfig.KEY_SEARCH_NAME_FROM_LEFT, String.valueOf(ContactedConfig.getSearchNameFromLeft()));
		reply.put(ContactedConfig.KEY_SEARCH_COMPANY_FROM_LEFT, String.valueOf(ContactedConfig.getSearchCompanyFromLeft()));
		
		msg.respond(reply.toString());
	}
	
	public void getFirstRun(ServiceMessage msg) throws ActiveRecordException, LSException, JSONException {
		JSONObject reply = new JSONObject();
		reply.put(ContactedConfig.KEY_IS_FIRST_RUN, ContactedConfig.getFirstRun());
		msg.respond(reply.toString());
	}
	
	public void getCompanyDelimiter(ServiceMessage msg) throws ActiveRecordException, LSException, JSONException {
		JSONObject reply = new JSONObject();
		reply.put(ContactedConfig.KEY_COMPANY_DELIMITER, String.valueOf(ContactedConfig.getCompanyDelimiter()));
		msg.respond(reply.toString());
	}
	public void getSearchNameFromLeft(ServiceMessage msg) throws ActiveRecordException, LSException, JSONException {
		JSONObject reply = new JSONObject();
		reply.put(ContactedConfig.KEY_SEARCH_NAME_FROM_LEFT, ContactedConfig.getSearchNameFromLeft());
		msg.respond(reply.toString());
	}
	public void getSearchCompanyFromLeft(ServiceMessage msg) throws ActiveRecordException, LSException, JSONException {
		JSONObject reply = new JSONObject();
		reply.put(ContactedConfig.KEY_SEARCH_COMPANY_FROM_LEFT, ContactedConfig.getSearchCompanyFromLeft());
		msg.respond(reply.toString());
	}
	
	public void setFirstRun(ServiceMessage msg) throws ActiveRecordException, LSException, JSONException {
		JSONObject payload = msg.getJSONPayload();
		// org.json getBoolean accepts a boolean or the strings "true" and "false" in any letter
		// case, and throws JSONException for anything else.
		ContactedConfig.setFirstRun(payload.getBoolean(ContactedConfig.KEY_IS_FIRST_RUN));
	}
	
	public void setCompanyDelimiter(ServiceMessage msg) throws ActiveRecordException, LSException, JSONException {
		JSONObject payload = msg.getJSONPayload();
		String s = payload.getString(ContactedConfig.KEY_COMPANY_DELIMITER);
		// An empty string is ignored and only the first character is kept, so "::" stores ':'.
		if (s != null && s.length() > 0) {
			ContactedConfig.setCompanyDelimiter(s.charAt(0));
		}
	}
	
	public void setSearchNameFromLeft(ServiceMessage msg) throws ActiveRecordException, LSException, JSONException {
		JSONObject payload = msg.getJSONPayload();
		ContactedConfig.setSearchNameFromLeft(payload.getBoolean(ContactedConfig.KEY_SEARCH_NAME_FROM_LEFT));
	}
	
	public void setSearchCompanyFromLeft(ServiceMessage msg) throws ActiveRecordException, LSException, JSONException {
		JSONObject payload = msg.getJSONPayload();
		ContactedConfig.setSearchCompanyFromLeft(payload.getBoolean(ContactedConfig.KEY_SEARCH_COMPANY_FROM_LEFT));
	}
	
	private ContactedGroupQueryHelper groupQueryHelper = null;
	public void getContactGroups(ServiceMessage msg) throws ActiveRecordException, LSException, JSONException {
		// Groups are listed only for the account whose name is "Google"; its id fills the account
		// placeholder in the group query.
		Account googleAccount = ActiveRecord.findFirst(Sql.all(Account.class).where("name = ?", "Google"));
		groupQueryHelper.applyParams(googleAccount.getId());
		
		String jsonResult = ActiveRecord.findAsJSONArrayNative(groupQueryHelper.getSimpleFindStatement(null),
				0L,
				0,
				999999,
				null,
				false,
				Database.getDatabase());
		JSONObject payload = new JSONObject(jsonResult);
		
		// "all" carries the total number of persons, next to the per-group rows parsed from the
		// query result.
		payload.put("all", ActiveRecord.countAll(Person.class));
		
		msg.respond(payload.toString());
	}
	
	class ContactedGroupQueryHelper implements SqlFindQueryHelper {
		SqlFindBase sql = createSql();
		
		private SqlFindBase createSql() {
			SqlFindBase sql = new SqlFindString();
			
			StringBuilder sb = new StringBuilder();
			// Yields each folder of the account with the number of ContactedGroup rows pointing at
			// it; HAVING drops folders with no members.
			sb.append("SELECT af.id AS id, af.name AS name, count(*) AS members ");
			sb.append("FROM com_palm_accounts_ActiveRecordFolder af ");
			sb.append("JOIN com_raltetec_contacted_ContactedGroup cg ON cg.com_palm_accounts_ActiveRecordFolder_id = af.id ");
			sb.append("JOIN com_palm_accounts_Account a on a.id = af.com_palm_accounts_Account_id ");
			sb.append("AND a.id = ? ");
			sb.append("GROUP BY id ");
			sb.append("HAVING members>0 ");
			sb.append("LIMIT ? OFFSET ?");
			
			sql.setFindStatement(sb.toString());
			
			return sql;
		}
		
		@Override
		public SqlFindBase getCountStatement(JSONObject params) {
			return null;
		}

		@Override
		public SqlFindBase getKeyedSameEndFindStatement(JSONObject params,
				Object key) {
			return null;
		}

		@Override
		public SqlFindBase getKeyedSameOffsetFindStatement(
				JSONObject params, Object key) {
			return null;
		}

		void applyParams(long accountId) {
			// Values fill the placeholders in order: account id, then limit 999999, then offset 0.
			sql.setParams(new Object[] {accountId, 999999, 0});
		}
		@Override
		public SqlFindBase getSimpleFindStatement(JSONObject params) {
			return sql;
		}
	};

	class ContactedGroupMembersQueryHelper implements SqlFindQueryHelper {
		/**
		 * Both statements are built once; applyParams picks which one getSimpleFindStatement
		 * returns.
		 */
		SqlFindBase sql = createSql(false);
		SqlFindBase sqlWithGroupId = createSql(true);
		SqlFindBase currentSql;

		private SqlFindBase createSql(boolean withGroupId) {
			SqlFindBase sql = new SqlFindString();

			StringBuilder sb = new StringBuilder();
			
			sb.append("SELECT cp.com_palm_pim_Contact_contactPts_id AS cid, cp.value AS cp_value, cp.label AS cp_type ");
			sb.append(" FROM com_raltetec_contacted_ContactedGroup cg ");
			sb.append("JOIN com_palm_accounts_ActiveRecordFolder af ON cg.com_palm_accounts_ActiveRecordFolder_id = af.id ");
			if (withGroupId) {
				sb.append("AND af.id = ? ");
			}
			// Picks contact points of the requested type for every grouped contact; GROUP BY value
			// and label lists a number found in two groups only once.
			sb.append("JOIN com_palm_pim_ContactPoint cp ON cp.com_palm_pim_Contact_contactPts_id = cg.com_palm_pim_Contact_id AND cp.type= ? ");
			sb.append("GROUP BY cp_value, cp_type ");
			sb.append("ORDER BY cid ");
			sb.append("LIMIT ? OFFSET ?");
			
			sql.setFindStatement(sb.toString());

			return sql;
		}

		@Override
		public SqlFindBase getCountStatement(JSONObject params) {
			return null;
		}

		@Override
		public SqlFindBase getKeyedSameEndFindStatement(JSONObject params,
				Object key) {
			return null;
		}

		@Override
		public SqlFindBase getKeyedSameOffsetFindStatement(JSONObject params,
				Object key) {
			return null;
		}

		// an empty or "0" group id selects members of all groups
		void applyParams(String groupId, String type) {
			// An empty or "0" group id selects members of all groups, so the statement without the
			// folder filter is used.
			if (groupId == null || groupId.length() == 0 || groupId.equals("0")) {
				currentSql = sql;
				currentSql.setParams(new Object[] {type, null, null});
			} else {
				currentSql = sqlWithGroupId;
				// The group id comes first because the af.id placeholder precedes the cp.type
				// placeholder in the SQL.
				currentSql.setParams(new Object[] {groupId, type, null, null});
			}
		}

		@Override
		public SqlFindBase getSimpleFindStatement(JSONObject params) {
			// Returns whatever the last applyParams call chose, and null before any call.
			return currentSql;
		}
	};
	
	private ContactedGroupMembersQueryHelper groupMembersQueryHelper = null;

	public void getSmsNumbersInGroup(ServiceMessage msg) throws ActiveRecordException, LSException,
			JSONException {
		JSONObject payload = msg.getJSONPayload();
		
		String groupId = payload.optString("groupId");
		
		groupMembersQueryHelper.applyParams(groupId, "PHONE");
		
		// Offset and limit are written into the request payload as strings before the message is
		// handed to doListQueryNew.
		payload.put("offset", "0");
		payload.put("limit", "999999");
		
		doListQueryNew(msg, Database.getDatabase(), groupMembersQueryHelper, null, 0);
	}

	public void getEmailAddrsInGroup(ServiceMessage msg) throws ActiveRecordException, LSException,
			JSONException {
		JSONObject payload = msg.getJSONPayload();
		
		String groupId = payload.optString("groupId");
		
		// Same helper as for phone numbers; only the contact point type differs.
		groupMembersQueryHelper.applyParams(groupId, "EMAIL");

		payload.put("offset", "0");
		payload.put("limit", "999999");
		
		doListQueryNew(msg, Database.getDatabase(), groupMembersQueryHelper, null, 0);
	}

	private ContactedServiceQueryCache queryCache = null;

	/**
	 * Lists persons filtered by name and company initials, optionally within a group, one page
	 * at a time.
	 */
	public void listContacts(ServiceMessage msg) throws ActiveRecordException, LSException, JSONException {
		JSONObject payload = msg.getJSONPayload();
		// optString returns "" for an absent key, so a missing filter or group id is passed on as
		// an empty string.
		queryCache.applyFilter(payload.optString("filter"), payload.optString("groupId"));
		doListQueryNew(msg, Database.getDatabase(), queryCache, null, 0);
	}

	public void status(ServiceMessage message) throws JSONException, LSException, SQLException, ClassNotFoundException {
		JSONObject reply = new JSONObject();
		// The reply carries "true" as a string, not a JSON boolean.
		reply.put("status", "true");

		message.respond(reply.toString());
	}
	
	public void version(ServiceMessage message) throws JSONException, LSException, SQLException, ClassNotFoundException {
		JSONObject reply = new JSONObject();
		// Reports a fixed version string.
		reply.put("version", "0.3");

		message.respond(reply.toString());
	}
}
