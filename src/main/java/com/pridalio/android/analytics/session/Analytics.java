/*
 * Coordinates an analytics session. initialize stores the app identity in AnalyticsSettings and
 * prepares the network, request and device helpers. After that, traceActivation and the
 * keeping-trace path count active activities, start RequestManager's threads on the first one, and
 * build traces from buildRequestParams plus fields for each trace type. Shared static flags gate
 * each step: first initialized, then didCollect (set by the Google Play callback), then userIdSet,
 * before normal traces go out. Normal traces need a started session through sendTrace, while
 * install, referrer and device token traces use sendTraceOnStartup. Methods return int codes that
 * getErrorMessage turns into text, with 0 meaning success.
 */
package com.pridalio.android.analytics.session;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.webkit.WebView;

import com.pridalio.android.analytics.googleplayservices.GooglePlayServicesManager;
import com.pridalio.android.analytics.heartbeat.HeartBeatManager;
import com.pridalio.android.analytics.settings.AnalyticsSettings;
import com.pridalio.android.analytics.util.AnalyticsLog;
import com.pridalio.android.analytics.util.InformationUtil;
import com.pridalio.android.analytics.util.NetworkUtil;
import com.pridalio.android.analytics.util.RequestThrottle;
import com.pridalio.android.analytics.util.StringUtils;

import java.util.HashMap;

public class Analytics {
    /**
     * Set only by a fully successful initialize; the send paths check it first and return 32768
     * while it is false.
     */
    static boolean initialized = false;
    /**
     * Set when the Google Play initialization callback fires after initialize; together with
     * initialized it allows the anonymous install traces in sendKeepingTrace.
     */
    static boolean didCollect = false;
    /**
     * Mirrors the flag given to initialize; when true, normal traces wait for setUserId.
     */
    static boolean useLoggingUserId = false;
    /**
     * Starts as the inverse of useLoggingUserId, so apps that do not use a logging user id are
     * ready at once; otherwise setUserId sets it.
     */
    static boolean userIdSet = false;
    static boolean campaignUserIdSet = false;
    /**
     * Keeps sendKeepingTrace from sending the start and activation traces more than once per
     * process.
     */
    static boolean keepingTraceSent = false;
    /**
     * Remembers a successful device token trace, so sendPushUserId does not send it again.
     */
    static boolean pushUserIdDelivered = false;

    static int lastStatus = -1;
    /**
     * Set by startRequestManager; until then sendTrace refuses normal traces with 32769.
     */
    static boolean sessionStarted = false;
    /**
     * The application context stored by initialize, so it is null before that call.
     */
    static Context context;

    /**
     * Raised by incrementActiveCount; the change from 0 to 1 starts the session.
     */
    static int activityCount = 0;
    static boolean monitoringActivity = false;
    /**
     * When true every trace carries "debug":"on".
     */
    static boolean debugMode = false;
    /**
     * Guards activityCount together with the first-activity check in incrementActiveCount.
     */
    static Object activeCountLock = new Object();

    public static Context getContext() {
    	return context;
    }

    public static void setMonitoringActivity( boolean bMonitoringActivity ) {
    	monitoringActivity = bMonitoringActivity;
    }

	public static boolean isMonitoringActivity() {
		return monitoringActivity;
	}

	public static boolean isDebug() {
		return debugMode;
	}

	/**
	 * True after initialize and the Google Play callback, whether or not a user id is set.
	 */
	public static boolean isReadyForCollect() {
		return ( initialized && didCollect );
	}

	/**
	 * Adds the user id requirement to isReadyForCollect; traceActivation and sendKeepingTrace use
	 * it to decide whether to send now or wait.
	 */
	public static boolean isReadyForTrace() {
		AnalyticsLog.debug( "Analytics", "Ready for Trace : init=" + initialized + " / didCollect=" + didCollect + " / setUserId=" + userIdSet );

		return ( initialized && didCollect && userIdSet );
	}

	public static boolean isUserIdSet() {
		AnalyticsLog.debug( "Analytics", "Logging User ID Setted : " + userIdSet );

		return userIdSet;
	}

