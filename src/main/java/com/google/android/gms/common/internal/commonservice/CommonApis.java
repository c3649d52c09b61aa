/*
 * Builds the common Api descriptor once, when the class loads. It pairs a client builder with the
 * client key, so that CommonServiceClient instances can be created and looked up. A shared
 * CommonApiImpl serves as the entry point for calls.
 */
package com.google.android.gms.common.internal.commonservice;

import com.google.android.gms.common.api.Api;

public final class CommonApis {
    public static final Api.ClientKey<CommonServiceClient> clientKey = new Api.ClientKey<>();
    public static final Api<Object> commonApi;
    private static final Api.AbstractClientBuilder<CommonServiceClient, Object> clientBuilder;
    public static final CommonApi commonApiHelper;

    static {
        // Assigned before commonApi, which takes it as an argument. clientKey is already set,
        // because its initializer comes before this block in the text.
        clientBuilder = new CommonApiFactory();
        commonApi = new Api<>("Common.API", clientBuilder, clientKey);
        commonApiHelper = new CommonApiImpl();
    }
}
