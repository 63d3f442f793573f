/*
 * Plain record whose public fields ServerRelationDao reads and writes directly. templateId,
 * sequence and handle are primitives and read as 0 when unset.
 */
package com.obtetro.coloringbynumber.database;

/**
 * 模板与分类的关系：template templateId (name) belongs to category categoryId at sequence. handle is
 * the patch operation (1 add, 2 update, 3 delete).
 */
public class ServerRelation {

    public String id;
    public long templateId;
    public String name;
    public String categoryId;
    public int sequence;
    public int handle;

    public ServerRelation() {
    }

    public int getHandle() {
        return handle;
    }
}
