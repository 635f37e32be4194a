/*
 * Supplies option tree nodes to the UI. The root is an OptionLister with an empty key, and any
 * other node is rebuilt from its key. Both use the current locale, which is United States English
 * until setLocale is called.
 */
package com.cymelia.epo.ui;

import com.mcafee.orion.core.ui.control.TreeControlNode;
import com.mcafee.orion.core.ui.control.TreeDataProvider;

import java.util.Locale;

public class OptionListProvider implements TreeDataProvider {
	Locale locale = new Locale("en", "US");
	
	
	
	/**
	 * @param locale the locale to set
	 */
	public void setLocale(Locale locale) {
		this.locale = locale;
	}

	@Override
	public TreeControlNode getRoot() throws Exception {
		return new OptionLister(locale);
	}

	@Override
	public TreeControlNode getNodeByKey(String key) throws Exception {
		return new OptionLister(locale, key);
	}


}
