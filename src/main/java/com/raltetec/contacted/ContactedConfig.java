/*
 * Keeps the service's settings as persisted key/value records, all loaded once into a static map
 * when the class is first initialized. The typed getters read only that map and fall back to a
 * default when a key is absent or holds an empty string. The typed setters turn their argument
 * into text and pass it to setConfig, which updates or creates the record in the map and then
 * saves it.
 */
package com.raltetec.contacted;

import com.palm.oasis.activerecord.ActiveRecord;
import com.palm.oasis.activerecord.ActiveRecordBase;
import com.palm.oasis.activerecord.ActiveRecordException;

import java.util.HashMap;
import java.util.List;

public class ContactedConfig extends ActiveRecordBase {
	private static final long serialVersionUID = 8475907144534245173L;
	
	static public String KEY_IS_FIRST_RUN = "firstRun";
	static public String KEY_SEARCH_NAME_FROM_LEFT = "searchNameFromLeft";
	static public String KEY_SEARCH_COMPANY_FROM_LEFT = "searchCompanyFromLeft";
	
	static public String KEY_COMPANY_DELIMITER = "companyDelimiter";

	private String key;
	private String value;

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}
	
	public String getValue() {
		return value;
	}
	public void setValue(String value) {
		this.value = value;
	}

	static public HashMap<String, ContactedConfig> configs = new HashMap<String, ContactedConfig>();
	static {
		// If findAll throws ActiveRecordException the map stays empty and every typed getter
		// returns its default; when two records share a key, the later one in the list wins.
		try {
			List<ContactedConfig> configList = ActiveRecord.findAll(ContactedConfig.class);
			for (ContactedConfig config : configList) {
				configs.put(config.getKey(), config);
			}
		} catch (ActiveRecordException e) {
		}
	}
	
	static public boolean getFirstRun() {
		String value = getConfig(KEY_IS_FIRST_RUN);
		// Absent or empty means true; other text goes through Boolean.valueOf, so only "true" in
		// any letter case gives true and, for example, "yes" gives false.
		return value == null || value.length() == 0 ? true : Boolean.valueOf(value);
	}
	
	static public char getCompanyDelimiter() {
		String value = getConfig(KEY_COMPANY_DELIMITER);
		// Only the first character counts: a stored "-;" yields '-', and an absent or empty value
		// yields '.'.
		return value == null || value.length() == 0 ? '.' : value.charAt(0);
	}

	static public boolean getSearchNameFromLeft() {
		String value = getConfig(KEY_SEARCH_NAME_FROM_LEFT);
		return value == null || value.length() == 0 ? true : Boolean.valueOf(value);
	}

	static public boolean getSearchCompanyFromLeft() {
		String value = getConfig(KEY_SEARCH_COMPANY_FROM_LEFT);
		return value == null || value.length() == 0 ? true : Boolean.valueOf(value);
	}
	

	static public String getConfig(String key) {
		ContactedConfig config = configs.get(key);
		return config == null ? null : config.getValue();
	}
	
	static public void setFirstRun(boolean value) throws ActiveRecordException {
		setConfig(KEY_IS_FIRST_RUN, value);
	}

	static public void setCompanyDelimiter(char value) throws ActiveRecordException {
		setConfig(KEY_COMPANY_DELIMITER, value);
	}

	static public void setSearchNameFromLeft(boolean value) throws ActiveRecordException {
		setConfig(KEY_SEARCH_NAME_FROM_LEFT, value);
	}
	
	static public void setSearchCompanyFromLeft(boolean value) throws ActiveRecordException {
		setConfig(KEY_SEARCH_COMPANY_FROM_LEFT, value);
	}

	static public void setConfig(String key, Object value) throws ActiveRecordException {
		// String.valueOf stores true as "true" and ';' as ";". The map is changed before save
		// runs, so if save throws, the getters already return the new value.
		ContactedConfig config = configs.get(key);
		if (config == null) {
			config = new ContactedConfig();
			config.setKey(key);
			config.setValue(String.valueOf(value));
			configs.put(key, config);
		} else {
			config.setValue(String.valueOf(value));
		}
		config.save();
	}
}
