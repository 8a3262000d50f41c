/*
 * Caches the user in one shared instance. Reads lazily load the first stored UserModel, and each
 * non-null assignment is saved.
 */
package net.tordevio.android.utils

import com.vicpin.krealmextensions.queryFirst
import com.vicpin.krealmextensions.save
import net.tordevio.android.network.models.response.user.UserModel

class UserDataStore private constructor() {
  
  companion object {
    @JvmField var instance = UserDataStore()
    fun getInstance() = instance
  }
  
  var userData: UserModel? = null
    get() {
      if (field == null) {
        field = UserModel().queryFirst()
      }
      return field
    }
    set(data) {
      field = data
      
      // Store data if not null
      field?.save()
    }

  /**
   * Only the cache is nulled, so the next read reloads the first stored user.
   */
  fun clearUserData() {
    userData = null
  }

  fun isUserLoggedIn(): Boolean {
    if (userData == null) {
      userData = UserModel().queryFirst()
    }
    
    return userData != null
  }
}
