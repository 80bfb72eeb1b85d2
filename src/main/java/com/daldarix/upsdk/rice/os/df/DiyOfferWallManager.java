/*
 * Fetches an offer-wall list and per-offer details from a server as JSON, turns them into summary
 * and detail objects, and keeps AppStateManager's download, install and completion state in step
 * with what was parsed. The singleton made by getInstance stores the application context in a
 * static field that the static loaders read, so getInstance must run before loadOffers,
 * getAppDetail, showDetail or getLimitModel. loadOffers picks a filter mask, then loadOfferList
 * requests and parses the list, saves exposure records, reports installed offers and removes
 * filtered ones. The session id and key saved while parsing are later needed by getLimitModel.
 * Download status callbacks update state and pass changes to NotifyManager.
 */
package com.daldarix.upsdk.rice.os.df;

import android.app.Activity;
import android.content.Context;

import com.daldarix.upsdk.rice.libs.common.util.JsonUtils;
import com.daldarix.upsdk.rice.libs.common.util.StringUtils;
import com.daldarix.upsdk.rice.libs.common.net.request.RequestParams;
import com.daldarix.upsdk.rice.libs.common.pkg.InstalledChecker;
import com.daldarix.upsdk.rice.libs.adsbase.offer.cache.CacheManager;
import com.daldarix.upsdk.rice.libs.adsbase.offer.net.RequestSigner;
import com.daldarix.upsdk.rice.libs.adsbase.offer.net.session.SessionStore;
import com.daldarix.upsdk.rice.libs.adsbase.offer.net.download.task.DownloadStatusListener;
import com.daldarix.upsdk.rice.libs.adsbase.offer.net.download.task.DownloadTaskManager;
import com.daldarix.upsdk.rice.libs.adsbase.offer.report.ExposureReporter;
import com.daldarix.upsdk.rice.libs.adsbase.offer.exposure.ExposureCache;
import com.daldarix.upsdk.rice.libs.adsbase.offer.exposure.ExposureRecord;
import com.daldarix.upsdk.rice.libs.adsbase.offer.prefetch.PrefetchManager;
import com.daldarix.upsdk.rice.libs.adsbase.device.DeviceInfo;
import com.daldarix.upsdk.rice.libs.adsbase.js.request.LimitRequest;
import com.daldarix.upsdk.rice.libs.runtime.AdTaskDispatcher;
import com.daldarix.upsdk.rice.libs.runtime.log.AdErrorLogger;
import com.daldarix.upsdk.rice.libs.runtime.http.HttpClient;
import com.daldarix.upsdk.rice.os.sdk.boot.SdkStarter;
import com.daldarix.upsdk.rice.os.df.res.LabelStrings;
import com.daldarix.upsdk.rice.os.df.res.UrlConfig;
import com.daldarix.upsdk.rice.os.df.init.SdkInitializer;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registered as a DownloadStatusListener in the constructor, so updateStatus receives the status
 * changes DownloadTaskManager reports.
 */
public class DiyOfferWallManager implements DownloadStatusListener
{
	/**
	 * Created lazily inside the synchronized getInstance, so concurrent first calls still build
	 * only one manager.
	 */
	private static DiyOfferWallManager instance;
	/**
	 * Null until the first getInstance call; static methods called before that pass a null context
	 * on.
	 */
	static Context appContext;
	/**
	 * Defaults to 20; setPageSize keeps it within 1..80.
	 */
	private static int pageSize = 20;
	
	private OfferListener listener = null;
	/**
	 * The detail request runs through AdTaskDispatcher as a RequestDetailTask; with a null
	 * listener there is nowhere to deliver the result, so only a warning is logged. The summary
	 * itself is not checked here.
	 */
	public final void requestDetail(final AppSummaryObject summary, final AppDetailDataInterface listener) {
		if (listener == null)
			{AdErrorLogger.logWarn(LabelStrings.getNullDetailRequestLog());}
		else
			AdTaskDispatcher.execute(new RequestDetailTask(this,summary,listener));  
	}
	
