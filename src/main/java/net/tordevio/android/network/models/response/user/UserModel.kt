/*
 * Stores one user's profile, account, token and social-link fields as a Realm object whose primary
 * key is id, and offers a copy helper that builds a changed instance. Every constructor parameter
 * has a default, which gives the class the no-argument constructor Realm needs to create
 * instances. The class and its properties are open so that Realm can subclass it.
 */
package net.tordevio.android.network.models.response.user

import io.realm.RealmObject
import io.realm.annotations.PrimaryKey

/**
 * Realm-persisted details of a single user.
 */
open class UserModel(

    @PrimaryKey
    open var id: Int = 0,

    open var first_name: String = "",

    open var last_name: String = "",

    open var phone: String? = null,

    open var email: String? = null,

    open var user_role: String = "",

    open var app_code: String = "",

    open var installed_os: String = "",

    open var device_token: String = "",

    open var updated_at: String = "",

    open var created_at: String = "",

    open var userToken: String = "",

    open var verify_num: String? = null,

    open var reseller_id: String? = null,

    open var status: String = "",

    open var token_expire_at: String = "",

    open var timezone: String = "",

    open var connected_facebook: Boolean = false,

    open var connected_google: Boolean = false,

    open var connected_twitter: Boolean = false,

    open var dob: String? = ""

) : RealmObject() {

    /**
     * Passes each argument positionally into the constructor, and each argument defaults to this
     * object's current value. A call such as copy(status = "active") therefore changes one field
     * and keeps the other 20. The result is a new, unmanaged object that still carries the same
     * primary key as the source.
     */
    fun copy(
        id: Int = this.id,
        first_name: String = this.first_name,
        last_name: String = this.last_name,
        phone: String? = this.phone,
        email: String? = this.email,
        user_role: String = this.user_role,
        app_code: String = this.app_code,
        installed_os: String = this.installed_os,
        device_token: String = this.device_token,
        updated_at: String = this.updated_at,
        created_at: String = this.created_at,
        userToken: String = this.userToken,
        verify_num: String? = this.verify_num,
        reseller_id: String? = this.reseller_id,
        status: String = this.status,
        token_expire_at: String = this.token_expire_at,
        timezone: String = this.timezone,
        connected_facebook: Boolean = this.connected_facebook,
        connected_google: Boolean = this.connected_google,
        connected_twitter: Boolean = this.connected_twitter,
        dob: String? = this.dob
    ): UserModel = UserModel(
        id, first_name, last_name, phone, email, user_role, app_code, installed_os, device_token,
        updated_at, created_at, userToken, verify_num, reseller_id, status, token_expire_at, timezone,
        connected_facebook, connected_google, connected_twitter, dob
    )
}
