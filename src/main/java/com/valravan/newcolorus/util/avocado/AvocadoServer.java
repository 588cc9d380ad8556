package com.valravan.newcolorus.util.avocado;

import com.valravan.newcolorus.info.NetInfo;

/**
 * The gift server (NetInfo's AVOCADO_GIFT_REQUEST address): a form POST through the common
 * Server, answered with the "STAT" status of {@link AvocadoStatServer}.
 */
public class AvocadoServer extends AvocadoStatServer {

    /**
     * Always a form POST. The api value only selects the endpoint.
     */
    public Request request(NetInfo.RequestAPI api) {
        return post(api);
    }
}
