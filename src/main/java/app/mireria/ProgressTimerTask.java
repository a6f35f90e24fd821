package app.mireria;

import java.util.TimerTask;

/** Posts the fragment's summaryUpdater to its UI handler on each tick. */
class ProgressTimerTask extends TimerTask {
    private final MireRiaFragment fragment;

    ProgressTimerTask(MireRiaFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        fragment.uiHandler.post(fragment.summaryUpdater);
    }
}
