// Stand-in for the Hotwire mod's API (another mod, not served; see README "Stand-ins"): a change to plan.
package dev.moon.hotwire.api;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

public final class ChangeRequest {
    final List<String> off = new ArrayList<>();
    final List<String> on = new ArrayList<>();
    final List<String> update = new ArrayList<>();
    final List<Path> jars = new ArrayList<>();
    final List<String> add = new ArrayList<>();
    String tag = "";

    public ChangeRequest off(List<String> ids) { off.addAll(ids); return this; }

    public ChangeRequest on(List<String> ids) { on.addAll(ids); return this; }

    public ChangeRequest update(List<String> ids) { update.addAll(ids); return this; }

    public ChangeRequest jar(Path jar) { jars.add(jar); return this; }

    public ChangeRequest add(String project) { add.add(project); return this; }

    public ChangeRequest tag(String tag) { this.tag = tag; return this; }
}
