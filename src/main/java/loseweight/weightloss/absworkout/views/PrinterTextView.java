/*
 * TextView that types a string out one character per step. setPrintText stores the text and delay
 * and blanks the view; startPrint posts printNext, which reschedules itself on the view's handler
 * until the whole string shows.
 */
package loseweight.weightloss.absworkout.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A TextView that types its text out one character at a time.
 */
public class PrinterTextView extends TextView {

    private String printText = "";
    private int speed;
    private int printed;

    private final Runnable printNext = new Runnable() {
        @Override
        public void run() {
            // Stops rescheduling once every character is shown; for "Hi" at speed 100, "H" appears
            // at once and "Hi" 100 ms later.
            if (printed < printText.length()) {
                printed++;
                setText(printText.substring(0, printed));
                postDelayed(this, speed);
            }
        }
    };

    public PrinterTextView(Context context) {
        super(context);
    }

    public PrinterTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Clears the view; startPrint then shows the text, a character every speed milliseconds.
     */
    public void setPrintText(String text, int speed) {
        removeCallbacks(printNext);
        this.printText = text == null ? "" : text;
        this.speed = speed;
        this.printed = 0;
        setText("");
    }

    public void startPrint() {
        removeCallbacks(printNext);
        post(printNext);
    }

    @Override
    protected void onDetachedFromWindow() {
        // Dropping the pending step keeps the runnable from running after detach.
        removeCallbacks(printNext);
        super.onDetachedFromWindow();
    }
}
