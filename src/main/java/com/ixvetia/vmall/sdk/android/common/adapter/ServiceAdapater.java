/*
 * Base type for objects that take a ServiceRequest and later report its result through a
 * ServiceCallback.
 */
package com.ixvetia.vmall.sdk.android.common.adapter;

import com.ixvetia.vmall.sdk.android.common.model.ServiceRequest;

/**
 * The Class ServiceAdapater, which sends a ServiceRequest and reports to a ServiceCallback.
 */
public abstract class ServiceAdapater {

    /**
     * Set only by the one-argument constructor. The no-argument constructor leaves it null.
     */
    protected ServiceRequest mRequest;

    protected ServiceAdapater() {
    }

    protected ServiceAdapater(ServiceRequest request) {
        this.mRequest = request;
    }

    public abstract void loadHttpRequest(ServiceRequest request,
            ServiceCallback callbackService);
}
