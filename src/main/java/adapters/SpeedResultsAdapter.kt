package adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.result.AppChoice
import listener.UiListener
import meteor.test.and.grade.internet.connection.speed.R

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

    class CardHolder(val card: View) : RecyclerView.ViewHolder(card)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CardHolder {
        val card = LayoutInflater.from(parent.context).inflate(R.layout.app_tile, parent, false)
        card.layoutParams = RecyclerView.LayoutParams(widthPx / 4, ViewGroup.LayoutParams.WRAP_CONTENT)
        card.setOnClickListener { onAppsSelectedListener?.onMonsterClick() }
        return CardHolder(card)
    }

    /** Shows the chosen app (stored by package name) as the chooser does: its label and icon. */
    override fun onBindViewHolder(holder: CardHolder, position: Int) {
        val packageName = appChoices[position].name
        val packageManager = holder.card.context.packageManager
        val app = runCatching { packageManager.getApplicationInfo(packageName, 0) }.getOrNull()
        holder.card.findViewById<ImageView>(R.id.tileIcon).setImageDrawable(app?.loadIcon(packageManager))
        holder.card.findViewById<TextView>(R.id.tileName).text = app?.loadLabel(packageManager) ?: packageName
        holder.card.visibility = View.VISIBLE
    }

    override fun getItemCount(): Int = appChoices.size
}
