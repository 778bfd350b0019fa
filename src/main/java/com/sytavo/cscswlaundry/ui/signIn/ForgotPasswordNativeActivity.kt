/*
 * Lets a user ask for a password-reset email. The button checks connectivity and the email's
 * format, then sends the trimmed email to the forgot-password endpoint and shows a spinner while
 * it waits. The Retrofit callback hides the spinner and sorts the reply into three cases. A body
 * with status 200 shows a success dialog whose OK closes the screen. An HTTP 400 shows the
 * server's "message" from the error body. Anything else, or a transport failure, shows a generic
 * error. Each outcome is also sent to analytics with the email.
 */
package com.sytavo.cscswlaundry.ui.signIn

import android.os.Bundle
import android.util.Patterns
import android.view.View
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.databinding.DataBindingUtil
import com.sytavo.cscswlaundry.R
import com.sytavo.cscswlaundry.databinding.ActivityForgotPwdNativeBinding
import com.sytavo.cscswlaundry.modules.WbApiModule
import com.sytavo.cscswlaundry.responseModels.NormalResponse
import com.sytavo.cscswlaundry.utils.AnalyticsUtil
import com.sytavo.cscswlaundry.utils.CommonDialog
import com.sytavo.cscswlaundry.utils.Utils
import java.io.IOException
import java.util.HashMap
import org.json.JSONException
import org.json.JSONObject
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class ForgotPasswordNativeActivity : AppCompatActivity() {
    /**
     * Assigned in onCreate before initialiseUi runs, so every click handler and callback can use
     * it.
     */
    lateinit var binding: ActivityForgotPwdNativeBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        binding = DataBindingUtil.setContentView(this, R.layout.activity_forgot_pwd_native)

        AnalyticsUtil.screen(this, "Viewed forgot password screen", null)

        initialiseUi()
    }


    private fun initialiseUi() {
        binding.getPassword.setOnClickListener {
            // Because && short-circuits, email validation and its dialogs run only when the
            // network check passes.
            if (Utils.isNetworkAvailable(this) && doValidateEmail()) {

                AnalyticsUtil.trackForgotPasswordAction(this, "Get a new password")

                requestForgotPasswordEmail(binding.etEmail.text.toString().trim())
            }
        }

        binding.backImg.setOnClickListener {
            finish()
        }
    }

    private fun doValidateEmail(): Boolean {
        if (binding.etEmail.text.toString().isEmpty()) {
            CommonDialog.openSingleDialog(this, "", "Email cannot be empty.")
            return false
        } else if (!Patterns.EMAIL_ADDRESS.matcher(binding.etEmail.text.toString()).matches()) {
            CommonDialog.openSingleDialog(this, "Invalid Email", "Please enter valid email")
            return false
        }
        return true
    }

    private fun requestForgotPasswordEmail(email: String) {
        binding.progressBar.visibility = View.VISIBLE

        // The request body carries a single "email" key.
        val map = HashMap<String, String>()
        map["email"] = email

        WbApiModule.forgotPassword(
            object : Callback<NormalResponse> {
                override fun onFailure(call: Call<NormalResponse>, t: Throwable) {
                    // Each callback path hides the spinner first, so no outcome leaves it showing.
                    binding.progressBar.visibility = View.GONE

                    AnalyticsUtil.trackForgotPasswordFailed(
                        this@ForgotPasswordNativeActivity,
                        binding.etEmail.text.toString().trim(),
                        "something went wrong, please try again"
                    )

                    CommonDialog.openSingleDialog(this@ForgotPasswordNativeActivity, "Error", "Something went wrong please try again later")
                }

                override fun onResponse(call: Call<NormalResponse>, response: Response<NormalResponse>) {
                    binding.progressBar.visibility = View.GONE

                    val responseDto = response.body()
                    // This checks the status field inside the body, not the HTTP code. For
                    // example, HTTP 200 with a body status of 500 fails this test and, because the
                    // code is not 400, falls into the generic error branch.
                    if (responseDto != null && responseDto.status == 200) {

                        AnalyticsUtil.trackForgotPasswordSuccess(
                            this@ForgotPasswordNativeActivity,
                            binding.etEmail.text.toString().trim(),
                            responseDto.message
                        )

                        showSuccessAlert(responseDto.message)
                        return
                    } else if (response.code() != 400) {

                        AnalyticsUtil.trackForgotPasswordFailed(
                            this@ForgotPasswordNativeActivity,
                            binding.etEmail.text.toString().trim(),
                            "something went wrong, please try again"
                        )


                        CommonDialog.openSingleDialog(this@ForgotPasswordNativeActivity, "Error", "something went wrong, please try again")
                    } else {
                        try {
                            // If the error body is unreadable or lacks "message", the exception is
                            // printed and the generic error dialog appears. The progress bar is
                            // already hidden.
                            val errorMsg = JSONObject(response.errorBody()!!.string()).getString("message")
                            AnalyticsUtil.trackForgotPasswordFailed(
                                this@ForgotPasswordNativeActivity,
                                binding.etEmail.text.toString().trim(),
                                errorMsg
                            )

                            CommonDialog.openSingleDialog(this@ForgotPasswordNativeActivity, "", errorMsg)
                        } catch (e: JSONException) {
                            e.printStackTrace()
                            CommonDialog.openSingleDialog(this@ForgotPasswordNativeActivity, "Error", "something went wrong, please try again")
                        } catch (e: IOException) {
                            e.printStackTrace()
                            CommonDialog.openSingleDialog(this@ForgotPasswordNativeActivity, "Error", "something went wrong, please try again")
                        }
                    }
                }
            }, map
        )
    }

    /**
     * The dialog cannot be cancelled, so the user must press OK, and that finishes the activity
     * and returns to the previous screen.
     */
    private fun showSuccessAlert(message: String?) {
        val builder = AlertDialog.Builder(this)
        builder.setMessage(message)
            .setCancelable(false)
            .setPositiveButton(R.string.dialog_ok) { _, _ -> finish() }
        val alert = builder.create()
        alert.show()
    }
}