	private DiyOfferWallManager( final Context context )
	{
		// Only the application context is kept, so an Activity passed here is not held by the
		// static field.
		appContext = context.getApplicationContext();
		
		// The cache manager gets its dispatcher before any load, since checkCachedFile relies on
		// OfferTaskDispatcher to mark cached offers.
		CacheManager.getInstance( appContext ).setTaskDispatcher( OfferTaskDispatcher.getInstance() );
		
		DownloadTaskManager.getInstance().addListener(this);
	}
	
	/**
	 * Get instance of single instance mode.
	 * @param ctx context, its application context is kept
	 * @return instance of the manager
	 */
	public static synchronized DiyOfferWallManager getInstance( final Context ctx )
	{
		// Fails fast before the context is used by the constructor.
		if ( ctx == null )
		{
			throw new NullPointerException("Context must not be null");
		}
		// Only the first call's context is used; later calls return the existing manager and
		// ignore their argument.
		if ( instance == null )
		{
			instance = new DiyOfferWallManager( ctx );
		}
		return instance;
	}
	
	// ================ Download status listener ================
	
	/**
	 * download status changed internal callback.
	 * @param pkg package name
	 * @param status download status
	 * @see DownloadTaskManager#addListener(DownloadStatusListener)
	 */
	@Override
	public final void updateStatus( final String pkg, final int status )
	{
		// Every failure in here, including an unresolvable package, is swallowed so the download
		// manager's callback never throws.
		try {
			// The package-to-id mapping is filled by bindPackage in parseOfferList, so only
			// packages from a parsed list are expected to resolve.
			final String id = AppStateManager.getInstance().resolveId( pkg );
			// Status 3 sets download state 1; 13 sets install state 1 and notifies with 0; 4 marks
			// completed with 0 and notifies with 1; any other status changes nothing.
			switch ( status )
			{
			case 3:
				AppStateManager.getInstance().setDownloadState( id, 1 );
				break;
			case 13:
				AppStateManager.getInstance().setInstallState( id, 1 );
				try
				{
					// A non-numeric id makes parseInt throw; it is caught here, so the state
					// already written above stands.
					NotifyManager.getInstance().notifyState(Integer.parseInt(id),0);
				}
				catch ( Exception e ) {}
				break;
			case 4:
				AppStateManager.getInstance().setCompleted( id, 0 );
				try
				{
					NotifyManager.getInstance().notifyState(Integer.parseInt(id),1);
				}
				catch ( Exception e ) {}
				break;
			}
		} catch (Exception e) {
		}
	}

	
	
