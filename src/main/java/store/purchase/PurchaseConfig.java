/*
 * Static catalogue and pricing logic for in-app purchase items, keyed by item name strings.
 * loadPurchaseList parses the item list once, from a saved JSON string if there is one, otherwise
 * from an array in the bundled config.json, into purchaseListCache and fills realPriceMap from it.
 * getPurchaseList then rebuilds each entry as a display bean with icon, computed hint price and
 * content text, cached in purchaseCache. Prices go from realPriceMap through getRealPrice into
 * calcHintPrice, so loading must come before any price is computed. All state lives in static
 * fields shared by every caller, and startWeChatPay hands a chosen item to PayManager.
 */
package store.purchase;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import color.number.paint.book.pixel.art.draw.puzzle.picture.R;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.obtetro.coloringbynumber.pay.PurchaseBean;
import com.meldevio.paymediation.PayType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import payment.AdStateListener;
import payment.PayManager;

import org.json.JSONArray;
import org.json.JSONObject;

import app.util.AppLog;
import app.util.AppPrefs;
import app.util.AppUtils;

/**
 * Purchase configuration.
 */
public class PurchaseConfig {

    public static final boolean IS_TEST = true;

    /**
     * Item names must match the purchaseItemName values in the JSON exactly, since every map
     * lookup and switch here compares by exact string; only the no-ad check in calcHintPrice
     * ignores case.
     */
    public static final String TEST_NO_AD = "test_noad";

    public static final String TEST_HINT_10 = "test_hint_10";

    public static final String TEST_HINT_80_NO_AD = "test_hint_80_noAd";

    public static final String TEST_FIRST_PURCHASE = "test_first_purchase";


    public static final String FIRST_PURCHASE = "first_purchase";

    public static final String HINT_10 = "hint_10";

    public static final String NO_AD = "noAd";

    public static final String HINT_80_NO_AD = "hint_80_noAd";

    public static final String HINT_200_NO_AD = "hint_200_noAd";

    public static final String HINT_500_NO_AD = "hint_500_noAd";


    /**
     * The A_ names mirror the plain ones and share their icons, content rule and no-ad pricing
     * branch.
     */
    public static final String A_FIRST_PURCHASE = "a_first_purchase";

    public static final String A_HINT_10 = "a_hint_10";

    public static final String A_NO_AD = "a_noAd";

    public static final String A_HINT_80_NO_AD = "a_hint_80_noAd";

    public static final String A_HINT_200_NO_AD = "a_hint_200_noAd";

    public static final String A_HINT_500_NO_AD = "a_hint_500_noAd";

    public static final String FIRST_PURCHASE_430 = "first_purchase_430";

    public static final String WEEKS_CARD = "weeks_card";
    public static final String ONE_GIFT = "one_gift";

    public static final String DISCOUNT_GIFT_NEW_TOOL = "discount_gift_new_tool";

    public static final String FIRST_PURCHASE_NEW_TOOL = "first_purchase_new_tool";


    public static final String THEME_XYJ = "theme_xyj";


    public static final String SKIN = "skin";

    public static final String REWARD_VIDEO_PURCHASE = "reward_video_purchase";

    public static final int DEFAULT_COUNT = 1;

    // Real price of each loaded purchase item, by item name
    public static HashMap<String, Double> realPriceMap = new HashMap<>();


    /**
     * Maps item names to numeric type ids 1 to 20 and is filled lazily by getPurchaseTypeId;
     * DISCOUNT_GIFT_NEW_TOOL, FIRST_PURCHASE_NEW_TOOL, SKIN and REWARD_VIDEO_PURCHASE have no id.
     */
    public static HashMap<String, Integer> purchaseTypeIds = new HashMap<>();

    /**
     * Calling it again only rewrites the same pairs, because put replaces any existing value.
     */
    public static void initPurchaseTypeIds() {
        purchaseTypeIds.put(HINT_10, 1);
        purchaseTypeIds.put(NO_AD, 2);
        purchaseTypeIds.put(HINT_80_NO_AD, 3);
        purchaseTypeIds.put(HINT_200_NO_AD, 4);
        purchaseTypeIds.put(HINT_500_NO_AD, 5);
        purchaseTypeIds.put(TEST_NO_AD, 6);
        purchaseTypeIds.put(TEST_HINT_10, 7);
        purchaseTypeIds.put(TEST_HINT_80_NO_AD, 8);
        purchaseTypeIds.put(TEST_FIRST_PURCHASE, 9);
        purchaseTypeIds.put(FIRST_PURCHASE, 10);
        purchaseTypeIds.put(A_HINT_10, 11);
        purchaseTypeIds.put(A_HINT_80_NO_AD, 12);
        purchaseTypeIds.put(A_HINT_200_NO_AD, 13);
        purchaseTypeIds.put(A_HINT_500_NO_AD, 14);
        purchaseTypeIds.put(A_FIRST_PURCHASE, 15);
        purchaseTypeIds.put(A_NO_AD, 16);
        purchaseTypeIds.put(FIRST_PURCHASE_430, 17);
        purchaseTypeIds.put(WEEKS_CARD, 18);
        purchaseTypeIds.put(ONE_GIFT, 19);
        purchaseTypeIds.put(THEME_XYJ, 20);
    }

