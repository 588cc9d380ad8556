/*
 * Loads shop products from the server into static lists and answers lookups by store product code
 * across those lists and the current event. Three loaders send the same product-list request but
 * ask for different sets of item types, filling allProducts/productList, allProductsB/productListB
 * and allPacks/packList. Each loader replaces its pair with fresh empty lists before sending, so a
 * lookup made before the reply arrives sees them empty. Lookups search in a fixed order (event
 * product, B list, packs, then main products) and the first code match wins, while applyPrices
 * writes store prices into whatever items are already loaded.
 */
package com.valravan.newcolorus.info;

import com.valravan.newcolorus.common.info.ObjectUtils;
import com.valravan.newcolorus.common.util.Server;
import com.valravan.newcolorus.common.util.inapp.PurchaseInfo;
import com.valravan.newcolorus.dto.shop.ArtPackage;
import com.valravan.newcolorus.dto.shop.MoneyProduct;
import com.valravan.newcolorus.dto.shop.PackageProduct;
import com.valravan.newcolorus.dto.user.MyUser;
import com.valravan.newcolorus.manager.ServerResponses;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

public class ShopCatalog
{
    /**
     * Every loader checks the callback for null, so passing null fires the request with no
     * notification.
     */
    public interface LoadCallback
    {
        void onSuccess();
        void onFailure();
    }

    /**
     * Read and updated in place by markLeadingCompleted. Nothing in this class fills it.
     */
    public static ArrayList<ArtPackage> ownedSlots = new ArrayList<ArtPackage>();

    /**
     * Each all* list holds every product the server returned, and the matching *List holds the
     * reply's product_list. Name lookups and pricing use only the all* lists.
     */
    public static ArrayList<PackageProduct> allProducts = new ArrayList<PackageProduct>();
    public static ArrayList<PackageProduct> productList= new ArrayList<PackageProduct>();

    public static ArrayList<PackageProduct> allProductsB = new ArrayList<PackageProduct>();
    public static ArrayList<PackageProduct> productListB = new ArrayList<PackageProduct>();

    public static ArrayList<MoneyProduct> allPacks = new ArrayList<MoneyProduct>();
    public static ArrayList<MoneyProduct> packList = new ArrayList<MoneyProduct>();

    public static ArrayList<Object> extras = new ArrayList<Object>();

    public static void loadProducts(LoadCallback callback)
    {
        // New list objects are assigned rather than calling clear(), so any caller still holding
        // the old lists keeps the previous data unchanged.
        allProducts = new ArrayList<PackageProduct>();
        productList = new ArrayList<PackageProduct>();

        Server.Params params = new Server().get(NetInfo.RequestAPI.USER_GET_PRODUCTLIST).setListener(new Server.ResponseListener()
        {
            @Override
            public void onSuccess(NetInfo.RequestAPI api, Server.Response response)
            {
                ServerResponses.handleProductList(response, new ServerResponses.ResponseListener()
                {
                    @Override
                    public void onSuccess(NetInfo.RequestAPI api, HashMap<String, Object> objects)
                    {
                        // Each key is optional in the parsed reply. A missing list leaves the
                        // fresh list empty, and success is still reported.
                        if(!ObjectUtils.isNull(objects.get("all_product_list")))
                        {
                            allProducts.addAll((ArrayList<PackageProduct>) objects.get("all_product_list"));
                        }

                        if(!ObjectUtils.isNull(objects.get("product_list")))
                        {
                            productList.addAll((ArrayList<PackageProduct>) objects.get("product_list"));
                        }

                        if(!ObjectUtils.isNull(callback))
                        {
                            callback.onSuccess();
                        }
                    }

                    // Parse errors from ServerResponses end in onFailure just like a transport
                    // failure, so callers cannot tell the two apart.
                    @Override
                    public void onError(NetInfo.RequestAPI api, ServerError errors)
                    {
                        if(!ObjectUtils.isNull(callback))
                        {
                            callback.onFailure();
                        }
                    }
                });
            }
            @Override
            public void onFailure(NetInfo.RequestAPI api, Server.Response response, ServerError error)
            {
                if(!ObjectUtils.isNull(callback))
                {
                    callback.onFailure();
                }
            }
        });

        // Each requested item type is sent as its enum ordinal under an indexed key
        // (product_types:0, product_types:1, and so on), so reordering the ItemInfo enum changes
        // what the server is asked for.
        for (int i = 0; i < ItemInfo.packageItems.length; ++i)
        {
            params.putParam("product_types:" + i, ItemInfo.packageItems[i].ordinal());
        }
        params.putParam("login_token", MyUser.getInstance().getLoginToken());
        params.send();
    }

