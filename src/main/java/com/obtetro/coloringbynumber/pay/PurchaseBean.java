/*
 * Holds one store item as public fields, most of which also have bean accessors. There is no
 * logic, so every value is exactly what was set. EventUtils.trackPurchase reports purchaseSku,
 * purchaseItemName and purchaseRealPrice for an item.
 */
package com.obtetro.coloringbynumber.pay;

/**
 * 商品：one row of the store (cfg/config.json "purchase711" etc.) or a theme / skin bought on its
 * own. Prices are in yuan; hintCount, wandCount and brushCount are the tools it grants.
 */
public class PurchaseBean {

    public String purchaseItemName;
    public String purchaseSku;
    /**
     * Both prices are plain doubles with no relation enforced between them; purchaseRealPrice is
     * the one reported as the price.
     */
    public double purchaseRealPrice;
    public double purchaseTotalPrice;
    public String purchaseContent;
    public int purchaseIconId;
    /**
     * The tool counts default to 0 when unset, so the item then grants none of that tool.
     */
    public int hintCount;
    public int wandCount;
    public int brushCount;
    /**
     * Set for a theme or skin bought on its own; otherwise it stays null unless set.
     */
    public String themeName;

    public String getPurchaseItemName() {
        return purchaseItemName;
    }

    public void setPurchaseItemName(String purchaseItemName) {
        this.purchaseItemName = purchaseItemName;
    }

    public String getPurchaseSku() {
        return purchaseSku;
    }

    public void setPurchaseSku(String purchaseSku) {
        this.purchaseSku = purchaseSku;
    }

    public double getPurchaseRealPrice() {
        return purchaseRealPrice;
    }

    public void setPurchaseRealPrice(double purchaseRealPrice) {
        this.purchaseRealPrice = purchaseRealPrice;
    }

    public double getPurchaseTotalPrice() {
        return purchaseTotalPrice;
    }

    public void setPurchaseTotalPrice(double purchaseTotalPrice) {
        this.purchaseTotalPrice = purchaseTotalPrice;
    }

    public String getPurchaseContent() {
        return purchaseContent;
    }

    public void setPurchaseContent(String purchaseContent) {
        this.purchaseContent = purchaseContent;
    }

    public int getPurchaseIconId() {
        return purchaseIconId;
    }

    public void setPurchaseIconId(int purchaseIconId) {
        this.purchaseIconId = purchaseIconId;
    }

    public int getHintCount() {
        return hintCount;
    }

    public void setHintCount(int hintCount) {
        this.hintCount = hintCount;
    }

    public void setThemeName(String themeName) {
        this.themeName = themeName;
    }
}
