// Stand-in for the Kotlin Android Extensions synthetic properties of layout activity_transact_card_bind
// (the plugin that generated them is gone from Kotlin 2): each id of the layout as a view of the activity.
package kotlinx.android.synthetic.main.activity_transact_card_bind

import android.app.Activity
import android.widget.EditText
import android.widget.TextView
import com.sytavo.cscswlaundry.R

val Activity.et_card_num: EditText get() = findViewById(R.id.et_card_num)
val Activity.tv_card_num: TextView get() = findViewById(R.id.tv_card_num)
