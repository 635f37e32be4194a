/*
 * Spring lifecycle bean that starts the extension's shared state. The container injects the bean
 * factory, database and resource, then calls afterPropertiesSet. That method passes them to the
 * DataManager singleton and LocaleHelper, then initializes the data manager with the web app path.
 * destroy hands cleanup to the same singleton, so neither method relies on a stored DataManager.
 */
package com.cymelia.epo;

import com.mcafee.orion.core.db.base.Database;
import com.mcafee.orion.core.util.resource.Resource;
import com.cymelia.epo.exception.XeroxInitException;
import com.cymelia.epo.helper.LocaleHelper;

import org.apache.log4j.Logger;
import org.springframework.beans.factory.BeanFactory;
import org.springframework.beans.factory.BeanFactoryAware;
import org.springframework.beans.factory.DisposableBean;
import org.springframework.beans.factory.InitializingBean;
import org.springframework.beans.factory.ListableBeanFactory;

/**
 * Starts the extension when the host builds its beans, and cleans up when the host destroys them.
 */
public class XeroxInit implements BeanFactoryAware, InitializingBean, DisposableBean {
	static final Logger log = Logger.getLogger(XeroxInit.class);

	BeanFactory beanFactory = null;
	Database database = null;
	Resource resource = null;
	String pathToWebApp = null;

	@Override
	public void setBeanFactory(BeanFactory beanFactory) {
		this.beanFactory = beanFactory;
	}

	public void setDatabase(Database database) {
		this.database = database;
	}

	public void setResource(Resource resource) {
		this.resource = resource;
	}

	/**
	 * @param pathToWebApp the web app folder, ending with a separator
	 */
	public void setPathToWebApp(String pathToWebApp) {
		this.pathToWebApp = pathToWebApp;
	}

	@Override
	public void afterPropertiesSet() throws XeroxInitException {
		if (log.isDebugEnabled())
			log.debug("afterPropertiesSet()");

		DataManager dataManager = DataManager.getInstance();
		// The factory must be a ListableBeanFactory, and this cast sits outside the try, so a
		// ClassCastException here is not wrapped in XeroxInitException.
		dataManager.setBeanFactory((ListableBeanFactory) beanFactory);
		dataManager.setDatabase(database);
		LocaleHelper.setCurResource(resource);
		try {
			dataManager.initialize(pathToWebApp);
		} catch (Exception e) {
			log.error("Initialization failed: " + e);
			throw new XeroxInitException(XeroxInitException.getExceptionInfo(e));
		}
	}

	@Override
	public void destroy() {
		DataManager.getInstance().cleanUp();
	}
}
