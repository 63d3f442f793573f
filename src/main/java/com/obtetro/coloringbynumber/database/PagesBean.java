package com.obtetro.coloringbynumber.database;

/**
 * 分页结果 (getPagedImages); no present code reads its fields.
 */
public class PagesBean<T> {
}