	/**
	 * Returns 0 on success and 4096 when already initialized. It returns 8193 below API level 10
	 * (GINGERBREAD_MR1), the settings status when settings setup fails, 32774 to 32776 when an id
	 * or version cannot be read back, and 8192 when Google Play services setup fails. Any failure
	 * leaves initialized false, so a later call can try again.
	 */
	public static int initialize( Context context, String appid, String enterpriseId, String appVersion, boolean useLoggingUserIdFlag ) {
		int errorCode = 0;

		if( initialized == false ) {
            AnalyticsLog.infoUnchecked( "Analytics", "Analytics SDK Version : " + Analytics.getSdkVersion() );
			AnalyticsLog.infoUnchecked( "Analytics", "*********** initializSdk start **********" );
			AnalyticsLog.debug( "Analytics", "- Analytics SDK Version : " + Analytics.getSdkVersion() );
			AnalyticsLog.debug( "Analytics", "- App ID : " + appid );
			AnalyticsLog.debug( "Analytics", "- Company ID : " + enterpriseId );
			AnalyticsLog.debug( "Analytics", "- App Version : " + appVersion );

			int osVersion = Build.VERSION.SDK_INT;
			if( osVersion < Build.VERSION_CODES.GINGERBREAD_MR1 ) {
				AnalyticsLog.debug( "Analytics", "os version " + osVersion + " " + Analytics.getErrorMessage( 8193 ) );
				AnalyticsLog.debug( "Analytics", "*********** initializSdk end (fail) **********" );

				return 8193;
			}
			
			// Keeps the application context rather than the caller's context, so the static field
			// does not hold an Activity.
			Analytics.context = context.getApplicationContext();

			AnalyticsSettings settings = AnalyticsSettings.getInstance();
            int status = settings.initialize( Analytics.context );
            // These helpers are set up before the settings status is checked, so they run even
            // when initialize then fails.
            NetworkUtil.init( context );
            RequestManager.initialize( Analytics.context );
            InformationUtil.initialize( context );
            if ( status != 0 ) {
			    AnalyticsLog.debug( "Analytics", "*********** initializSdk end (fail) **********" );

				return status;
            }

			if( useLoggingUserIdFlag == true ) {
				settings.putValue( "useLoggingUserId", "Y" );
			} else {
				settings.putValue( "useLoggingUserId", "N" );
			}

			settings.putValue( "appId", appid );
			settings.putValue( "enterpriseId", enterpriseId );
			settings.putValue( "appVersion", appVersion );

			// Each value is read back after storing; the first one that comes back null decides
			// the code, checked in the order 32774, 32775, 32776.
			if( settings.getValue( "appId" ) == null ) {
				return 32774;
			}
			else if( settings.getValue( "enterpriseId" ) == null ) {
				return 32775;
			}
			else if( settings.getValue( "appVersion" ) == null ) {
				return 32776;
			} else if(false == GooglePlayServicesManager.initialize(Analytics.context)) {
				return 8192;
			} else {
				Analytics.initialized = true;
				// With the logging user id feature off, the session is ready for trace as soon as
				// collection is ready; with it on, setUserId must run first.
				Analytics.userIdSet = !useLoggingUserIdFlag;
				Analytics.useLoggingUserId = useLoggingUserIdFlag;

				AnalyticsLog.infoUnchecked( "Analytics", "- Use Logging Flag : " + settings.getValue( "useLoggingUserId" ) );
				AnalyticsLog.debug( "Analytics", "- Log Server : " + settings.getValue( "serverHost" ) );
				AnalyticsLog.debug( "Analytics", "- Promotion List Server : " + settings.getValue( "promotionHost" ) );
				AnalyticsLog.debug( "Analytics", "- Promotion Exec Server : " + settings.getValue( "promotionExecHost" ) );
				AnalyticsLog.debug( "Analytics", "- Promotion Info Server : " + settings.getValue( "toastPromotionInfoHost" ) );

                // Fetches the advertising id off the calling thread; only when the logging user id
                // is not used does it become the campaign user id in settings.
                new Thread(
                    new Runnable() {
                        @Override
                        public void run() {
                            String advertisingId = GooglePlayServicesManager.getInstance().fetchAdvertisingId( context );
                            if ( !useLoggingUserIdFlag ) {
                                Analytics.setCampaignUserId( advertisingId );
                            }
                        }
                    }
                ).start();
			}
		} else {
			errorCode = 4096;
		}

        AnalyticsLog.infoUnchecked( "Analytics",
                "*********** initializSdk end (success) **********" );

		return errorCode;
	}

	/**
	 * Checks in a fixed order: a missing logging user id (32779) wins over not initialized
	 * (32768), which wins over no active activity (32769); 0 means a trace may be sent.
	 */
	protected static int checkSessionState() {
		String useLoggingUserId = AnalyticsSettings.getInstance().getValue( "useLoggingUserId" );

		if( useLoggingUserId.equals( "Y" ) && isUserIdSet() == false ) {
			return 32779;
		} else if( isInitialized() == false ) {
			return 32768;
		} else if( hasActiveActivities() == false ) {
			return 32769;
		}

		return 0;
	}

