/*
 * Builds in code an authorization screen where the user enters a passport serial number and date
 * of birth, optionally marks non-residency, then goes on to face detection or picks a document
 * type to scan. The views are lazy properties; initUI creates them by adding them to the layout,
 * so it runs first in onCreate, before the inputs, listeners and observer configure them.
 * AuthViewModel's uiState sets the continue button's enabled flags, and SdkSettings is global
 * state shared with the launched screens. Every launched screen returns through
 * authResultLauncher, which closes this screen only for selected result codes.
 */
package uz.myid.android.sdk.presentation.auth

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.Gravity
import android.view.ViewGroup
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.widget.CheckBox
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat
import androidx.core.widget.NestedScrollView
import auth.AuthRepository
import authform.AuthViewModel
import authform.DateInputListener
import authform.PassportInputListener
import app.base.BaseActivity
import docselect.DocTypeDialogFragment
import app.input.ImeVisibilityCallback
import input.InsetsCallback
import app.input.LayoutParamsFactory
import io.ktor.client.HttpClient
import io.ktor.client.engine.android.Android
import kotlinx.coroutines.flow.collectLatest
import network.HttpClientSetup
import settings.SdkSettings
import app.ui.blackenSystemBars
import app.ui.createRegularTextView
import app.ui.dpToPx
import app.ui.hide
import app.ui.initSentry
import app.ui.launchRepeatedOnStarted
import app.ui.loadScaleStateListAnimator
import app.ui.registerActivityLauncher
import app.ui.setDebouncedClickListener
import app.ui.setFont
import app.ui.show
import uz.myid.android.sdk.R
import uz.myid.android.sdk.capture.MyIdResidentType
import uz.myid.android.sdk.presentation.common.design.PoweredByView
import uz.myid.android.sdk.presentation.document.MyIdDocumentDetection
import uz.myid.android.sdk.presentation.face.MyIdFaceDetection
import ui.widget.AppColors
import ui.widget.InputField
import ui.widget.PrimaryButton

/**
 * Authentication screen for MyID verification.
 *
 * Displays input fields for the passport serial number and date of birth
 * and a button to continue to face detection.
 */
