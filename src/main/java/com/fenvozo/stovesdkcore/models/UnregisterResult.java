package com.fenvozo.stovesdkcore.models;

/**
 * Server answer to a member unregister; only the code and message inherited from BaseResult.
 */
public class UnregisterResult extends BaseResult {
}
