/*
 * A process-wide singleton that holds analytics settings as string pairs in a map, backed in part
 * by the app's default SharedPreferences. initialize must run first, because it stores the Context
 * that methods without a Context parameter use. It then copies the saved referrer and deeplink
 * sent flags into the map, records the screen rotation, puts default hosts and values, and adds
 * the package name and screen size. Last, manifest meta-data may override the hosts. Each pending
 * check compares a stored flag with N, ignoring case, and each mark method writes Y to
 * preferences; every one except markExecReferrerSent also updates the map.
 */
package com.pridalio.android.analytics.settings;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import com.pridalio.android.analytics.util.AnalyticsLog;
import com.pridalio.android.analytics.util.MetaUtil;
import com.pridalio.android.analytics.util.StringUtils;

import java.util.HashMap;
import java.util.UUID;

public class AnalyticsSettings {
    Context context;
    /**
     * Set by initialize from the default display; 0 until then.
     */
    int rotation = 0;

    /**
     * Empty until saveAdvertisingId or getAdvertisingId fills it; while it is empty,
     * getAdvertisingId reloads it from preferences.
     */
    String deviceId = "";
    /**
     * Starts as true and changes only through saveAdvertisingId or a reload inside
     * getAdvertisingId.
     */
    boolean promotionLimited = true;

    /**
     * Created eagerly when the class loads; the private constructor means no other instance can be
     * built from outside.
     */
    static AnalyticsSettings sInstance = new AnalyticsSettings();

    /**
     * 속성값들을 저장하고 있는 맵
     */
    HashMap<String, String> values = new HashMap<String, String>();

    private AnalyticsSettings() {
    }

    public static AnalyticsSettings getInstance() {
        return sInstance;
    }

    /**
     * 지정된 키값에 해당하는 데이터를 얻어온다.
     */
    public String getValue(String key) {
        // Returns null for any key that was never put or has since been removed.
        return this.values.get(key);
    }

    /**
     * 지정된 키값에 해당하는 데이터를 저장된 맵에서 제거한다.
     */
    public void removeValue(String key) {
        this.values.remove(key);
    }

    /**
     * 지청된 키값에 해당하는 데이터값을 맵에 설정한다.
     */
    public void putValue(String key, String value) {
        this.values.put(key, value);
    }

    /**
     * 기본적인 데이터값을 저장된 맵에 설정한다.
     */
    public int initialize(Context context) {
        // Must run before the preference-backed getters, which read this field instead of taking a
        // Context.
        this.context = context;

        // It writes only flag and referrer keys, so none of the defaults below overwrite them.
        loadReferrerState(context);
        updateRotation(context);

        putValue("protocolVersion", "1.0");
        putValue("promotionHost", "https://api-campaign-analytics.cloud.pridalio.com/promotion/v2/client/get_promotion_list");
        putValue("promotionExecHost", "https://api-campaign-analytics.cloud.pridalio.com/promotion/v3/client/execute_promotion");
        putValue("toastPromotionInfoHost", "https://api-campaign-analytics.cloud.pridalio.com/promotion/v1/client/get_basic_promo_list");
        putValue("serverHost", "https://api-log-analytics.cloud.pridalio.com/am");
        putValue("promotionReferrerHost", "https://api-campaign-analytics.cloud.pridalio.com/promotion/v1/referrer/notify_app_execution");
        putValue("httpTimeout", "10");

        putPackageName(context);
        putResolution(context);

        // Its result becomes initialize's return value: 0 on success, or 32780 when the appstore
        // meta-data is absent.
        return loadAppStoreSettings(context);
    }

    private void putPackageName(Context context) {
        String packageName = context.getPackageName();
        if (packageName == null) {
            putValue("packageName", "");
        } else {
            putValue("packageName", packageName);
        }
    }

    private void putResolution(Context context) {
        Resources rsc = context.getResources();
        DisplayMetrics metrics = rsc.getDisplayMetrics();
        if (metrics == null) {
            putValue("resolutionScreen", "");
        } else {
            // Width then height in pixels; for example, a display 1080 wide and 1920 high gives
            // 1080x1920.
            putValue("resolutionScreen", metrics.widthPixels + "x" + metrics.heightPixels);
        }
    }

