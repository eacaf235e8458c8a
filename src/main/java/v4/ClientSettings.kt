package v4

import android.accounts.Account
import collection.ScopeSet
import signin.SignInOptions

/** Settings of a client connection: account, scopes, package and view names, sign-in options. */
class ClientSettings(val account: Account?, val scopes: ScopeSet?, val zaa: Any?, val realClientPackageName: String?, val realClientClassName: String?, val signInOptions: SignInOptions?)
