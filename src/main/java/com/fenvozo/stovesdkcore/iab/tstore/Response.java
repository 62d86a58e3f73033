package com.fenvozo.stovesdkcore.iab.tstore;

import java.util.List;

/**
 * Body of a T store plugin answer (payment, purchase history, cancel subscription), read with
 * Gson: {"result": {"code", "message", "txid", "receipt", "product": [...]}}. Code "0000" is
 * success.
 */
public class Response {

    public Result result;

    public static class Result {
        public String code;
        public String message;
        /** Payment: the store's transaction id and the receipt the server confirm checks. */
        public String txid;
        public String receipt;
        /** History and cancel: the products asked for that the user holds. */
        public List<Product> product;
    }

    public static class Product {
        /** Days of use left; 0 when the subscription is over. */
        public int validity;
        public Status status;
        public String startDate;
        public String endDate;
    }

    public static class Status {
        /** "PH00" while the subscription renews; another code once it is cancelled. */
        public String code;
    }
}
