/*
 * Gathers Activity and FragmentActivity extension functions for screen navigation, user refresh,
 * session-token renewal, alert and picker dialogs, keyboard hiding, image loading and social
 * sharing. Network calls go through UserUpdateRetriever with APICallback objects, and their
 * results update the user held by UserDataStore before a caller's completion lambda runs. Sharing
 * first writes a bitmap to a cache file, turns it into a FileProvider content URI, and wraps it in
 * a share intent aimed at one app package. The dialog helpers feed into one another: the short
 * showAlertMessage overload, session expiry, error display and the login prompt all end in an
 * AlertDialog builder.
 */
package net.tordevio.android.extensions

import android.annotation.SuppressLint
import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.net.Uri
import android.os.Bundle
import android.support.v4.app.FragmentActivity
import android.support.v4.app.ShareCompat
import android.support.v4.content.FileProvider
import android.text.Html
import android.util.Log
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.ArrayAdapter

import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.target.SimpleTarget
import com.facebook.share.model.ShareHashtag
import com.facebook.share.model.SharePhoto
import com.facebook.share.model.SharePhotoContent
import com.facebook.share.widget.ShareDialog
import com.vicpin.krealmextensions.queryFirst
import com.vicpin.krealmextensions.save
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog
import com.wdullaer.materialdatetimepicker.date.DateRangeLimiter
import com.wdullaer.materialdatetimepicker.time.TimePickerDialog
import com.wdullaer.materialdatetimepicker.time.Timepoint

import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.util.Calendar

import net.tordevio.android.BaseApplication
import net.tordevio.android.R
import net.tordevio.android.network.apis.UserUpdateRetriever
import net.tordevio.android.network.callback.APICallback
import net.tordevio.android.network.models.response.base.StatusResponse
import net.tordevio.android.network.models.response.notification.NotificationModel
import net.tordevio.android.network.models.response.user.RefreshTokenModel
import net.tordevio.android.network.models.response.user.UserModel
import net.tordevio.android.service.getRCString
import net.tordevio.android.utils.AUTHENTICATE_TITLE
import net.tordevio.android.utils.CREATE_ACCOUNT
import net.tordevio.android.utils.LOG_IN
import net.tordevio.android.utils.MESSAGE_HAVENT_LOGIN_YET
import net.tordevio.android.utils.GlobalVariable
import net.tordevio.android.utils.PushPref
import net.tordevio.android.utils.UserDataStore
import net.tordevio.android.view.activity.LoginActivity
import net.tordevio.android.view.activity.MainActivity
import net.tordevio.android.view.activity.NotificationDetailActivity
import net.tordevio.android.view.activity.PromotionDetailActivity
import net.tordevio.android.view.activity.SignUpActivity
import net.tordevio.android.view.activity.SplashActivity

import org.jetbrains.anko.doAsync
import org.jetbrains.anko.toast
import org.jetbrains.anko.uiThread

/**
 * Added after the description in every text shared to Facebook, Google+ and Twitter by the
 * functions below.
 */
const val socialHashtag = "#TordeVio #ComeBackCash #ComeBackRewards"
fun getSocialHashtag() = socialHashtag

/**
 * completion runs after both success and failure, so a caller can always continue its flow whether
 * or not the refresh worked.
 */
fun Activity.getUserDetail(completion: () -> Unit = {} ) {

    val callback = object : APICallback<StatusResponse<UserModel>>() {
        override fun onSuccess(data: StatusResponse<UserModel>) {
            // Only the listed profile fields are copied onto the stored user; tokens and other
            // fields stay as they were. If no user is stored, every assignment and the save are
            // skipped, and completion still runs.
            val user = UserDataStore.getInstance().userData
            user?.connected_facebook = data.data.connected_facebook
            user?.first_name = data.data.first_name
            user?.last_name = data.data.last_name
            user?.connected_google = data.data.connected_google
            user?.connected_twitter = data.data.connected_twitter
            user?.updated_at = data.data.updated_at
            user?.email = data.data.email

            user?.save()
            completion()


        }

        override fun failure(errors: APICallback.Error) {
            completion()
        }
    }

    UserUpdateRetriever().getUserDetail(callback)


}