	/**
	 * The URL is the detail base, "/", the summary status and ".js"; a status of 57 gives
	 * base/57.js. A null response throws NetworkException, while a missing "d" object or any parse
	 * failure returns null.
	 */
	public static AppDetailObject getAppDetail( final AppSummaryObject summary ) throws NetworkException {
		final JSONObject json = requestJson( new StringBuffer( 512 ).append( UrlConfig.getDetailUrl() ).append( "/" ).append( summary.getStatus() ).append( ".js" ).toString(),
				LabelStrings.getDetailBody(), LabelStrings.getDetailError(), summary.getPackageName() );
		try
		{
			if ( json != null )
			{
				final JSONObject d = JsonUtils.getJSONObject( json, "d" );
				if ( d != null )
				{
					final String url = JsonUtils.getString( d, "url", "" );
					final String pvn = JsonUtils.getString( d, "pvn", "" );
					final String siu = JsonUtils.getString( d, "s".trim() + "iu", "" );
					final JSONArray liu = JsonUtils.getJSONArray( d, "liu" );
					// Sized to the "liu" array, or 0 when absent; an entry that getString cannot
					// read stays null in the array.
					final String[] scs = new String[liu == null ? 0 : liu.length()];
					for ( int j = 0; j < scs.length; ++j )
					{
						try
						{
							scs[j] = liu.getString( j );
						}
						catch ( JSONException e ) {}
					}
					final String desc = JsonUtils.getString( d, "desc", "" );
					final int size = JsonUtils.getInt( d, "size", 0 );
					final String cat = JsonUtils.getString( d, "cat", "" );
					final String authorStr = JsonUtils.getString( d, "author", "" );
					final String md5code = JsonUtils.getString( d, "md5code", "" );
					final String lastEdit = JsonUtils.getString( d, "last_edit", "" );
					AppDetailObject detail = new AppDetailObject(summary);
					detail.setDownloadUrl(url);
					detail.setVersionName(pvn);
					detail.setIconUrl(siu);
					detail.setScreenshots( scs );
					detail.setDescription(desc);
					detail.setFileSize(size);
					detail.setAuthor(cat);
					detail.setUpdateInfo(authorStr);
					detail.setHash(md5code);
					detail.setWebsite(lastEdit);
					
					// Marks the offer ready when a cached file for this URL and md5 already
					// exists.
					checkCachedFile( summary.getAppId(), url, md5code );
					return detail;
				}
				else
					{AdErrorLogger.logWarn( LabelStrings.getDetailEmptyLog() );}
			}
		}
		catch ( Throwable t ) {}
		return null;
	}
	
	/**
	 * Sends the body with action "wl"; a null response throws NetworkException built from
	 * failureFormat and args, otherwise the raw string goes to JsonUtils.parse.
	 */
	private static JSONObject requestJson(final String url, final String body, final String failureFormat, final Object... args) throws NetworkException {
		final RequestParams requestParams = new RequestParams();
		requestParams.setAction( "wl" );
		requestParams.setBody( body );
		final String str = HttpClient.requestString( appContext, url, requestParams );
		if ( str == null )
		{
			throw new NetworkException( failureFormat, args );
		}
		return JsonUtils.parse( str );
	}
	
	/**
	 * Load offer list.
	 * @return offer list, null if no data.
	 * @throws ErrorCodeException 
	 * @throws NetworkException 
	 */
	
	public static  AppSummaryObjectList loadOffers( final int cat, final boolean includeMulti ) throws ErrorCodeException, NetworkException 
	{
		// includeMulti selects 2 instead of 1 for the multi argument passed to loadOfferList.
		int mltSecd = 1;
		if(includeMulti)
		{
			mltSecd = 2;
		}
		AppSummaryObjectList list = null;
		// Category 100 loads ad type 1 with filter 6 (bits 2 and 4), 101 loads ad type 1 with
		// filter 10 (bits 2 and 8); any other category is used as the ad type with filter 9 when
		// extra tasks are enabled, else 1. filterTasks ignores bit 1, so filter 1 removes nothing
		// and 9 removes only style-3 offers.
		switch (cat) 
		{
		case 100:
			 list = loadOfferList( pageSize ,1, mltSecd,6);
			 break;
		case 101:
			 list = loadOfferList( pageSize ,1, mltSecd,10);
			 break;
			
		default:
			int filters = extraTasksEnabled ? 9   : 1;
			 list = loadOfferList( pageSize ,cat, includeMulti? 2:1,filters);
			break;
		}
		return list;
	}
	
	/**
	 * Set once by enableExtraTasks and never cleared in this class.
	 */
	private static boolean extraTasksEnabled = false;
	public static void enableExtraTasks()
	{
		extraTasksEnabled = true;
	}

	/**
	 * Non-positive values are ignored and values of 80 or more become 80; 120 gives 80, while 0
	 * keeps the previous size.
	 */
	public static void setPageSize(int pageSize) {
		if(pageSize>0)
		DiyOfferWallManager.pageSize = pageSize >= 80 ?80 : pageSize;
	}
	
