package com.cylalor.thirtydaylib.data;

/**
 * State of the running app that no preference keeps: whether the result page's interstitial has
 * been shown, whether it may hint at scrolling down, and the test-voice question.
 */
public class UserSession {
    private static UserSession instance;

    public boolean resultAdShown = false;
    public boolean scrollTipEnabled = false;
    public String testResultTip = "";

    public static synchronized UserSession getInstance() {
        if (instance == null) {
            instance = new UserSession();
        }
        return instance;
    }
}