/**
 * extras is called once, after the initial page is put in, and putExtras overwrites keys that
 * already exist. So a returned bundle that uses the initial-page key replaces initialMenuPage.
 */
fun Activity.goToHomePage(bringToFront: Boolean = false, initialMenuPage: MainActivity.NavigationMenuPage? = null, extras: () -> Bundle = { Bundle() }, vararg flags: Int) {
    val intent = Intent(this, MainActivity::class.java)

    if (bringToFront) {
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
    }

    if (initialMenuPage != null) {
        intent.putExtra("net.tordevio.android.view.activity.initialPageExtra", initialMenuPage)
    }

    for (f in flags) {
        intent.addFlags(f)
    }

    intent.putExtras(extras())
    // Per the platform, FLAG_ACTIVITY_CLEAR_TASK empties the task only when FLAG_ACTIVITY_NEW_TASK
    // is also set, either through bringToFront or through flags.
    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)

    startActivity(intent)

}


fun Activity.goToLogin() {
    val intent = Intent(this, LoginActivity::class.java)
    startActivity(intent)

}

fun Activity.goToRegister() {
    val intent = Intent(this, SignUpActivity::class.java)
    startActivity(intent)

}

fun Activity.goToSplashScreen(bundle: Bundle? = null) {
    val intent = Intent(this, SplashActivity::class.java)
    if (bundle != null) {
        // The caller's bundle is nested under the single key "data", not merged into the intent's
        // own extras.
        intent.putExtra("data", bundle)
    }
    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
    startActivity(intent)
}

fun Activity.goToPromotionDetails(title: String, promotionId: String) {
    val intent = Intent(this, PromotionDetailActivity::class.java)
    intent.putExtra(PromotionDetailActivity.PROMOTION_TITLE, title)
    intent.putExtra(PromotionDetailActivity.PROMOTION_ID, promotionId)
    startActivity(intent)
}

fun Activity.goToNotificationDetail(notification: NotificationModel) {
    val intent = Intent(this, NotificationDetailActivity::class.java)
    intent.putExtra("notification", notification)
    startActivity(intent)
}

fun Activity.goToNotificationDetailWithID(id: String) {
    val intent = Intent(this, NotificationDetailActivity::class.java)
    intent.putExtra("NOTIFICATION_EXTRA_ID", id)
    startActivity(intent)
}

fun Activity.openNotificationPage() {
    // Example: this launches MainActivity on the notification page with NO_ANIMATION, CLEAR_TOP
    // and the CLEAR_TASK that goToHomePage always adds, but without NEW_TASK because bringToFront
    // is false.
    goToHomePage(false, MainActivity.NavigationMenuPage.NOTIFICATION_PAGE, flags = *intArrayOf(Intent.FLAG_ACTIVITY_NO_ANIMATION, Intent.FLAG_ACTIVITY_CLEAR_TOP))
}

// [B]: For update token
fun Activity.showSessionExpiredMessage(completion: () -> Unit) {
    val positiveText = getString(R.string.log_in)
    // The named positiveCompletion argument makes this call resolve to the seven-parameter
    // showAlertMessage. The dialog cannot be cancelled, so the only way out is the log-in button.
    showAlertMessage("Session Expired", "Your session is expired. This caused by your account has logged in another device or you haven't used for long time.\nPlease Login again.", false, positiveText, positiveCompletion = { completion() })
}

/**
 * Three outcomes. Success reports true. A network error reports false. Any other error shows the
 * session-expired dialog and leaves completion uncalled, and the dialog's button then signs out
 * and opens login.
 */
fun Activity.refreshToken(completion: (success: Boolean) -> Unit) {
    requestRefreshToken { success, errors ->
        if (success) {
            completion(true)
        } else {
            if (errors.isNetworkError()) {
                completion(false)
            } else {
                val pushPrefs = PushPref(applicationContext)

                showSessionExpiredMessage({
                    // signOut gets the stored push device token, or an empty string when none is
                    // saved.
                    BaseApplication.instance.signOut(pushPrefs.deviceToken ?: "", { goToLogin() })
                })
            }
        }
    }
}

