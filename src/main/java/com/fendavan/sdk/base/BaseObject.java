/*
 * Serializable base that gives each server object a numeric objectId.
 */
package com.fendavan.sdk.base;

import java.io.Serializable;

public class BaseObject implements Serializable {

    private static final long serialVersionUID = -4997613538177367619L;

    public long objectId;

}
