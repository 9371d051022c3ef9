package callbacks;

import logging.Logger;

/**
 * Takes the answer to the notification permission that MainActivity asks for at start.
 */
public class ResultCallback {

    /**
     * Only logs the answer; nothing waits on it or acts on a denial.
     */
    public void onActivityResult(Object granted) {
        Logger.debug("Notification permission granted: " + granted);
    }
}
