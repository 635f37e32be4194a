/*
 * Extends the Commons HTTP client with proxy settings and tracking of open GET requests.
 * getResourceAsStream registers each request in requestMap under its URI, and closeStream must
 * later be called with the same URI to release that request's connection. The support-site
 * reachability check issues and releases its own request.
 */
package com.cymelia.epo.helper;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.httpclient.HostConfiguration;
import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.HttpMethod;
import org.apache.commons.httpclient.UsernamePasswordCredentials;
import org.apache.commons.httpclient.auth.AuthScope;
import org.apache.commons.httpclient.methods.GetMethod;
import org.apache.log4j.Logger;

/**
 * MFP extension HTTP connection client which keeps track of the requests made
 * for resource streams and releases their connections on close.
 */
public class MFPExtensionConnectionClient extends HttpClient {

	/** logger */
	private static final Logger log = Logger.getLogger(MFPExtensionConnectionClient.class);
	
	/** connection mgr timeout */
	private static final long CONNECTION_MANAGER_TIMEOUT = 5000L;
	
    /**
     * Maps each requested URI to its GetMethod; a second request for the same URI replaces the
     * earlier entry, so closeStream releases only the latest one.
     */
    private Map<String, HttpMethod> requestMap;
    
    private static final String XRX_SUPPORT_URL = "https://www.support.vendor.example";
    
	/**
	 * Default constructor
	 */
	public MFPExtensionConnectionClient() {
		if(log.isDebugEnabled())
			log.debug("Instantiated " + this.getClass().getName());
		
		// The timeout is how long, in milliseconds, to wait for a free connection from the
		// connection manager; redirects back to an already visited URL are refused, and cookies
		// use the compatibility policy.
		getParams().setConnectionManagerTimeout(CONNECTION_MANAGER_TIMEOUT);
		getParams().setBooleanParameter("http.protocol.allow-circular-redirects", false);
		getParams().setParameter("http.protocol.cookie-policy", "compatibility");
		requestMap = new HashMap<String, HttpMethod>();
	}
	
	/**
	 * Sets the proxy server
	 * @param proxyHost hostname
	 * @param proxyPort port
	 */
	public void setProxy(String proxyHost, int proxyPort) {
		if(log.isDebugEnabled())
			log.debug("Setting proxyHost = " + proxyHost + " proxyPort = " + proxyPort);

		// A null or empty host or a port of 0 leaves the existing host configuration unchanged.
		if(proxyHost != null 
				&& !proxyHost.isEmpty()
				&& proxyPort != 0){		
			
		    HostConfiguration hostConfig = getHostConfiguration();
		    hostConfig.setProxy(proxyHost, proxyPort);
		}
	}	
	
	public void setupProxyAuth(String username, String password){
		if(log.isDebugEnabled())
			log.debug("Setting authentication for Proxy server, username = " + username );

		// Credentials apply to any host, realm and scheme, and are set only when both values are
		// non-empty; otherwise earlier proxy credentials stay in place.
		if(!username.isEmpty() 
				&& !password.isEmpty()){		
			getState().setProxyCredentials(AuthScope.ANY, 
					new UsernamePasswordCredentials(username, password));
		}
	}
	
	public void clearProxyAuth(){
		getState().clearProxyCredentials();
	}	
	
	public InputStream getResourceAsStream(String uri) throws IOException {
		HttpMethod currentRequest = new GetMethod(uri);
		// The request is registered before it executes, so closeStream can release its connection
		// even when executeMethod throws.
		requestMap.put(uri, currentRequest);
		int status = executeMethod(currentRequest);
		
	    if(log.isDebugEnabled())
	    	log.debug("URL = " + uri + ", Response code = " + status);

	    // The status code is only logged, and the body stream is returned for any status; the
	    // connection stays held until closeStream is called.
	    return currentRequest.getResponseBodyAsStream();
	}	
	
    public void closeStream(String uri) {		
		if(log.isDebugEnabled())
			log.debug("Closing connection for URL = " + uri);			
		
		HttpMethod request = requestMap.remove(uri);	
		if(request != null){
			request.releaseConnection();
		}
	}    

	/**
     * Checks if the device support site is accessible.
     * 
     * @return true if accessible.
     */
    public boolean hasAccessToXeroxSupport() {
        boolean result = false;

        if (log.isDebugEnabled()) {
            log.debug("Checking access to: " + XRX_SUPPORT_URL);
        }

        GetMethod get = new GetMethod(XRX_SUPPORT_URL);
        try {
            final int status = executeMethod(get);
            // Only HTTP 200 counts as reachable; other codes and I/O errors give false, and the
            // connection is released in every case.
            result = (status == 200);
        } catch (IOException e) {
            if (log.isDebugEnabled()) {
                log.debug(e.getMessage());
            }
        } finally {
            get.releaseConnection();
        }
        if (log.isDebugEnabled()) {
            log.debug("Checking access to: " + XRX_SUPPORT_URL + " - " + ((result) ? "Succeeded." : "Failed."));
        }
        return result;
    }	
}
