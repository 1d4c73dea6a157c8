package com.draradex.core.defines;

/**
 * The engine of the in-memory store (AppConfig.localStorageType).
 */
public enum LocalStorageType {
    H2,
    Spark
}
