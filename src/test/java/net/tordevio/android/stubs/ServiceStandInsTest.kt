package net.tordevio.android.stubs

import android.app.Activity
import android.app.Application
import android.content.Intent
import android.os.Bundle
import android.os.Looper
import android.support.v4.app.FragmentActivity
import com.facebook.CallbackManager
import com.facebook.FacebookCallback
import com.facebook.FacebookException
import com.facebook.FacebookSdk
import com.facebook.AccessToken
import com.facebook.GraphRequest
import com.facebook.HttpMethod
import com.facebook.login.LoginManager
import com.facebook.login.LoginResult
import com.facebook.share.Sharer
import com.facebook.share.model.SharePhoto
import com.facebook.share.model.SharePhotoContent
import com.facebook.share.widget.ShareDialog
import com.google.android.gms.auth.api.Auth
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.common.api.ApiException
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.MarkerOptions
import com.google.android.play.core.appupdate.AppUpdateManagerFactory
import com.google.android.play.core.install.model.AppUpdateType
import com.google.android.play.core.install.model.UpdateAvailability
import com.google.firebase.FirebaseApp
import com.google.firebase.iid.FirebaseInstanceId
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import org.json.JSONObject
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.io.File

@RunWith(RobolectricTestRunner::class)
/** The service stand-ins in stubs/lib behave as the app expects. */
@Config(application = Application::class)
class ServiceStandInsTest {
    private val app: Application get() = RuntimeEnvironment.getApplication()
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    @Test
    fun firebase() {
        FirebaseApp.initializeApp(app)
        val token = FirebaseInstanceId.getInstance().token
        assertEquals(token, FirebaseInstanceId.getInstance().token)
        val rc = FirebaseRemoteConfig.getInstance()
        assertEquals("", rc.getString("greeting"))
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        var ok: Boolean? = null
        System.clearProperty("remoteconfig.fetch.file")
        rc.fetch(0).addOnCompleteListener(activity) { ok = it.isSuccessful }
        idle(); assertEquals(false, ok)
        val f = File.createTempFile("rcfetch", ".json"); f.writeText("""{"greeting":"Yo","n":3,"lang_en":{"a":"b"}}""")
        System.setProperty("remoteconfig.fetch.file", f.path)
        rc.fetch(3600).addOnCompleteListener(activity) { ok = it.isSuccessful }
        idle(); assertEquals(true, ok)
        assertEquals("", rc.getString("greeting"))
        assertTrue(rc.activateFetched())
        assertEquals("Yo", rc.getString("greeting")); assertEquals("3", rc.getString("n"))
        assertEquals("b", JSONObject(rc.getString("lang_en")).getString("a"))
        System.clearProperty("remoteconfig.fetch.file")
        var received: RemoteMessage? = null
        val svc = object : FirebaseMessagingService() { override fun onMessageReceived(m: RemoteMessage?) { received = m } }
        svc.onMessageReceived(RemoteMessage.Builder("x").setMessageId("7").addData("badge", "2")
                .setNotification(mapOf("title" to "T", "click_action" to "OPEN")).build())
        assertEquals("T", received!!.notification!!.title); assertEquals("OPEN", received!!.notification!!.clickAction)
        assertEquals(mapOf("badge" to "2"), received!!.data); assertEquals("7", received!!.messageId)
    }

