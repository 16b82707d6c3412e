// Stand-in for the SuperAwesome SDK: only what SuperAwesomeAdapter calls; no ads are fetched.
package tv.superawesome.sdk.publisher;

public interface SAInterface {
    void onEvent(int placementId, SAEvent event);
}
