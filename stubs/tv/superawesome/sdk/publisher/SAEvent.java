// Stand-in for the SuperAwesome SDK: only what SuperAwesomeAdapter calls; no ads are fetched.
package tv.superawesome.sdk.publisher;

public enum SAEvent { adLoaded, adAlreadyLoaded, adEmpty, adFailedToLoad, adShown, adFailedToShow, adClicked, adClosed, adEnded }