    @Test
    fun playAndGoogle() {
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        val m = AppUpdateManagerFactory.create(activity)
        var avail = -1
        m.appUpdateInfo.addOnSuccessListener { avail = it.updateAvailability() }
        idle(); assertEquals(UpdateAvailability.UPDATE_NOT_AVAILABLE, avail)
        AppUpdateManagerFactory.updateAvailable = true
        m.appUpdateInfo.addOnSuccessListener { if (it.isUpdateTypeAllowed(AppUpdateType.IMMEDIATE)) m.startUpdateFlowForResult(it, AppUpdateType.IMMEDIATE, activity, 100) }
        idle(); assertEquals(1, AppUpdateManagerFactory.startedFlows)
        AppUpdateManagerFactory.updateAvailable = false

        System.clearProperty("google.signin.account")
        try { GoogleSignIn.getSignedInAccountFromIntent(null).getResult(ApiException::class.java); fail() } catch (e: ApiException) { assertEquals(12501, e.statusCode) }
        System.setProperty("google.signin.account", "g1|a@b.c|Ann|Lee")
        val acct = GoogleSignIn.getSignedInAccountFromIntent(null).getResult(ApiException::class.java)
        assertEquals("Ann Lee", acct.displayName); assertNotNull(acct.idToken)
        assertTrue(Auth.GoogleSignInApi.getSignInResultFromIntent(null).isSuccess)
        System.clearProperty("google.signin.account")

        val frag = SupportMapFragment()
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, frag).commitNow()
        var map: GoogleMap? = null
        frag.getMapAsync { map = it }
        idle()
        var idles = 0; var clicked: String? = null
        map!!.setOnCameraIdleListener { idles++ }
        map!!.setOnMarkerClickListener { clicked = it?.title; false }
        val mk = map!!.addMarker(MarkerOptions().position(LatLng(1.0, 2.0)).title("A"))
        map!!.moveCamera(CameraUpdateFactory.newLatLngZoom(LatLng(3.0, 4.0), 14f))
        map!!.animateCamera(CameraUpdateFactory.newLatLng(LatLng(5.0, 6.0)))
        idle(); assertEquals(1, idles); assertEquals(14f, map!!.cameraPosition.zoom)
        map!!.clickMarker(mk); assertEquals("A", clicked); assertEquals(LatLng(1.0, 2.0), map!!.cameraPosition.target); assertEquals(2, idles)
        mk.remove(); assertTrue(map!!.markers.isEmpty())
    }

    @Test
    fun facebook() {
        FacebookSdk.sdkInitialize(app)
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val cm = CallbackManager.Factory.create()
        val events = mutableListOf<String>()
        val cb = object : FacebookCallback<LoginResult> {
            override fun onSuccess(r: LoginResult) {
                events += "ok"
                val req = GraphRequest.newMeRequest(r.accessToken) { o, _ -> events += o.getString("first_name") + o.optString("email") }
                req.parameters = Bundle().apply { putString("fields", "id,first_name,last_name,email") }
                req.executeAsync()
            }
            override fun onCancel() { events += "cancel" }
            override fun onError(e: FacebookException) { events += "error" }
        }
        System.clearProperty("facebook.login.account")
        LoginManager.getInstance().logInWithReadPermissions(activity, listOf("email"))
        LoginManager.getInstance().registerCallback(cm, cb)
        idle(); assertEquals(listOf("cancel"), events)
        System.setProperty("facebook.login.account", "99|f@b.c|Fay|Bo")
        LoginManager.getInstance().logInWithReadPermissions(activity, listOf("email"))
        LoginManager.getInstance().registerCallback(cm, cb)
        idle(); assertEquals(listOf("cancel", "ok", "Fayf@b.c"), events)
        assertEquals("99", AccessToken.getCurrentAccessToken().userId)
        System.clearProperty("facebook.login.account")

        val d = ShareDialog(activity)
        d.show(SharePhotoContent.Builder().addPhoto(SharePhoto.Builder().setBitmap(android.graphics.Bitmap.createBitmap(2, 2, android.graphics.Bitmap.Config.ARGB_8888)).build()).build(), ShareDialog.Mode.AUTOMATIC)
        var post: String? = null
        d.registerCallback(cm, object : FacebookCallback<Sharer.Result> {
            override fun onSuccess(r: Sharer.Result?) { post = r?.postId }
            override fun onCancel() {}
            override fun onError(e: FacebookException?) {}
        })
        idle(); assertTrue(post!!.startsWith("99_"))

        GraphRequest(AccessToken.getCurrentAccessToken(), "/me/permissions/", null, HttpMethod.DELETE,
                GraphRequest.Callback { LoginManager.getInstance().logOut() }).executeAsync()
        idle(); assertNull(AccessToken.getCurrentAccessToken())
    }
}