    /**
     * Same flow as loadProducts, but it requests the ItemInfo.passItems types and fills the B
     * lists.
     */
    public static void loadProductsB(LoadCallback callback)
    {
        allProductsB = new ArrayList<PackageProduct>();
        productListB = new ArrayList<PackageProduct>();

        Server.Params params = new Server().get(NetInfo.RequestAPI.USER_GET_PRODUCTLIST).setListener(new Server.ResponseListener()
        {
            @Override
            public void onSuccess(NetInfo.RequestAPI api, Server.Response response)
            {
                ServerResponses.handleProductList(response, new ServerResponses.ResponseListener()
                {
                    @Override
                    public void onSuccess(NetInfo.RequestAPI api, HashMap<String, Object> objects)
                    {
                        if(!ObjectUtils.isNull(objects.get("all_product_list")))
                        {
                            allProductsB.addAll((ArrayList<PackageProduct>) objects.get("all_product_list"));
                        }

                        if(!ObjectUtils.isNull(objects.get("product_list")))
                        {
                            productListB.addAll((ArrayList<PackageProduct>) objects.get("product_list"));
                        }

                        if(!ObjectUtils.isNull(callback))
                        {
                            callback.onSuccess();
                        }
                    }

                    @Override
                    public void onError(NetInfo.RequestAPI api, ServerError errors)
                    {
                        if(!ObjectUtils.isNull(callback))
                        {
                            callback.onFailure();
                        }
                    }
                });
            }
            @Override
            public void onFailure(NetInfo.RequestAPI api, Server.Response response, ServerError error)
            {
                if(!ObjectUtils.isNull(callback))
                {
                    callback.onFailure();
                }
            }
        });

        for (int i = 0; i < ItemInfo.passItems.length; ++i)
        {
            params.putParam("product_types:" + i, ItemInfo.passItems[i].ordinal());
        }
        params.putParam("login_token", MyUser.getInstance().getLoginToken());
        params.send();
    }

    /**
     * Unlike the two product loaders, it parses the reply with handleShopProductList into
     * MoneyProduct items and sorts packList after filling it.
     */
    public static void loadPacks(LoadCallback callback)
    {
        allPacks = new ArrayList<MoneyProduct>();
        packList = new ArrayList<MoneyProduct>();

        Server.Params params = new Server().get(NetInfo.RequestAPI.USER_GET_PRODUCTLIST).setListener(new Server.ResponseListener()
        {
            @Override
            public void onSuccess(NetInfo.RequestAPI api, Server.Response response)
            {
                ServerResponses.handleShopProductList(response, new ServerResponses.ResponseListener()
                {
                    @Override
                    public void onSuccess(NetInfo.RequestAPI api, HashMap<String, Object> objects)
                    {
                        if(!ObjectUtils.isNull(objects.get("all_product_list")))
                        {
                            allPacks.addAll((ArrayList<MoneyProduct>) objects.get("all_product_list"));
                        }

                        if(!ObjectUtils.isNull(objects.get("product_list")))
                        {
                            packList.addAll((ArrayList<MoneyProduct>) objects.get("product_list"));
                            // Sorting happens only when product_list is present, and allPacks
                            // keeps the server order. PriceComparator orders by product sequence,
                            // so sequences 7, 2, 5 end up as 2, 5, 7.
                            Comparator<MoneyProduct> comp = new PriceComparator();
                            Collections.sort(packList, comp);
                        }

                        if(!ObjectUtils.isNull(callback))
                        {
                            callback.onSuccess();
                        }
                    }

                    @Override
                    public void onError(NetInfo.RequestAPI api, ServerError errors)
                    {
                        if(!ObjectUtils.isNull(callback))
                        {
                            callback.onFailure();
                        }
                    }
                });
            }

            @Override
            public void onFailure(NetInfo.RequestAPI api, Server.Response response, ServerError errors)
            {
                if(!ObjectUtils.isNull(callback))
                {
                    callback.onFailure();
                }
            }
        });

        for (int i = 0; i < ItemInfo.moneyItems.length; ++i)
        {
            params.putParam("product_types:" + i, ItemInfo.moneyItems[i].ordinal());
        }
        params.putParam("login_token", MyUser.getInstance().getLoginToken());
        params.send();
    }

