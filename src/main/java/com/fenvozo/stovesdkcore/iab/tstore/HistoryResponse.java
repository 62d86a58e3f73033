package com.fenvozo.stovesdkcore.iab.tstore;

/**
 * The T store's answer to a purchase-history command (rsp.data of IapPlugin.IapListener), which
 * has the body of every plugin answer.
 */
public class HistoryResponse extends Response {
}
