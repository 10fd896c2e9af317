package com.palm.pim;

import com.palm.accounts.ActiveRecordFolder;

/**
 * Stand-in for the host's contact group, a folder of an account.
 */
public class ContactSet extends ActiveRecordFolder {
}