    /**
     * Collects codes in search order: event product, B list, packs, then main products. Null codes
     * are skipped and duplicates are kept, so a code present in two lists appears twice. The
     * result is empty when nothing is loaded and there is no event.
     */
    public static ArrayList<String> getProductNames()
    {
        ArrayList<String> names = new ArrayList<String>();

        if(!ObjectUtils.isNull(EventInfo.currentEvent))
        {
            PackageProduct product = EventInfo.currentEvent.getEvent();
            if(!ObjectUtils.isNull(product))
            {
                String code = product.getProductCode();
                if(!ObjectUtils.isNull(code))
                {
                    names.add(code);
                }
            }
        }

        if(!ObjectUtils.isNull(allProductsB))
        {
            for(PackageProduct product : allProductsB)
            {
                String code = product.getProductCode();
                if(!ObjectUtils.isNull(code))
                {
                    names.add(code);
                }
            }
        }

        if(!ObjectUtils.isNull(allPacks))
        {
            for(MoneyProduct product : allPacks)
            {
                String code = product.getProductCode();
                if(!ObjectUtils.isNull(code))
                {
                    names.add(code);
                }
            }
        }

        if(!ObjectUtils.isNull(allProducts))
        {
            for(PackageProduct product : allProducts)
            {
                String code = product.getProductCode();
                if(!ObjectUtils.isNull(code))
                {
                    names.add(code);
                }
            }
        }
        return names;
    }

    /**
     * Returns the product sequence of the first item whose code equals productCode, searching in
     * the same order as getProductNames, so the event product shadows a catalog item with the same
     * code. It returns -1 for a null code or no match, so callers can only tell "not found" apart
     * if no item uses -1 as its sequence.
     */
    public static int getProductId(String productCode)
    {
        if(ObjectUtils.isNull(productCode)) {return -1;}

        if(!ObjectUtils.isNull(EventInfo.currentEvent))
        {
            PackageProduct product = EventInfo.currentEvent.getEvent();
            if(!ObjectUtils.isNull(product))
            {
                String code = product.getProductCode();
                if(!ObjectUtils.isNull(code))
                {
                    if(code.equals(productCode)) {return product.getProductSeq();}
                }
            }
        }

        if(!ObjectUtils.isNull(allProductsB))
        {
            for(PackageProduct product : allProductsB)
            {
                String code = product.getProductCode();
                if(!ObjectUtils.isNull(code))
                {
                    if(code.equals(productCode)) {return product.getProductSeq();}
                }
            }
        }

        if(!ObjectUtils.isNull(allPacks))
        {
            for(MoneyProduct product : allPacks)
            {
                String code = product.getProductCode();
                if(!ObjectUtils.isNull(code))
                {
                    if(code.equals(productCode)) {return product.getProductSeq();}
                }
            }
        }

        if(!ObjectUtils.isNull(allProducts))
        {
            for(PackageProduct product : allProducts)
            {
                String code = product.getProductCode();
                if(!ObjectUtils.isNull(code))
                {
                    if(code.equals(productCode)) {return product.getProductSeq();}
                }
            }
        }
        return -1;
    }

    /**
     * Uses the same search as getProductId but returns the matched item's getCash value. Again, -1
     * signals a null code or no match.
     */
    public static int getProductOrder(String productCode)
    {
        if(ObjectUtils.isNull(productCode)) {return -1;}

        if(!ObjectUtils.isNull(EventInfo.currentEvent))
        {
            PackageProduct product = EventInfo.currentEvent.getEvent();
            if(!ObjectUtils.isNull(product))
            {
                String code = product.getProductCode();
                if(!ObjectUtils.isNull(code))
                {
                    if(code.equals(productCode)) {return product.getCash();}
                }
            }
        }

        if(!ObjectUtils.isNull(allProductsB))
        {
            for(PackageProduct product : allProductsB)
            {
                String code = product.getProductCode();
                if(!ObjectUtils.isNull(code))
                {
                    if(code.equals(productCode)) {return product.getCash();}
                }
            }
        }

        if(!ObjectUtils.isNull(allPacks))
        {
            for(MoneyProduct product : allPacks)
            {
                String code = product.getProductCode();
                if(!ObjectUtils.isNull(code))
                {
                    if(code.equals(productCode)) {return product.getCash();}
                }
            }
        }

        if(!ObjectUtils.isNull(allProducts))
        {
            for(PackageProduct product : allProducts)
            {
                String code = product.getProductCode();
                if(!ObjectUtils.isNull(code))
                {
                    if(code.equals(productCode)) {return product.getCash();}
                }
            }
        }
        return -1;
    }

