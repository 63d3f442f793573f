package com.obtetro.coloringbynumber.database;

/**
 * 精选配置 (getFeatures / getFeatureConfig); no present code reads its fields.
 */
public class FeatureBean {
}
