// Stand-in for the UP host's reply channel: hands a plug-in's result to the caller that sent the request.
package com.eq4096.up.core;

import java.util.function.Consumer;

public class service_callback {
    @SuppressWarnings("unchecked")
    public static void callback(Object reply, String result, int ret) {
        if (reply instanceof Consumer) {
            ((Consumer<String>) reply).accept(result);
        }
    }
}
