// Stand-in for the Hotwire mod's API (another mod, not served; see README "Stand-ins"): a prompt Hotwire wants shown.
package dev.moon.hotwire.api;

import java.util.List;

public final class OpeningPrompt {
    private final String title;
    private final List<String> lines;
    private final Runnable onAccept;

    OpeningPrompt(String title, List<String> lines, Runnable onAccept) {
        this.title = title;
        this.lines = lines;
        this.onAccept = onAccept;
    }

    public String getTitle() { return title; }

    public List<String> getLines() { return lines; }

    public String getAcceptText() { return "Got it"; }

    public String getOpenHotwireText() { return "Open Hotwire"; }

    public int getWaitSeconds() { return 0; }

    public void accept() { onAccept.run(); }

    public void acceptAndOpenHotwire() {
        onAccept.run();
        HotwireApi.getInstance().openScreen();
    }
}
