/*
 * Holds plain public fields with no logic. An unset int or boolean stays 0 or false, so an unset
 * apkaddr means the download branch and an unset needForceOpenShop means no forced store.
 */
package com.obtetro.coloringbynumber.jsonBean;

/**
 * 升级配置：one channel's entry of config/update.json with the shared title and content.
 * apkaddr 1 sends the user to the store, 0 downloads apkurl.
 */
public class UpgradeConfig {

    public String channelName;
    public String title;
    public String content;
    public int apkautoupdate;
    public String apkver;
    public int apkaddr;
    public String apkurl;
    public int apkvercode;
    public String upgradeShop;
    public boolean needForceOpenShop;
}
