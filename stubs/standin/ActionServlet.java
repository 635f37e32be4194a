/* Stand-in for the host console's action dispatch: /XeroxMFP/<action>.do calls the public action
 * method of that name, then forwards to the view it answers or writes nothing more. */
package standin;

import com.mcafee.orion.core.OrionCore;
import com.mcafee.orion.core.auth.OrionUser;
import com.mcafee.orion.core.config.LocaleService;
import com.mcafee.orion.core.db.ConnectionBean;
import com.mcafee.orion.core.db.base.Database;
import com.mcafee.orion.core.servlet.ActionResponse;
import com.mcafee.orion.core.servlet.util.UserUtil;
import com.mcafee.orion.core.ui.TabStripAction;
import com.mcafee.orion.core.ui.UIActionHandler;
import com.mcafee.orion.core.util.HttpUtil;
import com.mcafee.orion.core.util.Multipart;
import com.mcafee.orion.core.util.resource.LocaleAware;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.List;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.beans.factory.ListableBeanFactory;

public class ActionServlet extends HttpServlet {
	private static final long serialVersionUID = 1L;

	private final List<Object> handlers = new ArrayList<>();
	private final Database database;
	private final LocaleService localeService;

	public ActionServlet(ListableBeanFactory beans) {
		handlers.addAll(beans.getBeansOfType(UIActionHandler.class).values());
		handlers.addAll(beans.getBeansOfType(TabStripAction.class).values());
		database = beans.getBean(Database.class);
		localeService = beans.getBean(LocaleService.class);
	}

	@Override
	protected void service(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		String path = request.getServletPath();
		String action = path.substring(path.lastIndexOf('/') + 1, path.length() - ".do".length());
		for (Object handler : handlers) {
			try {
				Method method = handler.getClass().getMethod(action, HttpServletRequest.class, HttpServletResponse.class);
				dispatch(handler, method, request, response);
				return;
			} catch (NoSuchMethodException e) {
				// try the next handler
			}
		}
		response.sendError(HttpServletResponse.SC_NOT_FOUND, "No action " + action);
	}

	private void dispatch(Object handler, Method method, HttpServletRequest request, HttpServletResponse response)
			throws ServletException, IOException {
		OrionUser user = UserUtil.getOrionUser(request);
		if (handler instanceof LocaleAware)
			((LocaleAware) handler).setLocale(localeService.resolveLocale(user));
		if (handler instanceof Multipart)
			request.setAttribute(HttpUtil.POLICY_ATTR, ((Multipart) handler).getMultipartFormPolicy());
		response.setContentType("text/html;charset=UTF-8");
		Object result;
		// Only a ConnectionBean handler is given a connection, closed after its action.
		try (Connection connection = handler instanceof ConnectionBean
				? database.getConnection(OrionCore.getUserLoader().getDefaultTenantSystemUser()) : null) {
			if (connection != null)
				((ConnectionBean) handler).setConnection(connection);
			result = method.invoke(handler, request, response);
		} catch (InvocationTargetException e) {
			throw new ServletException(e.getCause());
		} catch (Exception e) {
			throw new ServletException(e);
		}
		if (result instanceof ActionResponse && ((ActionResponse) result).getPath() != null)
			request.getRequestDispatcher(((ActionResponse) result).getPath()).forward(request, response);
	}
}