	/**
	 * Stores the id even when the logging user id feature is off. Only in that mode does it mark
	 * the id as set and try the keeping traces, which may start the session.
	 */
	public static int setUserId( final String userId, boolean useTrimmedUserId ) {
		AnalyticsLog.infoUnchecked( "Analytics", "Set User ID : " + userId + " / " + useTrimmedUserId );

		int errorCode;
		if( isInitialized() == false ) {
			errorCode = 32768;
		} else {
			setLoggingUserId( userId );

			if( Analytics.useLoggingUserId ) {
				userIdSet = true;

				sendKeepingTrace();
			}

			errorCode = 0;
		}

		return errorCode;
	}

	private static int setLoggingUserId( final String userId ) {
		AnalyticsLog.infoUnchecked( "Analytics", "setLoggingUserId(" + userId + ")" );

		int errorCode = 0;

		if( isInitialized() == false ) {
			errorCode = 32768;
		} else {
			InformationUtil.setLoggingUserId(userId);
		}

		return errorCode;
	}

	/**
	 * Called from the advertising id thread in initialize; it stores the id in settings under
	 * campaign_userId.
	 */
	private static int setCampaignUserId( final String userId ) {
		AnalyticsLog.infoUnchecked("Analytics", "setCampaignUserId(" + userId + ")");

        int errorCode = 0;

        if (isInitialized() == false) {
            errorCode = 32768;
        } else {
            campaignUserIdSet = true;
            AnalyticsSettings.getInstance().putValue("campaign_userId", userId);
        }

		return errorCode;
	}

	/**
	 * Builds the fields common to every trace from settings, InformationUtil and the network type,
	 * then sets "t" to the given type, for example "a" for activation. An exception stops the
	 * filling and returns the map as far as it got, so callers may get fewer keys. "app-uid" falls
	 * back to an empty string when no logging_userId is stored.
	 */
	public static HashMap<String, Object> buildRequestParams( String type ) {
		HashMap<String, Object> params = new HashMap<String, Object>();
		AnalyticsSettings settings = AnalyticsSettings.getInstance();

		String targetUserId = settings.getValue( "logging_userId" );

		final GooglePlayServicesManager gpsManager = GooglePlayServicesManager.getInstance();
        final NetworkUtil network = NetworkUtil.getInstance();

		try {
			params.put( "pv", settings.getValue( "protocolVersion" ) );
			params.put( "cid", settings.getValue( "enterpriseId" ) );
			params.put( "aid", settings.getValue( "appId" ) );
			params.put( "av", settings.getValue( "appVersion" ) );
			params.put( "pb", settings.getValue( "packageName" ) );
			params.put( "rs", settings.getValue( "resolutionScreen" ) );
			params.put( "did", InformationUtil.getAnalyticsUserId() );
            params.put( "ip", InformationUtil.getIpAddress() );
            params.put( "ts", InformationUtil.getTimestamp() );
            params.put( "cc", InformationUtil.getCountryCode() );
            params.put( "os", InformationUtil.getOsName() );
            params.put( "app-uid", targetUserId == null ? "" : targetUserId );
            params.put( "uuid", InformationUtil.getUuid() );
            params.put( "uid", InformationUtil.getLoggingUserId() );
            params.put( "lc", InformationUtil.getLocale() );
            params.put( "dnm", InformationUtil.getDeviceModel() );
            params.put( "cr", InformationUtil.getCarrierName() );
            params.put( "osv", InformationUtil.getOsVersion() );
            params.put( "tz", InformationUtil.getTimeZoneId() );
            params.put( "store", settings.getValue( "appstore" ) );
			params.put( "nw", network.getNetworkType() );
			// The nested "ex" map carries the advertising tracking id and whether tracking is
			// enabled; callers may replace it as a whole.
			HashMap<String, Object> exFields = new HashMap<String, Object>();
			exFields.put("track-id", gpsManager.getTrackId(context));
			exFields.put("track-enable", gpsManager.isTrackEnabled(context));
			params.put("ex", exFields);

			params.put( "t", type );
		} catch(final Exception e ) {
			AnalyticsLog.error( "Analytics", e.getMessage() );
			e.printStackTrace();
		}

		return params;
	}

