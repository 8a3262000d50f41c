/*
 * MainActivity hosts a navigation drawer whose six menu entries each map, through
 * NavigationMenuPage, to one fragment shown in fragment_container and one title shown in the
 * toolbar. On creation it renames the menu items from getRCString, fills the header name in the
 * background, and picks the starting page from saved state, then the intent extra, then the
 * loyalty page. On a first creation only, it may also open a promotion, edit-user or notification
 * screen. selectedMenu holds the id of the page on screen: it is saved across re-creation and
 * compared on each drawer pick, so choosing the current page again does not replace its fragment.
 * The activity also handles Google sign-in results and restarts the update flow when it does not
 * end with RESULT_OK.
 */
package net.tordevio.android.view.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.annotation.IdRes
import android.support.design.widget.NavigationView
import android.support.v4.app.Fragment
import android.support.v4.content.res.ResourcesCompat
import android.support.v4.view.GravityCompat
import android.support.v4.widget.DrawerLayout
import android.support.v7.app.ActionBarDrawerToggle
import android.util.Log
import android.view.MenuItem
import android.view.View
import android.widget.TextView
import android.widget.Toast

import co.mobiwise.materialintro.shape.Focus
import co.mobiwise.materialintro.shape.FocusGravity
import co.mobiwise.materialintro.view.MaterialIntroView

import com.google.android.gms.auth.api.Auth
import com.google.android.gms.auth.api.signin.GoogleSignInResult
import com.pawegio.kandroid.runDelayed

import kotlinx.android.synthetic.main.activity_main.*

import net.tordevio.android.R
import net.tordevio.android.extensions.goToNotificationDetailWithID
import net.tordevio.android.extensions.goToPromotionDetails
import net.tordevio.android.extensions.hideKeyboard
import net.tordevio.android.network.models.response.notification.NotificationModel
import net.tordevio.android.service.getRCString
import net.tordevio.android.utils.CHANTZ_APP
import net.tordevio.android.utils.HELLO
import net.tordevio.android.utils.LoginHandler
import net.tordevio.android.utils.MENU_BUSINESS_INFO
import net.tordevio.android.utils.MENU_FEEDBACK
import net.tordevio.android.utils.MENU_LOYALTY_PROGRAMS
import net.tordevio.android.utils.MENU_NOTIFICATIONS
import net.tordevio.android.utils.MENU_PRODUCT_SRVS
import net.tordevio.android.utils.MENU_SETTING
import net.tordevio.android.utils.MyLoading
import net.tordevio.android.utils.TIP_GUIDE_MESSAGE
import net.tordevio.android.utils.UserDataStore
import net.tordevio.android.view.fragment.BusinessInfoFragment
import net.tordevio.android.view.fragment.FeedbackFragment
import net.tordevio.android.view.fragment.NotificationFragment
import net.tordevio.android.view.fragment.ProductSrvsFragment
import net.tordevio.android.view.fragment.PromotionFragment
import net.tordevio.android.view.fragment.SettingFragment

import org.jetbrains.anko.doAsync
import org.jetbrains.anko.uiThread

class MainActivity : BaseActivity(), NavigationView.OnNavigationItemSelectedListener {
    companion object {
        /**
         * Intent extra keys; INITIAL_MENU_PAGE_EXTRA is also the Bundle key under which
         * onSaveInstanceState stores the current page.
         */
        const val INITIAL_MENU_PAGE_EXTRA = "net.tordevio.android.view.activity.initialPageExtra"
        const val IS_OPEN_EDIT_USER_EXTRA = "net.tordevio.android.view.activity.openEditUser"
    }

    lateinit var mNavigationView: NavigationView
    /**
     * The safe cast yields null when the extra is present but is not a NavigationMenuPage.
     */
    private fun getInitialMenuPage(): NavigationMenuPage? = if (intent.hasExtra(INITIAL_MENU_PAGE_EXTRA))
                                                                intent.getSerializableExtra(INITIAL_MENU_PAGE_EXTRA) as? NavigationMenuPage
                                                            else
                                                                null

