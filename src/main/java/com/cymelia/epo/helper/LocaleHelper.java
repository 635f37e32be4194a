/*
 * Looks up localized text through one static Resource shared by all callers; setCurResource must
 * be called before getLocalizedText receives a non-null key.
 */
package com.cymelia.epo.helper;

import com.mcafee.orion.core.util.resource.Resource;

import java.util.Locale;

public class LocaleHelper {
	
    static Resource curResource = null;
    
    /**
	 * @return the curResource
	 */
	public static Resource getCurResource() {
		return curResource;
	}
	
	/**
	 * @param resource the curResource to set
	 */
	public static void setCurResource(Resource resource) {
		curResource = resource;
	}
	
	public static String getLocalizedText(String key, Locale locale){
		String localeStr = key;
		// A null key is returned unchanged, as null, without touching the resource.
		if(key != null){
			localeStr = curResource.getString(key, locale);
		}
		return localeStr;
	}
}
