package com.fenvozo.stovesdkcore.models;

/**
 * Gson target for the crash record StoveShare keeps (getUncaughtInfo). Initialize only parses and
 * drops it, so no field is read.
 */
public class AnalysisUnCaughtEntity {
}
