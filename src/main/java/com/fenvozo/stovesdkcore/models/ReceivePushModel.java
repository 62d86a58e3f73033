package com.fenvozo.stovesdkcore.models;

/**
 * Notice type of StoveNotifier.notifyReceivePush. Nothing in the SDK builds one yet.
 */
public class ReceivePushModel extends BaseResult {
}
