/*
 * Models a theme or story read from JSON and orders themes by their sequence number. The top-level
 * fields describe the theme in a list, while the nested Header, Link, Extra and Intro types hold
 * its detail content, with Extra and Intro carrying story material only. compareTo lets a list of
 * themes be sorted by ascending sequence.
 */
package com.obtetro.coloringbynumber.database;

import com.obtetro.coloringbynumber.jsonBean.RoleItemsBean;

import java.util.List;

/**
 * 主题 / 故事。The discover list (discover_second) gives the summary fields; the theme's own JSON
 * (content_url) gives header, pic, links and, for a story, extra. Sorted by sequence.
 */
public class ThemeBean implements Comparable<ThemeBean> {

    public String id;
    public String themeId;
    public String name;
    public String description;
    public String cover;
    public boolean isNew;
    public boolean isAudio;
    public boolean isSpecial;
    public String content_url;
    public int androidVersionCode;
    public int sequence;

    public Header header;
    public List<ImgInfo> pic;
    public List<Link> links;
    public Extra extra;

    @Override
    public int compareTo(ThemeBean other) {
        // Integer.compare avoids the overflow that subtracting two sequences could cause; equal
        // sequences compare as 0, so a stable sort keeps their input order, e.g. sequences 3, 1, 3
        // sort to 1, 3, 3.
        return Integer.compare(sequence, other.sequence);
    }

    /**
     * 主题头部。android_iap 1 means the theme is bought (amount shown, purchaseId/purchasePrice
     * used for the order).
     */
    public static class Header {
        public String themeId;
        public String title;
        public String author;
        public String detail;
        public String type_2;
        public String info;
        public boolean isEnd;
        public boolean isAudio;
        public boolean isSpecialTheme;
        public int android_iap;
        public String amount;
        public int purchaseId;
        public double purchasePrice;
        public String shareImg;
        public String thumbnail;
        // 背景渐变色，不带 #，如 "fff3e0"
        public String bgStart;
        /**
         * Same format as bgStart, with no leading #; the two give the two ends of the gradient.
         */
        public String bgEnd;
    }

    /**
     * 主题里的链接行。action 1 opens the linked theme or activity, otherwise url opens in a web view.
     */
    public static class Link {
        public String leftIcon;
        public String leftText;
        public String rightText;
        public String url;
        public int action;
    }

    /**
     * 故事的附加内容：开场介绍和角色。
     */
    public static class Extra {
        public Intro intro;
        public List<RoleItemsBean> roleItems;
    }

    public static class Intro {
        // 故事资源目录下的图片名
        public String picName;
        public String text;
        public String audioName;
    }
}
