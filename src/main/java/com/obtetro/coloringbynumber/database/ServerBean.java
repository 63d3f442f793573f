/*
 * Holds one server response: a timestamp plus four lists, any of which may be null.
 * checkDataModified treats null and empty lists alike, so a response carrying only latestTimestamp
 * reports no change.
 */
package com.obtetro.coloringbynumber.database;

import java.util.List;

/**
 * 服务器资源：the catalogue (init package) or the changes since a timestamp (patch). Every item
 * carries handle 1 add, 2 update, 3 delete or 4 replace content.
 */
public class ServerBean {

    public long latestTimestamp;
    public List<ImgInfo> template;
    public List<ServerLanguage> language;
    public List<ServerRelation> relation;
    public List<ServerCategory> category;

    public long getLatestTimestamp() {
        return latestTimestamp;
    }

    public List<ImgInfo> getTemplate() {
        return template;
    }

    public List<ServerLanguage> getLanguage() {
        return language;
    }

    public List<ServerRelation> getRelation() {
        return relation;
    }

    public List<ServerCategory> getCategory() {
        return category;
    }

    /**
     * Whether any of the lists holds an item, i.e. the local catalogue changed.
     */
    public boolean checkDataModified() {
        return notEmpty(template) || notEmpty(language) || notEmpty(relation) || notEmpty(category);
    }

    /**
     * Null-safe emptiness test shared by checkDataModified. Null and an empty list both give
     * false; a one-item list gives true.
     */
    private static boolean notEmpty(List<?> list) {
        return list != null && !list.isEmpty();
    }
}
