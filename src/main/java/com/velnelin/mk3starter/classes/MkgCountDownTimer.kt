/*
 * Polls a web service every 10 seconds for up to 5 minutes to check the MKG device's configuration
 * status, then uploads the current dossier once a check succeeds and reports the outcome to the
 * configuration fragment. Each tick posts a check built from PublicMembers.Data, and the reply
 * comes back through onMK3Data. On Success, onMK3Data cancels the timer, sets the uploading flag
 * and posts the dossier JSON, whose reply is handled in parseResponse_UploadDossier. Soft check
 * failures only record errorMessage, which onFinish reports when time runs out, while hard
 * failures cancel polling and end at once.
 */
package com.velnelin.mk3starter.classes

import android.content.Context
import android.os.CountDownTimer
import android.util.Log

import com.velnelin.mk3starter.R
import com.velnelin.mk3starter.enums.WebServiceResults
import com.velnelin.mk3starter.fragments.MkgConfigurationFragment
import com.velnelin.mk3starter.interfaces.IWsManagerMK3Data
import com.velnelin.mk3starter.interfaces.IWsManagerUploadDossier

import org.json.JSONObject

import java.text.SimpleDateFormat
import java.util.Calendar

/**
 * The CountDownTimer runs for 1000*60*5 = 300000 ms with a 10000 ms interval, which gives roughly
 * 30 status checks before onFinish. Nothing happens until start() is called on the instance.
 */
class MkgCountDownTimer(context: Context?, private val mkgConfigurationFragment: MkgConfigurationFragment) : CountDownTimer((1000 * 60 * 5).toLong(), (1000 * 10).toLong()), IWsManagerMK3Data, IWsManagerUploadDossier {
    companion object {
        private val TAG = MkgCountDownTimer::class.java.simpleName
    }

    /**
     * Holds the constructor's context, which may be null, for the web-service managers and the
     * message box.
     */
    private var mContext: Context? = null
    /**
     * Holds the last soft error from a status check. It stays empty until one arrives, so onFinish
     * passes an empty string if no such reply came.
     */
    private var errorMessage = ""
    /**
     * Set on the first successful check and never reset, so one timer instance posts at most one
     * upload.
     */
    private var uploading = false

    init {
        mContext = context
    }

    /**
     * millisUntilFinished is ignored. Each tick posts a fresh check whether or not earlier ones
     * have answered, so replies can overlap and arrive out of order.
     */
    override fun onTick(millisUntilFinished: Long) {
        val mkxSerialNumber = String.format("\"MKxSerialNumber\": \"%s\",", PublicMembers.Data.MKG.Mk3SerialNumber)
        val mkgSerialNumber = String.format("\"MKGSerialNumber\":\"%s\",", PublicMembers.Data.MKG.MkgSerialNumber)
        val mkgSecret = String.format("\"MKGSecret\":\"%s\",", PublicMembers.Data.MKG.MkgSecret)
        val dossierId = String.format("\"DossierID\": %d", PublicMembers.Data.CurrentDossier.id)

        // Every fragment except dossierId ends in a comma, so the concatenation order is what
        // keeps the body valid, e.g. {...,"CfgType": "D","DossierID": 42}.
        WsManagerMK3CheckConfigureMKG(mContext, this).post(PublicMembers.URL_MKG.CheckMKGStatus, "{"
                + mkxSerialNumber
                + mkgSerialNumber
                + mkgSecret
                + "\"CfgType\": \"D\","
                + dossierId
                + "}")
    }

    /**
     * The timer calls this only when time expires without cancel(). Every success and hard-error
     * path cancels first, so this reports the last soft error or an empty message.
     */
    override fun onFinish() {
        this.mkgConfigurationFragment.EndWithError(this.errorMessage)
    }

