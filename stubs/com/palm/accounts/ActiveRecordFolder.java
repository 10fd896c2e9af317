package com.palm.accounts;

import com.palm.oasis.activerecord.ActiveRecordBase;

/**
 * Stand-in for the host's folder of an account; the table of its subclasses too.
 */
public class ActiveRecordFolder extends ActiveRecordBase {
}