    /**
     * Null, empty and unknown names fall back to the ad1 icon; hint packs of 10, 80, 200 and 500
     * get point1 to point4.
     */
    public static int getIconResId(String purchaseItemName) {
        if (TextUtils.isEmpty(purchaseItemName)){
            return R.drawable.ad1;
        }
        // The emptiness check above must stay first, because a switch on a null String throws
        // NullPointerException.
        switch (purchaseItemName) {
            case FIRST_PURCHASE:
            case A_FIRST_PURCHASE:
            case FIRST_PURCHASE_430:
            case TEST_FIRST_PURCHASE:
                return R.drawable.shop_icon_gift;// Gift pack
            case TEST_HINT_10:
                return R.drawable.shop_icon_point1;// Hint test
            case TEST_HINT_80_NO_AD:
                return R.drawable.shop_icon_point2;
            case HINT_10:
            case A_HINT_10:
                return R.drawable.shop_icon_point1;
            case HINT_80_NO_AD:
            case A_HINT_80_NO_AD:
                return R.drawable.shop_icon_point2;
            case HINT_200_NO_AD:
            case A_HINT_200_NO_AD:
                return R.drawable.shop_icon_point3;
            case HINT_500_NO_AD:
            case A_HINT_500_NO_AD:
                return R.drawable.shop_icon_point4;
            case WEEKS_CARD:
                return R.drawable.store_weeks_card;
            case A_NO_AD:
            case TEST_NO_AD:
            case NO_AD:
                return R.drawable.ad1;
            case ONE_GIFT:
            case THEME_XYJ:
                return R.drawable.store_lamp;
            default:
                return R.drawable.ad1;
        }
    }

    public static int getPurchaseTypeId(String purchaseName) {
        // The map is filled on first use while empty; the null check covers a reassignment of the
        // public field.
        if (purchaseTypeIds == null || purchaseTypeIds.size() <= 0) {
            initPurchaseTypeIds();
        }
        // Callers must pass a name that is in the map: for any other name get returns null, and
        // unboxing it to int throws NullPointerException.
        return purchaseTypeIds.get(purchaseName);
    }

    // Real price of the item, or 1 when none has been loaded
    public static double getRealPrice(String purchaseName) {
        // The fallback value 1 doubles as a marker, since calcHintPrice treats a price of exactly
        // 1 as not loaded.
        if (!realPriceMap.containsKey(purchaseName)) {
            return 1;
        }
        return realPriceMap.get(purchaseName);
    }

    /**
     * The item name must be non-null for the switch. Gift, no-ad, weekly card and new-tool items
     * show their own content text; every other item, such as a hint pack, shows
     * purchase_new_content formatted with its hint count.
     */
    public static String getPurchaseContent(Context context, PurchaseBean purchaseBean) {
        switch (purchaseBean.getPurchaseItemName()) {
            case TEST_FIRST_PURCHASE:
            case TEST_NO_AD:
            case NO_AD:
            case A_NO_AD:
            case FIRST_PURCHASE:
            case A_FIRST_PURCHASE:
            case FIRST_PURCHASE_430:
            case WEEKS_CARD:
            case ONE_GIFT:
            case DISCOUNT_GIFT_NEW_TOOL:
            case FIRST_PURCHASE_NEW_TOOL:
                return purchaseBean.getPurchaseContent();

            default:
                return context.getString(R.string.purchase_new_content, purchaseBean.getHintCount());
        }
    }

    /**
     * Built once and reused while non-empty, so items loaded later are not picked up until this
     * list is cleared.
     */
    public static List<PurchaseBean> purchaseCache = new ArrayList<PurchaseBean>();

    public static List<PurchaseBean> getPurchaseList(Context context) {
        // If loading yields no items the cache stays empty and the next call tries again.
        if (purchaseCache.size() <= 0) {
            List<PurchaseBean> originalList = loadPurchaseList(context);
            for (int i = 0; i < originalList.size(); i++) {
                // Each entry is rebuilt with its item name as both sku and name, its icon, its
                // real price, the computed hint price as total price and resolved content text;
                // wand and brush counts are copied as they are.
                purchaseCache.add(
                        buildPurchaseBean(originalList.get(i).getPurchaseItemName(), originalList.get(i).getPurchaseItemName(), getIconResId(originalList.get(i).getPurchaseItemName()),
                                originalList.get(i).getPurchaseRealPrice(), calcHintPrice(originalList.get(i)),
                                getPurchaseContent(context, originalList.get(i)), originalList.get(i).getHintCount(),
                                originalList.get(i).wandCount, originalList.get(i).brushCount));
            }
        }
        return purchaseCache;
    }

