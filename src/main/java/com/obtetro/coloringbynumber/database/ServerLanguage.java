/*
 * Plain record whose public fields ServerLanguageDao reads and writes directly. The no-arg
 * constructor lets the DAO build empty instances.
 */
package com.obtetro.coloringbynumber.database;

/**
 * 多语言文案：the text of key (e.g. a category id) in one language. handle is the patch operation
 * (1 add, 2 update, 3 delete).
 */
public class ServerLanguage {

    public String id;
    public String key;
    public String language;
    public String text;
    public int handle;

    public ServerLanguage() {
    }

    public int getHandle() {
        return handle;
    }
}
