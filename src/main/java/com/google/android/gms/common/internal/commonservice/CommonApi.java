/*
 * Entry point of the common service call: callService runs it through the given client and gives
 * the service's answer as a Status.
 */
package com.google.android.gms.common.internal.commonservice;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

public interface CommonApi {
    PendingResult<Status> callService(GoogleApiClient client);
}
