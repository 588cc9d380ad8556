/*
 * Static helpers that reach app resources, the package manager, the clipboard and the cache
 * directory through the GlobalApplication singleton. Most helpers that use that singleton first
 * check it for null. When it is absent, or when the lookup throws, they return a fallback instead
 * of propagating the error: null, "", an empty list, 0 or -1. The by-name lookups work in two
 * steps: they resolve a name to a resource id, then feed that id to the matching getter, so an
 * unknown name ends in that getter's fallback. The class keeps no state of its own.
 */
package com.valravan.newcolorus.common.info;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.v4.content.ContextCompat;

import com.valravan.newcolorus.GlobalApplication;
import com.valravan.newcolorus.common.impl.CacheCallback;
import com.valravan.newcolorus.ResourceIds;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;

import static com.valravan.newcolorus.common.info.ObjectUtils.isNull;

public class AndroidUtils {
    //region - 특정 app 이 설치 되었는지 체크 -
    public static boolean isAppInstalled(String packageName) {
        if(isNull(GlobalApplication.getInstance()) || isNull(packageName)) {
            return false;
        }

        PackageManager manager = GlobalApplication.getInstance().getPackageManager();
        // Only packages with a launcher entry return an intent here, so an installed package that
        // has no launcher entry reads as not installed.
        Intent mLaunchIntent = manager.getLaunchIntentForPackage(packageName);
        return mLaunchIntent != null;
    }
    //endregion

    //region - 버전 이름 가져오기 -
    public static String getVersionName() {
        if (isNull(GlobalApplication.getInstance())) {
            return null;
        }
        try {
            // Flag 0 asks only for basic package info; any failure, including an unknown package,
            // is caught below and gives null.
            PackageInfo info = GlobalApplication.getInstance().getPackageManager()
                    .getPackageInfo(GlobalApplication.getInstance().getPackageName(), 0);
            return info.versionName;
        } catch (Throwable e) {
            e.printStackTrace();
            return null;
        }
    }
    //endregion

    //region - Drawable 객체를 가져오기 -
    public static Drawable getDrawable(int resId) {
        if (isNull(GlobalApplication.getInstance())) {
            return null;
        }

        Drawable drawable = null;
        try {
            // A bad resource id is logged and yields null instead of throwing.
            drawable = ContextCompat.getDrawable(GlobalApplication.getInstance(), resId);
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        }
        return drawable;

    }
    //endregion

    //region - 이름을 이용해서 resId 가져오기 -
    public static int getResourceIdByName(String name) {
        try {
            // Reflects over the declared fields of ResourceIds, so name must match a field
            // exactly, case included.
            Field field = ResourceIds.class.getDeclaredField(name);
            // For a static field the object argument is ignored; a missing field, a non-int field
            // or an access failure all end in -1.
            return field.getInt(field);
        } catch (Throwable e) {
            e.printStackTrace();
            return -1;
        }
    }
    //endregion

    //region - 문자열 객체 가져오기 -
    public static String getString2(int resId) {
        if (isNull(GlobalApplication.getInstance())) {
            return "";
        }

        // Stays "" when the id is not found, which includes the -1 that getStringResId returns for
        // an unknown name.
        String str = "";
        try {
            str = GlobalApplication.getInstance().getString(resId);
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        }
        return str;
    }

    /**
     * Plain alias that forwards to getString2.
     */
    public static String getString(int resId) {
        return getString2(resId);
    }

    public static ArrayList<String> getStringArray2(int resId) {
        ArrayList<String> strs = new ArrayList<>();
        if (isNull(GlobalApplication.getInstance())) {
            return strs;
        }
        String[] arr;
        try {
            arr = GlobalApplication.getInstance().getResources().getStringArray(resId);
            // Copies into a new ArrayList, so the caller gets a growable list rather than the
            // fixed-size Arrays.asList view.
            strs = new ArrayList<>(Arrays.asList(arr));
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        }
        return strs;
    }

    public static int getStringResId(String name) {
        if (isNull(GlobalApplication.getInstance()) || isNull(name)) {
            return -1;
        }

        int id = -1;

        try {
            Resources res = GlobalApplication.getInstance().getResources();
            // Looks only in the fixed application package; getIdentifier reports an unknown name
            // as 0, which is remapped to -1 below so callers can test it with
            // ObjectUtils.isNoneId.
            id = res.getIdentifier(name, "string", "com.valravan.newcolorus");

            if (id == 0) {
                id = -1;
            }

        } catch (Throwable e) {
        }

        return id;

    }

    public static int getArrayResId(String name) {
        if (isNull(GlobalApplication.getInstance()) || isNull(name)) {
            return -1;
        }

        int id = -1;

        try {
            Resources res = GlobalApplication.getInstance().getResources();
            // Same lookup as getStringResId but for array resources, with 0 mapped to -1 and -1
            // returned silently on failure.
            id = res.getIdentifier(name, "array", "com.valravan.newcolorus");

            if (id == 0) {
                id = -1;
            }

        } catch (Throwable e) {
        }

        return id;

    }

    public static String getStringByName(String name) {
        // An unknown name gives -1, which getString2 turns into "" through its caught
        // NotFoundException.
        int id = getStringResId(name);
        return getString2(id);
    }
    //endregion

    //region - 컬러 객체 가져오기 -
    public static int getColor(int resId) {
        if (isNull(GlobalApplication.getInstance())) {
            return 0;
        }

        int color = 0;
        try {
            // An unknown id is caught and leaves 0, which reads as fully transparent black.
            color = ContextCompat.getColor(GlobalApplication.getInstance(), resId);
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        }
        return color;

    }

