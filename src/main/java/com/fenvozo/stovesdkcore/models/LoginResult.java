package com.fenvozo.stovesdkcore.models;

/**
 * Server answer to a login with an id and password or a sign-in service; the same fields as the
 * auto login answer.
 */
public class LoginResult extends AutoLoginResult {
}