    private int loadAppStoreSettings(Context context) {

        String storeCode = MetaUtil.getMetaDataString(context, "com.pridalio.android.analytics.appstore");
        // Without the store code nothing else here runs: appstore is not put, the host overrides
        // are skipped, and initialize returns this nonzero value.
        if (storeCode == null) {
            AnalyticsLog.error("Settings", "<meta-data android:name=\"com.pridalio.android.analytics.appstore\" android:value=\"#store#\"/>" + " is missing in AndroidManifest.xml");
            return 32780;

        } else {
            // store code를 저장함
            this.values.put("appstore", storeCode);
            try {
                // Any exception from here on, including one from a null metaData bundle, lands in
                // the empty catch and keeps the default hosts.
                ApplicationInfo applicationInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
                String analyticsServer = applicationInfo.metaData.getString("com.pridalio.android.analytics.analyticsServer");
                String campaignServer = applicationInfo.metaData.getString("com.pridalio.android.analytics.campaignServer");
                String campaignExecServer = applicationInfo.metaData.getString("com.pridalio.android.analytics.campaignExecServer");
                String campaignInfoServer = applicationInfo.metaData.getString("com.pridalio.android.analytics.campaignInfocServer");

                // Overrides apply all or nothing: if even one of the four entries is missing or
                // empty, all four default hosts stay in place.
                boolean notDetected = (StringUtils.isEmpty(campaignServer) || StringUtils.isEmpty(campaignExecServer) || StringUtils.isEmpty(campaignInfoServer) || StringUtils.isEmpty(analyticsServer));
                if (notDetected) {
                    throw new Exception();
                }

                AnalyticsLog.info("Settings", "- Using Alpha Server Setting!!!!");
                values.put("serverHost", analyticsServer);
                values.put("promotionHost", campaignServer);
                values.put("promotionExecHost", campaignExecServer);
                values.put("toastPromotionInfoHost", campaignInfoServer);

            } catch (Exception e) {
            }

        }
        return 0;
    }

    public boolean isExecReferrerPending() {
        Context c = context;
        // Read straight from preferences rather than from the map, defaulting to N, so it reports
        // pending until markExecReferrerSent has stored Y.
        String sent = PreferenceManager.getDefaultSharedPreferences(c).getString("EXEC_REFERRER_SENT", "N");
        return "N".equalsIgnoreCase(sent);
    }


    /**
     * Updates only preferences; no map entry tracks this flag.
     */
    public void markExecReferrerSent() {
        Context c = context;
        PreferenceManager.getDefaultSharedPreferences(c)
                .edit().putString("EXEC_REFERRER_SENT", "Y").apply();
    }

    public boolean isInstallReferrerPending() {
        // The entry exists only when loadReferrerState found a saved URL with flag N, giving true;
        // if the URL is unknown or the flag is Y, the entry is null and this returns false.
        String sent = values.get("installReferrersent");
        return "N".equalsIgnoreCase(sent);
    }

    public boolean isLocalInstallReferrerPending() {
        String sent = values.get("localInstallReferrersent");
        return "N".equalsIgnoreCase(sent);
    }

    /**
     * Writes preferences so the flag survives a restart, and the map so the pending check, which
     * reads only the map, sees it at once.
     */
    public void markLocalInstallReferrerSent(Context ctx) {
        PreferenceManager.getDefaultSharedPreferences(ctx)
                .edit().putString("localInstallReferrersent", "Y").apply();
        values.put("localInstallReferrersent", "Y");
    }

    public boolean isInstallAnonymousReferrerPending() {
        String sent = values.get("installReferrerAnonymoussent");
        return "N".equalsIgnoreCase(sent);
    }

    public String getInstallReferrerUrl() {
        Context c = context;
        // Returns unknown when no install referrer URL has been saved.
        return PreferenceManager.getDefaultSharedPreferences(c).getString("INSTALL_REFERRER_URL", "unknown");
    }

    public void markInstallAnonymousReferrerSent(Context ctx) {
        PreferenceManager.getDefaultSharedPreferences(ctx)
                .edit().putString("installReferrerAnonymoussent", "Y").apply();
        values.put("installReferrerAnonymoussent", "Y");
    }

    public boolean isFacebookDeeplinkAnonymousPending() {
        String sent = values.get("facebookDeeplinkInfoAnonymoussent");
        return "N".equalsIgnoreCase(sent);
    }

    public String getFacebookDeeplinkInfo() {
        Context c = context;
        return PreferenceManager.getDefaultSharedPreferences(c).getString("FACEBOOK_DEEPLINK_INFO", "unknown");
    }

    public void markFacebookDeeplinkAnonymousSent(Context ctx) {
        PreferenceManager.getDefaultSharedPreferences(ctx)
                .edit().putString("facebookDeeplinkInfoAnonymoussent", "Y").apply();
        values.put("facebookDeeplinkInfoAnonymoussent", "Y");
    }

    /**
     * The preference key differs from the map key: INSTALL_REFERRER_SENT is the key
     * loadReferrerState reads back into installReferrersent on the next initialize.
     */
    public void markInstallReferrerSent(Context ctx) {
        PreferenceManager.getDefaultSharedPreferences(ctx)
                .edit().putString("INSTALL_REFERRER_SENT", "Y").apply();
        values.put("installReferrersent", "Y");
    }

    public void markFacebookDeeplinkSent(Context ctx) {
        PreferenceManager.getDefaultSharedPreferences(ctx)
                .edit().putString("facebookDeeplinkInfoSent", "Y").apply();
        values.put("facebookDeeplinkInfoSent", "Y");
    }

    public boolean isFacebookDeeplinkPending() {
        String sent = values.get("facebookDeeplinkInfoSent");
        return "N".equalsIgnoreCase(sent);
    }

