package com.fenvozo.stovesdkcore.models;

/**
 * Server answer to a logout; only the code and message inherited from BaseResult.
 */
public class LogoutResult extends BaseResult {
}
