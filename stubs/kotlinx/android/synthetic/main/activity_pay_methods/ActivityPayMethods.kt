// Stand-in for the Kotlin Android Extensions synthetic properties of layout activity_pay_methods (the
// plugin that generated them is gone from Kotlin 2): each id of the layout as a view of the activity.
package kotlinx.android.synthetic.main.activity_pay_methods

import android.app.Activity
import android.widget.LinearLayout
import android.widget.TextView
import com.sytavo.cscswlaundry.R

val Activity.ll_transact_card: LinearLayout get() = findViewById(R.id.ll_transact_card)
val Activity.ll_credit_card: LinearLayout get() = findViewById(R.id.ll_credit_card)
val Activity.tv_student_card: TextView get() = findViewById(R.id.tv_student_card)
val Activity.tv_cc: TextView get() = findViewById(R.id.tv_cc)
