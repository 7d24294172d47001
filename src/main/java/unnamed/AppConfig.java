package unnamed;

/**
 * The settings debug switch (Settings, nine taps on the version footer); TtsReadyState.enabled and
 * AppConstants.isDebug follow it.
 */
public class AppConfig {
    public static boolean debugMode = false;
}
