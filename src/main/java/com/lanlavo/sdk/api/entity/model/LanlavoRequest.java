/*
 * Request carrying one string parameter on top of the common BaseHttpRequest fields.
 */
package com.lanlavo.sdk.api.entity.model;

import com.lanlavo.sdk.api.entity.BaseHttpRequest;

public class LanlavoRequest extends BaseHttpRequest {
    public String parameter;

    public LanlavoRequest(String parameter) {
        this.parameter = parameter;
    }
}
