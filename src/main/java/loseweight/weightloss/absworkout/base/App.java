/*
 * Adds nothing; every startup step is inherited from BaseApp.
 */
package loseweight.weightloss.absworkout.base;

public class App extends BaseApp {
}
