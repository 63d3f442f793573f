/*
 * Holds one week's vote result, keyed by weekId, as read from the server.
 */
package com.obtetro.coloringbynumber.database;

import java.util.List;

/**
 * 每周最佳投票结果：本周的投票人数和按票数排好的候选（imgInfo, likeNum, coverUrl, rank）。
 */
public class BestWeekVoteBean {

    public String weekId;
    public int userNum;
    public List<BestWeekMultipleItem> list;
}