	private static AppSummaryObjectList loadOfferList( final int pageSize ,final int adType, final int mltSecd, final int filter) throws ErrorCodeException, NetworkException {
		// Initialization runs before every list request, not just the first.
		SdkInitializer.init( appContext );
		final OfferListLoader loader = new OfferListLoader( appContext, pageSize ,adType, mltSecd );
		final JSONObject json = JsonUtils.parse( loader.request() );
		if ( json != null )
		{
			final AppSummaryObjectList list = parseOfferList( json );
			// An empty parsed list is turned into null, so callers see one "no data" value.
			if ( list == null || list.isEmpty() )
			{
				AdErrorLogger.logWarn( LabelStrings.getEmptyListLog() );
				return null;
			}
			try
			{
				// Builds one exposure record per offer; the exposed flag is 1 only for show type 0
				// offers whose package is already in the exposure cache.
				ExposureCache.init(appContext);
				List<String> ttt = ExposureCache.getExposed();
				List<ExposureRecord> exposedList = new ArrayList<ExposureRecord>();
				for(int ii=0;ii<list.size();ii++)
				{
					try
					{
						ExposureRecord er = new ExposureRecord();
						er.setPackageName(list.getItem(ii).getPackageName());
						er.setAppId(String.valueOf(list.getItem(ii).getAppId()));
						er.setIconUrl(list.getItem(ii).getIconUrl());
						er.setShowType(list.getItem(ii).getShowType());
						er.setGrade(list.getItem(ii).getGrade());
						if(list.getItem(ii).getShowType()==0 && ttt !=null && ttt.size()!=0 && ttt.contains(list.getItem(ii).getPackageName()))
						{
							er.setExposed(1);
						}
						else
						{
							er.setExposed(0);
						}
						er.setType(list.getItem(ii).getType());
						exposedList.add(er);
					}
					catch(Throwable ex){}
				}
				
				// Records are saved only when at least one was built; a failure anywhere in this
				// block is ignored and the list is still returned.
				if(exposedList.size()>0)
				{
					ExposureCache.init(appContext);
					ExposureCache.saveExposed(exposedList);
				}
			}
			catch(Throwable ex){}
			
			// ================ checking installation state ================

			try {
				// Exposure is reported before filtering, so installed offers are reported even
				// when the filter then removes them.
				reportExposure( list );
				filterTasks( list, filter );
				// For style-3 offers this zeroes the value held by setFileSize, which
				// parseOfferList fills from the points field.
				for ( int i = 0; i < list.size(); ++i )
				{
					if ( list.getItem( i ).computeStyle() == 3 )
					{
						list.getItem( i ).setFileSize( 0 );
					}
				}
				return list;
			} catch (Throwable e) {
				// Any failure while reporting or filtering discards the whole list.
				return null;
			}
		}
		return null;
	}