    public static int getColorResId(String name) {
        if (isNull(GlobalApplication.getInstance()) || isNull(name)) {
            return -1;
        }

        int id = -1;
        try {
            Resources res = GlobalApplication.getInstance().getResources();
            // A name that is not found comes back from getIdentifier as 0 and is returned as is;
            // -1 appears only when the lookup throws.
            id = res.getIdentifier(name, "color", "com.valravan.newcolorus");
        } catch (Throwable e) {
        }

        return id;
    }

    public static int getColorByName(String name) {
        int id = getColorResId(name);
        // Both 0 and -1 from the lookup fail inside getColor, so an unknown name yields 0.
        return getColor(id);
    }
    //endregion

    //region - hex 컬러값을 int 값으로 변환 -
    public static int parseColor(String color) {
        if (!isNull(color)) {
            // Accepts forms such as "#RRGGBB" or "#AARRGGBB"; a malformed string makes
            // Color.parseColor throw IllegalArgumentException, while null gives 0.
            return Color.parseColor(color);
        }
        return 0;
    }
    //endregion

    //region - 컬러 객체를 hex 값으로 가져오기 -
    public static String getHexColor(int resId) {
        int color = ContextCompat.getColor(GlobalApplication.getInstance(), resId);
        // Passes through formatHexColor, so the alpha channel never appears in the result.
        return formatHexColor(color);
    }

    public static String formatHexColor(int color) {
        // Drops the alpha byte so that negative ARGB ints still print as six digits, e.g.
        // 0xFF3366CC becomes 0x3366CC and prints as "#3366cc".
        color = (color & 0x00ffffff);
        return String.format("#%06x", color);
    }
    //endregion

    //region - 얼마 어둡게 하기 -
    public static int darkenColor(int color) {
        // Each channel loses 15 and is clamped at 0, e.g. (10, 100, 200) becomes (0, 85, 185);
        // Color.rgb also resets alpha to fully opaque.
        int red = Math.max(Color.red(color) - 15, 0);
        int green = Math.max(Color.green(color) - 15, 0);
        int blue = Math.max(Color.blue(color) - 15, 0);
        return Color.rgb(red, green, blue);
    }
    //endregion

    //region - 문자를 숫자로 바꾸기 -
    public static int toInt(String str) {
        int value = 0;
        try {
            // Null, blank or non-numeric text, and values beyond int range, all throw
            // NumberFormatException and leave 0, so a real "0" and bad input look the same.
            value = Integer.parseInt(str);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }

        return value;
    }
    //endregion

    //region - Clipboard 로 데이터 복사 -
    @SuppressWarnings("deprecation")
    public static void copyToClipboard(String text) {
        if (isNull(GlobalApplication.getInstance()) || isNull(text)) {
            return;
        }

        // API 11 and later use the content ClipboardManager with a plain-text ClipData labelled
        // "text"; older platforms use the deprecated text ClipboardManager.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            android.content.ClipboardManager clipboard = (android.content.ClipboardManager) GlobalApplication.getInstance().getSystemService(Context.CLIPBOARD_SERVICE);
            android.content.ClipData clip = android.content.ClipData.newPlainText("text", text);
            clipboard.setPrimaryClip(clip);
        } else {
            android.text.ClipboardManager clipboard = (android.text.ClipboardManager) GlobalApplication.getInstance().getSystemService(Context.CLIPBOARD_SERVICE);
            clipboard.setText(text);
        }
    }
    //endregion

    //region - 캐시정리 -
    public static void clearCache(CacheCallback callback) {
        // onStart fires first on every call, followed by exactly one of onError or onResult.
        if (!isNull(callback)) callback.onStart();

        if (isNull(GlobalApplication.getInstance())) {
            if (!isNull(callback)) callback.onError();
            return;
        }
        File dir = GlobalApplication.getInstance().getCacheDir();
        if (isNull(dir)) {
            if (!isNull(callback)) callback.onError();
            return;
        }
        // Deletes the directory's contents and then the cache directory itself; the boolean
        // outcome is not checked, so onResult(null) follows even if deletion stopped partway.
        deleteRecursive(dir);

        if (!isNull(callback)) callback.onResult(null);
    }

    private static boolean deleteRecursive(File fileOrDirectory) {
        if (isNull(fileOrDirectory)) {
            return false;
        }
        // Children are deleted first because a directory can only be deleted once it is empty.
        if (fileOrDirectory.isDirectory()) {
            for (String child : fileOrDirectory.list()) {
                boolean isSuccess = deleteRecursive(new File(fileOrDirectory, child));
                // The first failed child ends the walk, leaving later siblings and every parent in
                // place.
                if (!isSuccess) {
                    return false;
                }
            }
            return fileOrDirectory.delete();
        } else if (fileOrDirectory.isFile()) {
            return fileOrDirectory.delete();
        } else {
            // A path that is neither a file nor a directory, such as one that no longer exists,
            // counts as a failure.
            return false;
        }
    }
    //endregion

    //region - 플래그 여부 체크 -
    public static boolean hasFlag(final int outerFlag, final int innerFlag) {
        // True when every bit of innerFlag is already set in outerFlag: outer 0b0110 with inner
        // 0b0010 gives 0b0110, equal to outer, so true, while inner 0b1000 gives 0b1110, so false;
        // an inner of 0 is always true.
        return (innerFlag | outerFlag) == outerFlag;
    }
    //endregion
}
