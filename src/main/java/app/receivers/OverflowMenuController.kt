/*
 * Serves several unrelated roles through one untyped owner field and a closing flag: presenting
 * menus for a ToolbarHolder, collecting keys into a FlagSet over a SparseBooleanArray, choosing a
 * DataProvider from a ServiceLocator, and showing the location dialog for a SpeedTestFragment.
 * Each method casts owner to the type its role needs, so it works only on an instance whose
 * constructor stored that type. The closing flag means something different in each role: a reentry
 * guard for menus, a built marker for the flag set, and a provider selector.
 */
package app.receivers

import android.content.Context
import android.util.SparseBooleanArray
import androidx.appcompat.app.AppCompatDelegate
import app.alert.DialogHelper
import app.core.ServiceLocator
import app.datasource.ContentDataProvider
import app.datasource.ServiceDataProvider
import app.dialog.PermissionDialogCallback
import app.flags.FlagSet
import app.menu.MenuBuilder
import app.menu.MenuPresenter
import app.store.ConfigStore
import app.provider.SdkProviderUris
import app.source.DataProvider
import app.speedtest.PermissionRequestClickListener
import app.speedtest.SpeedTestFragment
import app.utils.Preconditions
import listener.UiListener
import meteor.test.and.grade.internet.connection.speed.R

class OverflowMenuController : MenuPresenter, PermissionDialogCallback, UiListener {
	@JvmField
	var owner: Any? = null

	@JvmField
	var closing: Boolean = false

	/**
	 * Only type 2 creates the SparseBooleanArray that put and buildSet cast to; any other type
	 * leaves owner null.
	 */
	constructor(type: Int) {
		if (type == 2) {
			this.owner = SparseBooleanArray()
		}
	}

	constructor(toolbarHolder: ToolbarHolder) {
		owner = toolbarHolder
	}

	override fun onOpenSubMenu(subMenu: MenuBuilder): Boolean {
		(owner as ToolbarHolder).windowCallback.onMenuOpened(AppCompatDelegate.FEATURE_SUPPORT_ACTION_BAR, subMenu)

		return true
	}

	override fun onCloseMenu(menu: MenuBuilder, allMenusAreClosing: Boolean) {
		// If this method is reached again before it finishes, the early return skips the second
		// pass; closing is reset at the end.
		if (closing) {
			return
		}
		closing = true

		val actionMenuView = (owner as ToolbarHolder).decorToolbar.toolbar.actionMenuView
		if (actionMenuView != null) {
			val presenter = actionMenuView.presenter
			if (presenter != null) {
				presenter.hideOverflowMenu()
				val subMenuPopup = presenter.subMenuPopup
				// Only a submenu popup that is still showing is dismissed.
				if (subMenuPopup != null && subMenuPopup.isShowing()) {
					subMenuPopup.popup.dismiss()
				}
			}
		}

		(owner as ToolbarHolder).windowCallback.onPanelClosed(AppCompatDelegate.FEATURE_SUPPORT_ACTION_BAR, menu)
		closing = false
	}

	constructor(owner: Any?, closing: Boolean) {
		this.owner = owner
		this.closing = closing
	}

	constructor(serviceLocator: ServiceLocator, closing: Boolean) {
		this.owner = serviceLocator
		this.closing = closing
	}

	fun put(key: Int) {
		// Fails once buildSet has run, because closing then stays true.
		Preconditions.checkState(!closing)
		(owner as SparseBooleanArray).append(key, true)
	}

	fun buildSet(): FlagSet {
		Preconditions.checkState(!closing)
		// Marking the set as built makes any later put or buildSet fail the state check, so the
		// array wrapped by the FlagSet is not changed through this instance.
		closing = true
		return FlagSet(owner as SparseBooleanArray)
	}

	fun createProvider(): DataProvider {
		// True selects the content-resolver provider and false the local data source.
		return if (closing) {
			val contentResolver = (owner as ServiceLocator).getApplication().contentResolver
			val serviceLocator = owner as ServiceLocator
			// The SdkProviderUris is created on first use and stored on the locator, so later
			// calls reuse it.
			if (serviceLocator._sdkProviderUris == null) {
				serviceLocator._sdkProviderUris = SdkProviderUris(serviceLocator.getApplication())
			}

			ContentDataProvider(
				contentResolver,
				serviceLocator._sdkProviderUris,
				(owner as ServiceLocator).getDeviceSdk(),
				(owner as ServiceLocator).getContentParser()
			)
		} else {
			ServiceDataProvider((owner as ServiceLocator).getLocalDataSource())
		}
	}

	/** As the speed-test screen's helper-figure message (owner a SpeedTestFragment): the location dialog. */
	override fun onMonsterClick() = showLocationPermissionDialog()

	override fun showLocationPermissionDialog() {
		if ((owner as SpeedTestFragment).dialogHelper == null) {
			(owner as SpeedTestFragment).dialogHelper =
				DialogHelper((owner as SpeedTestFragment).dialogManager)
		}
		ConfigStore.getInstance()
		val context = (owner as SpeedTestFragment).requireContext()
		// The flag is written true just before each dialog is shown, so the first call ever shows
		// the got-it message; later calls may take the settings path, and permissionRequested
		// keeps that to one request.
		val requestPermission =
			context.applicationContext.getSharedPreferences("preferences", Context.MODE_PRIVATE)
				.getBoolean("pref_should_request_location_permission", false) &&
				!(owner as SpeedTestFragment).permissionRequested.get()
		if (requestPermission) {
			(owner as SpeedTestFragment).permissionRequested.set(true)
		}
		val buttonText = (owner as SpeedTestFragment).getString(if (requestPermission) R.string.settings else R.string.got_it)
		val message = (owner as SpeedTestFragment).getString(if (requestPermission) R.string.speed_test_dialog_no_permission_text else R.string.speed_test_dialog_message_text)
		(owner as SpeedTestFragment).dialogHelper!!.setPrimaryButton(
			buttonText,
			PermissionRequestClickListener(this, requestPermission)
		)
		// The not-now button is added only when permission is being requested.
		if (requestPermission) {
			(owner as SpeedTestFragment).dialogHelper!!.setSecondaryButton(
				(owner as SpeedTestFragment).getString(R.string.not_now),
				ClickHandler(this, 16)
			)
		}

		ConfigStore.getInstance()
		(owner as SpeedTestFragment).requireContext().applicationContext.getSharedPreferences("preferences", Context.MODE_PRIVATE).edit()
			.putBoolean("pref_should_request_location_permission", true).apply()
		(owner as SpeedTestFragment).dialogHelper!!.show(
			1,
			(owner as SpeedTestFragment).getString(R.string.speed_test_dialog_button_text),
			message
		)
	}
}
