package meteor.test.and.grade.internet.connection.speed.customviews

import android.content.Context
import android.util.AttributeSet
import android.widget.ScrollView

/** The app chooser's scrolling area; a tile being dragged keeps its touches (requestDisallowInterceptTouchEvent). */
class CustomScrollView(context: Context, attrs: AttributeSet?) : ScrollView(context, attrs)
