package meteor.test.and.grade.internet.connection.speed.customviews;

import android.content.Context;
import android.util.AttributeSet;
import androidx.appcompat.widget.AppCompatTextView;
import rating.PerformanceLevel;

/** A round label that shows a performance level. */
public class CircularTextView extends AppCompatTextView {
    private PerformanceLevel performance;
    private boolean filled;

    public CircularTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setPerformance(PerformanceLevel level) {
        performance = level;
        setText(level == null ? "" : level.name());
    }

    public PerformanceLevel getPerformance() {
        return performance;
    }

    public void setStyle(boolean filled) {
        this.filled = filled;
    }
}
