/*
 * Lets a user submit a bug report. onSendBug reads the message field, rejects text of 100
 * characters or fewer, and otherwise disables the tapped button and passes the text to send. send
 * runs an AsyncTask that builds a block of device details and posts it with the message as a form
 * through OkHttp. doInBackground returns the response, or null on a network failure, to
 * onPostExecute. onPostExecute parses the JSON reply and shows success, a too-many-tickets error
 * or a generic failure. Guests are shown a registration dialog on creation, and closing it returns
 * them home.
 */
package lanvavel.mabimbo.android.activities

import android.annotation.SuppressLint
import android.content.pm.PackageManager
import android.os.AsyncTask
import android.os.Build
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.EditText
import lanvavel.mabimbo.android.R
import lanvavel.mabimbo.android.fragments.dialog.RegistrationFragment
import lanvavel.mabimbo.android.old.lib.U
import com.squareup.okhttp.FormEncodingBuilder
import com.squareup.okhttp.OkHttpClient
import com.squareup.okhttp.Request
import com.squareup.okhttp.Response
import java.io.IOException
import org.json.JSONException
import org.json.JSONObject

class BugReportActivity : ApplicationActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(lanvavel.mabimbo.android.R.layout.activity_bug_report)
        addHistoryNull()

        // Guests get a registration dialog, and closing it navigates home rather than leaving them
        // on the report form.
        if (mBimbo.isGuest) {
            val fragment = RegistrationFragment()
            fragment.setOnClickCloseListener { this@BugReportActivity.goToHome() }
            fragment.setPadding(true).show(getSupportFragmentManager())
        }

    }

    fun onSendBug(view: View) {
        val bugDesc = findViewById<EditText>(R.id.bug_message)
        // The <= ' ' predicate strips leading and trailing spaces and control characters, so
        // padding does not count toward the length check.
        val msg = bugDesc.text.toString().trim { it <= ' ' }

        // Only messages strictly longer than 100 characters are sent, so exactly 100 still shows
        // the not-sent error. The button is disabled once send starts so another tap cannot queue
        // a second request. It is re-enabled only on some failure paths in onPostExecute.
        if (msg.length > 100) {
            send(msg)
            view.isEnabled = false
        } else {
            error(R.string.MESSAGE_NOT_SEND)
        }
    }

    @SuppressLint("StaticFieldLeak")
    private fun send(msg: String) {
        // The task takes a dummy Any argument and captures the message from the enclosing call
        // instead. Response is the result type handed from doInBackground to onPostExecute.
        object : AsyncTask<Any, Response, Response>() {
            override fun onPreExecute() {
                super.onPreExecute()
                onLoad()
            }

            /**
             * Runs off the UI thread. It gathers device details, posts the form synchronously and
             * returns the response, or null when execute throws IOException.
             */
            override fun doInBackground(vararg objects: Any): Response? {

                //Debugger

                var debugInfo = "Debug-infos:"
                debugInfo += "\n OS Version: " + System.getProperty ("os.version") + "(" + Build.VERSION.INCREMENTAL + ")"
                debugInfo += "\n OS API Level: " + Build.VERSION.SDK_INT
                debugInfo += "\n Device: " + Build.DEVICE
                debugInfo += "\n Model (and Product): " + Build.MODEL + " (" + Build.PRODUCT + ")"
                debugInfo += "\n Resolution: " + U.getWidth(window) + " / " + U.getHeight(window)

                // If the package lookup fails, only the stack trace is logged and the report goes
                // out without the Version line.
                try {
                    debugInfo += "\n Version: " + packageManager.getPackageInfo(packageName, 0).versionName

                } catch (e: PackageManager.NameNotFoundException) {
                    e.printStackTrace()
                }

                //End of Debugger

                val client = OkHttpClient()
                val formBody = FormEncodingBuilder()
                        .add("userId", mBimbo.userId.toString())
                        .add("siteId", getString(R.string.DEV_SITE_ID))
                        .add("subject", "Bug Ma Bimbo - Android")
                        .add("message", msg)
                        .add("message", debugInfo + "\n\n" + msg)
                        .build()
                val request = Request.Builder()
                        .url("https://www.tickets.example/api/addTicket.php")
                        .post(formBody)
                        .build()
                // Stays null when the call throws, and onPostExecute treats null as an error
                // already shown.
                var response: Response? = null
                try {
                    response = client.newCall(request).execute()
                } catch (e: IOException) {
                    error(R.string.MESSAGE_NOT_SEND)
                    e.printStackTrace()
                }

                return response
            }

            override fun onPostExecute(response: Response?) {
                super.onPostExecute(response)
                onLoadFinish()

                // The request failed in doInBackground, the error was already shown there
                if (response == null) {
                    return
                }

                try {
                    // A successful status is parsed as JSON. result true means the ticket was
                    // sent, error 5 maps to the too-many-tickets message, and anything else is a
                    // generic failure. The success and too-many-tickets cases leave the button
                    // disabled.
                    if (response.isSuccessful) {
                        onLoadFinish()
                        val res = response.body().string()
                        val json = JSONObject(res)

                        if (json.get("result") != null && json.getBoolean("result")) {
                            success(R.string.MESSAGE_SEND, true)
                        } else if (json.get("error") != null && json.getInt("error") == 5) {
                            error(R.string.REPORT_BUG_ERROR_TOO_MANY_TICKETS, true)
                        } else {
                            // This branch re-enables the send button, so the user can retry
                            // after an unrecognised server answer.
                            error(R.string.MESSAGE_NOT_SEND)
                            findViewById<Button>(R.id.bug_action).isEnabled = true
                        }

                    } else {
                        // For an unsuccessful status, the body is closed without being read and
                        // the button is re-enabled so the user can retry.
                        onLoadFinish()
                        response.body().close()
                        error(R.string.MESSAGE_NOT_SEND)
                        findViewById<Button>(R.id.bug_action).isEnabled = true
                    }
                } catch (e: IOException) {
                    e.printStackTrace()
                    error(R.string.MESSAGE_NOT_SEND)
                } catch (e: JSONException) {
                    e.printStackTrace()
                    error(R.string.MESSAGE_NOT_SEND)
                }

            }
        }.execute(Any())
    }
}
