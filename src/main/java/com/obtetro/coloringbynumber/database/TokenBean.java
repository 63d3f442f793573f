package com.obtetro.coloringbynumber.database;

/**
 * 上传结果 (uploadParts); no present code reads its fields.
 */
public class TokenBean {
}
