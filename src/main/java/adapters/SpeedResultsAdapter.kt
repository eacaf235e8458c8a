package adapters

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.result.AppChoice
import listener.UiListener

/**
 * The result screen's row of cards: one card per app chosen for the app-performance test (a card
 * a quarter of [widthPx] wide); a tap on a card opens the app chooser through [onAppsSelectedListener].
 */
class SpeedResultsAdapter(val context: Context?, val widthPx: Int) : RecyclerView.Adapter<SpeedResultsAdapter.CardHolder>() {
    var onAppsSelectedListener: UiListener? = null
    var onDialogOkListener: UiListener? = null
    var appChoices: List<AppChoice> = emptyList()
    /** True while the refresh card is not offered. */
    var isRefreshHidden = true

    class CardHolder(val text: TextView) : RecyclerView.ViewHolder(text)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CardHolder {
        val text = TextView(parent.context)
        text.layoutParams = RecyclerView.LayoutParams(widthPx / 4, ViewGroup.LayoutParams.WRAP_CONTENT)
        text.setOnClickListener { onAppsSelectedListener?.onMonsterClick() }
        return CardHolder(text)
    }

    override fun onBindViewHolder(holder: CardHolder, position: Int) {
        holder.text.text = appChoices[position].name
        holder.text.visibility = View.VISIBLE
    }

    override fun getItemCount(): Int = appChoices.size
}
