/*
 * Pairs an icon pack's title with its icons. The list reference is stored and returned as given,
 * so changes made through either reference show in both.
 */
package mic.app.gastosdiarios_clasico.models;

import java.util.List;

/**
 * One icon pack: its title and its icons.
 */
public class Section {

    private final String title;
    private final List<ModelIcon> icons;

    public Section(String title, List<ModelIcon> icons) {
        this.title = title;
        this.icons = icons;
    }

    public String getTitle() {
        return title;
    }

    public List<ModelIcon> getIcons() {
        return icons;
    }
}