    public boolean isInstallAnonymousPending() {
        String sent = values.get("installAnonymousSent");
        return "N".equalsIgnoreCase(sent);
    }

    public void markInstallAnonymousSent(Context ctx) {
        PreferenceManager.getDefaultSharedPreferences(ctx)
                .edit().putString("installAnonymousSent", "Y").apply();
        values.put("installAnonymousSent", "Y");
    }

    /**
     * Both values are saved through apply and cached in fields, so later getters return them
     * without reading preferences.
     */
    public void saveAdvertisingId(Context ctx, String id, boolean promotionLimited) {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(ctx);
        SharedPreferences.Editor editor = pref.edit();
        editor.putString("KEY_ADVERTISING_ID", id);
        editor.putBoolean("KEY_PROMOTION_LIMITED", promotionLimited);
        editor.apply();

        this.deviceId = id;
        this.promotionLimited = promotionLimited;
        AnalyticsLog.debug("Settings", "deviceId: " + this.deviceId + ", promotion: " + this.promotionLimited);
    }

    public String getAdvertisingId() {
        // When the cached id is reported empty, both advertising fields are reloaded from
        // preferences, with defaults of an empty id and limited promotion.
        if (StringUtils.isEmpty(this.deviceId)) {
            SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
            this.deviceId = pref.getString("KEY_ADVERTISING_ID", "");
            this.promotionLimited = pref.getBoolean("KEY_PROMOTION_LIMITED", true);
        }
        return deviceId;
    }

    public boolean isPromotionLimited() {
        // Returns the cached field as it stands; it does not read preferences itself.
        return this.promotionLimited;
    }

    private void loadReferrerState(Context ctx) {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(ctx);
        String installReferrerUrl = pref.getString("INSTALL_REFERRER_URL", "unknown");
        String installReferrerSent = pref.getString("INSTALL_REFERRER_SENT", "N");
        AnalyticsLog.debug("Settings", "referrer url: " + installReferrerUrl + ", sent:" + installReferrerSent);

        // The referrer counts as unsent only when a URL other than unknown was saved and its flag
        // is N; a saved URL with flag Y leaves both map keys absent.
        boolean shouldSendReferrer = (!installReferrerUrl.equalsIgnoreCase("unknown") && "N".equalsIgnoreCase(installReferrerSent));

        /* If referrer was received and not sent yet, set value to settings */
        if (shouldSendReferrer) {
            values.put("installReferrerurl", installReferrerUrl);
            values.put("installReferrersent", installReferrerSent);
        }

        // 로컬 체크 인스톨 레퍼럴 정보
        // 통계, 레퍼럴 정보 전송여부를 저장함
        String sent = pref.getString("localInstallReferrersent", "N");
        // These flags are copied whether or not they were saved, defaulting to N, so each matching
        // pending check returns true on a fresh install.
        values.put("localInstallReferrersent", sent);

        sent = pref.getString("installAnonymousSent", "N");
        values.put("installAnonymousSent", sent);

        sent = pref.getString("installReferrerAnonymoussent", "N");
        values.put("installReferrerAnonymoussent", sent);

        // 페이스북 딥링크 정보
        sent = pref.getString("facebookDeeplinkInfoSent", "N");
        values.put("facebookDeeplinkInfoSent", sent);

        // 페이스북 딥링크 익명 정보
        sent = pref.getString("facebookDeeplinkInfoAnonymoussent", "N");
        values.put("facebookDeeplinkInfoAnonymoussent", sent);
    }

    public int getRotation2(Context ctx) {
        int rotation = 0;
        WindowManager windowManager = (WindowManager) ctx.getSystemService(Context.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();
        // One of the Surface rotation constants, 0 through 3, for 0, 90, 180 and 270 degrees.
        rotation = display.getRotation();
        return rotation;
    }

    public String getExecReferrerUrl() {
        String referrerUrl = PreferenceManager.getDefaultSharedPreferences(context).getString("EXEC_REFERRER_URL", "unknown");
        // A missing entry and a stored unknown, in any letter case, both come back as an empty
        // string.
        if (referrerUrl == null || referrerUrl.equalsIgnoreCase("unknown")) {
            return "";
        }
        return referrerUrl;
    }

    private void updateRotation(Context ctx) {
        this.rotation = getRotation2(ctx);
    }


    /**
     * Device UUID를 반환한다.
     */
    public String getDeviceUuid() {
        String uuid = PreferenceManager.getDefaultSharedPreferences(context).getString("DEVICE_UUID", null);

        // The UUID is generated once and saved, so later calls return the same value.
        if (uuid == null) {
            AnalyticsLog.debug("Settings", "Device UUID is empty. Generate new UUID");
            uuid = UUID.randomUUID().toString();
            PreferenceManager.getDefaultSharedPreferences(context)
                    .edit().putString("DEVICE_UUID", uuid).apply();
        }
        AnalyticsLog.debug("Settings", "Device UUID : " + uuid);
        return uuid;
    }

}