	/**
	 * A "c" other than 0 throws ErrorCodeException carrying that code; a missing "c" defaults to
	 * -1 and throws too.
	 */
	private static AppSummaryObjectList parseOfferList( final JSONObject jo ) throws ErrorCodeException {
		final int c = JsonUtils.getInt( jo, "c", -1 );
		if ( c != 0 )
		{
			throw new ErrorCodeException( c, LabelStrings.getErrorCodeMessage(), c );
		}
		AppSummaryObjectList appList;
		try
		{
			final JSONObject d = JsonUtils.getJSONObject( jo, "d" );
			// The session id and key are stored globally; getLimitModel requests nothing unless
			// both are non-empty.
			final String sessionId = JsonUtils.getString( d, "r".trim() + "sd", "" );
			final String sessionKey = JsonUtils.getString( d, "e", "" );

			try
			{
				SessionStore.setSessionKey( sessionKey );
				SessionStore.setSessionId( sessionId );
			}
			catch ( Throwable t ) {}
			
			// Falls back to the device default uid when "u" is absent; each offer stores it
			// through setAppName.
			final String device_uid = JsonUtils.getString( d, "u", DeviceInfo.getDefaultUid() );
			appList = new AppSummaryObjectList();
			// When the "ad" array is missing, the length call below throws and the outer catch
			// returns a null list.
			final JSONArray adArray = JsonUtils.getJSONArray( d, "a".trim() + "d" );
			AdErrorLogger.logInfo( LabelStrings.getParseStartLog(), "ow", adArray.length() );
			for ( int i = 0; i < adArray.length(); ++i )
			{
				try
				{
					final JSONObject ad = adArray.getJSONObject( i );
					final int appId = JsonUtils.getInt( ad, "wa".trim() + "d".trim() + "id", 0 );
					final int status = JsonUtils.getInt( ad, "pk".trim() + "id", 0 );
					final String packageName = JsonUtils.getString( ad, "pn", (String)null );
					
					// Entries without a package name are skipped because state and exposure are
					// keyed by package.
					if ( packageName == null ) continue;
					
					int at = 0;
					at = JsonUtils.getInt( ad, "at", 0 );
					// only ad types 3 and 5 are listed
					if(at != 3 && at != 5){
						continue;
					}
					final int pvc = JsonUtils.getInt( ad, "pvc", 0 );
					final String dk = JsonUtils.getString( ad, "a".trim() + "dk", "" );
					final String siu = JsonUtils.getString( ad, "name", "" );
					final String siuu = JsonUtils.getString( ad, "siu", "" );
					final String txt = JsonUtils.getString( ad, "a".trim() + "d".trim() + "txt", "" );
					final String size = JsonUtils.getString( ad, "size", "" );
					
					final int point = JsonUtils.getInt( ad, "po".trim() + "int".trim() + "s", 0 );
					final int urlt = JsonUtils.getInt( ad, "url".trim() + "t", 0 );
					final String url = JsonUtils.getString( ad, "url", "" );
					final String md5code = JsonUtils.getString( ad, "md5code", "" );
					final String detail = JsonUtils.getString( ad, "task".trim() + "_steps", "" );
					final String alert = JsonUtils.getString( ad, "task".trim() + "_alert", "" );
					final String open = JsonUtils.getString( ad, "task".trim() + "_open", "" );
					final int etm = JsonUtils.getInt( ad, "e".trim() + "tm", 0 );
					
					// Each task with status 0 marks the app as having unfinished tasks and status
					// 1 as having finished ones; a task entry that fails to parse is skipped, and
					// any other failure leaves tasks null.
					AppExtraTaskObjectList tasks = null;
					try
					{
						JSONArray ts = JsonUtils.getJSONArray(ad, "tasks");
						if(ts != null && ts.length()!=0)
						{
							boolean has_unfinished_tasks = false;
							boolean has_finished_tasks = false;
							tasks = new AppExtraTaskObjectList();
							
							for(int index=0;index<ts.length();index++)
							{
								try{
									JSONObject et = ts.getJSONObject(index);
									AppExtraTaskObject eto = new AppExtraTaskObject();
									eto.setLegacyId(JsonUtils.getInt(et, "at", 0));
									eto.setTitle(JsonUtils.getString(et, "a".trim() + "d".trim() + "text", ""));
									eto.setCount(JsonUtils.getInt(et, "po".trim() + "int".trim() + "s", 0));
									int ts_ = JsonUtils.getInt(et, "status", 0);
									eto.setType(ts_);
									eto.setState(JsonUtils.getInt(et, "e".trim() + "tm", 0));
									
									
									tasks.addItem(eto);
									
									
									if(ts_ == 0)
									{
										has_unfinished_tasks = true;
									}
									if(ts_ == 1)
									{
										has_finished_tasks = true;
									}
								}
								catch(Throwable ex){}
							}
							
							try
							{
								// Both flags are written for the app id, so a list with only
								// status-1 tasks sets not-completed to 0 and completed to 1.
								AppStateManager.getInstance().setNotCompleted(String.valueOf(appId), has_unfinished_tasks?1:0);
								AppStateManager.getInstance().setCompleted(String.valueOf(appId), has_finished_tasks?1:0);
							}
							catch(Throwable tt){}
						}
					}
					catch(Throwable ex){tasks = null;}
					// Show type and grade come from "isr" and "er", both 0 when absent.
					int sd = JsonUtils.getInt( ad, "i".trim() + "sr", 0 );
					int e = JsonUtils.getInt( ad, "er", 0 );
					final int exp = JsonUtils.getInt( ad, "ex".trim() + "p", 0 );
					final int lb = JsonUtils.getInt( ad, "lb", 0 );
					boolean isReg = false;
					if(point <=0){
						isReg = true;
					}
					// offers without points are treated as already shown and installed
					if(isReg)
					{
						sd = 1;
						e = 1;
					}
					AppSummaryObject aso = new AppSummaryObject();
					aso.setAppId(appId);
					aso.setStatus(status);
					aso.setPackageName(packageName);
					aso.setVersionCode(pvc);
					aso.setFileSize(point);
					aso.setDownloadUrl(dk);
					aso.setIconUrl(siu);
					aso.setSummary(siuu);
					aso.setCategory(txt);
					aso.setDeveloper(size);
					// With a non-empty url, url type 1 puts it in the share text; any other type
					// puts it in the title and the md5 in the hash. An empty url leaves all three
					// unset, and reportExposure only considers offers without share text.
					if ( !StringUtils.isEmpty( url ) )
					{
						String sharetext = null;
						String ttitle = null;
						String tmd5 = null;
						if(urlt==1)
						{
							sharetext = url;
						}
						else
						{
							ttitle = url;
							tmd5 = md5code;
						}
						aso.setShareText(sharetext);
						aso.setTitle(ttitle);
						aso.setHash(tmd5);
					}

					aso.setDetail(detail);
					aso.setTag(alert);
					aso.setPictureUrl(open);
					// "etm" is scaled by 1000, so 30 becomes 30000; values above about 2.1 million
					// overflow the int.
					aso.setRating(etm * 1000);

					// The task list is attached only when at least one task parsed; otherwise it
					// is left unset.
					if(tasks != null && tasks.size() > 0)
					{
						aso.setTaskList(tasks);
					}
					aso.setType(at);
					aso.setShowType(sd);
					aso.setGrade(e);
					aso.setLimit(exp);
					aso.setAppName(device_uid);
					aso.setSubtype(lb);
					
					// Writes state for every accepted offer, overwriting earlier values for that
					// id, and binds the package so updateStatus can map it back to the id.
					AppStateManager.getInstance().setDownloadState( String.valueOf( appId ), sd );
					AppStateManager.getInstance().setInstallState( String.valueOf( appId ), e );
					AppStateManager.getInstance().bindPackage(packageName, String.valueOf(appId));
					
					checkCachedFile( appId, url, md5code );
					// A failure inside an entry drops only that entry; the rest of the array is
					// still parsed.
					appList.add(aso);
				}
				catch ( Throwable t ) {}
			}
			AdErrorLogger.logInfo( LabelStrings.getParseDoneLog(), appList.size() );
		}
		catch ( Throwable e )
		{
			// A failure outside the per-entry loop returns null instead of a partial list.
			appList = null;
			AdErrorLogger.logInfo( LabelStrings.getParseErrorLog(), e );
		}
		return appList;
	}

