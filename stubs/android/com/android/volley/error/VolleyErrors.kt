/*
 * Stand-in for the Volley fork's package com.android.volley.error, which no registry serves:
 * its error classes are the served com.android.volley:volley ones under the fork's names.
 */
package com.android.volley.error

typealias VolleyError = com.android.volley.VolleyError
typealias AuthFailureError = com.android.volley.AuthFailureError
typealias NetworkError = com.android.volley.NetworkError
typealias TimeoutError = com.android.volley.TimeoutError