	/**
	 * Counts an active activity first, so the first call starts the session before sendTrace
	 * checks for it. It then sends pending install traces and a start trace "s". Any exception,
	 * for example from a non-numeric stored psq, gives 32772.
	 */
	private static int sendStartTrace() {
		int errorCode = incrementActiveCount();

		if( errorCode == 0 ) {
			sendInstallStoreTrace();

			RequestThrottle.getInstance().tryAcquire(
				"DEFAULT_TIME_LAPSE_FROM_START_TO_FINISH", true
			);

			AnalyticsSettings settings = AnalyticsSettings.getInstance();
			final GooglePlayServicesManager gpsManager = GooglePlayServicesManager.getInstance();
				
			try {
				HashMap<String, Object> param = buildRequestParams("s");
				param.put( "ua", settings.getValue( "userAgent" ) );
				HashMap<String, Object> exFields = new HashMap<String, Object>();
				exFields.put("track-id", gpsManager.getTrackId(context));
				exFields.put("track-enable", gpsManager.isTrackEnabled(context));
				// Unlike traceActivation, this reads the campaign id and sequence without removing
				// them from settings.
				String cid = settings.getValue("cid");
				if(cid != null) {
				    exFields.put("cpid", cid );
					String seq = settings.getValue("psq");
					if(seq != null)
				        exFields.put("seq", Integer.valueOf(seq) );
				}
				param.put("ex", exFields);

				errorCode = sendTrace( param );
			} catch(final Exception e ) {
				AnalyticsLog.error( "Analytics", e.getMessage() );
				e.printStackTrace();
				
				errorCode = 32772;
			}
		}

		return errorCode;
	}

    /**
     * Copies campaign extras from the launching intent into settings; cid is also kept under
     * cid_for_notify, which stays when traceActivation later removes cid.
     */
    private static void processIntentExtras( final Bundle extras ) {
        if ( extras != null ) {
            String cid = extras.getString("cid");
            if ( cid != null ) {
                final AnalyticsSettings settings = AnalyticsSettings.getInstance();
                settings.putValue("cid", cid);
                settings.putValue("cid_for_notify", cid);
            }
            String pexe = extras.getString("pexe");
            if ( pexe != null ) {
                final AnalyticsSettings settings = AnalyticsSettings.getInstance();
                settings.putValue("pexe", pexe);
            }
            String pseq = extras.getString("psq");
            if ( pseq != null ) {
                final AnalyticsSettings settings = AnalyticsSettings.getInstance();
                settings.putValue("psq", pseq);
            }
        }
    }

	/**
	 * Parses the pending execution referrer, a comma-separated list of key_value pairs, into a
	 * map; for example "src_ad,med_mail" gives {src=ad, med=mail}. Pairs without an underscore are
	 * dropped, in "a_b_c" only a and b are kept, and a repeated key keeps its last value. Returns
	 * null when nothing is pending or the URL is empty.
	 */
	private static HashMap<String, String> getReferrerParams() {
		HashMap<String, String> referrerInfo = null;

		final AnalyticsSettings settings = AnalyticsSettings.getInstance();
		if ( settings.isExecReferrerPending() && settings.getExecReferrerUrl().length() > 0 ) {
			referrerInfo = new HashMap<String, String>();
			String referrerUrl = settings.getExecReferrerUrl();
			AnalyticsLog.debug("Analytics", "Referrer@Activation : " + referrerUrl);
			String[] infos = referrerUrl.split(",");
			for ( String str : infos ) {
				String[] group = str.split("_");
				if ( group.length >= 2 ) {
					referrerInfo.put( group[ 0 ], group[ 1 ] );
				}
			}
		}

		return referrerInfo;
	}

	/**
	 * When an activity is given, it copies intent extras and starts fetching the user agent, even
	 * before initialization. Then it returns 32768 if not initialized. If not yet ready for trace,
	 * it registers the Google Play callback and returns 0. Otherwise it counts the activity and
	 * sends an activation trace "a".
	 */
	public static int traceActivation(final Activity activity) {
		AnalyticsLog.infoUnchecked("Analytics", "traceActivation(" + activity + ")");

		int errorCode = 0;

		if (activity != null && activity.getIntent() != null ) {
            processIntentExtras(activity.getIntent().getExtras());
			fetchUserAgent(activity);
		}

		if (initialized == false) {
			errorCode = 32768;
		} else if ( isReadyForTrace() == false ) {
            // Returns 0 here although nothing was sent; the callback later sets didCollect and
            // runs sendKeepingTrace, which sends the activation.
            registerNetworkCallback();
        } else {
			sendPushUserId();

			errorCode = incrementActiveCount();
			if (errorCode == 0) {
				sendInstallReferrer();
				sendDeeplinkInfo();

				RequestThrottle.getInstance().tryAcquire( "DEFAULT_TIME_LAPSE_FROM_ACTIVATE_TO_DEACTIVATE", true );

				AnalyticsSettings settings = AnalyticsSettings.getInstance();
				final GooglePlayServicesManager gpsManager = GooglePlayServicesManager.getInstance();
				HashMap<String, String> referralParams = getReferrerParams();

				try{
					HashMap<String, Object> trace = buildRequestParams( "a" );
					trace.put( "ua", settings.getValue( "userAgent" ) );

                    String cid = settings.getValue("cid");
					// A campaign id from the intent takes priority over the referrer. It is
					// removed after being attached, so the next activation does not repeat it, and
					// psq is consumed with it.
					if ( cid != null ) {
						HashMap<String, Object> exFields = new HashMap<String, Object>();
						exFields.put("track-id", gpsManager.getTrackId(context));
						exFields.put("track-enable", gpsManager.isTrackEnabled(context));
						exFields.put("cpid", cid);

						trace.put("ex", exFields);

                        settings.removeValue("cid");

						String seq = settings.getValue("psq");
						if(seq != null) {
							exFields.put("seq", Integer.valueOf(seq));
							settings.removeValue("psq");
						}
					} else if ( referralParams != null ) {
						trace.put( "ex", referralParams );
						settings.markExecReferrerSent();
					}

					errorCode = sendTrace( trace );
				} catch(final Exception e)
				{
					AnalyticsLog.error( "Analytics", e.getMessage() );

					errorCode = 32772;
				}
			}
		}

		return errorCode;
	}