	/**
	 * Load share ads.
	 * @return offer list, null if no data.
	 * @throws ErrorCodeException 
	 * @throws NetworkException 
	 */
	
	public static ShareAdObjectList loadShareAds( final int type ) throws ErrorCodeException, NetworkException
	{
		// Initialization runs before each share-ad load, as in loadOfferList.
		SdkInitializer.init( appContext );
		return new ShareAdLoader( appContext, type, (byte) 0 ).load();
	}
	
	/**
	 * Initialize SDK manually.
	 */
	public static void init()
	{
		// The starter runs first; a prefetch failure is only logged and does not undo it.
		SdkStarter.start(appContext);
		
		try {
			PrefetchManager.start( appContext );
		} catch (Exception e) {
			AdErrorLogger.logException(e);
		}
	}
	
	/**
	 * Looks up the cached download by URL and hash; an existing file marks the id ready, and any
	 * error leaves it unmarked.
	 */
	private static void checkCachedFile( final int id, final String downloadUrl, final String hash )
	{
		try
		{
			File file = CacheManager.getInstance( appContext ).getCachedFile( downloadUrl, hash );
			if ( file != null && file.exists() )
			{
				OfferTaskDispatcher.getInstance().markReady( id );
			}
		}
		catch ( Throwable tr ) {}
	}
	
