package net.welvobex.security.util;

import jakarta.servlet.FilterConfig;
import jakarta.servlet.ServletConfig;
import jakarta.servlet.ServletContext;

/**
 * Reads a setting of a servlet or filter: its init parameter, else the web application's context
 * parameter, else the system property of that name, else the given default.
 */
public final class ConfigurationUtil {

    private ConfigurationUtil() {
    }

    public static String getParameter(Object config, String name, String defaultValue) {
        String value = null;
        ServletContext context = null;
        if (config instanceof FilterConfig filterConfig) {
            value = filterConfig.getInitParameter(name);
            context = filterConfig.getServletContext();
        } else if (config instanceof ServletConfig servletConfig) {
            value = servletConfig.getInitParameter(name);
            context = servletConfig.getServletContext();
        } else if (config instanceof ServletContext servletContext) {
            context = servletContext;
        }
        if (value == null && context != null) {
            value = context.getInitParameter(name);
        }
        if (value == null) {
            value = System.getProperty(name);
        }
        return value == null ? defaultValue : value;
    }

}
