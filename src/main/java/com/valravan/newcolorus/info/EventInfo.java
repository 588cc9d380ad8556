/*
 * Holds the single current event as shared static state and answers questions about it: whether it
 * is active, which product code it sells, and what store price that product should show. Only
 * clearEvent and direct assignment to currentEvent change it. Every method here reads it and
 * handles it being null.
 */
package com.valravan.newcolorus.info;

import com.valravan.newcolorus.common.info.DateInfo;
import com.valravan.newcolorus.common.info.ObjectUtils;
import com.valravan.newcolorus.common.util.AppLog;
import com.valravan.newcolorus.common.util.inapp.PurchaseInfo;
import com.valravan.newcolorus.dto.News;
import com.valravan.newcolorus.dto.shop.PackageProduct;
import com.valravan.newcolorus.dto.user.MyUser;

import java.util.ArrayList;
import java.util.HashMap;

public class EventInfo
{
    /**
     * Null means no event. ShopCatalog also reads this field so that the event product is included
     * in its name, id and order lookups.
     */
    public static News currentEvent = null;

    public static void clearEvent()
    {
        currentEvent = null;
    }

    /**
     * False when there is no event or when the start pack is already purchased. Otherwise the event is
     * active while the expiry date is not yet passed relative to TimerInfo.getElapsedTime.
     */
    public static boolean isEventActive()
    {
        AppLog.debug("event : " + currentEvent);
        if(ObjectUtils.isNull(currentEvent)) {return false;}
        if(MyUser.getInstance().isStartPackPurchased())
        {
            return false;
        }

        // Starting at true means any failure in the date check, caught below, makes the event
        // count as inactive.
        boolean expired = true;
        try
        {
            expired = DateInfo.isAfter(new String[]{TimerInfo.getElapsedTime(), currentEvent.getExpiredDate()} );
        }
        catch (Throwable e)
        {
            e.printStackTrace();
        }

        return !expired;
    }

    public static ArrayList<String> getEventNames()
    {
        // Returns at most one code, and an empty list when the event, its product or the product
        // code is missing.
        ArrayList<String> names = new ArrayList<String>();

        if(!ObjectUtils.isNull(currentEvent))
        {
            PackageProduct product = currentEvent.getEvent();
            if(!ObjectUtils.isNull(product))
            {
                if(!ObjectUtils.isNull(product.getProductCode()))
                {
                    names.add(product.getProductCode());
                }
            }
        }

        return names;
    }

    public static void applyEventPrices(HashMap<String, PurchaseInfo> priceMap)
    {
        if(ObjectUtils.isNull(priceMap))
        {
            return;
        }

        if(ObjectUtils.isNull(currentEvent))
        {
            return;
        }

        PackageProduct product = currentEvent.getEvent();
        if(ObjectUtils.isNull(product) || ObjectUtils.isNull(product.getProductCode()))
        {
            return;
        }

        // Only the event product is priced here. ShopCatalog.applyPrices covers the catalog lists
        // and skips the event product, so both calls are needed to price everything.
        PurchaseInfo info = priceMap.get(product.getProductCode());
        if(!ObjectUtils.isNull(info))
        {
            product.setStorePrice(info.getPrice());
        }
    }
}
