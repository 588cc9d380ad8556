/*
 * Reads device, locale and app facts from Build, the telephony service, resource configuration and
 * the package manager, reaching the system through the GlobalApplication singleton. The country
 * code feeds DateInfo.getRegionIndex, which maps it to a region index. The other methods are
 * independent one-shot getters with no shared state, plus a random token generator.
 */
package com.valravan.newcolorus.common.info;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Build;
import android.os.SystemClock;
import android.telephony.TelephonyManager;

import com.valravan.newcolorus.GlobalApplication;

import java.util.Locale;
import java.util.UUID;

public class DeviceInfo {
    //region - 장치모델 가져오기 -
    public static String getDeviceModel() {
        return Build.MODEL;
    }
    //endregion

    //region - OS 버전 구하기 -
    public static String getOsVersion() {
        return Build.VERSION.RELEASE;
    }
    //endregion

    //region - 나라 코드 가져오기 -
    public static String getCountryCode() {
        String country = null;
        try {
            TelephonyManager tm = (TelephonyManager) GlobalApplication.getInstance().getSystemService(Context.TELEPHONY_SERVICE);
            // Any failure here, such as an absent telephony service, is caught; a null or empty
            // SIM country then falls back to the configured locale's country, which can itself be
            // empty.
            country = tm.getSimCountryIso().toUpperCase();
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (country != null && country.length() != 0) {
            return country;
        }

        Resources res = GlobalApplication.getInstance().getResources();
        Locale locale = res.getConfiguration().locale;
        return locale.getCountry();
    }
    //endregion

    //region - 국가언어코드(ISO639-1) -
    public static String getLanguageCode() {
        Locale locale = GlobalApplication.getInstance().getResources().getConfiguration().locale;
        String language = locale.getLanguage();
        // Chinese with a Taiwan country, as in zh_TW, is reported as "zz"; other Chinese locales
        // keep "zh".
        if (locale.getLanguage().equals(Locale.CHINESE.getLanguage()) &&
                locale.getCountry().equals(Locale.TAIWAN.getCountry())) {
            language = "zz";
        }

        return language;
    }
    //endregion

    //region - 버전 이름 구하기 -
    public static String getAppVersion() {

        try {
            PackageInfo info = GlobalApplication.getInstance().getPackageManager().getPackageInfo(GlobalApplication.getInstance().getPackageName(), 0);
            return info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return null;
        }
    }

    //endregion

    //region - 고유 식별 토큰 생성 -
    public static String generateUuid() {
        String uuid = UUID.randomUUID().toString();
        // Stripping the four hyphens from the 36-character form leaves 32 hex characters.
        uuid = uuid.replace("-", "");
        return uuid;
    }
    //endregion

    //region - current uptime milliseconds -
    public static long getUptimeMillis() {
        // elapsedRealtime counts from boot and includes deep sleep, unlike
        // SystemClock.uptimeMillis.
        return SystemClock.elapsedRealtime();
    }
    //endregion
}
