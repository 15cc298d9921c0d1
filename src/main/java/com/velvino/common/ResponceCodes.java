/*
 * Names HTTP status codes as int constants, such as 401 Unauthorized and 409 for an already
 * existing resource.
 */
package com.velvino.common;

public class ResponceCodes {
    public static final int Forbidden = 403;
    public static final int Unauthorized = 401;
    public static final int NotFound = 404;
    public static final int externalApiError = 500;
    public static final int InvalidData = 422;
    public static final int alreadyExist = 409;
}
