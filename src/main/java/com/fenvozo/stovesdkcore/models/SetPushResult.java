package com.fenvozo.stovesdkcore.models;

/**
 * Server answer to a push on/off setting; only the code and message inherited from BaseResult.
 */
public class SetPushResult extends BaseResult {
}
