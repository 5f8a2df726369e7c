// Replacement for TourGuide's ToolTip (the TourGuide library is not served here): the texts and
// colours of a tooltip.
package tourguide.tourguide;

import android.graphics.Color;
import android.view.Gravity;

/** Title, description, colours and placement of a tooltip. */
public class ToolTip {

    String title = "";
    String description = "";
    int textColor = Color.WHITE;
    int backgroundColor = Color.rgb(63, 81, 181);
    int gravity = Gravity.CENTER;

    public ToolTip setTitle(String title) {
        this.title = title;
        return this;
    }

    public ToolTip setDescription(String description) {
        this.description = description;
        return this;
    }

    public ToolTip setTextColor(int textColor) {
        this.textColor = textColor;
        return this;
    }

    public ToolTip setBackgroundColor(int backgroundColor) {
        this.backgroundColor = backgroundColor;
        return this;
    }

    /** Side of the target the tooltip goes to, e.g. Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL. */
    public ToolTip setGravity(int gravity) {
        this.gravity = gravity;
        return this;
    }
}