fun Activity.requestRefreshToken(completion: (success: Boolean, error: APICallback.Error?) -> Unit) {
    val callback = object : APICallback<StatusResponse<RefreshTokenModel>>() {
        override fun onSuccess(data: StatusResponse<RefreshTokenModel>) {
            // The stored user is read and updated off the main thread, and completion is posted
            // back to the UI thread, so callers can touch views in it.
            doAsync {
                val user = UserModel().queryFirst()
                user?.userToken = data.data.token
                user?.token_expire_at = data.data.token_expire_at

                // The token and expiry are set on the queried user, which then replaces the
                // in-memory user in UserDataStore. Nothing here calls save on it.
                UserDataStore.getInstance().userData = user

                uiThread { completion(true, null) }
            }
        }

        override fun failure(errors: APICallback.Error) {
            // Failure runs on whatever thread APICallback uses, unlike success, which is posted
            // with uiThread.
            completion(false, errors)
        }
    }

    UserUpdateRetriever().getRefreshToken(callback)
}
//[E]

fun Activity.shareToFacebook(description: String, bitmap: Bitmap): ShareDialog {

    val photo = SharePhoto.Builder()
            .setBitmap(bitmap)
            .setUserGenerated(true)
            .build()
    // The share hashtag carries the description, then a blank line, then the social hashtag
    // string.
    val hashtag = ShareHashtag.Builder().setHashtag("$description\n\n$socialHashtag").build()
    val content = SharePhotoContent.Builder()
            .setRef(description)
            .addPhoto(photo)
            .setShareHashtag(hashtag)
            .build()

    val shareDialog = ShareDialog(this)
    // AUTOMATIC lets the Facebook SDK choose between the native app and its other dialog modes.
    // The dialog is returned so the caller can attach callbacks to it.
    shareDialog.show(content, ShareDialog.Mode.AUTOMATIC)

    return shareDialog
}

fun Activity.shareToGooglePlus(description: String, bitmap: Bitmap, requestCode: Int) {
    // No class name is given, so any activity in this package that accepts the share intent can
    // take it. The result comes back to onActivityResult with requestCode.
    val intent = prepareShareIntent("com.google.android.apps.plus",
            null,
            "$description\n$socialHashtag",
            bitmap)

    startActivityForResult(intent, requestCode)
}

fun Activity.shareToTwitter(description: String, bitmap: Bitmap, requestCode: Int) {
    val intent = prepareShareIntent("com.twitter.android",
            null,
            "$description\n$socialHashtag",
            bitmap)

    startActivityForResult(intent, requestCode)
}


fun Activity.showAlertMessage(title: String? = null, message: String, isCancelable: Boolean = true, positiveText: String = "OK", completion: () -> Unit = {}) {
    // Passing null for negativeText gives a dialog with only the positive button, and completion
    // becomes the positive handler.
    showAlertMessage(title, message, isCancelable, positiveText, null, completion)
}

@SuppressLint("NewApi")
fun Activity.showAlertMessageNegativeBold(title: String? = null, message: String, isCancelable: Boolean, positiveText: String = "OK", negativeText: String? = null, positiveCompletion: () -> Unit = {}, negativeCompletion: () -> Unit = {}) {

    val builder = AlertDialog.Builder(this)

    builder.setTitle(title)
            .setMessage(message)
            .setCancelable(isCancelable)

    builder.setPositiveButton(positiveText, { dialogInterface, _ ->
        dialogInterface.dismiss()
        positiveCompletion()
    })

    if (negativeText != null) {
        // The negative label is bold HTML parsed with flags 0. That Html.fromHtml overload exists
        // only on newer API levels, which is what the NewApi suppression covers.
        builder.setNegativeButton(Html.fromHtml("<b>" + negativeText + "</b>", 0), { dialogInterface, _ ->
            dialogInterface.dismiss()
            negativeCompletion()
        })
    }

    builder.create().show()
}

fun Activity.showAlertMessage(title: String? = null, message: String, isCancelable: Boolean, positiveText: String = "OK", negativeText: String? = null, positiveCompletion: () -> Unit = {}, negativeCompletion: () -> Unit = {}) {
    val builder = AlertDialog.Builder(this)

    builder.setTitle(title)
            .setMessage(message)
            .setCancelable(isCancelable)

    // Each button closes the dialog before it runs its completion, so a completion that opens
    // another dialog or screen starts after this one is gone.
    builder.setPositiveButton(positiveText, { dialogInterface, _ ->
        dialogInterface.dismiss()
        positiveCompletion()
    })

    if (negativeText != null) {
        builder.setNegativeButton(negativeText, { dialogInterface, _ ->
            dialogInterface.dismiss()
            negativeCompletion()
        })
    }

    builder.create().show()
}

