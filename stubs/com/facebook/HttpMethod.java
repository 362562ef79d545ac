// Stand-in for the Facebook SDK (a sign-in and social service): the method of a Graph request.
package com.facebook;

public enum HttpMethod {
    GET, POST, DELETE
}
