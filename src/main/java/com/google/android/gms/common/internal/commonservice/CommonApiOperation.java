/*
 * Base for operations run against the common Api. Passing the Api to the super constructor ties
 * each operation to the CommonServiceClient registered under that descriptor.
 */
package com.google.android.gms.common.internal.commonservice;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.internal.BaseImplementation;

abstract class CommonApiOperation<R extends Result> extends BaseImplementation.ApiMethodImpl<R, CommonServiceClient> {
    public CommonApiOperation(GoogleApiClient client) {
        super(CommonApis.commonApi, client);
    }
}
