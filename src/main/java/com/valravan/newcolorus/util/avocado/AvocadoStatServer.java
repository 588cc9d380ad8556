package com.valravan.newcolorus.util.avocado;

import com.valravan.newcolorus.common.util.Server;

/**
 * Responses from this server are judged by the "STAT" field, with 1 as success.
 */
public class AvocadoStatServer extends Server{

    @Override
    protected String getStatusKey() {
        return "STAT";
    }

    @Override
    protected int getSuccessCode() {
        return 1;
    }

}