    override fun onMK3Data(resultCode: Int, resultContent: String?, extraMessage: String) {
        Log.d(TAG, String.format("onMK3Data(\"%s\", \"%s\", \"%s\")", resultCode, resultContent, extraMessage))
        // Checks posted before the first Success may still reply; only that first one uploads.
        if (uploading) return
        // Maps the HTTP-style integer code to the enum. The branches below split into hard errors
        // that stop polling and soft ones that keep it running.
        val result = WebServiceResults.fromInteger(resultCode)
        when (result) {
            WebServiceResults.Success -> {
                // Cancelling before the upload keeps onFinish from ending with a stale check error
                // while the upload is still in flight.
                this.cancel()
                uploading = true
                // The timestamp uses the device's default time zone and locale and includes
                // milliseconds, and it becomes the dossier's Date field.
                val dateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS")
                val calendar = Calendar.getInstance()
                val todayString = dateFormat.format(calendar.time)
                // Declared as var because the builder is replaced when a trailing array comma is
                // trimmed.
                var sb = StringBuilder("{")
                // StartData repeats the same fields as the status check, in the same comma order.
                sb.append("\"StartData\": {")
                sb.append(String.format("\"MKxSerialNumber\": \"%s\",", PublicMembers.Data.MKG.Mk3SerialNumber))
                sb.append(String.format("\"MKGSerialNumber\":\"%s\",", PublicMembers.Data.MKG.MkgSerialNumber))
                sb.append(String.format("\"MKGSecret\":\"%s\",", PublicMembers.Data.MKG.MkgSecret))
                sb.append("\"CfgType\": \"D\",")
                sb.append(String.format("\"DossierID\": %d", PublicMembers.Data.CurrentDossier.id))
                sb.append("},")
                sb.append("\"Dossier\": {")
                sb.append(String.format("\"ID\":%d,", PublicMembers.Data.CurrentDossier.id))
                sb.append(String.format("\"OrderCode\":%s,", JSONObject.quote(PublicMembers.Data.CurrentDossier.orderCode)))
                sb.append(String.format("\"UserID\":%d,", PublicMembers.Data.CurrentDossier.userID))
                sb.append(String.format("\"Date\":\"%s\",", todayString))
                // The XML is quoted as a JSON string (quotes, backslashes and line breaks escaped).
                sb.append(String.format("\"XMLConfigurationComplete\":%s,",
                        JSONObject.quote(PublicMembers.Data.CurrentDossier.xmlConfiguration)))
                // The odometer is always sent as 0.
                sb.append("\"VehicleOdometer\":0,")
                sb.append(String.format("\"NumPlate\":%s,", JSONObject.quote(PublicMembers.Data.CurrentDossier.numPlate)))
                sb.append(String.format("\"VIN\":%s,", JSONObject.quote(PublicMembers.Data.CurrentDossier.vin)))
                sb.append(String.format("\"TestDescription\":%s,",
                        JSONObject.quote(PublicMembers.Data.CurrentDossier.testDescription)))
                sb.append(String.format("\"VehicleTypeID\":%d,", PublicMembers.Data.CurrentDossier.vehicleTypeID))
                sb.append(String.format("\"VehicleBrandID\":%d,", PublicMembers.Data.CurrentDossier.vehicleBrandID))
                sb.append(String.format("\"VehicleModelID\":%d,", PublicMembers.Data.CurrentDossier.vehicleModelID))
                sb.append(String.format("\"VehicleMotorizationID\":%d,",
                        PublicMembers.Data.CurrentDossier.vehicleMotorizationID))
                sb.append(String.format("\"VehicleCodeID\":%d,", PublicMembers.Data.CurrentDossier.vehicleCodeID))
                sb.append("\"Articles\":[")
                // Every article gets the MKG serial number as its SN. ArticleID is formatted with
                // %d but wrapped in quotes, so it is sent as a JSON string.
                for (article in PublicMembers.Data.CurrentDossier.articles) {
                    sb.append(String.format("{\"ArticleID\":\"%d\", \"ArticleCode\":\"%s\", \"SN\":\"%s\", \"MacAddress\":\"%s\"},",
                            article.articleID,
                            article.articleCode,
                            PublicMembers.Data.MKG.MkgSerialNumber,
                            article.macAddress))
                }

                // drop the trailing comma after the last array element
                // With no articles the builder ends in "[" rather than ",", so nothing is cut and
                // an empty array is produced.
                if (sb.toString().endsWith(",")) {
                    // substring copies everything except the final comma into a new builder.
                    sb = StringBuilder(sb.substring(0, sb.length - 1))
                }
                sb.append("],")
                sb.append("\"TestResults\":[")
                // Every test is reported with the fixed TestResult "1", whatever its own data
                // holds.
                for (test in PublicMembers.Data.CurrentDossier.tests) {
                    sb.append(String.format("{\"Parameter\":\"%s\", \"TestResult\":\"%s\"},",
                            test.parameter,
                            "1"))
                }

                // This uses the same trimming as the articles array, and an empty test list again
                // leaves "[" so the array comes out empty.
                if (sb.toString().endsWith(",")) {
                    sb = StringBuilder(sb.substring(0, sb.length - 1))
                }

                sb.append("],")
                // Result and ResultDescription are fixed values, not taken from the dossier.
                sb.append(String.format("\"Result\":%d,", 2))
                sb.append(String.format("\"ResultDescription\":\"%s\"", "Result description"))
                // The first brace closes the Dossier object and the second closes the outer object
                // that the builder opened.
                sb.append("}")
                sb.append("}")

                // The reply is delivered to onUploadDossier on this same object.
                WsManagerUploadDossier(this.mContext, this).post(PublicMembers.URL_MKG.UploadDossier, sb.toString())
            }
            // This is a soft failure: polling continues and the message is kept for onFinish in
            // case no later check succeeds.
            WebServiceResults.NotModified -> {
                this.errorMessage = this.mkgConfigurationFragment.resources.getString(R.string.error_config_status_MKG)
            }
            // ParameterError and Unauthorized are final, so polling stops and the fragment ends
            // immediately.
            WebServiceResults.ParameterError -> {
                this.cancel()
                this.mkgConfigurationFragment.EndWithError(this.mkgConfigurationFragment.resources.getString(R.string.error_400_checkconfig))
            }
            WebServiceResults.Unauthorized -> {
                this.cancel()
                this.mkgConfigurationFragment.EndWithError(this.mkgConfigurationFragment.resources.getString(R.string.error_ws_unauthorized))
            }
            // NotFound and NotAccettable are soft failures like NotModified, so each one only
            // overwrites errorMessage.
            WebServiceResults.NotFound -> {
                this.errorMessage = this.mkgConfigurationFragment.resources.getString(R.string.error_MKG_status_not_found)
            }
            WebServiceResults.NotAccettable -> {
                this.errorMessage = this.mkgConfigurationFragment.resources.getString(R.string.error_MKG_incorrect_status)
            }
            else -> {
            }
        }
    }

