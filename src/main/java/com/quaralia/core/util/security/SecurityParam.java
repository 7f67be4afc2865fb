package com.quaralia.core.util.security;

/**
 * Security options of a REST service made by {@code ApiClient.createSecure}; the defaults (the
 * stored access token as Bearer header, as createService sends it) are the only ones callers use.
 */
public class SecurityParam {
}
