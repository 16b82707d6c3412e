// Stand-in for the AppLovin SDK: only what AppLovinAdapter calls; no ads are fetched.
package com.applovin.sdk;

public class AppLovinSdkConfiguration {
}