fun Activity.showListDialog(title : String,arrayList: ArrayList<String>,completion :(position : Int) -> Unit){
    val builderSingle = AlertDialog.Builder(this)
    builderSingle.setTitle(title)

    // Items are added in list order, so the index in the click callback is also the position in
    // arrayList. An empty list shows only the title and the cancel button.
    val arrayAdapter = ArrayAdapter<String>(this, android.R.layout.select_dialog_item)

    arrayList.forEach { item ->
        arrayAdapter.add(item)
    }

    builderSingle.setNegativeButton("cancel") { dialog, which -> dialog.dismiss() }

    builderSingle.setAdapter(arrayAdapter) { dialog, which ->
        Log.i("Selected Item : ", arrayAdapter.getItem(which))
        dialog.dismiss()
        // The completion gets only the index; the cancel button calls nothing.
        completion(which)

    }
    builderSingle.show()




}

fun FragmentActivity.showDateDialog(dateRangeLimiter: DateRangeLimiter? = null, completion: (view: DatePickerDialog, year: Int, monthOfYear: Int, dayOfMonth: Int) -> Unit) {
    val now = Calendar.getInstance()
    // The picker opens on today's date. Calendar.MONTH counts from 0, so January is 0.
    val dpd = DatePickerDialog.newInstance({view, year, monthOfYear, dayOfMonth ->
        completion(view, year, monthOfYear, dayOfMonth)
    },
            now.get(Calendar.YEAR),
            now.get(Calendar.MONTH),
            now.get(Calendar.DAY_OF_MONTH)
    )

    if (dateRangeLimiter != null) {
        // Without a limiter, any date can be picked.
        dpd.setDateRangeLimiter(dateRangeLimiter)
    }

    dpd.version = DatePickerDialog.Version.VERSION_2
    dpd.show(fragmentManager, "Datepickerdialog")

}

fun FragmentActivity.showTimePicker(minTimePoint: Timepoint? = null, completion: (view: TimePickerDialog, hourOfDay: Int, minute: Int, second: Int) -> Unit) {
    val now = Calendar.getInstance()

    // The picker opens at the current hour and minute. The false argument chooses 12-hour mode.
    val tpd = TimePickerDialog.newInstance({ view, hourOfDay, minute, second -> completion(view, hourOfDay, minute, second)}, now.get(Calendar.HOUR_OF_DAY), now.get(Calendar.MINUTE), false)

    if (minTimePoint != null) {
        // When given, times earlier than minTimePoint can't be picked.
        tpd.setMinTime(minTimePoint)
    }

    tpd.version = TimePickerDialog.Version.VERSION_2
    tpd.show(fragmentManager, "Timepickerdialog")

}

fun Activity.hideKeyboard() {
    // The view that currently has focus, if any
    val view = this.currentFocus

    val inputManager = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
    // With no focused view, the window token passed is null. HIDE_NOT_ALWAYS keeps open a keyboard
    // that the user opened explicitly.
    inputManager.hideSoftInputFromWindow(view?.windowToken, InputMethodManager.HIDE_NOT_ALWAYS)
}

// Hides the keyboard whenever the view's focus changes
fun Activity.setTapToHideKeyboard(view: View) {
    // Fires both when the view gains focus and when it loses it.
    view.setOnFocusChangeListener { _, _ -> hideKeyboard() }
}

fun Activity.showErrorMessage(error: APICallback.Error) {

    // Order matters: network errors are checked first, then the UNKNOWN_ERROR status code. Any
    // other error shows the server's own message.
    if (error.isNetworkError()) {
        showNetworkErrorDialog()
    } else if (error.statusCode == APICallback.Error.UNKNOWN_ERROR) {
        showAlertMessage(getString(R.string.oops), getString(R.string.unknown_error_message), positiveText = getString(R.string.confirm))
    } else {
        showAlertMessage(getString(R.string.oops), error.message, positiveText = getString(R.string.ok))
    }
}