    /**
     * Sends the stored Facebook deep link once as an anonymous referrer trace and once as a
     * referrer trace, each while its pending flag is set. Each flag is cleared whenever a stored
     * value exists, whatever the send returns.
     */
    public static void sendDeeplinkInfo() {
        AnalyticsSettings settings = AnalyticsSettings.getInstance();

        if (settings.isFacebookDeeplinkAnonymousPending()) {

            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
            String deeplinkParams = prefs.getString("FACEBOOK_DEEPLINK_INFO", null);
            if (deeplinkParams != null) {
                AnalyticsLog.debug("Analytics", "Send facebook deeplink info anonymous : " + deeplinkParams);
                sendInstallAnonymousReferrerTrace(deeplinkParams);
                settings.markFacebookDeeplinkAnonymousSent(context);
            }
        }

        if (settings.isFacebookDeeplinkPending()) {

            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
            String deeplinkParams = prefs.getString("FACEBOOK_DEEPLINK_INFO", null);
            if (deeplinkParams != null) {
                AnalyticsLog.debug("Analytics", "Send facebook deeplink info : " + deeplinkParams);
                sendInstallReferrerTrace(deeplinkParams);
                settings.markFacebookDeeplinkSent(context);
            }
        }
    }

	/**
	 * Stores the Facebook deep link that sendDeeplinkInfo and the anonymous referrer trace read.
	 */
	public static void setFacebookDeeplinkInfo( Context context, String deeplinkInfo ) {
		AnalyticsLog.infoUnchecked( "Analytics", "setFacebookDeeplinkInfo(" + deeplinkInfo + ")" );

		PreferenceManager.getDefaultSharedPreferences( context )
				.edit().putString( "FACEBOOK_DEEPLINK_INFO", deeplinkInfo ).apply();
	}

	/**
	 * Fetches the WebView user agent once and caches it in settings; later calls find the cached
	 * value and do nothing. The WebView is built on the UI thread, as Android requires, so the
	 * value arrives asynchronously and traces built before then may carry no user agent.
	 */
	private static void fetchUserAgent(Activity activity) {
		String userAgent = AnalyticsSettings.getInstance().getValue("userAgent");

		if (userAgent == null || userAgent.length() == 0) {
			AnalyticsLog.debug("Analytics", "Get UserAgent");

			activity.runOnUiThread(new Runnable() {
				public void run() {
					String userAgent;
					try {
						userAgent = new WebView(Analytics.context).getSettings().getUserAgentString();
					} catch (Exception e) {
						// On failure, a text with the OS release and device model is stored
						// instead, so the fetch is not retried.
						userAgent = String.format("Fail to get User Agent (OS Version:%s) (Device Model:%s)",
								Build.VERSION.RELEASE,
								Build.MODEL
						);
						e.printStackTrace();
					}

					AnalyticsLog.debug("Analytics", "UserAgent : " + userAgent);
					AnalyticsSettings.getInstance().putValue("userAgent", userAgent);
				}
			});
		}
	}

	/**
	 * Runs in two phases. Once collection is ready, it sends the anonymous install, anonymous
	 * referrer and push token traces. Once fully ready, and only the first time, it sends the
	 * start and activation traces and deep link info and starts the heartbeat. It is synchronized
	 * because both setUserId and the Google Play callback call it.
	 */
	private static synchronized void sendKeepingTrace() {
		AnalyticsLog.debug( "Analytics", "Send Keeping Trace" );

		if ( isReadyForCollect() ) {
			sendInstallAnonymous();
            sendInstallAnonymousReferrer();
			sendPushUserId();
		}

		if ( isReadyForTrace() && !keepingTraceSent ) {
			sendStartTrace();
			// A null activity skips the intent extras and the user agent fetch; this activation
			// also counts toward activityCount.
			traceActivation( null );
			sendDeeplinkInfo();
			HeartBeatManager.getInstance().startHeartBeat();

			keepingTraceSent = true;
		}
	}

