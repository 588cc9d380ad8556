/*
 * Maps each package type to a display color resolved from the application's color resources. It
 * returns 0 when the application instance or the type is unavailable.
 */
package com.valravan.newcolorus.info;

import android.support.v4.content.ContextCompat;

import com.valravan.newcolorus.GlobalApplication;
import com.valravan.newcolorus.R;
import com.valravan.newcolorus.common.info.ObjectUtils;

public class PackageInfo {

    public enum PackageType {
        MONEY,
        COLOR,
        ETC
    }

    public static int getPackageColor(PackageType product) {
        // A value of 0 means no color. Callers get it before the application exists or for a null
        // type.
        if(ObjectUtils.isNull(GlobalApplication.getInstance()) || ObjectUtils.isNull(product)) { return 0; }

        switch (product) {
            case MONEY: return ContextCompat.getColor(GlobalApplication.getInstance(), R.color.money_package);
            case COLOR: return ContextCompat.getColor(GlobalApplication.getInstance(), R.color.color_pass);
            // ETC uses the same color resource as COLOR.
            case ETC: return ContextCompat.getColor(GlobalApplication.getInstance(), R.color.color_pass);
        }

        return 0;
    }
}
