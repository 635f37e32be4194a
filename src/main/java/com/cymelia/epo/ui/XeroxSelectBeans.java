package com.cymelia.epo.ui;

import java.util.Collection;

import org.springframework.beans.BeanWrapperImpl;

/**
 * The options of a select box: each bean gives an option, its value and label read from the
 * named bean properties.
 */
public class XeroxSelectBeans {
	Collection<?> beans = null;
	String valueProperty = null;
	String labelProperty = null;

	public XeroxSelectBeans(Collection<?> beans, String valueProperty, String labelProperty) {
		this.beans = beans;
		this.valueProperty = valueProperty;
		this.labelProperty = labelProperty;
	}

	public Collection<?> getBeans() {
		return beans;
	}

	public String getValue(Object bean) {
		return String.valueOf(new BeanWrapperImpl(bean).getPropertyValue(valueProperty));
	}

	public String getLabel(Object bean) {
		return String.valueOf(new BeanWrapperImpl(bean).getPropertyValue(labelProperty));
	}
}