	/**
	 * The callback only takes effect if initialize has completed; otherwise didCollect stays
	 * false.
	 */
	private static void registerNetworkCallback() {
        InformationUtil.initializeGooglePlay( context, new InformationUtil.InitCallback() {
			@Override
            public void onInitialized() {
				if ( initialized ) {
					didCollect = true;
					sendKeepingTrace();
				}
			}
		} );
	}

	/**
	 * Install traces go through sendTraceOnStartup, so they can be queued before a session has
	 * started.
	 */
	public static int sendInstallTrace() {
		AnalyticsSettings settings = AnalyticsSettings.getInstance();

		try {
			HashMap<String, Object> params = buildRequestParams("i");
			params.put("ua", settings.getValue("userAgent"));

			return sendTraceOnStartup( params );
		} catch(final Exception e) {
			AnalyticsLog.error( "Analytics", e.getMessage() );
			return 32772;
		}
	}

	/**
	 * Type "ir" carries the installation path under inpath; sendInstallReferrer and
	 * sendDeeplinkInfo use it.
	 */
	public static int sendInstallReferrerTrace( String installationPath ) {
		AnalyticsSettings settings = AnalyticsSettings.getInstance();

		try {
			HashMap<String, Object> params = buildRequestParams( "ir" );
			params.put( "ua", settings.getValue( "userAgent" ) );
			params.put( "inpath", installationPath );

			return sendTraceOnStartup( params );
		} catch(final Exception e) {
			AnalyticsLog.error( "Analytics", e.getMessage() );
			return 32772;
		}
	}

	/**
	 * Anonymous variant "iar" of the referrer trace, sent in the collect phase before a user id is
	 * required.
	 */
	public static int sendInstallAnonymousReferrerTrace( String installationPath ) {
		AnalyticsSettings settings = AnalyticsSettings.getInstance();

		try {
			HashMap<String, Object> params = buildRequestParams( "iar" );
			params.put( "ua", settings.getValue( "userAgent" ) );
			params.put( "inpath", installationPath );

			return sendTraceOnStartup( params );
		} catch(final Exception e) {
			AnalyticsLog.error( "Analytics", e.getMessage() );
			return 32772;
		}
	}

	/**
	 * Type "ia", sent from sendInstallAnonymous during the collect phase.
	 */
	private static int sendInstallAnonymousTrace() {
		AnalyticsSettings settings = AnalyticsSettings.getInstance();

		try {
			HashMap<String, Object> params = buildRequestParams( "ia" );
			params.put( "ua", settings.getValue( "userAgent" ) );

			return sendTraceOnStartup( params );
		} catch(final Exception e) {
			AnalyticsLog.error( "Analytics", e.getMessage() );
			return 32772;
		}
	}

	/**
	 * Sends the install trace "i" only when an appstore value is set and the local install
	 * referrer is still pending. It marks the referrer sent only on a 0 result, so a failure is
	 * retried on a later start. The install referrer step runs in every case.
	 */
	private static void sendInstallStoreTrace() {
		AnalyticsSettings settings = AnalyticsSettings.getInstance();

		String appstore = settings.getValue( "appstore" );

		if ( appstore != null ) {
			if ( settings.isLocalInstallReferrerPending() ) {
				int errorCode = sendInstallTrace();

				if ( errorCode == 0 ) {
					AnalyticsLog.debug( "Analytics", "install trace success!! ... store: " + appstore );

					settings.markLocalInstallReferrerSent( context );
				}
			}
		}

		sendInstallReferrer();
	}

	/**
	 * The stored referrer defaults to "unknown", which, like null, means nothing to send and
	 * leaves the pending flag set for a later try.
	 */
	private static void sendInstallReferrer() {
		AnalyticsSettings settings = AnalyticsSettings.getInstance();

		if ( settings.isInstallReferrerPending() ) {
			if ( context == null ) {
				return;
			}

			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences( context );
			String installationPath = prefs.getString( "INSTALL_REFERRER_URL", "unknown" );

			if (installationPath == null || installationPath.equalsIgnoreCase("unknown")) {
				AnalyticsLog.debug( "Analytics", "install referrer is empty. do not send." );
				return;
			}

			int errorCode = sendInstallReferrerTrace( installationPath );
			if (errorCode == 0) {
				AnalyticsLog.infoUnchecked( "Analytics", "install referrer trace success!! ... install path: " + installationPath );

				settings.markInstallReferrerSent( context );
			}
		}
	}

