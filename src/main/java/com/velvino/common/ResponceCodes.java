package com.velvino.common;

/**
 * HTTP status numbers, named for comparison with response codes.
 */
public class ResponceCodes {
    public static int Forbidden = 403;
    public static int Unauthorized = 401;
    public static int NotFound = 404;
    public static int externalApiError = 500;
    public static int InvalidData = 422;
    public static int alreadyExist = 409;
}
