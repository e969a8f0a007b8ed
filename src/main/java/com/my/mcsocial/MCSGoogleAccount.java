/*
 * Returns the names of all Google-type accounts on the device, read through AccountManager. It
 * returns null when the app context or the manager is unavailable, and an empty array when there
 * are no such accounts.
 */
package com.my.mcsocial;

import android.accounts.Account;
import android.accounts.AccountManager;

public class MCSGoogleAccount 
{
	public static String [] getAvailableAccounts()
	{
		if (MCSocial.getAppContext() == null){
			return null;
		}
		
		AccountManager manager = AccountManager.get(MCSocial.getAppContext());
		
		if (manager == null){
			return null;
		}
		
		Account[] accounts = manager.getAccountsByType("com.google"); 
		
		String[] names = new String[accounts.length]; 
		
		for (int i = 0; i < names.length; ++i)
		{
			names[i] = accounts[i].name;
		}
		
		return names;
	}
}
