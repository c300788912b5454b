// Stand-in for AppLovin MAX's adapter error (an ad service).
package com.applovin.mediation.adapter;

public class MaxAdapterError {
}
