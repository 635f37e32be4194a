/*
 * Feeds the device table. get pulls every item from the DeviceDataMapper for the current locale,
 * narrows the list by the quick-search string, then by the current status filter, sorts it, and
 * keeps the result in dataList for getLength. The filter choice and the sort column and order can
 * change through other calls, so the filter-and-sort step and those setters share searchLock. get
 * reads curFilter, which setFilters or setFilter must select first.
 */
package com.cymelia.epo.uiAction;

import com.mcafee.orion.core.data.DataSource;
import com.mcafee.orion.core.data.DataSourceFilter;
import com.mcafee.orion.core.data.Filterable;
import com.mcafee.orion.core.data.ListDataSource;
import com.mcafee.orion.core.data.QuickSearchable;
import com.mcafee.orion.core.data.Sortable;
import com.mcafee.orion.core.ui.DisplayAdapter;
import com.mcafee.orion.core.ui.Nameable;
import com.mcafee.orion.core.util.ioc.ContextInjectible;
import com.mcafee.orion.core.util.resource.Resource;
import com.cymelia.epo.helper.ItemSorter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.apache.log4j.Logger;

public class DeviceMapperDataSource implements ListDataSource<DeviceActionItem>, ContextInjectible, Nameable, Sortable,
                                QuickSearchable, Filterable, Cloneable{
	private static final long serialVersionUID = 1L;

	private static final Logger log = Logger.getLogger(DeviceMapperDataSource.class);

	private DeviceDataMapper dataMapper = null;
    private DisplayAdapter displayAdapter = null;
    private String[] displayedColumns = null;
    private String[] availableColumns = null;
    private String[] defaultColumns    = null;
    private String  registeredType = null;
    /**
     * Public, and defaults to United States English; setLocale also pushes the new value to every
     * filter.
     */
    public Locale locale = new Locale("en", "US");

    //Fields used for sort.
    private int sortOrder = 0;
    /**
     * The sort state that get hands to ItemSorter; sortOrder is passed on unchanged.
     */
    private String sortColumn = "deviceName";

    //Fields used for Filter.
	private List<DataSourceFilter> filterList = new ArrayList<DataSourceFilter>(10);
	/**
	 * Null until setFilters or setFilter picks a filter by id.
	 */
	private DataSourceFilter curFilter = null;

    /**
     * @param dataMapper
     * @param display
     * @param locale
     */
    public DeviceMapperDataSource(DeviceDataMapper dataMapper, DisplayAdapter display, Locale locale) {
        super();
        this.dataMapper = dataMapper;
        this.displayAdapter = display;
        this.locale = locale;

        this.displayedColumns = this.displayAdapter.getPropertyNames();
        // The resource is taken from the adapter, which therefore has to be a
        // XeroxDeviceDisplayer. The displayed columns start as the adapter's property names, and
        // the defaults are not fixed yet.
        resource = ((XeroxDeviceDisplayer)displayAdapter).getResource();
    }

	public void setFilters(List<DataSourceFilter> filters) {
		this.filterList = filters;
		// A newly set filter list starts unfiltered if it contains a filter with id ALL; otherwise
		// the previous selection stays.
		this.setFilter("ALL");

	}
    @Override
    public DeviceActionItem get(String uniqueId) {
        // Looks up by the IP string used as the unique id, within the mapper's last fetched list.
        return dataMapper.getItem(uniqueId);
    }

    /**
     * A one-element array used only as a lock object, shared by filter and sort changes and by the
     * filter-and-sort step in get.
     */
    private Object searchLock = new int[1];

    /**
     * @see com.mcafee.orion.core.data.DataSource#get()
     */
    @Override
    public List<DeviceActionItem> get() throws Exception {
    	if (log.isDebugEnabled())
    		log.debug("get(): locale = " + this.locale.toString());
    	// Each call refetches the full list, so the search, filter and sort below work on current
    	// data.
    	dataList = dataMapper.getAll(locale);

    	//quick search.
    	if (quickSearchStr.length() > 0) {
    		// Quick search runs before filtering, outside the lock.
    		dataList = quickSearch(dataList);
    	}

    	//data filter.
    	if (log.isDebugEnabled())
    		log.debug("get(): curFilter" + curFilter.getId());
    	// Holding the lock keeps curFilter, sortColumn and sortOrder from changing between
    	// filtering and sorting, so each result reflects one setting.
    	synchronized(searchLock) {
    		dataList = filterData(dataList, curFilter);

    		//data sort.
    		Collections.sort(dataList, new ItemSorter(sortColumn, sortOrder, locale));
    	}
    	
		return dataList;
    }

    /**
     * With id ALL, the same list object is returned. When there is no quick search, that is the
     * mapper's own cached list, which the sort in get then reorders in place. Any other id keeps
     * the items whose raw status equals it; for example, id FAILED keeps items with raw status
     * FAILED.
     */
    private List<DeviceActionItem> filterData(
        List<DeviceActionItem> dataList, DataSourceFilter filter) {
        List<DeviceActionItem> filteredList = new ArrayList<DeviceActionItem> ();
        //Shortcut
        if ("ALL".equals(filter.getId())) {
        	return dataList;
        }

        String tmpRawStatus = null;
        for (DeviceActionItem item : dataList) {
        	tmpRawStatus = item.getRawStatus();
        	if (tmpRawStatus != null && tmpRawStatus.equals(filter.getId())) {
        		filteredList.add(item);
        	}
        }
        return filteredList;
    }

    /**
     * Matches a case-insensitive substring in the data source locale across name, status, model,
     * IP and serial. The getters return display text, so a status matches by its localized label.
     * A search for 10.0 matches IP 10.0.0.5.
     */
    private List<DeviceActionItem> quickSearch(List<DeviceActionItem> dataList) {
        if (log.isDebugEnabled())
            log.debug("quickSearch()");

        List<DeviceActionItem>filteredList = new ArrayList<DeviceActionItem> ();
        for (DeviceActionItem item: dataList) {

            if (item.getDeviceName().toLowerCase(locale).indexOf(quickSearchStr.toLowerCase(locale)) != -1 ||
                item.getStatus().toLowerCase(locale).indexOf(quickSearchStr.toLowerCase(locale)) != -1 ||
                item.getDeviceModel().toLowerCase(locale).indexOf(quickSearchStr.toLowerCase(locale)) != -1 ||
                item.getIp().toLowerCase(locale).indexOf(quickSearchStr.toLowerCase(locale)) != -1 ||
                item.getSerial().toLowerCase(locale).indexOf(quickSearchStr.toLowerCase(locale)) != -1) {
                filteredList.add(item);
                if (log.isDebugEnabled())
                    log.debug("Add " + item.getDeviceName());
            }
        }

        return filteredList;
    }

    /**
     * @see com.mcafee.orion.core.data.DataSource#getDisplayName(java.util.Locale)
     */
    public String getDisplayName(Locale locale) {
        if (log.isDebugEnabled())
            log.debug("getDisplayName() invoked!, locale = " + locale);
        // Returns the same fixed name for every locale.
        return "XeroxEPO";
    }

    /**
     * @see com.mcafee.orion.core.data.DataSource#getUID(java.lang.Object)
     */
    @Override
    public String getUID(DeviceActionItem o) {
        // Delegates to the mapper, which uses the item's IP as its id.
        return dataMapper.getUniqueId(o);
    }

    /**
     * @see com.mcafee.orion.core.data.DataSource#getDisplayAdapter(com.mcafee.orion.core.data.DataSource.DisplayAdapterType)
     */
    @Override
    public DisplayAdapter getDisplayAdapter(DataSource.DisplayAdapterType type) {
        return this.displayAdapter;
    }

    /**
     * @see com.mcafee.orion.core.data.DataSource#getDisplayedColumns()
     */
    public String[] getDisplayedColumns() {
        if (log.isDebugEnabled())
            log.debug("getDisplayedColumns() INVOKED.");

        return this.displayedColumns;
    }

    /**
     * @see com.mcafee.orion.core.data.DataSource#setDisplayedColumns(java.lang.String[])
     */
    public void setDisplayedColumns(String[] columnNames) {
        if (log.isDebugEnabled())
            log.debug("setDisplayedColumns() INVOKED.");
        this.displayedColumns = columnNames;

        for (String column : displayedColumns) {
            if (log.isDebugEnabled())
                log.debug("displayedColumns: " + column);
        }

        // The first displayed-column list set becomes the defaults; later calls change only what
        // is displayed. For example, after setting name and ip, a later call with ip alone leaves
        // the defaults as name and ip.
        if (this.defaultColumns == null) {
            this.defaultColumns = Arrays.copyOf(this.displayedColumns, this.displayedColumns.length);
        }
    }

    /**
     * @see com.mcafee.orion.core.data.DataSource#getAvailableColumns()
     */
    public String[] getAvailableColumns() {
        if (log.isDebugEnabled())
            log.debug("getAvailableColumns() INVOKED.");

        if (this.availableColumns == null || this.availableColumns.length == 0) {
            return XeroxDeviceDisplayer.PROPERTIES;
        }
        else {
            return this.availableColumns;
        }
    }

    /**
     * @see com.mcafee.orion.core.data.DataSource#getDefaultColumns()
     */
    public String[] getDefaultColumns() {
        if (log.isDebugEnabled())
            log.debug("getDefaultColumns() INVOKED.");
        // Takes a copy of the displayed columns when no defaults exist yet, such as when only the
        // constructor has set them.
        if (this.defaultColumns == null) {
            this.defaultColumns = Arrays.copyOf(this.displayedColumns, this.displayedColumns.length);
        }
        return this.defaultColumns;
    }

    /**
     * @see com.mcafee.orion.core.data.DataSource#setAvailableColumns(java.lang.String[])
     */
    public void setAvailableColumns(String[] columnNames) {
        if (log.isDebugEnabled())
            log.debug("setAvailableColumns() INVOKED.");
        this.availableColumns = columnNames;
    }

    /**
     * @see com.mcafee.orion.core.data.DataSource#getLength()
     */
    @Override
    public int getLength() throws Exception {
        // Gives the size of the list produced by the last get, not a fresh count.
        return dataList.size();
    }

    public void setLocale(Locale locale) {
        if (log.isDebugEnabled())
            log.debug("setLocal(): locale = " + locale);

        this.locale = locale;
        // Each filter is cast to DeviceMapperDataSourceFilter, so the filter list may hold only
        // that type.
        for (DataSourceFilter filter : filterList) {
        	((DeviceMapperDataSourceFilter)filter).setLocale(this.locale);
        }
    }

    /**
     * @return the mapper
     */
    public DeviceDataMapper getMapper() {
        return this.dataMapper;
    }

    /**
     * @see com.mcafee.orion.core.data.DataSource#clone()
     */
    @Override
    public Object clone() throws CloneNotSupportedException {
        // super.clone makes a shallow copy, and the column arrays are then replaced by copies.
        // Column edits on the clone therefore leave this instance alone, while the filter list,
        // current filter, data list and any defaults array stay shared.
        DeviceMapperDataSource mds  = (DeviceMapperDataSource)super.clone();

        if (this.getDisplayedColumns() != null) {
            mds.setDisplayedColumns(this.getDisplayedColumns().clone());
        }
        if (this.availableColumns != null) {
            mds.setAvailableColumns(this.availableColumns.clone());
        }

        return mds;
    }

    //UI-Framework extention

    /**
     * @see com.mcafee.orion.core.data.Registerable#getRegisteredTypeName()
     */
    @Override
    public String getRegisteredTypeName() {
        return registeredType;
    }

    /**
     * @see com.mcafee.orion.core.data.Sortable#getSortableColumns()
     */
    @Override
    public String[] getSortableColumns() {
        // Every available column is sortable.
        return getAvailableColumns();
    }

    /**
     * @see com.mcafee.orion.core.data.Registerable#setRegisteredTypeName(java.lang.String)
     */
    @Override
    public void setRegisteredTypeName(String rtName) {
        this.registeredType = rtName;
    }

//*************************************************************
    // Data Source
    /**
     * @return the locale
     */
    public Locale getLocale() {
        return locale;
    }

    /**
     * @see com.mcafee.orion.core.data.Sortable#getSortColumn()
     */
    @Override
    public String getSortColumn() {
        return sortColumn;
    }

    /**
     * @return the sortOrder
     */
    public int getSortOrder() {
        return sortOrder;
    }

    /**
     * @see com.mcafee.orion.core.data.Sortable#setSortColumn(java.lang.String, int)
     */
    @Override
    public void setSortColumn(String column, int order) {
    	// Column and order change together under the lock, so a sort in progress never sees one
    	// without the other.
    	synchronized(searchLock) {
	        this.sortColumn = column;
	        this.sortOrder = order;
    	}
    }

//Filter support
    /**
     * @see com.mcafee.orion.core.data.Filterable#getFilter()
     */
    @Override
    public DataSourceFilter getFilter() {
        return this.curFilter;
    }

    /**
     * @see com.mcafee.orion.core.data.Filterable#getFilters()
     */
    @Override
    public List<DataSourceFilter> getFilters() {
        return this.filterList;
    }

    /**
     * @see com.mcafee.orion.core.data.Filterable#setFilter(java.lang.String)
     */
    @Override
    public void setFilter(String filterId) {
    	String tmpId = null;

    	// Picks the first filter whose id matches; an unknown or null id leaves the current filter
    	// unchanged.
    	for (DataSourceFilter filter : filterList) {
    		tmpId = filter.getId();
    		if (tmpId != null && tmpId.equals(filterId)) {
    	        synchronized(searchLock) {
    	        	this.curFilter = filter;
    	        }

    	        break;
    		}
        }
    }

    //Resource
    Resource resource = null;
    /**
     * @see com.mcafee.orion.core.util.ioc.ContextInjectible#getResource()
     */
    public Resource getResource() {
        return resource;
    }

    /**
     * @see com.mcafee.orion.core.util.ioc.ContextInjectible#setResource(com.mcafee.orion.core.util.resource.Resource)
     */
    public void setResource(Resource resource) {
        this.resource = resource;
    }

    /**
     * @return the searchStr
     */
    public String getSearchString() {
        return quickSearchStr;
    }

    //quick search.
    String quickSearchStr = "";
    /**
     * Holds the result of the last get; null until get has run.
     */
    List<DeviceActionItem> dataList = null;

    /**
     * @see com.mcafee.orion.core.data.QuickSearchable#setSearchString(java.lang.String)
     */
    public void setSearchString(String searchStr) {
        // An empty string turns quick search off in get; any other value narrows the next get.
        this.quickSearchStr = searchStr;
    }

}
