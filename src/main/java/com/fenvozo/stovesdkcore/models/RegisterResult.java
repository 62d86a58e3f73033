package com.fenvozo.stovesdkcore.models;

/**
 * Server answer to registering a guest or other account as a member account; the same fields as
 * the join answer.
 */
public class RegisterResult extends JoinResult {
}
