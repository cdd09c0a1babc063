package com.eq4096.up.leyuan233;

import android.view.ViewGroup;

import org.json.JSONObject;

/**
 * One placement of an ad code: its code's config, its own "ad" entry, its [count_a, count_b) range
 * of the weighted draw, and the request and reply of the last exec that picked it.
 */
public class ADInfo {
    JSONObject config;
    JSONObject adconfig;
    int count_a;
    int count_b;
    JSONObject req;
    Object callback;
    ViewGroup container;
}
