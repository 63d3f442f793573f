/*
 * Plain holder read from the bonus-picture answer, with no logic and no defaults beyond Java's
 * zero and null.
 */
package com.obtetro.coloringbynumber.jsonBean;

import com.obtetro.coloringbynumber.database.ImgInfo;

import java.util.List;

/**
 * Result of opening bonus pictures: popType 0 shows the notice, 1 the gift popup with giftList.
 */
public class PicGiftBean {

    public int popType;
    public List<ImgInfo> giftList;
}