    /**
     * Defaults to false when the extra is absent.
     */
    private fun isOpenEditUser(): Boolean = intent.getBooleanExtra(IS_OPEN_EDIT_USER_EXTRA, false)
    /**
     * Menu id of the page on screen; initMenuDisplay overwrites this default before any selection
     * can happen.
     */
    private var selectedMenu = R.id.nav_loyalty_program

    private fun getPromotionId() = if (intent.hasExtra(PROMOTION_ID_EXTRA))
        intent.getStringExtra(PROMOTION_ID_EXTRA)
    else
        null

    private fun getPromotionTitle() = if (intent.hasExtra(PROMOTION_TITLE_EXTRA))
        intent.getStringExtra(PROMOTION_TITLE_EXTRA)
    else
        null

    private fun getNotificationId() = if (intent.hasExtra(NOTIFICATION_ID_EXTRA))
        intent.getStringExtra(NOTIFICATION_ID_EXTRA) as String
    else
        null

    private fun getNotificationModel() = if (intent.hasExtra("notification"))
        intent.getSerializableExtra("notification") as NotificationModel
    else
        null


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)

        onForceUpdate()
        getDeviceToken {  }

        setSupportActionBar(homeToolBar)
        supportActionBar?.setHomeButtonEnabled(true)
        supportActionBar?.setDisplayShowTitleEnabled(false)
        homeToolBar.navigationIcon = ResourcesCompat.getDrawable(resources, R.drawable.ic_menu_white, null)
        val toggle = ActionBarDrawerToggle(
                this, drawer_layout, homeToolBar, R.string.navigation_drawer_open, R.string.navigation_drawer_close).apply {
            toolbarNavigationClickListener = View.OnClickListener {
                this@MainActivity.hideKeyboard()
            }
        }
        // syncState makes the toolbar indicator match the drawer's current open or closed state.
        toggle.syncState()

        mNavigationView = nav_view
        // Items are addressed by position, not id, so these titles assume the menu lists its items
        // in the same order as the NavigationMenuPage entries.
        mNavigationView.menu.getItem(0).title = getRCString(MENU_LOYALTY_PROGRAMS)
        mNavigationView.menu.getItem(1).title = getRCString(MENU_NOTIFICATIONS)
        mNavigationView.menu.getItem(2).title = getRCString(MENU_PRODUCT_SRVS)
        mNavigationView.menu.getItem(3).title = getRCString(MENU_FEEDBACK)
        mNavigationView.menu.getItem(4).title = getRCString(MENU_BUSINESS_INFO)
        mNavigationView.menu.getItem(5).title = getRCString(MENU_SETTING)

        // Draws the drawer above the content view so it receives touches when open.
        mNavigationView.bringToFront()
        mNavigationView.setNavigationItemSelectedListener(this)
        val txtUsername = mNavigationView.getHeaderView(0).findViewById<TextView>(R.id.txtUserName)
        // The user data is read off the main thread and only the TextView update runs on the UI
        // thread; when the data is null the header text is left as it is.
        doAsync {
            val userData = UserDataStore.getInstance().userData
            uiThread {
                if (userData != null) {
                    // An empty first name is replaced by CHANTZ_APP and an empty last name by "",
                    // e.g. first "" and last "Lee" give CHANTZ_APP + " Lee", while "Ann" with no
                    // last name gives "Ann " with a trailing space.
                    txtUsername.text = String.format("%s %s", if (userData.first_name.isEmpty()) CHANTZ_APP else userData.first_name, if (userData.last_name.isEmpty()) "" else userData.last_name)
                }
            }
        }

        // Must run after mNavigationView is assigned, since it checks a menu item on it.
        initMenuDisplay(savedInstanceState)

        // Points an intro hint at the toolbar's child at index 1; the library records the
        // "intro_card" usage id so the hint is not shown again once seen.
        MaterialIntroView.Builder(this)
                .enableDotAnimation(false)
                .enableIcon(false)
                .setFocusGravity(FocusGravity.CENTER)
                .setFocusType(Focus.MINIMUM)
                .setDelayMillis(500)
                .enableFadeAnimation(true)
                .performClick(true)
                .setInfoText(getNewLineText(getRCString(TIP_GUIDE_MESSAGE)))
                .setTarget(homeToolBar.getChildAt(1))
                .setInfoTextSize(17)
                .setUsageId("intro_card")
                .show()
    }

    /**
     * Splits on blank lines and rejoins the pieces with the same separator, so "a\n\nb" becomes
     * ["a", "b"] and then "a\n\nb" again.
     */
    private fun getNewLineText(str: String): String {
        val splits = str.split("\n\n")
        var retVal = ""

        for ((i, s) in splits.withIndex()) {
            // Only the last piece gets no separator appended after it.
            if (i >= splits.size - 1)
                retVal += s
            else
                retVal += s + "\n\n"
        }
        return retVal
    }

    private fun initMenuDisplay(savedInstanceState: Bundle?) {
        // A re-creation (a rotation) keeps the page that was shown, which the fragment manager
        // restores; only a first creation adds a page and opens a follow-up screen.
        val navigationMenuPage = savedInstanceState?.getSerializable(INITIAL_MENU_PAGE_EXTRA) as? NavigationMenuPage
                ?: getInitialMenuPage() ?: NavigationMenuPage.LOYALTY_PROGRAM_PAGE
        // A fragment is built even on re-creation, but it is added only on a first creation,
        // because the fragment manager restores the old one.
        val fragment = navigationMenuPage.getFragment()
        selectedMenu = navigationMenuPage.menuId
        tvToolbarTitle.text = navigationMenuPage.getTitle(this)
        if (savedInstanceState == null)
            supportFragmentManager.beginTransaction().add(R.id.fragment_container, fragment).commit()

        // findItem finds an item here because every NavigationMenuPage id comes from this menu.
        val menuItem = mNavigationView.menu.findItem(selectedMenu)
        menuItem.isChecked = true

        if (savedInstanceState != null)
            return
        // Only one follow-up screen opens, in this order of precedence: promotion, then edit user,
        // then notification.
        if (getPromotionId() != null)
            this.goToPromotionDetails("", getPromotionId()!!)
        else if (isOpenEditUser()) {
            val intent = Intent(this, EditUserActivity::class.java)
            this.startActivity(intent)
        } else if (getNotificationId() != null)
            this.goToNotificationDetailWithID(getNotificationId()!!)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // The menu id is mapped back to the enum, so an unknown id would be saved as SETTING_PAGE.
        outState.putSerializable(INITIAL_MENU_PAGE_EXTRA, NavigationMenuPage.generateNavigationMenuPage(selectedMenu))
    }

    /**
     * Back closes an open drawer first and leaves the activity only when the drawer is already
     * closed.
     */
    override fun onBackPressed() {
        val drawer = findViewById<DrawerLayout>(net.tordevio.android.araperth.R.id.drawer_layout)
        if (drawer.isDrawerOpen(GravityCompat.START))
            drawer.closeDrawer(GravityCompat.START)
        else
            super.onBackPressed()
    }

    /**
     * The drawer starts closing at once, while the title and fragment change wait 300 ms;
     * returning true shows the item as selected.
     */
    override fun onNavigationItemSelected(item: MenuItem): Boolean {
        drawer_layout?.closeDrawer(GravityCompat.START)

        runDelayed(300L) {
            val id = item.itemId
            val navigationPage = NavigationMenuPage.generateNavigationMenuPage(id)

            // Compares against the mapped page's menuId, so an id the enum does not know is
            // treated as the settings page.
            if (selectedMenu != navigationPage.menuId) {
                tvToolbarTitle.text = navigationPage.getTitle(this)
                replaceFragment(navigationPage.getFragment())
            }

            // Stores the raw item id, even when the page was unchanged.
            selectedMenu = id
        }
        return true
    }

    /**
     * replace removes whatever fragment is in the container and fades between the old and new one.
     */
    private fun replaceFragment(frag: Fragment) {
        supportFragmentManager.beginTransaction()
                .setCustomAnimations(R.anim.fade_in, R.anim.fade_out)
                .replace(R.id.fragment_container, frag)
                .commit()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // The progress dialog is hidden after every sign-in result, whether or not it succeeded.
        if (requestCode == LoginHandler.RC_SIGN_IN) {
            val result = Auth.GoogleSignInApi.getSignInResultFromIntent(data)
            handleSignInResult(result)
            MyLoading.getInstance().hideProgressDialog()
        }

        // A failed update flow is started again
        if (requestCode == MY_REQUEST_CODE && resultCode != RESULT_OK) {
            Log.d("FORCEUPDATE => ", "Update flow failed! Result code: " + resultCode)
            onForceUpdate()
        }

    }

    private fun handleSignInResult(result: GoogleSignInResult) {
        // A failed sign-in is ignored here without any message to the user.
        if (result.isSuccess) {
            val acct = result.signInAccount
            Toast.makeText(this, getRCString(HELLO) + acct?.displayName, Toast.LENGTH_SHORT).show()
            LoginHandler.getInstance().connect()
        }
    }

    /**
     * One page per drawer entry; menuId ties each page to its menu item in both directions.
     */
    enum class NavigationMenuPage(@IdRes val menuId: Int) {

        LOYALTY_PROGRAM_PAGE(R.id.nav_loyalty_program),
        NOTIFICATION_PAGE(R.id.nav_notification),
        PRODUCTS_SERVICES_PAGE(R.id.nav_product_srvs),
        FEEDBACK_PAGE(R.id.nav_feedback),
        BUSINESS_INFO_PAGE(R.id.nav_business_info),
        SETTING_PAGE(R.id.nav_setting);

        /**
         * Returns a new fragment on each call; the else branch covers SETTING_PAGE.
         */
        fun getFragment(): Fragment {
            return when (this) {
                LOYALTY_PROGRAM_PAGE -> PromotionFragment()
                NOTIFICATION_PAGE -> NotificationFragment()
                PRODUCTS_SERVICES_PAGE -> ProductSrvsFragment()
                FEEDBACK_PAGE -> FeedbackFragment()
                BUSINESS_INFO_PAGE -> BusinessInfoFragment()
                else -> SettingFragment()
            }
        }

        /**
         * Uses the same remote-config keys as the menu titles set in onCreate, so the toolbar
         * title and the drawer label match.
         */
        fun getTitle(context: Context): String {
            return when (this) {
                LOYALTY_PROGRAM_PAGE -> getRCString(MENU_LOYALTY_PROGRAMS)
                NOTIFICATION_PAGE -> getRCString(MENU_NOTIFICATIONS)
                PRODUCTS_SERVICES_PAGE -> getRCString(MENU_PRODUCT_SRVS)
                FEEDBACK_PAGE -> getRCString(MENU_FEEDBACK)
                BUSINESS_INFO_PAGE -> getRCString(MENU_BUSINESS_INFO)
                else -> getRCString(MENU_SETTING)
            }
        }

        companion object {
            /**
             * The reverse of menuId; any id not listed, including unrelated ones, maps to
             * SETTING_PAGE.
             */
            fun generateNavigationMenuPage(@IdRes menuId: Int): NavigationMenuPage {
                return when (menuId) {
                    R.id.nav_loyalty_program -> NavigationMenuPage.LOYALTY_PROGRAM_PAGE
                    R.id.nav_notification -> NavigationMenuPage.NOTIFICATION_PAGE
                    R.id.nav_product_srvs -> NavigationMenuPage.PRODUCTS_SERVICES_PAGE
                    R.id.nav_feedback -> NavigationMenuPage.FEEDBACK_PAGE
                    R.id.nav_business_info -> NavigationMenuPage.BUSINESS_INFO_PAGE
                    else -> NavigationMenuPage.SETTING_PAGE
                }
            }
        }
    }

    /**
     * Lets other code switch pages: it checks the target item and then goes through the same
     * delayed path as a drawer tap, which also closes the drawer. Nothing happens when that page
     * is already shown.
     */
    fun openPage(navMenuPage: NavigationMenuPage) {
        if (selectedMenu != navMenuPage.menuId) {
            val menuItem = mNavigationView.menu.findItem(navMenuPage.menuId)
            menuItem.isChecked = true
            this.onNavigationItemSelected(menuItem)
        }
    }
}
