/*
 * A list filter identified by a string id, whose display name is looked up on demand from a
 * Resource by key and the current locale. Build it with all three values, or use the no-argument
 * constructor and then the setters. The locale stays en_US until setLocale supplies another. The
 * six constants are the filter ids.
 */
package com.cymelia.epo.uiAction;

import com.mcafee.orion.core.data.DataSourceFilter;
import com.mcafee.orion.core.util.resource.LocaleAware;
import com.mcafee.orion.core.util.resource.Resource;

import java.util.Locale;

import org.apache.log4j.Logger;

public class DeviceMapperDataSourceFilter implements DataSourceFilter,
		LocaleAware {

	public static final String ALL_FILTER_ID = "ALL";
	public static final String ELIGIBLE_FILTER_ID = "ELIGIBLE";
	public static final String INELIGIBLE_FILTER_ID = "NOT_ELIGIBLE";
	public static final String PROVISIONED_FILTER_ID = "PROVISIONED";
	public static final String PENDING_FILTER_ID = "PENDING";
	public static final String FAILED_FILTER_ID = "FAILED";

	private static final Logger log = Logger
			.getLogger(DeviceMapperDataSourceFilter.class);
	String filterId = null;
	String key = null;
	Resource resource = null;

	public DeviceMapperDataSourceFilter(String id, String key, Resource resource) {
		this.filterId = id;
		this.key = key;
		this.resource = resource;
		if (log.isDebugEnabled()) {
			log.debug("Localizing key = " + this.key);
		}
	}

	public DeviceMapperDataSourceFilter() {
	}

	public void setId(String id) {
		this.filterId = id;
	}

	public String getKey() {
		return key;
	}

	public void setKey(String keyValue) {
		this.key = keyValue;
	}

	public Resource getResource() {
		return resource;
	}

	public void setResource(Resource resourceValue) {
		this.resource = resourceValue;
	}

	@Override
	public String getId() {
		return filterId;
	}

	public String getName() {
		if (log.isDebugEnabled()) {
			log.debug(resource.toString());
		}
		if (log.isDebugEnabled()) {
			log.debug(locale.toString());
		}
		// The name is resolved on every call, so a later setKey or setLocale changes what the next
		// call returns. The resource must be set by this point, because it is dereferenced here
		// without a check.
		String localizedName = resource.getString(key, locale);
		if (log.isDebugEnabled()) {
			log.debug("Localized filter name = " + localizedName);
		}
		return localizedName;
	}

	/**
	 * This default holds only until setLocale is called with a locale for the current user.
	 */
	Locale locale = new Locale("en", "US");

	public void setLocale(Locale newLocale) {
		if (log.isDebugEnabled()) {
			log.debug("setLocale(): " + newLocale);
		}
		this.locale = newLocale;
	}
}
