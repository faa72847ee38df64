/*
 * Request type with no fields beyond those of BaseReqEntity.
 */
package com.lanlavo.sdk.api.entity.model.m;

import com.lanlavo.sdk.api.entity.BaseReqEntity;

public class CheckRequest extends BaseReqEntity {
}
