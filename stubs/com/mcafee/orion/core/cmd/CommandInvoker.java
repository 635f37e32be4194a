/* Stand-in for the host console's API: only what the extension calls, doing the work plainly. */
package com.mcafee.orion.core.cmd;

import com.mcafee.orion.core.auth.OrionUser;

import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.springframework.beans.BeanWrapperImpl;
import org.springframework.beans.factory.BeanFactory;

/** Runs the extension's command beans by name on an executor. */
public class CommandInvoker {
	private final BeanFactory beanFactory;
	private final ExecutorService executor = Executors.newCachedThreadPool();

	public CommandInvoker(BeanFactory beanFactory) {
		this.beanFactory = beanFactory;
	}

	public AsyncCommandInfo invokeAsync(String name, Map<String, Object> params, OrionUser user) throws CommandException {
		if (!beanFactory.containsBean(name))
			throw new CommandException("No command named " + name);
		Command command = (Command) beanFactory.getBean(name);
		new BeanWrapperImpl(command).setPropertyValues(params);
		return new AsyncCommandInfo(executor.submit(command::invoke), new InvocationContext(command));
	}
}