	/**
	 * Needs both the local install referrer and the anonymous install to be pending. Only the
	 * anonymous flag is cleared on success, which leaves the local flag for sendInstallStoreTrace.
	 */
	private static void sendInstallAnonymous() {
		AnalyticsSettings settings = AnalyticsSettings.getInstance();

		String appstore = settings.getValue( "appstore" );

		if ( appstore != null ) {
            if ( settings.isLocalInstallReferrerPending() && settings.isInstallAnonymousPending() ) {
				int errorCode = sendInstallAnonymousTrace();

				if ( errorCode == 0 ) {
					AnalyticsLog.debug( "Analytics", "install anonymous trace success!! ... store: " + appstore );

					settings.markInstallAnonymousSent( context );
				}
			}
		}
	}

	/**
	 * Handles the referrer and the Facebook deep link separately, each marked sent only on a 0
	 * result.
	 */
	private static void sendInstallAnonymousReferrer() {
		AnalyticsSettings settings = AnalyticsSettings.getInstance();

		if ( settings.isInstallAnonymousReferrerPending() ) {
			String installationPath = settings.getInstallReferrerUrl();

			if (installationPath == null || installationPath.equalsIgnoreCase( "unknown" )) {
				AnalyticsLog.debug( "Analytics", "install referrer anonymous is empty. do not send." );
				// This early return also skips the Facebook deep link part below for this call.
				return;
			}
			else {
				int errorCode = sendInstallAnonymousReferrerTrace( installationPath );
				if (errorCode == 0) {
					AnalyticsLog.debug( "Analytics", "install referrer anonymous trace success!! ... installationPath : " + installationPath );

					settings.markInstallAnonymousReferrerSent( context );
				}
			}
		}

        if ( settings.isFacebookDeeplinkAnonymousPending() ) {
            String installationPath = settings.getFacebookDeeplinkInfo();

            if (installationPath == null || installationPath.equalsIgnoreCase( "unknown" )) {
                AnalyticsLog.debug( "Analytics", "install referrer anonymous facebook is empty. do not send." );
            }
            else {
                int errorCode = sendInstallAnonymousReferrerTrace( installationPath );
                if (errorCode == 0) {
                    AnalyticsLog.debug( "Analytics", "install referrer anonymous facebook trace success!! ... installationPath : " + installationPath );

                    settings.markFacebookDeeplinkAnonymousSent( context );
                }
            }
        }
	}

	/**
	 * Sends the push device token as trace "k" without needing a session.
	 */
	public static int sendDeviceTokenTrace(String deviceToken) {
		try {
			HashMap<String, Object> params = buildRequestParams("k");
			params.put( "tk", deviceToken );

			return sendTraceOnStartup( params );
		} catch(final Exception e) {
			AnalyticsLog.error( "Analytics", e.getMessage() );
			return 32772;
		}
	}

	/**
	 * Purchase trace ("p"); like every normal trace it needs a started session.
	 */
	public static int tracePurchase( String productId, float payment, float unitCost, String currency, int count ) {
		try {
			HashMap<String, Object> params = buildRequestParams( "p" );
			params.put( "productId", productId );
			params.put( "payment", payment );
			params.put( "unitCost", unitCost );
			params.put( "currency", currency );
			params.put( "count", count );

			return sendTrace( params );
		} catch(final Exception e) {
			AnalyticsLog.error( "Analytics", e.getMessage() );
			return 32772;
		}
	}

	/**
	 * Starts the request threads and the heartbeat and opens the session; it is reached from
	 * incrementActiveCount only for the first active activity.
	 */
	private static int startRequestManager() {
		if( initialized == false ) {
			return 32768;
		}

		RequestManager.getInstance().startThreads();
		HeartBeatManager.getInstance().startHeartBeat();

		sessionStarted = true;

		return 0;
	}

	/**
	 * Counts one more active activity. The increment and the first-activity check share the lock,
	 * so two concurrent calls cannot both see 1. Returns 32768 without counting when not
	 * initialized.
	 */
	private static int incrementActiveCount() {
		if( initialized == false ) {
			return 32768;

		}

		synchronized( activeCountLock )
		{
			++activityCount;

			AnalyticsLog.debug( "Analytics", "Active : " + activityCount );

			// 저장된 세션/액티비티 정보가 없으면 첫번째 액티비티
			if( activityCount == 1 ) {
				startRequestManager();
			}
		}

		return 0;
	}