	/**
	 * Show ads detail dialog.
	 * @param context activity context
	 * @param app APP object
	 */
	public static void showDetail( final Activity context, final AppDetailObject app )
	{
		// The loader is created even when app is null, though it is only used otherwise.
		final DetailLoader detailLoader = DetailLoader.create( appContext );
		if ( app == null )
		{
			AdErrorLogger.logWarn( LabelStrings.getNullDetailLog() );
		}
		else
		{
			AdTaskDispatcher.execute( new ShowDetailTask( detailLoader,context,app ) );
		}
	}
	
	/**
	 * Report exposure.
	 * @param list offer list; installed apps without a share text are reported.
	 * @see DownloadTaskManager#addListener(DownloadStatusListener)
	 */
	
	private static void reportExposure( final AppSummaryObjectList list )
	{
		// Skips offers with share text and packages already in the exposure cache; each installed
		// show type 0 package is collected and queued with codes 3 and 13, the codes updateStatus
		// treats as downloaded and installed.
		List<String> pkgList = null;
		ExposureCache.init(appContext);
		List<String> ttt = ExposureCache.getExposed();
		try
		{
			for ( int i = 0; i < list.size(); ++i )
			{
				final AppSummaryObject aso = list.getItem( i );
				if(!StringUtils.isEmpty(aso.getShareText()))
				{
					continue;
				}
				final String pkg = aso.getPackageName();
				if(StringUtils.isEmpty(aso.getShareText()) && !(ttt !=null && ttt.size()!=0 && ttt.contains(pkg)))
				{
					final boolean installed = InstalledChecker.isInstalled( appContext, pkg );
					if ( installed )
					{
						if(aso.getShowType() == 0){
							if ( pkgList == null )
							{
								pkgList = new ArrayList<String>();
							}
							pkgList.add( pkg );
							DownloadTaskManager.getInstance().addTask( pkg, 3 );
							DownloadTaskManager.getInstance().addTask( pkg, 13 );
						}
					}
				}
			}
		} catch ( Throwable tr ) {
		}finally{
			// Runs in finally, so packages collected before a failure in the loop are still
			// reported.
			try
			{
				if ( pkgList != null && pkgList.size() > 0 )
				{
					ExposureReporter.report( appContext, pkgList );
				}
			}
			catch ( Throwable tr ) {}
			// Logs the size of the whole list, not the number reported.
			AdErrorLogger.logInfo( LabelStrings.getExposureLog(), list.size() );
		}
	}
	
