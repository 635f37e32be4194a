/*
 * Fetches firmware metadata for a product from the vendor support site, parses it, and judges
 * whether a device's installed version is current. getFirmwareInfo builds the content URL, streams
 * it through the connection client from DataManager and hands the body to processContent, whose
 * SAX handler keeps the first Content entry with category firmware and a ZIP file.
 * checkFirmwareStatus reads a FirmwareInfo held by DataManager, and compareFirmwareVersion turns
 * the two version strings into one of three status codes, which getLocalizedStatus maps to text.
 * The static start and terminate methods manage one scheduled update task kept in a static field,
 * with a first run at the next 03:00.
 */
package com.cymelia.epo.helper;

import com.mcafee.orion.scheduler.engine.EngineException;
import com.cymelia.epo.DataManager;
import com.cymelia.epo.task.FirmwareInfoUpdateTask;

import java.io.InputStream;
import java.util.Calendar;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.apache.log4j.Logger;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class FirmwareInfoHandler {
	static final Logger log = Logger.getLogger(FirmwareInfoHandler.class);

	/**
	 * Used only by getLocalizedStatus to choose the language of the status text.
	 */
	Locale locale = null;
	
	public FirmwareInfoHandler(Locale inLocal){
		locale = inLocal;
	}

	private final static String URL_HOST = "https://www.support.vendor.example/support/";
	private final static String URL_CONTENT = "/content/enus.xml?category=firmware&";

	public FirmwareInfo getFirmwareInfo(String[] urlValues) {
		FirmwareInfo firmwareInfo = null;

		// The URL is the host, the product name, the fixed content path and then contentId, with
		// both values read from urlValues at DataManager's index constants; urlValues must hold
		// both entries or an exception is thrown before any request is made.
		StringBuffer urlStrBuf = new StringBuffer(URL_HOST + urlValues[DataManager.URL_PROD_NAME] + URL_CONTENT);
		urlStrBuf.append("contentId=").append(urlValues[DataManager.URL_CONTENT_ID]);
		String urlStr = urlStrBuf.toString();
		
		if(log.isDebugEnabled())
			log.debug("getFirmwareInfo() invoked: " + urlStr);		
		
		MFPExtensionConnectionClient connectionClient = DataManager.getInstance().getConnectionClient();
		try{					
			InputStream stream = connectionClient.getResourceAsStream(urlStr);
			// The product name and content id, joined by a colon, become the record's identifier.
			// An exception from the request is only logged and leaves firmwareInfo null, while
			// parse errors are caught inside processContent.
			firmwareInfo = processContent(urlValues[DataManager.URL_PROD_NAME] + ":" + urlValues[DataManager.URL_CONTENT_ID], stream);		
		}catch(Exception e){
			if(log.isDebugEnabled())
				log.debug(e.getMessage());  
		}finally{			
			// Runs whether or not the fetch succeeded, releasing the connection registered under
			// this exact URL string, which must match the one passed to getResourceAsStream.
			connectionClient.closeStream(urlStr);	
		}

		// Results that isFirmwareInfoComplete rejects become null, so callers get either a
		// complete record or null.
		if(firmwareInfo != null 
				&& !firmwareInfo.isFirmwareInfoComplete()){
			firmwareInfo = null;
		}
		return firmwareInfo;
	}

	public FirmwareInfo processContent(String seoFriendlyName, InputStream is) throws Exception {		
		
		// Created before parsing so the handler fills it in place; it is returned even when
		// parsing fails part way.
		final FirmwareInfo firmwareInfo = new FirmwareInfo(seoFriendlyName);
		try{			
			SAXParserFactory factory = SAXParserFactory.newInstance();		
			// Do not resolve external entities or DTDs from the downloaded content
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			SAXParser saxParser = factory.newSAXParser();

			DefaultHandler handler = new DefaultHandler() {					
				
				// A flag is set when its element starts and cleared at the next end tag, so the
				// text collected in between goes to the matching setter.
				boolean versionInfo = false;
				boolean fileFormatInfo = false;
				boolean fileSizeInfo = false;
				boolean filePathInfo = false;
				boolean releaseDateInfo = false;
				boolean categoryInfo = false;
				
				// Set once an acceptable Content entry ends; every later callback returns at once,
				// so the first match wins.
				boolean done = false;
				
				String category = null;
					
				StringBuffer textValue = null;
				
				public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
					 
					if(done) return;
					
					// The buffer restarts at every start tag, so endElement sees only the text
					// received since the latest element opened.
					textValue = new StringBuffer();
					
					if ("FilePath".equalsIgnoreCase(qName)) {
						filePathInfo = true;
					
					} else if ("FileSize".equalsIgnoreCase(qName)) {
						fileSizeInfo = true;
						
					} else if ("FileFormat".equalsIgnoreCase(qName)) {
						fileFormatInfo = true;
							
					} else if ("Version".equalsIgnoreCase(qName)) {
						versionInfo = true;
					
					} else if ("ReleaseDate".equalsIgnoreCase(qName)) {
						releaseDateInfo = true;
					
	    			} else if ("Category".equalsIgnoreCase(qName)) {
	    				categoryInfo = true;
					}
				}

				public void endElement(String uri, String localName, String qName) throws SAXException {
										 
					if(done) return;
					
				    // Only the first pending flag is handled per end tag, and the Content check
				    // runs only when no field flag is pending.
				    if (filePathInfo) {
				    	filePathInfo = false;
				    	firmwareInfo.setFilePath(textValue.toString());
				    
				    } else if (fileSizeInfo) {
				    	fileSizeInfo = false;
				    	firmwareInfo.setFileSize(textValue.toString());
					
				    } else if (fileFormatInfo) {
				    	fileFormatInfo = false;
				    	firmwareInfo.setFileFormat(textValue.toString());
				    		
				    } else if (versionInfo) {
				    	versionInfo = false;
				    	firmwareInfo.setVersion(textValue.toString());
				    		
				    } else if (releaseDateInfo) {
				    	releaseDateInfo = false;
				    	firmwareInfo.setReleaseDate(textValue.toString());
				    		
				    } else if (categoryInfo) {
				    	categoryInfo = false;
				    	category = textValue.toString();	    		
				    
				    } else if ("Content".equalsIgnoreCase(qName)){
				    		
				        // Both comparisons ignore case. Example: category "Firmware" with format
				        // "zip" is accepted, while an entry with format "PDF" is reset and parsing
				        // goes on to the next Content element.
				        if("firmware".equalsIgnoreCase(category) && "ZIP".equalsIgnoreCase(firmwareInfo.getFileFormat())){
				            if(log.isDebugEnabled())
				            	log.debug("FirmwareInfo: SEO product name = " + firmwareInfo.getDeviceModel());
				            
				            if(log.isDebugEnabled())
				            	log.debug("FirmwareInfo: Download link = " + firmwareInfo.getFilePath());                                                
				            
				            done = true;
				                    
				        }else{
				        	// A rejected entry has resetData called before the next Content
				        	// element is read.
				        	firmwareInfo.resetData(); 
				        }
				    }
			    }
				  
				public void characters(char ch[], int start, int length) throws SAXException {
				    
		        	if(done) return;
		        	
					// SAX may deliver one element's text in several chunks, so chunks are appended
					// rather than assigned.
					String value = new String(ch, start, length);
					textValue.append(value);
				}        
			};
					
			saxParser.parse(is, handler);
			
		}catch(Exception e){
			// Parser errors are only logged; the caller still receives the partly filled object.
			if(log.isDebugEnabled())
				log.debug(e);                
		}
	
		return firmwareInfo;
	}
	
	public static final int UNKNOWN_STATUS = 0;
	public static final int CURRENT_STATUS = 1;
	public static final int OUT_OF_DATE_STATUS = 2;	
	
	/**
	 * Any status other than CURRENT_STATUS or OUT_OF_DATE_STATUS, including UNKNOWN_STATUS, gets
	 * the not-available text. LocaleHelper's resource must be set beforehand.
	 */
	public String getLocalizedStatus(int status){
		String statusStr = null;
		switch(status){
			case CURRENT_STATUS:
				statusStr = LocaleHelper.getLocalizedText("XeroxMFP.systemSoftware.status.current", locale);
			break;	
			case OUT_OF_DATE_STATUS:
				statusStr = LocaleHelper.getLocalizedText("XeroxMFP.systemSoftware.status.outOfDate", locale);
			break;	
			case UNKNOWN_STATUS:
			default:
				statusStr = LocaleHelper.getLocalizedText("XeroxMFP.device.details.software.more.notAvailable", locale);				
			break;	
		}
		
		return statusStr;
	}

	public int checkFirmwareStatus(String deviceModel, String softwareVersion){
		int status = UNKNOWN_STATUS;
	
		// Uses the record DataManager holds for the model and makes no network request here; with
		// no record the result stays UNKNOWN_STATUS.
		FirmwareInfo firmwareInfo = DataManager.getInstance().getFirmwareInfo(deviceModel);
		if(firmwareInfo != null){		
			status = compareFirmwareVersion(softwareVersion, firmwareInfo.getVersion());
		}
		else if(log.isDebugEnabled())
			log.debug("Null FirmwareInfo returned");
		
		return status;
	}

	static final int ARCHITECTURE_FIELD = 0;
	static final int PRODUCT_FIELD = 1;
	static final int YEAR_FIELD = 2;
	static final int DATE_REV_FIELD = 3;
	static final int FIELD_COUNT = 4;
	
	/**
	 * Four groups: three digits, three digits, the last digit of a three-digit run, and five
	 * digits, each separated by one character. Example: "071.180.203.06400" yields architecture
	 * 71, product 180, year 3 and date/revision 6400.
	 */
	static final String VERSION_PATTERN = "(\\d{3}).(\\d{3}).\\d{2}(\\d{1}).(\\d{5})";
	
	public int compareFirmwareVersion(String current, String avail){
    	if(log.isDebugEnabled()){
    		log.debug("Software version currently on device - " + current);
    		log.debug("Software version available on support site - " + avail);
    	}
    	
		int status = UNKNOWN_STATUS;			  		
    	
		// Strings of different length are not parsed at all and give UNKNOWN_STATUS.
		if(current.length() == avail.length()) {		
			int[] curIntFields = null;
			int[] availIntFields = null;
			
			try {
				Pattern pattern = Pattern.compile(VERSION_PATTERN);
				
				Matcher matcher = pattern.matcher(current);
				// A string that does not match leaves its array null, which the later checks treat
				// as unknown.
				if (matcher.matches()) {
					int count = matcher.groupCount();
					curIntFields = new int[count];
					for (int i = 0; i < count; i++) {
						curIntFields[i] = Integer.parseInt(matcher.group(i + 1));
					}
				}
				
				matcher = pattern.matcher(avail);
				if (matcher.matches()) {
					int count = matcher.groupCount();
					availIntFields = new int[count];
					for (int i = 0; i < count; i++) {
						availIntFields[i] = Integer.parseInt(matcher.group(i + 1));
					}
				}				
			}
			catch (NumberFormatException e) {
				if(log.isDebugEnabled())
					log.debug("NumberFormatException - " + e.getMessage());
				
				return status;
			}
    		
			// Fields are compared only when both strings parsed and the product fields are equal;
			// otherwise the result stays UNKNOWN_STATUS except in the product-0 case below.
			if(curIntFields != null &&
					availIntFields != null &&
					curIntFields.length == availIntFields.length &&
					curIntFields.length == FIELD_COUNT &&
					curIntFields[PRODUCT_FIELD] == availIntFields[PRODUCT_FIELD]){
				// Current when the years are equal and both architecture and date/revision are at
				// least the available ones. Example: current 71/180/3/6400 against available
				// 71/180/3/6300 gives CURRENT_STATUS.
				if(curIntFields[ARCHITECTURE_FIELD] >= availIntFields[ARCHITECTURE_FIELD] && 
					curIntFields[DATE_REV_FIELD] >= availIntFields[DATE_REV_FIELD] &&
					curIntFields[YEAR_FIELD] == availIntFields[YEAR_FIELD]){

					status = CURRENT_STATUS;
				}
				else if(curIntFields[YEAR_FIELD] != availIntFields[YEAR_FIELD]){
					// The year digit wraps around: an available 0 or 1 is newer than a current 8
					// or 9, while a current 0 or 1 is not older than an available 8 or 9. Example:
					// current 9 with available 1 gives OUT_OF_DATE_STATUS, current 1 with
					// available 9 gives CURRENT_STATUS, and current 3 with available 5 gives
					// OUT_OF_DATE_STATUS.
					if((availIntFields[YEAR_FIELD] < 2 && curIntFields[YEAR_FIELD] > 7) 
							|| 
						((curIntFields[YEAR_FIELD] >= 2 ||
						availIntFields[YEAR_FIELD] <= 7) &&
						curIntFields[YEAR_FIELD] < availIntFields[YEAR_FIELD])){

						if(log.isDebugEnabled())
							log.debug("Firmware with newer Year field found!");
						status = OUT_OF_DATE_STATUS;
					}
					else{
						if(log.isDebugEnabled())
							log.debug("Firmware Year field is older than current!");
						status = CURRENT_STATUS;
					}
				}
				else if(curIntFields[DATE_REV_FIELD] < availIntFields[DATE_REV_FIELD]){
					if(log.isDebugEnabled())
						log.debug("Firmware with newer date field found!");
					status = OUT_OF_DATE_STATUS;
				}
				else if(isArchFieldNew(curIntFields[ARCHITECTURE_FIELD],availIntFields[ARCHITECTURE_FIELD])){
					if(log.isDebugEnabled())
						log.debug("Firmware with newer architecture found!");
					status = OUT_OF_DATE_STATUS;
				}				
			}
			else if(curIntFields != null && curIntFields[PRODUCT_FIELD] == 0){
				if(log.isDebugEnabled())
					log.debug("Product ID is 0 - maybe running a development version!");
				status = OUT_OF_DATE_STATUS;
			}
		}
		else{
			if(log.isDebugEnabled())
				log.debug("Firmware version strings are of different length");
			return status;
		}
		
		return status;
    }

    /**
     * Returns true if the available version moves to a newer architecture field
     * than the current one.
     * 
     * @param current
     *            Current architecture field. Ex: for 73 the architecture field of the update is 75
     * @param available
     *            Architecture field of the available version
     * @return true if the available architecture field is newer
     */
    private boolean isArchFieldNew(int current, int available) {
        // Exactly four current/available pairs are recognized; any other pair, including one of
        // these in reverse order, returns false.
        if((current == 72 && available == 74) 
        		|| (current == 73  && available == 75) 
        		|| (current == 101  && available == 103)
        		|| (current == 105 && available == 111) ){
            return true;
        }
        return false;
    }

	/**
	 * The values are 1440 minutes in a day, 180 minutes for 03:00, and 86,400,000 milliseconds in
	 * a day.
	 */
	public static final int MINUTES_IN_24_HOURS = 24*60;
	public static final int HOUR_3_IN_MINUTES = 3*60;
	public static final int MILLISEC_IN_24_HOURS = MINUTES_IN_24_HOURS*60*1000;
	
	/**
	 * Holds the most recently scheduled task so terminateFirmwareInfoUpdate can remove it by UID;
	 * both synchronized methods share it under the class lock.
	 */
	static FirmwareInfoUpdateTask infoUpdateTask = null;

    /**
     * Schedules the firmware info update task to first run at the next 03:00.
     * 
     * @param calendar
     *            Current date and time.
     */
    public static synchronized void startFirmwareInfoUpdate(Calendar calendar) {
		// Removes the previously scheduled task, if any, before a new one is fetched.
		terminateFirmwareInfoUpdate();

        final int curHour = calendar.get(Calendar.HOUR_OF_DAY);
        final int curMin = calendar.get(Calendar.MINUTE);

		int curTimeInMinutes = curHour*60+curMin;
		int delay = 0;
			
		// Seconds are ignored. Example: at 01:30 the time is 90 minutes, so the delay is 180 - 90
		// = 90 minutes, and at exactly 03:00 the delay is 0.
		if(curTimeInMinutes <= HOUR_3_IN_MINUTES){
			delay = HOUR_3_IN_MINUTES-curTimeInMinutes;
		}
		else{
			// After 03:00 the delay runs to 03:00 the next day. Example: at 14:15 (855 minutes)
			// the delay is 1440 - (855 - 180) = 765 minutes.
			delay = MINUTES_IN_24_HOURS-(curTimeInMinutes-HOUR_3_IN_MINUTES);
		}
		
		// The long literal makes the final multiplication long arithmetic; 765 minutes becomes
		// 45,900,000 ms.
		final long scheduledDelay = delay*60*1000L;										

		if (log.isDebugEnabled()) {
			log.debug("startFirmwareInfoUpdate(): Current hour: " + curHour);
			log.debug("startFirmwareInfoUpdate(): Current Minute: " + curMin);
			log.debug("startFirmwareInfoUpdate(): initialDelay = " + scheduledDelay);
		}
		
        // The bean is looked up by name in DataManager's bean factory, and the cast requires it to
        // be a FirmwareInfoUpdateTask.
        infoUpdateTask = (FirmwareInfoUpdateTask) DataManager.getInstance().getBeanFactory().getBean(
                "xerox.firmwareInfoUpdateTask");
		infoUpdateTask.setInitialDelay(scheduledDelay);
        try {
            // If the engine rejects the task, the error is only logged, and infoUpdateTask still
            // refers to the task that was not added.
            infoUpdateTask.getEngine().addInternalTask(infoUpdateTask);
        } catch (EngineException e) {
            if (log.isDebugEnabled()) {
                log.debug("startFirmwareInfoUpdate(): Exception - " + e.toString());
            }
        }
    }
    
    public static synchronized void terminateFirmwareInfoUpdate(){
    	if(log.isDebugEnabled())
    		log.debug("terminateFirmwareInfoUpdate");
    	if(infoUpdateTask != null){        		
    		// The field is not cleared here, so a later call removes the same UID again.
    		infoUpdateTask.getEngine().removeInternalTask(infoUpdateTask.getUID());
    	}
    }	
}
