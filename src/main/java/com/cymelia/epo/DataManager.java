/*
 * Keeps one shared store of discovered network devices, together with the firmware information for
 * the device families they map to. At startup, initialize sets up the proxy and then reads a
 * remote model-name table through the SAX handler, which fills the supported-product list. That
 * list drives the firmware table, and then the periodic discovery task is scheduled. Each
 * discoverDevices run replaces the device list and wakes callers blocked in waitForDataReady.
 * getDeviceList serves per-locale copies and overlays pending actions on them. User activity
 * switches discovery between a 30-second and a 15-minute interval by rescheduling the task.
 */
package com.cymelia.epo;

import com.mcafee.epo.core.model.ProxyInfoVO;
import com.mcafee.epo.core.services.EPOProxyService;
import com.mcafee.orion.core.OrionCore;
import com.mcafee.orion.core.auth.OrionUser;
import com.mcafee.orion.core.config.LocaleService;
import com.mcafee.orion.core.db.base.Database;
import com.mcafee.orion.scheduler.engine.EngineException;
import com.cymelia.epo.exception.XeroxFailedToDiscoverException;
import com.cymelia.epo.exception.XeroxInitException;
import com.cymelia.epo.helper.DBHelper;
import com.cymelia.epo.helper.FirmwareInfo;
import com.cymelia.epo.helper.FirmwareInfoHandler;
import com.cymelia.epo.helper.MFPExtensionConnectionClient;
import com.cymelia.epo.task.DiscoveryTask;
import com.cymelia.epo.uiAction.DeviceActionItem;
import com.cymelia.epo.uiAction.PendingIP;
import com.cymelia.epo.util.ExternalProgRunner;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.apache.log4j.Logger;
import org.springframework.beans.BeansException;
import org.springframework.beans.factory.ListableBeanFactory;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public final class DataManager
{
   /**
    * Indexes into the three-element urlValues arrays built by the SAX handler; product name and
    * content id together form the firmware table key.
    */
   public static final int URL_PROD_NAME = 0;
   public static final int URL_ASSOCIATED_PROD = 1;
   public static final int URL_CONTENT_ID = 2;

   final static String GET_PROVISIONABLE_OPT = "--epo_provisionable";
   final static int ACTIVE_DISCOVERING_DELAY = 30*1000; //30 Seconds
   public static final int INACTIVE_DISCOVERING_DELAY =  15 * 60 * 1000; //15 minutes
   /**
    * Current discovery wait interval; it holds either the active or the inactive constant, and
    * setDiscoveringDelay reschedules the task whenever it changes.
    */
   private int discoveringDelay = ACTIVE_DISCOVERING_DELAY;

   String pathToWebApp = null;
   String discoveryCmd = null;
   final static Logger log = Logger.getLogger(DataManager.class);
   /**
    * Latest discovery result; discoverDevices swaps the whole reference under deviceDataLock
    * rather than editing the list in place.
    */
   private List<DeviceActionItem> deviceData = new ArrayList<>();

   List<PendingIP> pendingList = new ArrayList<>();
   /**
    * Maps a raw model name to a "product:contentId" key, e.g. "ModelX" to "SeriesA:42", which then
    * indexes currentFirmwareInfoTable.
    */
   HashMap<String, String> raw2URLMap = new HashMap<>();
   /**
    * One urlValues array per distinct product name and content id pair; duplicates are filtered by
    * addToSupportedList.
    */
   private List<String[]> supportedProductList = new ArrayList<>();
   private HashMap<String, FirmwareInfo> currentFirmwareInfoTable = new HashMap<>();

   /**
    * Plain objects used only as monitors; deviceDataLock is always taken before pendingListLock
    * wherever both are held, and that fixed order keeps the two from deadlocking.
    */
   private Object deviceDataLock = new int[1];
   private Object dataReadyLock = new int[1];

   /**
    * dataReady gates waitForDataReady; initDone turns true after the first wakeOnDataReady and
    * never goes back to false.
    */
   boolean dataReady = false;
   boolean initDone = false;

   //Singleton pattern
   private static volatile DataManager instance = null;

   private MFPExtensionConnectionClient connectionClient = null;

   private DataManager()
   {
      connectionClient = new MFPExtensionConnectionClient();
   }

   public static DataManager getInstance()
   {
      if (instance == null)
      {
         synchronized (DataManager.class )
         {
            if (instance == null)
            {
               instance = new DataManager();
            }
         }
      }
      return instance;
   }

   public MFPExtensionConnectionClient getConnectionClient()
   {
      return connectionClient;
   }

   public String getPathToWebApp()
   {
      return pathToWebApp;
   }

   DiscoveryTask discoveryTask = null;
   /**
    * Needs setDatabase and setBeanFactory to be called first, because the database connection and
    * both bean lookups below use those fields.
    */
   public void initialize(String pathToWebApp) throws Exception
   {
      this.pathToWebApp = pathToWebApp;

      if ( log.isDebugEnabled() )
         log.debug("Real path to web app context: |"+ pathToWebApp + "|");

      try (Connection dbConn = database.getConnection(OrionCore.getUserLoader().getDefaultTenantSystemUser()))
      { // when using this type of statement, resources (connections) MUST implement AutoCloseable
         // The proxy must be configured before the reachability check, so that both the check and
         // the table downloads go through it.
         setSystemProxyInfo(dbConn);

         if(connectionClient.hasAccessToXeroxSupport())
         {
            // Order matters: the name mapping parse fills supportedProductList, and
            // updateFirmwareInfoTable iterates that list, so the firmware table would stay empty
            // if the two calls were swapped.
            createMFPNameMappingTable();
            updateFirmwareInfoTable();
            FirmwareInfoHandler.startFirmwareInfoUpdate(Calendar.getInstance());

            // A successful connection clears an earlier proxy error record, so a stale warning
            // does not persist.
            DBHelper.removeError(dbConn, DBHelper.PROXY_NOT_CONFIGURED_ERROR);
         }
         else
         {
            DBHelper.logError(dbConn, DBHelper.PROXY_NOT_CONFIGURED_ERROR);

            if ( log.isDebugEnabled() )
               log.debug("Unable to connect to Xerox support site. Proxy settings may need to be configured");
         }
      }

      //Create discovery task
      discoveryCmd = pathToWebApp.replaceAll("\\\\", Matcher.quoteReplacement("\\"))+"xeroxClients"+File.separator+"XeroxEPOxIWSDiscoveryClient"+File.separator+"discovery-service-epo-client.exe";

      discoveryTask = (DiscoveryTask) beanFactory.getBean("xerox.discoveryTask");
      // Scheduling the discovery task is what eventually calls discoverDevices and releases the
      // callers waiting in waitForDataReady.
      discoveryTask.getEngine().addInternalTask(discoveryTask);
   }

   private void setSystemProxyInfo(Connection dbConn) {
      try {
         EPOProxyService proxyService = (EPOProxyService) beanFactory.getBean("epo.proxyService");
         ProxyInfoVO proxyInfo = proxyService.get(dbConn);
         String proxyHost = proxyInfo.getManualProxy_HttpServer();
         int proxyPort = proxyInfo.getManualProxy_HttpServerPort();

         if ( log.isDebugEnabled() ) {
            log.debug("Proxy Host = |" + proxyHost + "|");
            log.debug("Port  Port = |" + proxyPort + "|");
         }

         // A proxy is set only when both a host and a positive port are configured; otherwise the
         // client keeps its default direct connection.
         if(!proxyHost.isEmpty() && (proxyPort > 0)) {
            connectionClient.setProxy(proxyHost, proxyPort);

            if(proxyInfo.getHttpProxyAuth()) {
               String proxyUser = proxyInfo.getHttpProxyAuthUser();
               String proxyPassword = proxyInfo.getHttpProxyAuthPassword();

               // Authentication is applied only when it is enabled and both the user and the
               // password are non-empty; the password is never written to the log.
               if(!proxyUser.isEmpty() && !proxyPassword.isEmpty()) {
                  connectionClient.setupProxyAuth(proxyUser, proxyPassword);

                  if ( log.isDebugEnabled() ) {
                     log.debug("Proxy authentication: " + proxyUser + "/********");
                  }
               }
            }
         }
      } catch (BeansException be) {
         if ( log.isDebugEnabled() )  {
            log.debug("Unable to locate EPOProxyService! " + be);
         }
      } catch (Exception e) {
         if ( log.isDebugEnabled() )  {
            log.debug("Unable to get Proxy Info from EPOProxyService! " + e);
         }
      }
   }

   Database database = null;
   public void setDatabase(Database database)
   {
      this.database = database;
   }

   public Database getDatabase()
   {
      return database;
   }

   public static final int DISCOVERY_WAIT_INTERVAL = 4*60*1000; //4 minutes
   /**
    * Blocks the caller until discovery has produced data. The while loop re-checks dataReady after
    * every wakeup, so a spurious wakeup just waits again.
    */
   public void waitForDataReady()
   {
      if ( log.isDebugEnabled() )
         log.debug("waitForDataReady()");

      synchronized (dataReadyLock)
      {
         while (!dataReady)
         {
            try
            {
               //This happens one time only, during DataManager initialization
                if (!initDone)
                {
                  // Before the first discovery completes there is no timeout, so callers wait as
                  // long as initialization takes.
                  dataReadyLock.wait();
                }
                else
                {
                   // After initialization each wait lasts at most 4 minutes, which is 240000 ms.
                   dataReadyLock.wait( DISCOVERY_WAIT_INTERVAL );

                   //Try again, if invokers have not been notified yet, set the error flag
                   if (!dataReady)
                   {
                      // On timeout, an error record is stored and dataReady is forced to true, so
                      // the caller goes on with whatever device data already exists instead of
                      // waiting forever.
                      try (Connection conn = database.getConnection(OrionCore.getUserLoader().getDefaultTenantSystemUser()))
                      {
                         DBHelper.logError(conn, DBHelper.DISCOVERY_TIMED_OUT_ERROR);
                      }
                      dataReady = true;
                   }
                 }
               }
               catch (Exception e)
               {
                 // Failures here, including a failed error logging, are only logged, and the loop
                 // then re-checks dataReady.
                 if ( log.isDebugEnabled() )
                     log.debug(e.getMessage());
               }
         }
      }
   }

   public void wakeOnDataReady()
   {
      if ( log.isDebugEnabled() )
         log.debug("wakeOnDataReady()");

      synchronized (dataReadyLock)
      {
         // Setting initDone here is what switches waitForDataReady from an unbounded wait to a
         // timed one and lets activityDetected take effect.
         dataReady = true;
         initDone = true;
         dataReadyLock.notifyAll();
      }
   }

   public boolean isInitDone()
   {
      return initDone;
   }


   boolean forcedDataUpdate = false;
   public void forceDataUpdate()
   {
      synchronized (dataReadyLock)
      {
         if ( log.isDebugEnabled() )
            log.debug("forceDataUpdate()");

         // Clearing dataReady makes the next getDeviceList block until a discovery run calls
         // wakeOnDataReady; discoverDevices does so because forcedDataUpdate is set.
         dataReady = false;
         forcedDataUpdate = true;
      }
   }

   Object firmwareInfoTableLock = new int[1];
   public void updateFirmwareInfoTable()
   {
      FirmwareInfoHandler firmwareHandler = new FirmwareInfoHandler(new Locale("en","US"));
      FirmwareInfo firmwareInfo = null;

      if ( log.isDebugEnabled() )
         log.debug("Update the firmware table");

      synchronized(firmwareInfoTableLock)
      {
         if ( log.isDebugEnabled() )
            log.debug("-------- Enter synchronized code --------");

         // Entries are only added or overwritten; if the handler returns null for a product, the
         // previous value stays in the table.
         for(String[] urlValues:supportedProductList)
         {
            firmwareInfo = firmwareHandler.getFirmwareInfo(urlValues);
            if (firmwareInfo != null)
               currentFirmwareInfoTable.put(urlValues[URL_PROD_NAME]+":"+urlValues[URL_CONTENT_ID], firmwareInfo);
         }

         if ( log.isDebugEnabled() )
            log.debug("Content of currentFirmwareInfoTable:");
         // This second pass only writes the table contents to the debug log.
         for(String[] urlValues:supportedProductList)
         {
            if ( log.isDebugEnabled() )
               log.debug(urlValues[URL_PROD_NAME]);

            FirmwareInfo info= currentFirmwareInfoTable.get(urlValues[URL_PROD_NAME]+":"+urlValues[URL_CONTENT_ID]);
            if ( info != null)
            {
               if ( log.isDebugEnabled() )
                  log.debug(info.toString());
            }
            else
            {
               if ( log.isDebugEnabled() )
                  log.debug("No firmware info available.");
            }
         }

         if ( log.isDebugEnabled() )
            log.debug("--------- Exit synchronized code --------");
      }
   }

   /**
    * Remote location of the name mapping document; it is also the key passed to closeStream after
    * parsing.
    */
   private final static String nameMappingURL="https://support.vendor.example/support/workcentre-7800-series/file-redirect/enus.html?contentId=130910";
   private InputStream getStreamToParse(boolean useLocalFile) throws IOException
   {
      if (useLocalFile)
      {
         if ( log.isDebugEnabled() )
            log.debug("Reading local Name Mapping Table...");

         // Like the discovery command, this concatenation assumes pathToWebApp ends with a
         // separator.
         File mappingInfo = new File(pathToWebApp+"WEB-INF/mfpNameMappingTable.xml");
         return new FileInputStream(mappingInfo);
      }
      else
      {
         if ( log.isDebugEnabled() )
            log.debug("Reading Name Mapping Table from Xerox support site...");

         return connectionClient.getResourceAsStream(nameMappingURL);
      }
   }

   public void createMFPNameMappingTable() throws XeroxInitException
   {
      //Create the name mapping table
      try(InputStream nameMappingStream = getStreamToParse(false);)
      {
         SAXParserFactory factory = SAXParserFactory.newInstance();
         // Do not resolve external entities from the downloaded document
         factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
         factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
         SAXParser saxParser = factory.newSAXParser();
         saxParser.parse(nameMappingStream, getNameMappingTableHandler());
      }
      catch (Exception e)
      {
         // A failed download or parse is only logged; entries handled before the failure remain in
         // raw2URLMap and supportedProductList.
         if ( log.isDebugEnabled() )
             log.debug("Unable to read Name Mapping Table - "+ e.getMessage());
      }
      finally
      {
         // Runs even when parsing throws, so the client's stream for this URL is released in every
         // case.
         connectionClient.closeStream(nameMappingURL);
      }

      if ( log.isDebugEnabled() )
         log.debug("Read Name Mapping Table - processed "+raw2URLMap.size()+" items.");
   }

   private DefaultHandler getNameMappingTableHandler()
   {
      // The handler keeps state between callbacks: sb collects the text of the current field
      // element, and urlValues is a fresh array for each mfp element.
      return new DefaultHandler()
      {
         String rawName = null;
         String[] urlValues = null;

         StringBuilder sb = new StringBuilder();

         @Override
         public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException
         {
             // Reset the buffer
             if ("rawName".equalsIgnoreCase(qName)
                 || "urlProductName".equalsIgnoreCase(qName)
                 || "urlAssociatedProduct".equalsIgnoreCase(qName)
                 || "contentId".equalsIgnoreCase(qName))
                 sb = new StringBuilder();
             else
             if ("mfp".equalsIgnoreCase(qName))
                urlValues = new String[3];
         }

         @Override
         public void endElement(String uri, String localName, String qName) throws SAXException
         {
             // Populate the data when the end of each element is hit
             if ("mfp".equalsIgnoreCase(qName))
             {
                if ( log.isDebugEnabled() )
                   log.debug("Model : "+rawName+", Series : "+urlValues[URL_PROD_NAME]+", Content Id : "+urlValues[URL_CONTENT_ID]);

                //rawName maps to series:contentId
                raw2URLMap.put(rawName, urlValues[URL_PROD_NAME]+":"+urlValues[URL_CONTENT_ID]);

                //Add the entry to the support list
                addToSupportedList(urlValues);
             }
             else
             if ("rawName".equalsIgnoreCase(qName))
               rawName = sb.toString();
             else
             if ("urlProductName".equalsIgnoreCase(qName))
               urlValues[URL_PROD_NAME] = sb.toString();
             else
             if ("urlAssociatedProduct".equalsIgnoreCase(qName))
               urlValues[URL_ASSOCIATED_PROD] = sb.toString();
             else
             if ("contentId".equalsIgnoreCase(qName))
               urlValues[URL_CONTENT_ID] = sb.toString();
         }

         @Override
         public void characters(char ch[], int start, int length) throws SAXException
         {
             // SAX may deliver one element's text in several chunks; each chunk is trimmed and
             // appended, and the field is read from sb at endElement.
             String eValue = new String(ch, start, length);
             sb.append(eValue.trim());
         }
      };
   }

   private void addToSupportedList(String[] urlValues)
   {
      boolean duplicateFound = false;
      // A linear scan compares only product name and content id, so two models in the same series
      // with the same content id share one supported entry and one firmware lookup.
      for (String[] tmpURLValues:supportedProductList)
      {
         //We are only interested in the series and content id
         if (tmpURLValues[URL_PROD_NAME].equals(urlValues[URL_PROD_NAME]) && tmpURLValues[URL_CONTENT_ID].equals(urlValues[URL_CONTENT_ID]))
         {
            duplicateFound=true;
            break;
         }
      }
      if (!duplicateFound)
         supportedProductList.add(urlValues);
   }

   List<DeviceActionItem> clonedDeviceData = new ArrayList<>();
   /**
    * Returns the shared cached list, not a fresh copy, and that list's items have their status
    * changed in place by maintainDevicesStatus.
    */
   public List<DeviceActionItem> getDeviceList(Locale locale)
   {
      if ( log.isDebugEnabled() )
         log.debug("getDeviceList()");

      //Have previous activity being processed
      //Restart timer - minutes
      activityDetected();

      if ( log.isDebugEnabled() )
         log.debug("getDeviceList(): forcedDataUpdate = "+forcedDataUpdate);

      // Blocks only before the first discovery or after forceDataUpdate; otherwise the current
      // data is served at once.
      if (forcedDataUpdate || !initDone)
         waitForDataReady();

      synchronized (dataReadyLock)
      {
         List<DeviceActionItem> tmpDeviceList = null;

         if (isClonedDeviceDataStale(locale))
         {
            if ( log.isDebugEnabled() )
               log.debug("getDeviceList(): clonedDeviceData are stale");
            tmpDeviceList = cloneDeviceData(locale);
         }

         // An empty copy never replaces the cache, and forcedDataUpdate stays set in that case, so
         // the next call waits for discovery again.
         if (tmpDeviceList != null && tmpDeviceList.size() > 0)
         {
            clonedDeviceData = tmpDeviceList;
            //Set flag to false - Data are for the new locale
            forcedDataUpdate = false;
         }

         if ( log.isDebugEnabled() )
            log.debug("getDeviceList(): maintainDeviceStastus");

         maintainDevicesStatus(clonedDeviceData);

         return clonedDeviceData;
      }
   }

   /**
    * Synchronized on the instance, so two discovery runs never overlap. cleanUp and
    * setDiscoveringDelay use the same monitor.
    */
   public synchronized int discoverDevices() throws XeroxFailedToDiscoverException
   {
      if ( log.isDebugEnabled() )
         log.debug("discoverDevices() invoked.");

      List<DeviceActionItem> tempDeviceData = new ArrayList<>();
      ArrayList<String> deviceList = new ArrayList<>();
      ExternalProgRunner progRunner = new ExternalProgRunner();
      String[] params = null;
      String line;
      String[] data = null;
      DeviceActionItem actionItem = null;

      // The option is passed to the external discovery program, and each line of its output
      // describes one device.
      params = new String[]{GET_PROVISIONABLE_OPT};

      int exitCode = progRunner.execute(discoveryCmd, params, deviceList, 
                                         null, OrionCore.getUserLoader().getDefaultTenantSystemUser());

      // With a non-zero exit code no lines are parsed, so the empty list below still replaces
      // deviceData and the exit code is returned to the caller.
      if (exitCode == 0)
      {
         for(Iterator<String> it=deviceList.iterator(); it.hasNext();)
         {
            line = it.next();

            if ( log.isDebugEnabled() )
               log.debug("discoverDevices(): line = " + line);

            if (line.length()>0)
            {
               try
               {
                  // name|model|status|ip|serial
                  data = line.split("\\|");

                  actionItem = new DeviceActionItem(null);

                  actionItem.setDeviceName(data[0]);
                  actionItem.setDeviceModel(data[1]);
                  actionItem.setIp(data[3]);
                  actionItem.setSerial(data[4]);
                  actionItem.setStatus(data[2]);

                  tempDeviceData.add(actionItem);
               }
               catch (java.lang.ArrayIndexOutOfBoundsException e)
               {
                  log.error("Bad/Missing data: "+line);
                  throw new XeroxFailedToDiscoverException("Bad data: "+line, e);
               }
            }
         }
      }

      // Only the reference swap is locked, so readers see either the old list or the complete new
      // one.
      synchronized (deviceDataLock)
      {
         deviceData = tempDeviceData;
      }

      //Data from discovery is ready
      if (forcedDataUpdate || !initDone)
         wakeOnDataReady();

      return exitCode;
   }

   public boolean isClonedDeviceDataStale(Locale locale)
   {
      synchronized (deviceDataLock)
      {
         synchronized (pendingListLock)
         {
            // Compares only the first items: a different creation time means a newer discovery
            // run, and a different locale means the copy was made for another user locale. An
            // empty cache or empty source also counts as stale.
            if (clonedDeviceData==null
                || clonedDeviceData.size() == 0
                || deviceData.size()==0
                || (clonedDeviceData.get(0).getCreatedTime() != deviceData.get(0).getCreatedTime()
                 || !clonedDeviceData.get(0).getLocale().equals(locale)))
            {
               return true;
            }
            else
            {
               if ( log.isDebugEnabled() )
                  log.debug("isClonedDeviceDataStale(): NOT stale.");

               return false;
            }
         }
      }
   }

   private ArrayList<DeviceActionItem> cloneDeviceData(Locale locale)
   {
      ArrayList<DeviceActionItem> copied;
      synchronized (deviceDataLock)
      {
         copied = new ArrayList<>();
         for (Iterator<DeviceActionItem> i = deviceData.iterator(); i.hasNext();)
         {
            // Each copy is built with the requested locale and then filled by copyContent, so the
            // copies carry the locale that isClonedDeviceDataStale later compares.
            DeviceActionItem tmpItem = new DeviceActionItem(locale);
            DeviceActionItem item = i.next();
            item.copyContent(tmpItem);
            copied.add(tmpItem);
         }
      }
      return copied;
   }

   public void setRetrievingData(boolean val)
   {
      retrievingData = val;
   }

   public boolean isRetrievingData()
   {
      return retrievingData;
   }

   public void setProcessingActivity(boolean val)
   {
      processingActivity = val;
   }

   public boolean isProcessingActivity()
   {
      return processingActivity;
   }

   boolean retrievingData = false;
   /**
    * Synchronized with discoverDevices, so shutdown does not interleave with a running discovery;
    * it stops the timer, unschedules the task and ends firmware updates.
    */
   public synchronized void cleanUp()
   {
      if ( log.isDebugEnabled() )
         log.debug("cleanUp()");

      if (inactivityTimer != null)
         inactivityTimer.stop();

      if (discoveryTask != null)
         discoveryTask.getEngine().removeInternalTask( discoveryTask.getUID() );

      FirmwareInfoHandler.terminateFirmwareInfoUpdate();
   }

   //Devices with a pending action are shown as PENDING until discovery reports newer data
   private Object pendingListLock = new int[1];
   public void addPendingDevices(List<PendingIP> pendingDevices)
   {
      synchronized (deviceDataLock)
      {
         synchronized (pendingListLock)
         {
            // Duplicates are skipped by PendingIP equality, so repeated requests for one device
            // keep a single entry.
            for (PendingIP ip:pendingDevices)
            {
               if (!pendingList.contains(ip))
                  pendingList.add(ip);
            }
         }
      }
   }

   /**
    * Overlays pending actions on the given device list and prunes pending entries that discovery
    * has caught up with; it locks in the same order as addPendingDevices.
    */
   private void maintainDevicesStatus(List<DeviceActionItem> tempDeviceData)
   {
      synchronized (deviceDataLock)
      {
         synchronized (pendingListLock)
         {
            if ( log.isDebugEnabled() )
               log.debug("Current pending list");
            for (PendingIP ip:pendingList)
               if ( log.isDebugEnabled() )
                  log.debug("IP: "+ip.getValue()+"\n");
            if ( log.isDebugEnabled() )
               log.debug("\n");

            PendingIP pendingIP = null;
            Iterator<PendingIP> it = pendingList.iterator();
            // The explicit iterator allows pending entries to be removed while looping over the
            // list.
            while( it.hasNext() )
            {
               pendingIP = it.next();

               // Only the first device with a matching IP is examined, because of the break below;
               // a pending IP with no matching device stays in the list.
               for ( DeviceActionItem item : tempDeviceData )
               {
                  if ( item.getIp().equals(pendingIP.getValue()) )
                  {
                     if ( log.isDebugEnabled() )
                        log.debug("Match pending IP: "+item.getIp());

                     // if the discovery is not up to date yet
                     // we don't want to flip back to PROVISIONED
                     if ( log.isDebugEnabled() )
                        log.debug("Device status: " + item.getStatus());

                     if ( log.isDebugEnabled() )
                        log.debug("Device raw status: " + item.getRawStatus());

                     if ( log.isDebugEnabled() )
                        log.debug("maintainDevicesStatus(): pendingIP: " + pendingIP.getValue() + " created: " + pendingIP.getCreatedTime());
                        
                     if ( log.isDebugEnabled() )
                        log.debug("maintainDevicesStatus(): item: " + pendingIP.getValue() + " created: " + item.getCreatedTime());

                     // Example: a pending entry created at 1000 with device data created at 900
                     // shows PENDING, because discovery predates the action. Data created at 1100
                     // is newer, so the entry is dropped and the discovered status stands.
                     if (pendingIP.getCreatedTime() >= item.getCreatedTime())
                     {
                        item.setStatus("PENDING");

                        if ( log.isDebugEnabled() )
                          log.debug("maintainDevicesStatus(): Change device status to " + item.getStatus());
                     }
                     else
                     {
                        it.remove();
                     }

                     break;
                  }
               }
            }
         }
      }
   }

   /**
    * Two-step lookup: the raw name gives a "product:contentId" key, and that key gives the
    * firmware info. The result is null for a null or unmapped name, or when no firmware info was
    * fetched.
    */
   public FirmwareInfo getFirmwareInfo(String rawName)
   {
      if (rawName==null)
         return null;

      // rawName maps to the series:contentId key of the firmware table
      String urlName= raw2URLMap.get(rawName);

      if (urlName!=null)
      {
         synchronized (firmwareInfoTableLock)
         {
            return currentFirmwareInfoTable.get(urlName);
         }
      }
      else
         return null;
   }

   InactivityTimer inactivityTimer = null;
   private boolean processingActivity = false;

   public void activityDetected()
   {
      if ( log.isDebugEnabled() )
         log.debug("activityDetected()");

      // Ignored before initialization, and also while processingActivity is set; that flag is set
      // by processActivityDetected and cleared only through setProcessingActivity.
      if (!processingActivity && initDone)
         processActivityDetected();
      else
         if ( log.isDebugEnabled() )
            log.debug("activityDetected(): Initializing/activity processing in progress. Return.");

   }

   private Object activityProcessingLock = new int[1];
   public void processActivityDetected()
   {
      synchronized (activityProcessingLock)
      {
         if ( log.isDebugEnabled() )
            log.debug("processActivityDetected()");

         processingActivity = true;

         // The timer is created lazily on first activity and then reused; start is called on every
         // call.
         if (inactivityTimer == null)
           inactivityTimer = new InactivityTimer(this);

         inactivityTimer.start();

         // Only the slow mode is changed back; when the 30-second mode is already active, no
         // rescheduling happens.
         if (discoveringDelay == INACTIVE_DISCOVERING_DELAY)
            setDiscoveringDelay(ACTIVE_DISCOVERING_DELAY);
      }
   }

   private void adjustUpdateFrequency()
   {
         if ( log.isDebugEnabled() )
            log.debug("adjustUpdateFrequency(): "+discoveringDelay);

         // The task is removed before its interval changes and then added back, so the engine
         // picks up the new timing.
         discoveryTask.getEngine().removeInternalTask( discoveryTask.getUID() );
         discoveryTask.setWaitInterval(discoveringDelay);

         // In active mode the first run starts at once; in inactive mode the first run waits the
         // full 15 minutes. Any other value leaves the initial delay as it was.
         if (discoveringDelay == ACTIVE_DISCOVERING_DELAY)
            discoveryTask.setInitialDelay(0L);
         else if (discoveringDelay == INACTIVE_DISCOVERING_DELAY)
            discoveryTask.setInitialDelay(discoveringDelay);

         try
         {
            if ( log.isDebugEnabled() )
               log.debug("adjustUpdateFrequency(): Schedule discoveryTask");

            discoveryTask.getEngine().addInternalTask(discoveryTask);
         }
         catch (EngineException e)
         {
            if ( log.isDebugEnabled() )
               log.debug("adjustUpdateFrequency(): Exception - "+e.toString());
         }
   }

   public synchronized void setDiscoveringDelay(int delay)
   {
      // Rescheduling happens only on an actual change, so repeated calls with the same value cost
      // nothing.
      if (delay != discoveringDelay)
      {
         this.discoveringDelay = delay;
         adjustUpdateFrequency();
      }
   }

   ListableBeanFactory beanFactory = null;
   public void setBeanFactory(ListableBeanFactory factory)
   {
      if ( log.isDebugEnabled() )
         log.debug(">>>>>>setBeanFactory()");

      beanFactory = factory;
   }

   public ListableBeanFactory getBeanFactory()
   {
      return beanFactory;
   }

   public Locale getUserLocale(OrionUser user)
   {
      Locale locale = Locale.getDefault();
      LocaleService localeService = null;

      try
      {
         // Falls back to the JVM default locale when the locale service bean cannot be obtained;
         // only bean lookup failures are caught here.
         localeService = (LocaleService) beanFactory.getBean("core.locale.service");
         locale = localeService.resolveLocale(user);
      }
      catch (BeansException e)
      {
         if ( log.isDebugEnabled() )
            log.debug("core.locale.service Bean not found / failed to get - " + e);
      }

      return locale;
   }
}