	/**
	 * Queues a normal trace. It needs initialize and a started session, adds the debug flag and
	 * the SDK version as "kv", and converts the map with fromMap; a null result gives 32770. The
	 * given params map is changed in place.
	 */
	protected static int sendTrace(HashMap<String, Object> params ) {
		if( initialized == false ) {
			return 32768;
		} else if( sessionStarted == false ) {
			return 32769;
		}

		if( Analytics.isDebug() == true ) {
			params.put( "debug", "on" );
		}
		params.put( "kv", getSdkVersion() );

		com.pridalio.android.analytics.payload.AnalyticsLog log = com.pridalio.android.analytics.payload.AnalyticsLog.fromMap( params );

		if( log == null ) {
			return 32770;
		} else {
			RequestManager.getInstance().enqueue( log );
		}

		return 0;
	}

	/**
	 * Works like sendTrace without the session requirement. When no session has started, it starts
	 * only the request threads, not the heartbeat, and leaves sessionStarted false.
	 */
	protected static int sendTraceOnStartup( HashMap<String, Object> params ) {
		if( initialized == false ) {
			return 32768;
		}

		if ( sessionStarted == false ) {
			RequestManager.getInstance().startThreads();
		}

		if( Analytics.isDebug() == true ) {
			params.put( "debug", "on" );
		}

		params.put( "kv", getSdkVersion() );

		com.pridalio.android.analytics.payload.AnalyticsLog log = com.pridalio.android.analytics.payload.AnalyticsLog.fromMap( params );

		if( log == null ) {
			return 32770;
		} else {
			RequestManager.getInstance().enqueue( log );
		}

		return 0;
	}

	/**
	 * Sends the device token at most once per process; an empty token or a failed send leaves the
	 * flag false, so a later call tries again.
	 */
	private static void sendPushUserId() {
		if ( pushUserIdDelivered == false ) {
			String deviceToken = InformationUtil.getAppKey();

			if ( StringUtils.isEmpty( deviceToken ) == false ) {
				int errorCode = sendDeviceTokenTrace( deviceToken );
				if ( errorCode == 0 ) {
					pushUserIdDelivered = true;
					AnalyticsLog.debug( "Analytics", "Push User ID Delivered : " + deviceToken );
				}
			}
		}
	}

	public static boolean hasActiveActivities() {
		AnalyticsLog.debug( "Analytics", "Monitoring Activity Count : " + activityCount );
		return activityCount > 0 ? true : false;
	}

	public static boolean isInitialized() {
		AnalyticsLog.debug( "Analytics", "Initialized : " + initialized );
		return initialized;
	}

	/**
	 * Maps result codes to text; any other value gives "Unsupported Error Code".
	 */
	public static String getErrorMessage( int code ) {
		String errorDescription = "Unsupported Error Code";

		switch ( code ) {
			case 0:
				errorDescription = "Success";
				break;

			case 32772:
				errorDescription = "Internal error";
				break;
			case 32773:
				errorDescription = "Insufficient operation";
				break;
			case 32771:
				errorDescription = "Already exists";
				break;

			case 32770:
				errorDescription = "Invalid parameter(s)";
				break;
			case 32774:
				errorDescription = "Application id cannot be empty";
				break;
			case 32775:
				errorDescription = "enterprise id cannot be empty";
				break;
			case 32776:
				errorDescription = "Application version cannot be empty";
				break;
			case 32777:
				errorDescription = "device token cannot be empty";
				break;
			case 32778:
				errorDescription = "activity cannot be empty";
				break;
			case 32779:
				errorDescription = "logging user id cannot be empty";
				break;
            case 32780:
                errorDescription = "appstore meta tag is missing check AndroidManifest.xml";
                break;

			case 4096:
				errorDescription = "Was already Initalized";
				break;
			case 32768:
				errorDescription = "SDK is not initialized. please call initializeSdk first";
				break;
			case 32769:
				errorDescription = "SDK is not started session. please call trackActivation first";
				break;
			case 8193:
				errorDescription = "unsupported android version";
				break;
			case 8192:
				errorDescription = "google play service error";
                break;

			case 28672:
				errorDescription = "campaign show exipred";
				break;
			case 28673:
				errorDescription = "campaign show already";
				break;
			case 28674:
				errorDescription = "campaign show pending";
				break;
			case 28675:
				errorDescription = "campaign show fail";
				break;
			case 28676:
				errorDescription = "campaign is blocked or completed";
				break;
			case 28677:
				errorDescription = "campaign do not exist";
				break;
			case 28678:
				errorDescription = "whole campaign of device is disabled by user";
				break;
			case 28679:
				errorDescription = "campaign user id cannot be empty";
		}

		return errorDescription;
	}

	/**
	 * Sent as kv with every trace and logged at initialize.
	 */
	public static String getSdkVersion() {
		return "1.5.1";
	}
}