    /**
     * This is the upload callback and it goes straight to the parser below.
     */
    override fun onUploadDossier(resultCode: Int, resultContent: String?, extraMessage: String) {
        this.parseResponse_UploadDossier(resultCode, resultContent, extraMessage)
    }

    private fun parseResponse_UploadDossier(resultCode: Int, resultContent: String?, extraMessage: String) {
        Log.d(TAG, String.format("parseResponse_UploadDossier(\"%s\", \"%s\", \"%s\")", resultCode, resultContent, extraMessage))
        // The timer was already cancelled before the upload, and calling cancel() again on a
        // stopped CountDownTimer has no further effect.
        this.cancel()

        when (WebServiceResults.fromInteger(resultCode)) {
            WebServiceResults.Success -> {
                // Success re-enables the fragment's controls and shows an info box. The return
                // skips the unexpected-error fallback at the end.
                this.mkgConfigurationFragment.enableAll(true)
                MessageBox.Show(this.mContext,
                        this.mkgConfigurationFragment.resources.getString(R.string.title),
                        this.mkgConfigurationFragment.resources.getString(R.string.save_success),
                        true,
                        MessageBox.Types.OkOnly,
                        MessageBox.Styles.Info)
                return
            }
            WebServiceResults.ParameterError -> {
                this.errorMessage = this.mkgConfigurationFragment.resources.getString(R.string.error_400_upload)
                this.mkgConfigurationFragment.EndWithError(errorMessage)
                return
            }
            WebServiceResults.NotAccettable -> {
                this.errorMessage = this.mkgConfigurationFragment.resources.getString(R.string.error_MKG_status_not_correct)
                this.mkgConfigurationFragment.EndWithError(errorMessage)
                return
            }
            WebServiceResults.NotModified -> {
                // The message is chosen by HelperFunctions.getTranslatedString from the two listed
                // resources and the raw reply content.
                this.errorMessage = HelperFunctions.getTranslatedString(
                        this.mContext,
                        listOf(
                                R.string.error_invalid_MKG_status,
                                R.string.error_unable_modify_MKG_MKX_association),
                        resultContent)
                this.mkgConfigurationFragment.EndWithError(errorMessage)
                return
            }
            WebServiceResults.PreconditionFailed -> {
                this.errorMessage = this.mkgConfigurationFragment.resources.getString(R.string.error_unable_obtain_MKG_Status)
                this.mkgConfigurationFragment.EndWithError(errorMessage)
                return
            }
            WebServiceResults.NotFound -> {
                this.errorMessage = HelperFunctions.getTranslatedString(
                        this.mContext,
                        listOf(
                                R.string.error_MKG_MKX_pairing_upload,
                                R.string.error_MK3STARTERUPLOADDOSSIER_SN_USED),
                        resultContent)
                this.mkgConfigurationFragment.EndWithError(errorMessage)
                return
            }
            WebServiceResults.PartialContent -> {
                // The raw reply text is appended after the resource string, and a null reply shows
                // up as the text "null".
                this.errorMessage = this.mkgConfigurationFragment.resources.getString(R.string.error_206) + " " + resultContent
                this.mkgConfigurationFragment.EndWithError(errorMessage)
                return
            }
            WebServiceResults.Conflict -> {
                // As with NotFound and NotModified, the reply content decides which of the two
                // resources is used.
                this.errorMessage = HelperFunctions.getTranslatedString(this.mContext,
                        listOf(
                                R.string.error_MK3STARTERUPLOADDOSSIER_NUMPLATE_ALSOPRESENT,
                                R.string.error_MK3STARTERUPLOADDOSSIER_VIN_ALSOPRESENT),
                        resultContent)
                this.mkgConfigurationFragment.EndWithError(errorMessage)
                return
            }
            else -> {
            }
        }

        // Reached only for result codes that no branch above handles. They end with a generic
        // unexpected-error message.
        this.mkgConfigurationFragment.EndWithError(this.mkgConfigurationFragment.resources.getString(R.string.error_unexpected))
    }
}
