package com.velvino.common;

/**
 * The error object of a response envelope. Nothing reads its contents.
 */
public class ErrorResponse {
}