    // No-ad items keep their total price; others are priced by hint count at the 10-hint rate
    public static double calcHintPrice(PurchaseBean purchaseBean) {
        if (TEST_NO_AD.equalsIgnoreCase(purchaseBean.getPurchaseItemName()) ||
                NO_AD.equalsIgnoreCase(purchaseBean.getPurchaseItemName()) ||
                A_NO_AD.equalsIgnoreCase(purchaseBean.getPurchaseItemName())) {
            return purchaseBean.getPurchaseTotalPrice();
        }
        // Hint counts below 10, including 0, give a total of 0.0.
        if (purchaseBean.getHintCount() < 10) {
            return 0.0;
        }

        // The base rate is the real price of HINT_10, falling back to A_HINT_10 when getRealPrice
        // returns 1; a genuine price of exactly 1 also takes that fallback.
        double priceFor10 = getRealPrice(HINT_10);
        if (priceFor10 == 1) {
            priceFor10 = getRealPrice(A_HINT_10);
        }
        // For 80 hints at a 10-hint price of 0.99: 80 / 10f = 8.0, times 0.99 gives about 7.92;
        // the float division counts 15 hints as 1.5 packs.
        return purchaseBean.getHintCount() / 10f * priceFor10;
    }

    /**
     * Copies each argument into a new bean; sku and name are separate parameters, though
     * getPurchaseList passes the same value for both.
     */
    public static PurchaseBean buildPurchaseBean(String sku, String purchaseItemName, int iconResId, double purchaseRealPrice,
                                                 double purchaseTotalPrice, String purchaseContent,
                                                 int hintCount, int wandCount, int brushCount) {
        PurchaseBean purchaseBean = new PurchaseBean();
        purchaseBean.setPurchaseIconId(iconResId);
        purchaseBean.setPurchaseSku(sku);
        purchaseBean.setPurchaseItemName(purchaseItemName);
        purchaseBean.setPurchaseTotalPrice(purchaseTotalPrice);
        purchaseBean.setPurchaseRealPrice(purchaseRealPrice);
        purchaseBean.setPurchaseContent(purchaseContent);
        purchaseBean.setHintCount(hintCount);
        purchaseBean.wandCount = wandCount;
        purchaseBean.brushCount = brushCount;
        return purchaseBean;
    }

    public static String cachedSku = "";

    /**
     * Parsed items, filled once and reused by loadPurchaseList while non-empty.
     */
    public static List<PurchaseBean> purchaseListCache = new ArrayList<PurchaseBean>();

    // Loads the items from the saved config, else from the bundled config.json
    public static List<PurchaseBean> loadPurchaseList(Context context) {
        try {
            // Parsing runs only while this cache is empty, so realPriceMap is filled by the first
            // successful load.
            if (purchaseListCache.size() <= 0) {
                String purchaseJson = AppPrefs.getPurchaseJson(context);
                // A saved purchase JSON takes priority over the bundled asset.
                if (TextUtils.isEmpty(purchaseJson)) {
                    String json = AppUtils.readAssetText(context, "config.json");
                    JSONArray purchaseArray;
                    // Users on the new-tool version who are paid users get the purchaseNewTool
                    // array; everyone else gets purchase711.
                    if (AppPrefs.isNewToolVersion() && AppUtils.isPaidUser()) {
                        purchaseArray = new JSONObject(json).getJSONArray("purchaseNewTool");
                    } else {
                        purchaseArray = new JSONObject(json).getJSONArray("purchase711");
                    }
                    purchaseJson = purchaseArray.toString();
                }
                // The anonymous TypeToken keeps the generic element type, so Gson builds
                // PurchaseBean objects rather than generic maps.
                purchaseListCache = new Gson().fromJson(purchaseJson, new TypeToken<List<PurchaseBean>>() {
                }.getType());
                // Fills realPriceMap by item name; a duplicate name keeps the price of its last
                // entry.
                for (int j = 0; j < purchaseListCache.size(); j++) {
                    realPriceMap.put(purchaseListCache.get(j).getPurchaseItemName(), purchaseListCache.get(j).getPurchaseRealPrice());
                }
            }
        } catch (Exception e) {
            // Any failure, such as a missing asset, bad JSON or a missing array, is only logged,
            // and whatever purchaseListCache holds at that point is returned.
            AppLog.logMessage("CJY==", e.getMessage());
        }
        return purchaseListCache;
    }

    public static void startWeChatPay(Activity context, PurchaseBean purchaseBean, AdStateListener
            adStateListener) {
        // A null activity makes the call do nothing.
        if (context == null) {
            return;
        }
        // Passes the item's real price and content text with the current user id, and forwards
        // adStateListener to PayManager unchanged.
        PayManager.startPay(PayType.WECHAT, AppPrefs.getUserId(context)
                , context, purchaseBean.getPurchaseRealPrice(), purchaseBean.getPurchaseContent(), adStateListener);
    }

}