    /**
     * Rebuilds productList without the one-time items the user already has (isOneTime and isHaveYn
     * both true), and all other items keep their order. allProducts is untouched, so lookups and
     * pricing still see the removed items. Run it after loadProducts has filled productList, or it
     * filters an empty list.
     */
    public static void removeHidden()
    {
        ArrayList<PackageProduct> list = new ArrayList<PackageProduct>();
        for(PackageProduct item : productList)
        {
            if(item.isOneTime())
            {
                if(item.isHaveYn())
                {
                    continue;
                }
            }
            list.add(item);
        }
        productList = new ArrayList<PackageProduct>(list);
    }

    /**
     * Makes ownership contiguous from the start: it finds the last slot with isHaveYn true, then
     * marks that slot and every slot before it as owned. For example, flags false, true, false,
     * true, false give index 3, so slots 0 to 3 become true and slot 4 stays false. With no owned
     * slot the index stays -1 and nothing changes.
     */
    public static void markLeadingCompleted()
    {
        if(ObjectUtils.isNull(ownedSlots)) {return;}
        int index = -1;
        for (int i = 0; i < ownedSlots.size(); ++i)
        {
            ArtPackage artPackage = ownedSlots.get(i);
            if (!ObjectUtils.isNull(artPackage))
            {
                if (artPackage.isHaveYn()) { index = i; }
            }
        }

        for (int i = 0; i < ownedSlots.size(); ++i)
        {
            // Stop once past the last owned slot, so later slots keep their current flags.
            if (i > index) { break; }

            ArtPackage artPackage = ownedSlots.get(i);
            // Null slots are skipped in both passes, so they neither set the index nor get marked.
            if (ObjectUtils.isNull(artPackage)) { continue; }

            artPackage.setHaveYn(true);
        }
    }

    /**
     * Copies store prices by product code into every item of the B list, the packs and the main
     * products, changing the objects in place. Items with no entry in priceMap keep their previous
     * price. The event product is not priced here.
     */
    public static void applyPrices(HashMap<String, PurchaseInfo> priceMap)
    {
        if(ObjectUtils.isNull(priceMap))
        {
            return;
        }

        if(!ObjectUtils.isNull(allProductsB))
        {
            for(PackageProduct product : allProductsB)
            {
                PurchaseInfo info = priceMap.get(product.getProductCode());
                if(!ObjectUtils.isNull(info))
                {
                    product.setStorePrice(info.getPrice());
                }
            }
        }

        if(!ObjectUtils.isNull(allPacks))
        {
            for(MoneyProduct product : allPacks)
            {
                PurchaseInfo info = priceMap.get(product.getProductCode());
                if(!ObjectUtils.isNull(info))
                {
                    product.setStorePrice(info.getPrice());
                }
            }
        }

        if(!ObjectUtils.isNull(allProducts))
        {
            for(PackageProduct product : allProducts)
            {
                PurchaseInfo info = priceMap.get(product.getProductCode());
                if(!ObjectUtils.isNull(info))
                {
                    product.setStorePrice(info.getPrice());
                }
            }
        }
    }

    /**
     * Returns false only for types 1, 2 and 3. Every other value, including 0 and negatives,
     * counts as free.
     */
    public static boolean isFreeType(int type)
    {
        switch (type)
        {
            case 1:
            case 2:
            case 3:
                return false;
        }
        return true;
    }

    /**
     * This is a raw Comparator with casts, so passing anything other than MoneyProduct fails with
     * ClassCastException. It orders by getProductSeq ascending, not by price.
     */
    static class PriceComparator implements Comparator
    {
        @Override
        public int compare(Object o1, Object o2)
        {
            return compareByValue(((MoneyProduct)o1), ((MoneyProduct)o2));
        }

        public int compareByValue(MoneyProduct p1, MoneyProduct p2)
        {
            // Integer.compare avoids the overflow that subtracting two sequence numbers could
            // cause.
            return Integer.compare(p1.getProductSeq(), p2.getProductSeq());
        }
    }
}
