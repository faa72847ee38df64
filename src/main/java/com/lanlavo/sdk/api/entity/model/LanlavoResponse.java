/*
 * Raw-typed response whose String data field hides the inherited generic data.
 */
package com.lanlavo.sdk.api.entity.model;

import com.lanlavo.sdk.api.entity.BaseRespEntity;

public class LanlavoResponse extends BaseRespEntity {
    public String data;
}