fun Activity.showNetworkErrorDialog() {
    showAlertMessage(getString(R.string.oops), getString(R.string.no_internet_detail), positiveText = getString(R.string.try_again))
}

fun Activity.showNetworkErrorToast() {
    toast(R.string.no_internet_toast)
}

fun Activity.loadBitmap(url: String, imageViewTarget: SimpleTarget<Bitmap>) {
    // Loads the URL as a decoded Bitmap with no animation. DiskCacheStrategy.SOURCE caches only
    // the original downloaded data. The result goes to imageViewTarget, not to an ImageView.
    Glide.with(this)
            .load(url)
            .asBitmap()
            .diskCacheStrategy(DiskCacheStrategy.SOURCE)
            .dontAnimate()
            .into(imageViewTarget)
}

fun Activity.prepareShareIntent(packageName: String? = null, className: String? = null, description: String, bmp: Bitmap): Intent {

    // Each call overwrites the bitmap file first, so a share always sends the most recent image.
    val uri = getLocalBitmapUri(bmp)
    val intentBuilder = ShareCompat.IntentBuilder.from(this)
            .setText(description)
            .setType("image/*")
            .setStream(uri)

    val intent = intentBuilder.intent
    // The receiving app gets read access to the content URI; without this flag it could not open
    // the FileProvider file.
    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)

    if (packageName != null) {
        intent.setPackage(packageName)
        // className is used only together with packageName; on its own it is ignored.
        if (className != null) {
            intent.setClassName(packageName, className)
        }
    }

    return intent
}

fun Activity.getLocalBitmapUri(bmp: Bitmap): Uri {
    try {
        // Every call writes to the same cacheDir/images/image.png, so a second share replaces the
        // file from the first.
        val imagesFolder = File(cacheDir, "images")
        if (imagesFolder.exists()) {
            imagesFolder.delete()
        }
        imagesFolder.mkdirs()
        val out = FileOutputStream(imagesFolder.toString() + "/image.png");
        bmp.compress(Bitmap.CompressFormat.PNG, 100, out)
        out.close()
    } catch (e: IOException) {
        e.printStackTrace()
    }
    val imagePath = File(cacheDir, "images")
    val newFile = File(imagePath, "image.png")
    // The authority must match a FileProvider declared in the app manifest, and its paths must
    // include the cache "images" folder. Otherwise getUriForFile throws.
    val contentUri = FileProvider.getUriForFile(this, "net.tordevio.android.araperth.fileprovider", newFile)
    return contentUri
}

fun Activity.isGooglePlusInstalled(): Boolean {
    return isPackageInstalled("com.google.android.apps.plus")
}

fun Activity.isTwitterInstalled(): Boolean {
    return isPackageInstalled("com.twitter.android")
}

fun Activity.isPackageInstalled(packageName: String): Boolean {
    var found = true
    val pm = packageManager
    try {
        // getPackageInfo throws NameNotFoundException when the package is absent, and that is the
        // only way found becomes false.
        pm.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES)
    } catch (e: PackageManager.NameNotFoundException) {
        found = false
    }

    return found
}

fun Activity.alertForAuthentication(isTargetHome: Boolean = false){
    // Title, message and button labels are read through getRCString using the key constants.
    showAlertMessageNegativeBold(
            title = getRCString(AUTHENTICATE_TITLE),
            message = getRCString(MESSAGE_HAVENT_LOGIN_YET),
            isCancelable = true,
            positiveText = getRCString(LOG_IN),
            negativeText = getRCString(CREATE_ACCOUNT),
            positiveCompletion = {
                GlobalVariable.targetHomePage = isTargetHome
                goToLogin()
            },
            negativeCompletion = {
                GlobalVariable.targetHomePage = isTargetHome
                val intent = Intent(this, SignUpActivity::class.java)
                intent.putExtra("isfromsetting", true)
                startActivity(intent)

            })
}
fun Activity.goToLoginCustom(isTargetHome: Boolean = false) {
    // Same flag handling as the login button in alertForAuthentication, but with no prompt shown.
    GlobalVariable.targetHomePage = isTargetHome
    this.goToLogin()
}
