/*
 * Runs the ServerRequest given to setRequest, treats its result as text, and passes that text to
 * the onSuccessText hook.
 */
package com.pridalio.android.analytics.network;

public class StringRequestOperation extends RequestOperation {

    void onSuccessText(String result) {

    }

    @Override
    public Object runRequest() throws Exception {
        return execute();
    }

    /**
     * 요청을 실행하고 결과 문자열을 반환한다.
     */
    public String execute() throws Exception {

        String text = request.execute();
        return text;
    }

    @Override
    void onSuccess(Object obj) {
        // The cast holds because runRequest returns the String from request.execute.
        onSuccessText((String) obj);
    }

}
