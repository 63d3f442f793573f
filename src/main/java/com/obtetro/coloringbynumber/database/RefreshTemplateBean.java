package com.obtetro.coloringbynumber.database;

/**
 * 模板刷新结果 (getRefreshTemplates); no present code reads its fields.
 */
public class RefreshTemplateBean {
}
