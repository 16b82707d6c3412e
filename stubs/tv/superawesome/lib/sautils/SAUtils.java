// Stand-in for the SuperAwesome SDK: only what SuperAwesomeAdapter calls; no ads are fetched.
package tv.superawesome.lib.sautils;

public class SAUtils {
    public static int randomNumberBetween(int min, int max) {
        return java.util.concurrent.ThreadLocalRandom.current().nextInt(min, max + 1);
    }
}
