/*
 * Lists the ad networks that AdsManager can be configured to use.
 */
package com.dorrira.app.fzjh.ads;

/**
 * Constant names must match the configured platform string exactly, since AdsManager looks them up
 * with valueOf.
 */
enum AdPlatform {
    unityads,
    youmi,
    vungle,
    none
}