	/**
	 * Each offer is removed by at most one rule, checked in order 2, 4, 8; flags 6 removes style-1
	 * and style-4 offers.
	 */
	private static void filterTasks( AppSummaryObjectList list, final  int flags ) {
		boolean f0 = false, f1 = false, f2 = false;
		try { 
			if ( list != null && !list.isEmpty() )
			{
				// Removals are collected and applied after the loop so indexes do not shift while
				// iterating.
				final ArrayList<AppSummaryObject> adsToRemove = new ArrayList<AppSummaryObject>();
				// 2: not completed, 4: has extra task, 8: completed
				f0 = ( flags & 2 ) != 0;
				f1 = ( flags & 4 ) != 0;
				f2 = ( flags & 8 ) != 0;

				for ( int i = 0; i < list.size(); ++i )
				{
					if ( f0 && list.getItem( i ).computeStyle() == 1 )
					{
						adsToRemove.add( list.getItem( i ) );
					}
					else
						if ( f1 && list.getItem( i ).computeStyle() == 4 )
						{
							adsToRemove.add( list.getItem( i ) );
						}else
							if ( f2 && list.getItem( i ).computeStyle() == 3 )
							{
								adsToRemove.add( list.getItem( i ) );
							}
				}

				if ( !adsToRemove.isEmpty() )
				{
					list.removeAll( adsToRemove );
				}
			}
		}
		catch ( Exception tr )
		{
			AdErrorLogger.logException( tr );
		}
		finally
		{
			// Logs only when a flag was set; flags 10 logs "not completed && completed". A null
			// list leaves all flags false, so list.size() is not reached here.
			if ( f0 || f1 || f2)
			{
				final StringBuilder func = new StringBuilder();
				if ( f0 ) func.append( "not completed" );
				if ( f1 ) func.append( func.length() == 0 ? "" : " && " ).append( "has extra task" );
				if ( f2 ) func.append( func.length() == 0 ? "" : " && " ).append( "completed" );
				AdErrorLogger.logInfo( LabelStrings.getFilterLog(), func.toString(), list.size() );
			}
		}
	}
	

	/**
	 * Register notification processor.
	 * @param notify notification processor
	 * @see DiyAppNotify
	 */
	public static void registerNotify( final DiyAppNotify notify )
	{
		// Registration errors are ignored so callers never see an exception.
		try
		{
			NotifyManager.getInstance().register( notify );
		}
		catch ( Throwable t ) {}
	}
	
	/**
	 * Unregister notification processor.
	 * @param notify notification processor
	 * @see DiyAppNotify
	 */
	public static void unregisterNotify( final DiyAppNotify notify )
	{
		// Unregistration errors are ignored in the same way.
		try
		{
			NotifyManager.getInstance().unregister( notify );
		}
		catch ( Throwable t ) {}
	}
	
	/**
	 * Returns null without a request unless parseOfferList has stored a session. With code 0 the
	 * model is built only when "it" does not exceed "il": it 5 and il 8 give a model, it 9 and il
	 * 8 log a warning and return null.
	 */
	public static LimitModel getLimitModel()
	{
		final LimitRequest req = new LimitRequest();
		String sessionId = SessionStore.getSessionId();
		String sessionKey = SessionStore.getSessionKey();
		if ( !StringUtils.isEmpty( sessionId ) && !StringUtils.isEmpty( sessionKey ) )
		{
			req.setSessionId( sessionId );
			req.setSessionKey( sessionKey );
			req.setUrl( UrlConfig.getLimitUrl() );
			// The type is 2 | 1, that is 3.
			req.setType( 2 | 1 );
			final String url = RequestSigner.buildRequest( appContext, req );
			JSONObject js = null;
			try
			{
				// A network failure is logged and leaves js null, so the method returns null.
				js = requestJson( url, LabelStrings.getLimitBody(), LabelStrings.getLimitError() );
			}
			catch ( Throwable tr )
			{
				AdErrorLogger.logException( tr );
			}
			if ( js != null )
			{
				try
				{
					final int c = JsonUtils.getInt( js, "c", -1 );
					if ( c != 0 )
					{
						AdErrorLogger.logWarn( LabelStrings.getLimitCodeLog(), c );
					}
					else
					{
						final JSONObject d = JsonUtils.getJSONObject( js, "d" );
						final int limit = JsonUtils.getInt( d, "it", 0 );
						final int local = JsonUtils.getInt( d, "il", 0 );
						if ( limit > local )
						{
							AdErrorLogger.logWarn( LabelStrings.getLimitOrderLog() );
						}
						else
						{
							return new LimitModel( limit, local );
						}
					}
				}
				catch ( Throwable tr ) {}
			}
		}
		return null;
	}
}
