/*
 * Builds a two-level option tree. The node with an empty key is the root and has one child keyed
 * XeroxMFP.deviceTableTitle, and every node with a nonempty key is a leaf. A node's label is its
 * key's text localized for the node's locale.
 */
package com.cymelia.epo.ui;

import com.mcafee.orion.core.ui.control.TreeControlNode;
import com.cymelia.epo.helper.LocaleHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class OptionLister implements TreeControlNode {

	String key = "";
	Locale locale = new Locale("en", "US");

	public OptionLister(Locale locale) {
		this.locale = locale;
	}

	public OptionLister(Locale locale,String key) {
		this.locale = locale;
		this.key = key;
	}

	public void setLocale(Locale locale) {
		this.locale = locale;
	}

	@Override
	public List<? extends TreeControlNode> getChildren() throws Exception {
		// Each call builds a new child node; leaves get an empty list.
		List<OptionLister> children = new ArrayList<>();

		if (key.length() == 0) {
			children.add(new OptionLister(locale, "XeroxMFP.deviceTableTitle"));
		}

		return children;
	}

	@Override
	public String getKey() {
		return key;
	}

	@Override
	public String getLabel() {
		return LocaleHelper.getLocalizedText(key, locale);
	}

	@Override
	public boolean hasChildren() {
		if (key.length() == 0) {
			return true;
		}
		else {
			return false;
		}
	}

	@Override
	public boolean isEnabled() {
		return true;
	}
}