internal class MyIdAuth : BaseActivity(), DocTypeDialogFragment.DocTypeListener {
    // region Lazy-Initialized UI Components
    val passportInput: InputField by lazy { InputField(this).apply {
        // Created on first access, which is initUI adding it to the container; initInputs and
        // setMaskedInput later configure this same instance.
        layoutParams = LayoutParamsFactory.createLinearParams(
            this@MyIdAuth, MATCH_PARENT, WRAP_CONTENT, 24, 24, 24
        )
    } }
    val dateInput: InputField by lazy { InputField(this).apply {
        layoutParams = LayoutParamsFactory.createLinearParams(
            this@MyIdAuth, MATCH_PARENT, WRAP_CONTENT, 24, 18, 24
        )
    } }
    val residentCheckbox: CheckBox by lazy { CheckBox(this).apply {
        layoutParams = LayoutParamsFactory.createLinearParams(
            this@MyIdAuth, MATCH_PARENT, WRAP_CONTENT, 24, 20, 24
        )
        setButtonDrawable(ContextCompat.getDrawable(this@MyIdAuth, R.drawable.myid_shape_checkbox))
        setFont(R.font.myid_regular)
        setIncludeFontPadding(false)
        setAllCaps(false)
        setText(R.string.myid_non_resident)
        setTextColor(AppColors.textPrimary)
        // Left padding puts a gap between the checkbox drawable and its text.
        setPadding(dpToPx(12), 0, 0, 0)
        setTextSize(16f)
        // Hidden by default; initResidentCheckbox shows it only for the USER_DEFINED resident
        // type.
        hide()
    } }
    val continueButton: PrimaryButton by lazy { PrimaryButton(this).apply {
        layoutParams = LinearLayout.LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        ).apply {
            setMargins(
                dpToPx(24), dpToPx(24),
                dpToPx(24), dpToPx(24)
            )
        }
        setText(R.string.myid_action_continue)
        // Starts fully inert, and observeUiState switches all four flags together from
        // state.continueEnabled, so the button cannot be used until an emitted state enables it.
        setClickable(false)
        setEnabled(false)
        setFocusable(false)
        setLongClickable(false)
    } }
    val poweredByView: PoweredByView by lazy { PoweredByView(this).apply {
        layoutParams = LayoutParamsFactory.createLinearParams(this@MyIdAuth, MATCH_PARENT, WRAP_CONTENT)
    } }
    // endregion
    // region ViewModel & State
    val viewModel: AuthViewModel by lazy {
        // The repository is built here, while the view model itself takes no arguments
        AuthRepository(HttpClient(Android, HttpClientSetup))
        // First accessed when observeUiState's collector starts or when the continue button is
        // clicked.
        AuthViewModel()
    }
    // endregion
    // region Result Launcher
    val authResultLauncher = registerActivityLauncher {
        // These result codes end the flow and are passed back to the caller
        if (it.resultCode == 100 ||
            it.resultCode == 102 ||
            it.resultCode == 20 ||
            it.resultCode == 103) {
            // Any other result code leaves this screen open, so the user can edit the input or
            // pick a document again and relaunch; the child's data intent is passed to the caller
            // as received.
            setResult(it.resultCode, it.data)
            finish()
        }
    }
    // endregion
    // region Lifecycle
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Must come first: it sets the content view and returns the root that initInputs needs for
        // insets handling.
        val authRoot = initUI()
        blackenSystemBars()
        initSentry()
        initInputs(authRoot)
        initResidentCheckbox()
        // Runs after initResidentCheckbox, so any override reset there is already stored when
        // isResident is read. The mask is set only here; later checkbox changes update the helper
        // text but not the mask.
        passportInput.setMaskedInput(!SdkSettings.isResident(), PassportInputListener(this))
        updateResidentHelper()
        dateInput.setDateInput(DateInputListener(this))
        // Values are read from the view model's current state at click time and stored in
        // SdkSettings before face detection starts.
        continueButton.setDebouncedClickListener {
            SdkSettings.passportData = viewModel.uiState.value.serialNumber
            SdkSettings.dateOfBirth = viewModel.uiState.value.dateOfBirth
            val intent = Intent(this, MyIdFaceDetection::class.java)
            authResultLauncher.launch(intent)
        }
        observeUiState()
    }

    override fun onResume() {
        super.onResume()
        // Shown again on every resume; the ImeVisibilityCallback set in initInputs also acts on
        // this view.
        poweredByView.show()
    }
    // endregion
    // region UI Construction
    private fun initUI(): LinearLayout {
        // Root column: the scroll area fills the free height and poweredByView sits below it.
        val authRoot = LinearLayout(this).apply {
            layoutParams = LayoutParamsFactory.createFrameParams(this@MyIdAuth, MATCH_PARENT, MATCH_PARENT)
            gravity = Gravity.CENTER_HORIZONTAL
            orientation = LinearLayout.VERTICAL
            setBackgroundColor(AppColors.white)
        }
        val authScroll = NestedScrollView(this).apply {
            // A height of 0 with weight 1f gives the scroll all the height poweredByView leaves,
            // keeping poweredByView at the bottom.
            layoutParams = LayoutParamsFactory.createLinearParams(
                this@MyIdAuth, MATCH_PARENT, 0, 1f
            )
            removeAllViews()
        }
        val authContainer = LinearLayout(this).apply {
            layoutParams = LayoutParamsFactory.createLinearParams(
                this@MyIdAuth, MATCH_PARENT, MATCH_PARENT
            )
            gravity = Gravity.CENTER_HORIZONTAL
            orientation = LinearLayout.VERTICAL
        }
        val authBack = ImageButton(this).apply {
            layoutParams = LayoutParamsFactory.createLinearParams(this@MyIdAuth, 56, 56)
            (layoutParams as LinearLayout.LayoutParams).gravity = Gravity.START
            stateListAnimator = loadScaleStateListAnimator()
            setBackgroundColor(Color.TRANSPARENT)
            setImageResource(R.drawable.myid_icon_arrow_back)
            setColorFilter(AppColors.textPrimary)
            // Finishes without setResult, so the caller receives RESULT_CANCELED.
            setDebouncedClickListener { finish() }
        }
        val authLogo = ImageView(this).apply {
            layoutParams = LinearLayout.LayoutParams(
                dpToPx(240),
                dpToPx(60)
            ).apply {
                setMargins(dpToPx(24),
                    dpToPx(24),
                    dpToPx(24),
                    dpToPx(24))
            }
            adjustViewBounds = true
            setBackgroundColor(Color.TRANSPARENT)
            // Uses the organization's logo when one is set, and falls back to the SDK logo when it
            // is null.
            setImageResource(SdkSettings.organizationDetails.logo ?: R.drawable.myid_logo)
        }
        val authTitle = createRegularTextView().apply {
            layoutParams = LayoutParamsFactory.createLinearParams(
                this@MyIdAuth, MATCH_PARENT, WRAP_CONTENT, 24, 32, 24
            )
            setFont(R.font.myid_bold)
            gravity = Gravity.CENTER_HORIZONTAL
            setText(R.string.myid_title_authorization)
            setTextSize(24f)
        }
        // The order of addView calls sets the order of the views from top to bottom.
        authContainer.addView(authBack)
        authContainer.addView(authLogo)
        authContainer.addView(authTitle)
        authContainer.addView(passportInput)
        authContainer.addView(dateInput)
        authContainer.addView(residentCheckbox)
        authContainer.addView(continueButton)
        // A NestedScrollView takes only one direct child, so all form views go into authContainer.
        authScroll.addView(authContainer)
        authRoot.removeAllViews()
        authRoot.addView(authScroll)
        authRoot.addView(poweredByView)
        setContentView(authRoot)
        return authRoot
    }
    // endregion
    // region Initialization
    /**
     * Sets up input hints, the scanner button and window insets handling.
     */
    private fun initInputs(authRoot: LinearLayout) {
        // Passport input configuration
        passportInput.setTitleHint(
            getString(R.string.myid_hint_serial_number),
            getString(R.string.myid_hint_serial_number_placeholder)
        )
        // The scanner button of the passport field is the way to the document choice.
        passportInput.setTrailingAction {
            // Each tap shows a new dialog with this activity as its listener. The user's choice
            // comes back through onPassportSelected or onIdCardSelected.
            DocTypeDialogFragment().also { it.listener = this }.show(supportFragmentManager, null)
        }
        // Date input configuration
        dateInput.setTitleHint(
            getString(R.string.myid_hint_date_of_birth),
            getString(R.string.myid_hint_date_of_birth_placeholder)
        )
        // One InsetsCallback serves as both the insets listener and the insets animation callback
        // on the root.
        val authInsetsListener = InsetsCallback(window)
        ViewCompat.setOnApplyWindowInsetsListener(authRoot, authInsetsListener)
        ViewCompat.setWindowInsetsAnimationCallback(authRoot, authInsetsListener)
        // poweredByView gets its own animation callback, separate from the root's.
        val imeCallback = ImeVisibilityCallback(poweredByView)
        ViewCompat.setWindowInsetsAnimationCallback(poweredByView, imeCallback)
    }
    /**
     * Initializes the resident checkbox based on current settings.
     */
    fun initResidentCheckbox() {
        // A user-defined resident type always starts unchecked here, so an override left from an
        // earlier session does not carry over into this screen. Only then may the user choose.
        if (SdkSettings.residentType == MyIdResidentType.USER_DEFINED) {
            SdkSettings.residentOverride = false
            residentCheckbox.show()
        }
        // For other resident types the checkbox stays hidden and only mirrors the stored override.
        residentCheckbox.isChecked = SdkSettings.residentOverride
        // The listener is attached after isChecked is set, so the initial assignment writes
        // nothing back. That is why onCreate calls updateResidentHelper itself.
        residentCheckbox.setOnCheckedChangeListener { _, isChecked ->
            SdkSettings.residentOverride = isChecked
            updateResidentHelper()
        }
    }

    /**
     * Updates the residency helper text of the passport input based on resident status.
     */
    fun updateResidentHelper() {
        // The helper's second argument is true whenever the user does not count as resident. This
        // runs once in onCreate and again after every checkbox change.
        passportInput.setHelper(
            getString(R.string.myid_residency_helper_text),
            !SdkSettings.isResident()
        )
    }
    // endregion
    // region Observers
    /**
     * Observes UI state changes and updates the continue button accordingly.
     */
    private fun observeUiState() {
        // launchRepeatedOnStarted runs this collection while the activity is started. Each
        // emission sets the same four flags that continueButton starts with as false.
        launchRepeatedOnStarted {
            viewModel.uiState.collectLatest { state ->
                val enabled = state.continueEnabled
                continueButton.setClickable(enabled)
                continueButton.setEnabled(enabled)
                continueButton.setFocusable(enabled)
                continueButton.setLongClickable(enabled)
            }
        }
    }
    // endregion
    // region Actions
    override fun onPassportSelected() {
        // true selects the passport's MRZ scan, and onIdCardSelected stores false. The
        // document detection screen reads the flag from the settings, not from the intent.
        SdkSettings.scanPassport = true
        // Uses the same authResultLauncher as face detection, so document detection results are
        // handled by the same result-code check.
        val intent = Intent(this, MyIdDocumentDetection::class.java)
        authResultLauncher.launch(intent)
    }

    override fun onIdCardSelected() {
        // The ID card path differs from onPassportSelected only in the flag value it stores.
        SdkSettings.scanPassport = false
        val intent = Intent(this, MyIdDocumentDetection::class.java)
        authResultLauncher.launch(intent)
    }
    // endregion
}
